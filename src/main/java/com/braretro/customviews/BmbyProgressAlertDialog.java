/*
 * Shows a non-cancelable loading indicator by rendering a bundled HTML page in a WebView with
 * JavaScript and file access enabled. Unlike the other dialogs here, it inflates its layout and
 * starts loading the page in the constructor, so the page can load before show() is called.
 */
package com.braretro.customviews;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.braretro.R;

@SuppressLint("SetJavaScriptEnabled")
public class BmbyProgressAlertDialog extends Dialog {

	private WebView webView_progress;
	public final String LOADING = "file:///android_asset/loading.html";
	
	public BmbyProgressAlertDialog(final Context context) {
		super(context, R.style.Theme_CustomDialog);
		setCancelable(false);
		setContentView(R.layout.custom_progress_dialog);
		Log.i("Custom Dialog", "onCreate");
		webView_progress = (WebView) findViewById(R.id.wv_LoadingIndicator);
		webView_progress.getSettings().setJavaScriptEnabled(true);
		webView_progress.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView_progress.getSettings().setAllowFileAccess(true);
		webView_progress.getSettings().setLoadWithOverviewMode(true);
		webView_progress.getSettings().setUseWideViewPort(true);
		// The WebView draws on a software layer, and its background is made transparent so that
		// only the page content shows over the dialog theme.
		webView_progress.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView_progress.loadUrl(LOADING);
		webView_progress.setBackgroundColor(Color.TRANSPARENT);

	}
	/**
	 * Shows the dialog and ignores the progress argument.
	 */
	public void Show(String progress)
	{
		super.show();
	}

}
