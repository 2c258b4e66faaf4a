/*
 * A WebView subclass that forwards every constructor unchanged to the platform WebView and adds
 * logging to two lifecycle points: a configuration change and a page reload. The reload still runs
 * through the base class after it is logged, so the page behaves as a plain WebView would.
 */
package com.astuetz;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

public class MyWebView extends WebView {


    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The override only writes a log entry.
        Log.i("MyWebView", "onConfigurationChanged");
    }

    @Override
    public void reload() {
        Log.i("MyWebView", "reload");
        // Delegates after logging, so callers get the standard WebView reload.
        super.reload();
    }
}
