/*
 * Web view client that opens tel, mailto, waze and sms links in other apps instead of loading
 * them. It cancels any load that hits an SSL error, and it logs page start, finish and error
 * events before deferring to the base class. A separate method,
 * shouldOverrideUrlLoadingForDialOrMail, handles only tel and mailto through the activity it
 * captures on first use, then reloads the page.
 */
package com.braretro.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.braretro.R;

import java.lang.ref.WeakReference;

public class WebViewClientURI extends WebViewClient
{
	private final static String	TEL_PREFIX	= "tel:";
	private final static String	EMAIL_PREFIX	= "mailto:";
	private final static String	WAZE_PREFIX	= "waze:";
	private final static String	SMS_PREFIX	= "sms:";

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url)
	{
		Log.e("WebViewClient", "shouldOverrideUrlLOADING " + url);

		// Returning false lets the web view load the address itself.
		if ((url == null) || url.isEmpty())
		{
			return false;
		}

		if (url.startsWith(TEL_PREFIX) || url.startsWith(EMAIL_PREFIX) || url.startsWith(WAZE_PREFIX) || url.startsWith(SMS_PREFIX))
		{
			try
			{
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (final ActivityNotFoundException e)
			{
				// Waze is missing: fall back to a geo intent, then to the store page
				if (url.startsWith(WAZE_PREFIX))
				{
					Toast.makeText(view.getContext(), R.string.waze_app_error, Toast.LENGTH_SHORT).show();
					// The part after the scheme is reused, so "waze:X" becomes
					// "geo:X&navigate=yes".
					final String navigate = "geo:" + url.substring(WAZE_PREFIX.length()) + "&navigate=yes";
					try
					{
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(navigate)));
					} catch (final ActivityNotFoundException e1)
					{
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
						view.getContext().startActivity(intent);
					}
				}
			}
			// True is returned even when no app took a tel, mailto or sms link, since that failure
			// is dropped silently, so the web view never tries to load these schemes.
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error)
	{
		Log.e("WebViewClient", "onReceivedSslError ");
		// cancel stops the load instead of proceeding past the certificate error.
		handler.cancel();
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
	{
		Log.e("WebViewClient", "onPageSTARTED : " + url);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(final WebView view, final String url)
	{
		Log.e("WebViewClient", "onPageFINISHED : " + url);
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error)
	{
		Log.e("WebViewClient", "onReceivedError:");
		super.onReceivedError(view, request, error);
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
	{
		Log.e("WebViewClient", "onReceivedError :" + failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * Set on the first shouldOverrideUrlLoadingForDialOrMail call and never replaced, so later
	 * calls use that first activity; the weak reference lets the activity be garbage collected.
	 */
	private WeakReference<Activity>	mActivityRef;

	/**
	 * Hands tel and mailto links to the activity that holds the web view, which it keeps on first
	 * use.
	 */
	public boolean shouldOverrideUrlLoadingForDialOrMail(final WebView webView, final String url)
	{
		// The web view's context must be an Activity here, or the cast throws ClassCastException.
		if (mActivityRef == null)
			mActivityRef = new WeakReference<Activity>((Activity) webView.getContext());
		final Activity activity = mActivityRef.get();
		if (activity != null)
		{
			if (url.startsWith(TEL_PREFIX))
			{
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				final Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				activity.startActivity(intent);
				webView.reload();
				return true;
			}

			if (url.startsWith(EMAIL_PREFIX))
			{
				// MailTo splits the link into recipient, subject, body and cc, which become the
				// email intent's extras.
				final MailTo mt = MailTo.parse(url);
				activity.startActivity(newEmailIntent(activity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc()));
				webView.reload();
				return true;
			}
		}
		// Reached when the activity has been collected or the scheme is neither tel nor mailto,
		// and the base class decides.
		return super.shouldOverrideUrlLoading(webView, url);
	}

	private Intent newEmailIntent(final Context context, final String address, final String subject, final String body, final String cc)
	{
		final Intent intent = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL and EXTRA_CC take string arrays, so the single address and the cc are each
		// wrapped in a one-element array.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]
		{
		address
		});
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, new String[]
		{
		cc
		});
		// The message/rfc822 type limits the apps offered to those that accept email messages.
		intent.setType("message/rfc822");
		return intent;
	}

}
