/*
 * Shows, in an embedded WebView, a page whose address comes from the intent extras and lets the
 * page drive the activity through Jockey events. onCreate fills the URL template with the client
 * id, configures the browser and starts loading it. onResume then registers the event handlers on
 * the same browser and web client. Those handlers let the page open another URL, reload, close the
 * activity or get a verification reply. MyWebClient hides the progress view shortly after each
 * page finishes and clears the history once, after the first page.
 */
package com.braretro.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.braretro.R;
import com.braretro.jokey.dto.OpenNewResponse;
import com.braretro.utilities.WebViewClientURI;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jockeyjs.JockeyHandler;
import com.jockeyjs.JockeyImpl;

public class WebClientActivity extends BaseActivity
{
	//************************** Activity Methods ****************************//
	private MyWebClient myWebClient;

	private boolean isMainPage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_client);
		//Getting bundle
		Bundle bundle = getIntent().getExtras();
		// With no extras, nothing is configured or loaded and the layout stays empty.
		if(bundle != null && !bundle.isEmpty())
		{
			try
			{
				configureBrowser();
				String clientId = bundle.getString("clientId", "");
				// The "url" extra is a format template filled with the client id, e.g.
				// "…/client?id=%s" with clientId "42" gives "…/client?id=42". A template without a
				// specifier simply ignores the id.
				final String url = String.format(bundle.getString("url", ""), clientId);
				// Shown before loading; MyWebClient.onPageFinished hides it 1.5 seconds after each
				// page completes.
				showView(view_progress);
				browser.loadUrl(url);
			}
			catch (Exception e)
			{
			}
		}
	}

	//******************* Handlers ********************//
	//handler for header buttons
	public void goToPreviousPage(View v)
	{
		Log.i("SearchActivity", "goToPreviousPage pressed");
		// Back steps through WebView history first and closes the activity only when none is left.
		if (browser.canGoBack())
		{
			browser.goBack();
			return;
		}
		finish();
	}

	/**
	 * Method to configuring web view
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void configureBrowser()
	{
		browser = (WebView) this.findViewById(R.id.clientWebView);
		browser.getSettings().setDomStorageEnabled(true);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		browser.getSettings().setLoadWithOverviewMode(true);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setSupportZoom(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setAllowFileAccess(true);
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Kept in a field because initJockey hands this same client to jockey, so both share one
		// WebViewClient.
		myWebClient = new MyWebClient();
		browser.setWebViewClient(myWebClient);

		browser.setWebChromeClient(new ChromeClient());
		browser.addJavascriptInterface(new MyJavascriptInterface(this), "Android");
		initControls();
	}

	/**
	 * Method to setting Jockey Handlers
	 */
	private void initJockey()
	{
		// Runs on every onResume, before super.onResume, and relies on onCreate having already set
		// browser and myWebClient.
		jockey = JockeyImpl.getDefault();
		jockey.configure(browser);
		jockey.setWebViewClient(myWebClient);
		setJockeyEvents();
	}

	/**
	 * Method to all jockey events here
	 */
	private void setJockeyEvents()
	{
		// listener for opening new page url
		jockey.on("bmby_openNew", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				try
				{
					JockeyToastTest("bmby_openNew");
					Gson gsonUrl = new Gson();
					OpenNewResponse responseObj = gsonUrl.fromJson(payload, OpenNewResponse.class);
					browser.loadUrl(responseObj.url);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		// listener for closing current Activity
		jockey.on("bmby_closeAndRefresh", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				JockeyToastTest("bmby_closeAndRefresh");
				finish();
			}
		});

		// listener for closing current Activity
		jockey.on("bmby_close", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				// A missing payload or an empty JSON object "{}" closes the activity; any other
				// payload is passed to goBackHandler as its JSON text.
				JockeyToastTest("bmby_close");
				// Going back to latest one
				if (payload == null || payload.toString().equals("{}"))
					finish();
				else
					goBackHandler(payload.toString());
			}
		});

		//Listener for refresh current webview page
		jockey.on("bmby_refresh", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				JockeyToastTest("bmby_refresh");
				browser.reload();
			}
		});

		jockey.on("bmby_app_verifier", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				JockeyToastTest("bmby_app_verifier");
				JockeyOutAppVerified();
			}
		});
		/**
		 * Listener for commit search, closes current Activity
		 */
		jockey.on("bmby_commitSearch", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				JockeyToastTest("bmby_commitSearch");
				finish();
			}
		});
	}

	/**
	 * Method to sending App verified response
	 */
	private void JockeyOutAppVerified()
	{
		// Answers the page's bmby_app_verifier event with the bmby_app_verified event.
		jockey.send("bmby_app_verified", browser);
		JockeyToastTest("bmby_app_verified");
	}

	@Override
	protected void onResume()
	{
		initJockey();
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		Log.i("SearchActivity", "onBackPressed");
		if (browser.canGoBack())
			browser.goBack();
		else
			finish();
	}
	//******************** WEb Client Classes *********************//
	/**
	 * MyWebClient class to handle all web url
	 */
	private class MyWebClient extends WebViewClientURI
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Log.i("WebViewClient", "shouldOverrideUrlLoading : " + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// A Handler built here binds to the current thread's looper, so the hide runs on the
			// UI thread 1500 ms after the page finishes.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					hideView(view_progress);
				}
			}, 1500);
			// isMainPage is true only until the first page finishes. Clearing history then means
			// back from that first page closes the activity rather than returning to pages loaded
			// before it.
			if (isMainPage)
			{
				isMainPage = false;
				browser.clearHistory();
			}
			super.onPageFinished(view, url);
		}
	}
}
