package com.ba.baselibrary.web;

import android.content.Context;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The chrome client that WebViewHelper sets, built from the helper like CustomWebViewClient.
 */
public class CustomWebChromeClient extends WebChromeClient {

    Context context;
    WebView webView;

    public CustomWebChromeClient(WebViewHelper webViewHelper) {
        this.context = webViewHelper.context;
        this.webView = webViewHelper.webView;
    }
}
