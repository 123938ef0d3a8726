/*
 * Shows a web page from a subclass-supplied URL in a WebView wrapped by WebViewHelper. onBindView
 * finds the WebView, initView wraps it, and loadData loads onCreateUrl. Pause, resume and destroy
 * events are passed on to the helper.
 */
package com.ba.baselibrary.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.ba.baselibrary.R;
import com.ba.baselibrary.activity.BaseWebViewActivity;
import com.ba.baselibrary.web.WebViewHelper;
import com.tencent.smtt.sdk.WebView;

public abstract class BaseWebViewFragment extends BaseFragment {

    public static String TAG = BaseWebViewActivity.class.getSimpleName();
    public WebViewHelper webViewM;
    WebView webView;


    @Override
    protected int getBaseLayoutRes() {
        return R.layout.activity_base_web_view;
    }


    @Override
    protected void initView(View view) {
        // Runs after onBindView, so webView has already been found. The helper created here is
        // what loadData and the lifecycle methods use.
        webViewM = new WebViewHelper(mContext, webView).initWebView();
    }

    @Override
    protected void loadData() {
        webViewM.loadUrl(onCreateUrl());
    }

    @Override
    public void onBindView(LayoutInflater inflater, View view) {
        super.onBindView(inflater, view);
        webView = view.findViewById(R.id.web_view);
    }


    public abstract String onCreateUrl();


    @Override
    public void onDestroy() {
        super.onDestroy();
        webViewM.destroyWebView();
    }


    @Override
    public void onPause() {
        super.onPause();
        webViewM.pauseWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        webViewM.resumeWebView();
    }
}
