/*
 * Replacement for the jockeyjs page bridge, which is not served in the form this app uses (its
 * handlers take a Gson JsonElement): only the members the app calls. Events the page sends reach
 * the handler registered under their name; send runs the page's handler of an event.
 */
package com.jockeyjs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface Jockey
{
    /** Makes the web view's pages able to send events to this bridge. */
    void configure(WebView webView);

    /** The client that handles the configured web view's pages. */
    void setWebViewClient(WebViewClient client);

    void on(String type, JockeyHandler handler);

    void send(String type, WebView webView);

    void send(String type, WebView webView, Object payload);
}
