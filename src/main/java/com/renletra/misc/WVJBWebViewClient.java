package com.renletra.misc;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient for a page that talks to native code through a message handler. Requests from
 * the page go to the handler, which answers through the response callback.
 */
public class WVJBWebViewClient extends WebViewClient {
    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    protected WebView webView;
    protected WVJBHandler messageHandler;

    public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
        this.webView = webView;
        this.messageHandler = messageHandler;
    }
}
