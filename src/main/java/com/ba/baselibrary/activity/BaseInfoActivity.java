/*
 * Shows a single HTML-formatted text block that a subclass supplies. The local load renders
 * initInfoTextNoServer's HTML into the TextView and stops the refresh spinner.
 */
package com.ba.baselibrary.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.ba.baselibrary.R;

public abstract class BaseInfoActivity extends BaseRefreshRxActivity {

    public TextView infoText;


    public abstract String initInfoTextNoServer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info);
    }

    @Override
    protected void initView() {
        // infoText is found here because loadDataByLocalToView writes into it.
        infoText = findViewById(R.id.info);
    }

    @Override
    public void loadDataByLocalToView() {
        String html = initInfoTextNoServer();
        infoText.setText(Html.fromHtml(html));
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 后台返回后，刷新信息
     */
    public abstract String initInfoTextByServer(Object data);
}
