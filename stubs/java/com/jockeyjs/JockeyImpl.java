/*
 * Replacement for the jockeyjs bridge (see Jockey). The page sends an event by calling
 * JockeyBridge.receive(type, json) on the object this bridge adds to its window; the app sends
 * one by calling the page's Jockey.trigger(type, payload).
 */
package com.jockeyjs;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class JockeyImpl implements Jockey
{
    public static final String PAGE_BRIDGE = "JockeyBridge";

    private final Map<String, JockeyHandler> handlers = new HashMap<String, JockeyHandler>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private WebView webView;

    public static Jockey getDefault()
    {
        return new JockeyImpl();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    @Override
    public void configure(WebView webView)
    {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, PAGE_BRIDGE);
    }

    @Override
    public void setWebViewClient(WebViewClient client)
    {
        // A client set before configure is dropped here; jockeyjs keeps any client as the delegate
        // of its own WebViewClient.
        if (webView != null && client != null)
        {
            webView.setWebViewClient(client);
        }
    }

    @Override
    public void on(String type, JockeyHandler handler)
    {
        handlers.put(type, handler);
    }

    @Override
    public void send(String type, WebView webView)
    {
        send(type, webView, null);
    }

    @Override
    public void send(String type, WebView webView, Object payload)
    {
        webView.loadUrl("javascript:Jockey.trigger(" + gson.toJson(type) + "," + (payload == null ? "{}" : gson.toJson(payload)) + ")");
    }

    /** Called by the page on the bridge's thread; the event's handler runs on the main thread. */
    @JavascriptInterface
    public void receive(final String type, final String json)
    {
        mainThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                JockeyHandler handler = handlers.get(type);
                if (handler != null)
                {
                    handler.doPerform(json == null || json.isEmpty() ? null : JsonParser.parseString(json));
                }
            }
        });
    }
}
