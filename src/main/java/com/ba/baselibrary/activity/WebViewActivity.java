/*
 * Concrete web page activity whose title and URL both come from Intent extras.
 */
package com.ba.baselibrary.activity;

import android.content.Context;
import android.content.Intent;

public class WebViewActivity extends BaseWebViewActivity {

    public static final String KEY_URL = "url";
    String url;

    /**
     * 动态设置标题 和 加载URL
     */
    public static void onStartActivity(Context context, String titleName, String urlStr) {
        // titleName is the extra that BaseWebViewActivity reads for the title, and KEY_URL is the
        // extra that onCreateUrl reads back.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("titleName", titleName);
        intent.putExtra(KEY_URL, urlStr);
        context.startActivity(intent);
    }

    @Override
    public String onCreateUrl() {
        url = getIntent().getStringExtra(KEY_URL);
        return url;
    }
}
