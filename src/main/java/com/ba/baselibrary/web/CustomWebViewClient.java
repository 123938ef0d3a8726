/*
 * Handles page events for the web view wrapped by a WebViewHelper. After each page loads, it
 * pushes the system touch slop and the activity title into the page through javascript: URLs. In
 * debug builds it logs every resource request. Links starting with tel: or arouter: go to an
 * ACTION_VIEW intent, and all other links load in the same view.
 */
package com.ba.baselibrary.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewConfiguration;

import com.ba.baselibrary.BaseApplication;
import com.ba.baselibrary.utils.LogUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class CustomWebViewClient extends WebViewClient {

    Context context;
    WebView webView;

    public CustomWebViewClient(WebViewHelper webViewHelper) {
        // Copies the helper's context and view at construction, so later changes to the helper's
        // fields are not seen here.
        this.context = webViewHelper.context;
        this.webView = webViewHelper.webView;
    }

    /**
     * 给网页注入标题，如果网页里有
     * <p>
     * javascript:setTitleByNative()
     * <p>
     * 方法，则会用当前Activity的标题给他设置过去
     */
    public void injectTitle() {
        try {
            // The context must be an Activity; otherwise the cast throws, the catch only prints
            // the stack trace, and no title is sent.
            String title = ((Activity)context).getTitle().toString();
            // 转义后再拼进JS字符串字面量
            title = title.replace("\\", "\\\\").replace("'", "\\'");
            if (webView != null) {
                // For a title It's, the call becomes setTitleByNative('It\'s').
                webView.loadUrl("javascript:setTitleByNative('" + title + "')");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ViewConfiguration configuration = ViewConfiguration.get(webView.getContext());
        int touchSlop = configuration.getScaledTouchSlop();
        // Uses the stored webView rather than the view argument; a slop of 24 pixels is sent as
        // initTouchSlop('24').
        webView.loadUrl("javascript:initTouchSlop('" + touchSlop + "')");
        injectTitle();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, Bundle extraData) {
        if (BaseApplication.APP_DEBUG) {
            LogUtils.d("Webview", "Method：" + request.getMethod());
            LogUtils.d("Webview", "Url：" + request.getUrl().toString());
            LogUtils.d("Webview", "Headers：" + request.getRequestHeaders().toString());
        }

        // This method only logs; returning the superclass result leaves the request unchanged.
        return super.shouldInterceptRequest(view, request, extraData);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        String url = request.getUrl().toString();

        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } else if (url.startsWith("arouter:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return true;
        } else {
            webView.loadUrl(url);
        }
        // Every branch ends with true, so the SDK's own navigation never runs, and ordinary links
        // load only through the explicit loadUrl above.
        return true;
    }
}
