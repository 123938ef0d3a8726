/*
 * Shows the launch screen, and asks for storage read and write permission before it moves on. It
 * then picks the next screen from a stored scan URL: a saved URL opens in WebActivity, and
 * otherwise MainActivity starts. The base class drives the flow; this class supplies the bar
 * styling, the permission gate and the next Intent.
 */
package com.dorrilia.university.ui;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import com.ba.baselibrary.activity.BaseSplashActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dorrilia.university.MainActivity;
import com.dorrilia.university.R;
import com.dorrilia.university.utils.MySharedPrefUtil;

public class SplashActivity extends BaseSplashActivity {

    @Override
    protected void initView() {
        super.initView();
        initStatusAndNavBarType();
    }


    @Override
    public void onNextActivity() {
        // If either permission is denied, the splash closes and the base class's next-activity
        // step never runs.
        RxPermissions.getInstance(mContext)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                //请求权限全部结果的分析
                .subscribe(granted -> {
                    if (granted) {
                        super.onNextActivity();
                    } else {
                        finish();
                    }
                });
    }

    protected void initStatusAndNavBarType() {

        ImmersionBar.with(this)
                .statusBarColor(R.color.white)//状态栏颜色，不写默认透明色
                .statusBarDarkFont(true, 0.2f)//状态栏字体是深色，不写默认为亮色
                .navigationBarColor(R.color.navigationBarColor)
                .init();
    }


    /**
     * A null or empty stored URL leads to MainActivity. Any other value becomes the "url" extra
     * that WebActivity reads when it builds its page.
     */
    @Override
    public Intent getNextIntent() {
        String scanUnitUrl = MySharedPrefUtil.getScanUnitUrl();


        if (TextUtils.isEmpty(scanUnitUrl)) {
            return new Intent(mContext, MainActivity.class);
        } else {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("url", scanUnitUrl);
            return intent;
        }
    }
}
