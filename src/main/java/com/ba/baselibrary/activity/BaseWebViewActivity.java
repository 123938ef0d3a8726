/*
 * Hosts a web page through WebViewHelper. initView builds the helper around the layout's WebView
 * and picks the title, loadData loads the URL returned by onCreateUrl(), and the resume, pause and
 * destroy callbacks are passed on to the helper. The back key steps through page history before
 * leaving the activity.
 */
package com.ba.baselibrary.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ba.baselibrary.R;
import com.ba.baselibrary.web.WebViewHelper;
import com.tencent.smtt.sdk.WebView;

public abstract class BaseWebViewActivity extends BaseNoUiActivity {

    public static String TAG = BaseWebViewActivity.class.getSimpleName();
    String title;
    WebView webView;
    public WebViewHelper webViewM;

    /**
     * 设置布局
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web_view);
    }

    /**
     * 真正的界面ID中初始化其他布局
     */
    @Override
    protected void initView() {
        webView = findViewById(R.id.web_view);
        webViewM = new WebViewHelper(mContext, webView).initWebView();
        // A titleName extra replaces the activity title; without it the current title is kept in
        // the title field.
        if (getIntent().hasExtra("titleName")) {
            title = getIntent().getStringExtra("titleName");
            setTitle(title);
        } else {
            title = getTitle().toString();
        }
    }

    /**
     * 加载onCreateUrl()返回的URL
     */
    @Override
    protected void loadData() {
        webViewM.loadUrl(onCreateUrl());
    }


    /**
     * 动态设置加载URL
     */
    public abstract String onCreateUrl();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the activity only after the helper reports no earlier page to return to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webViewM.hasBackHistory()) { //表示按返回键 时的操作
            webViewM.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webViewM is created in initView, so destroy, resume and pause rely on initView having
        // run first.
        webViewM.destroyWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        webViewM.resumeWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
        webViewM.pauseWebView();
    }
}
