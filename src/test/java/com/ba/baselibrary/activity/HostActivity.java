package com.ba.baselibrary.activity;

import android.os.Bundle;

import com.ba.baselibrary.R;

/**
 * A caller's plain screen on the base frame, for the tests that need one.
 */
public class HostActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void loadData() {
    }
}
