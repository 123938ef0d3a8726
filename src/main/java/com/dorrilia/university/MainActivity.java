/*
 * Lets the user reach a school unit's web page either by scanning a code with the camera or by
 * typing a verification code, and both routes end in getUnitReqPath. The scan route asks for
 * camera permission, starts the capture screen for a result, and onActivityResult forwards the
 * scanned text. On a successful lookup the server reply and the derived URL are saved to shared
 * preferences, the web page opens and this screen finishes. Failures show a toast and leave the
 * screen in place.
 */
package com.dorrilia.university;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ba.baselibrary.activity.BaseActivity;
import com.ba.baselibrary.utils.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.king.zxing.CaptureActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dorrilia.university.bean.ResultScan;
import com.dorrilia.university.server.ServerApi;
import com.dorrilia.university.ui.WebActivity;
import com.dorrilia.university.utils.MySharedPrefUtil;
import com.dorrilia.university.web.YcWebView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class MainActivity extends BaseActivity {

    @BindView(R.id.btn_scan)
    ImageButton btnScan;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.edit_text)
    EditText editText;

    /**
     * Returning true asks the base activity to center the title in the toolbar.
     */
    @Override
    public boolean isMiddleTitlebar() {
        return true;
    }

    /**
     * Returning false keeps the base activity from showing a back button in the toolbar.
     */
    @Override
    public boolean isBackTitlebar() {
        return false;
    }

    /**
     * titleBar(mToolBar) pads the toolbar below the status bar so the two don't overlap; dark
     * status icons on white keep them visible.
     */
    @Override
    protected void initStatusAndNavBarType() {
        //白底黑字
        ImmersionBar.with(this)
                .titleBar(mToolBar)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.navigationBarColor)
                .init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initView() {
        // Fills btnScan, btnSubmit and editText and wires their clicks through
        // MainActivity_ViewBinding, so those fields stay null until this runs.
        ButterKnife.bind(this);

    }

    @Override
    protected void loadData() {

    }

    /**
     * Both buttons route here; TextUtils.isEmpty treats null and "" alike, so an empty field shows
     * a toast and never reaches the server.
     */
    @OnClick({R.id.btn_scan, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_scan:
                openScan();
                break;
            case R.id.btn_submit:
                String code = editText.getText().toString();
                if(!TextUtils.isEmpty(code)){
                    getUnitReqPath(code);
                }else{
                    ToastUtils.showShortToast("校验码不能为空！");
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scan that returns RESULT_OK is handled; a cancelled scan falls through and the
        // screen stays as it was.
        if (requestCode == YcWebView.REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            // Any exception here, for example from a null data Intent, is caught and printed
            // instead of crashing the activity.
            try {
                //处理扫描结果
                String scanResult = data.getStringExtra("SCAN_RESULT");
                // The scanned text is sent as the code without the empty check that the submit
                // button applies.
                getUnitReqPath(scanResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts to the UI thread, then asks for camera permission; only when it is granted does the
     * capture screen start, tagged with REQUEST_SCAN so onActivityResult can match its reply. A
     * refusal does nothing.
     */
    public void openScan() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //请求动态权限
                    RxPermissions rxPermissions = RxPermissions.getInstance(mContext);
                    rxPermissions
                            .request(Manifest.permission.CAMERA)
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Boolean granted) {
                                    if (granted) {
                                        Intent intent = new Intent(mContext, CaptureActivity.class);
                                        startActivityForResult(intent, YcWebView.REQUEST_SCAN);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Shows a progress dialog before the request and dismisses it in both onNext and onError, so
     * the dialog closes whether the lookup succeeds or fails.
     */
    public void getUnitReqPath(String code){
        showProgressDialog(R.string.progress_dialog_loading_message);
        ServerApi.getUnitReqPath(code).subscribe(new Observer<ResultScan>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultScan resultScan) {
                dismissProgressDialog();
                try {
                    if (resultScan.isResult()) {
                        String scanUnitUrl = resultScan.getData().getReqpath()+"appschool/";
                        // Both values are stored before the web screen starts, so they are in
                        // place when that screen opens.
                        MySharedPrefUtil.putResultScanData(resultScan);
                        MySharedPrefUtil.putScanUnitUrl(scanUnitUrl);
                        WebActivity.startActivity(mContext, scanUnitUrl);
                        // Finishing removes this screen from the back stack, so going back from
                        // the web page does not return here.
                        finish();
                    } else {
                        // When result is false, the server's own msg is shown as the explanation.
                        ToastUtils.showShortToast(resultScan.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast("加载失败");
                }

            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastUtils.showShortToast("加载失败");

            }

            @Override
            public void onComplete() {

            }
        });

    }
}
