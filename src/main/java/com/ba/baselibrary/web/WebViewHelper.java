/*
 * Wraps a context and a web view. initWebView applies the settings, installs JsBridge as the
 * script object Android along with the custom view and chrome clients, and returns the helper for
 * chaining. The other methods forward lifecycle and navigation calls and skip them when the view
 * is null.
 */
package com.ba.baselibrary.web;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class WebViewHelper {
    Context context;
    WebView webView;

    public WebViewHelper(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void loadUrl(String url) {
        if (webView !=null) webView.loadUrl(url);
    }

    public void goBack(){
        if (webView !=null) webView.goBack();
    }

    public WebViewHelper initWebView() {
        // Unlike the other methods, this one has no null check, so webView must be set before it
        // is called.
        WebSettings webSettings = webView.getSettings();
        configureSettings(webSettings);

        webView.addJavascriptInterface(new JsBridge(context, webView), "Android");
        webView.setWebViewClient(new CustomWebViewClient(this));
        webView.setWebChromeClient(new CustomWebChromeClient(this));
        return this;
    }

    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
        }
    }
    public void pauseWebView(){
        if(webView != null){
            webView.onPause();
        }
    }
    public void resumeWebView(){
        if(webView != null){
            webView.onResume();
        }
    }
    public boolean hasBackHistory(){
        if(webView != null){
            return webView.canGoBack();
        }
        return false;
    }

    /**
     * A subclass that overrides this should call super to keep JavaScript on, since the bridge and
     * the javascript: URLs depend on it.
     */
    protected void configureSettings(WebSettings settings) {

        settings.setJavaScriptEnabled(true);
    }
}
