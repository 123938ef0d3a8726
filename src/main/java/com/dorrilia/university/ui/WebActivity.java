/*
 * Hosts a page in the SDK web view and links it to native features. Bluetooth scan events and
 * scan-code results reach the page by running its JavaScript functions. The page's file inputs are
 * answered with a gallery pick or a camera photo. Chooser callbacks wait in two fields, one for
 * the single-Uri form and one for the Uri-array form. Each path through onActivityResult, the
 * dialog's cancel button or a permission denial hands a pending callback a Uri or null and clears
 * it. On load the screen also asks the server for a newer app version, and a finished-update event
 * closes it.
 */
package com.dorrilia.university.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ba.baselibrary.activity.BaseNoUiActivity;
import com.ba.baselibrary.observer.BaseObserver;
import com.ba.baselibrary.utils.ToastUtils;
import com.ba.baselibrary.utils.rxbus.RxEvent;
import com.clj.fastble.data.BleDevice;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.dorrilia.university.config.Constant;
import com.dorrilia.university.config.RxEventFlags;
import com.dorrilia.university.R;
import com.dorrilia.university.bean.ResultCheckUpDate;
import com.dorrilia.university.server.ServerApi;
import com.dorrilia.university.utils.DialogUtil;
import com.dorrilia.university.utils.DownLoadUtil;
import com.dorrilia.university.web.YcWebView;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class WebActivity extends BaseNoUiActivity {

    /**
     * Starts a new instance showing the given url; onNewIntent also goes through here.
     */
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onRxBusCall(RxEvent event) {
        super.onRxBusCall(event);
        switch (event.what) {
            // For a scan success, obj[0] must be a BleDevice, or the cast throws.
            case RxEventFlags.SCAN_BT_DEVICE_SUCCESS:
                //扫描到设备回调
                BleDevice bleDevice = (BleDevice) event.obj[0];
                // String.valueOf turns a null device name into the text "null", and the MAC is
                // lowercased. Both values are JSON-quoted, so they arrive as JavaScript string
                // literals even when they contain quotes.
                if (bleDevice != null)
                    webView.loadUrl("javascript:window.onBlueToothScanSuccess(" + JSONObject.quote(String.valueOf(bleDevice.getName())) + "," + JSONObject.quote(bleDevice.getMac().toLowerCase()) + ")");
                break;
            case RxEventFlags.SCAN_BT_DEVICE_FINISH:
                //扫描结束
                webView.loadUrl("javascript:window.onBlueToothScanFinish()");
                break;
            case RxEventFlags.VERSION_UPDATE_SUCCESS:
                finish();
                break;
        }
    }

    /**
     * Holds the picked or captured file Uri until endToUpload delivers it; it is set back to null
     * after delivery.
     */
    private Uri result;
    /**
     * Single-Uri chooser callback from openFileChooser. It is answered once and then nulled, so a
     * later result can't reach a request that is already finished.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Array-form chooser callback from onShowFileChooser; a null value delivered to it means
     * nothing was chosen.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code for the camera capture. It differs from Constant.REQUEST_WEB_IMAGE_CHOOSE so
     * that onActivityResult can tell the two results apart.
     */
    public static final int TOKEIMAGE = 11;
    private ProgressBar pb;
    private YcWebView webView;
    /**
     * Absolute path the camera was told to write to; onActivityResult checks whether this file
     * exists.
     */
    private String imagePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }


    protected void initStatusAndNavBarType() {

        ImmersionBar.with(this)
                .statusBarColor(R.color.white)//状态栏颜色，不写默认透明色
                .statusBarDarkFont(true, 0.2f)//状态栏字体是深色，不写默认为亮色
                .navigationBarColor(R.color.navigationBarColor)
                .init();

    }

    @Override
    protected void initView() {
        initStatusAndNavBarType();
        // These SDK settings are applied before the web view is looked up in the layout.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        pb = findViewById(R.id.pb);
        webView = findViewById(R.id.webView);
        // Passing true drops cached content each time the screen is built, so the page is fetched
        // fresh.
        webView.clearCache(true);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once progress reaches 100, and nothing in this class makes it
                // visible again.
                pb.setProgress(newProgress);
                if (newProgress == 100)
                    pb.setVisibility(View.GONE);
            }

            @Override
            public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = valueCallback;
                // Both chooser overrides store their callback and then delegate to the activity's
                // method of the same name. That method stores it again and starts the permission
                // check. Returning true tells the web view that the callback will be answered.
                WebActivity.this.onShowFileChooser(webView, valueCallback, fileChooserParams);
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                WebActivity.this.openFileChooser(valueCallback, acceptType, capture);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        String url = getIntent().getStringExtra("url");
        // A missing or empty url extra falls back to the bundled test.html asset.
        if (TextUtils.isEmpty(url))
            webView.loadUrl("file:///android_asset/test.html");
        else
            webView.loadUrl(url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new url reaching a running instance closes this one and starts a fresh WebActivity, so
        // initView runs again with the new page.
        setIntent(intent);
        String url = getIntent().getStringExtra("url");
        finish();
        startActivity(mContext, url);
    }

    @Override
    protected void loadData() {
        ServerApi.checkVersion()
                .subscribe(new BaseObserver<ResultCheckUpDate>() {
                    @Override
                    public void onNext(ResultCheckUpDate upDate) {
                        // An offer is made only when result is true and app info is present. An
                        // isForced of 1 shows the forced dialog and any other value shows the
                        // optional one. Both buttons download from getDownUrl and then dismiss the
                        // dialog.
                        if (upDate.isResult() && upDate.getApp() != null) {
                            if (upDate.getApp().getIsForced() == 1) {
                                DialogUtil.showforceDialog(mContext, "更新提示",
                                        upDate.getMsg(),
                                        v -> {
                                            DownLoadUtil.startDownLoad(WebActivity.this, upDate.getApp().getDownUrl());
                                            DialogUtil.dismiss();
                                        });
                            } else {
                                //非强制更新
                                DialogUtil.showMyDialog(mContext, "更新提示",
                                        upDate.getMsg(),
                                        v -> {
                                            DownLoadUtil.startDownLoad(WebActivity.this, upDate.getApp().getDownUrl());
                                            DialogUtil.dismiss();
                                        });
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page's history first; the screen finishes only when there is no
        // history left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick counts only with RESULT_OK and non-null data. A cancelled pick falls to
        // the last branch, which answers the pending choosers with null.
        if (requestCode == Constant.REQUEST_WEB_IMAGE_CHOOSE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // The MediaStore DATA column turns the content Uri into a file path; picturePath stays
            // null when no row comes back.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            // Without a file path (scoped storage), the page gets the picked content Uri itself.
            result = picturePath != null ? Uri.fromFile(new File(picturePath)) : selectedImage;
            endToUpload();
        } else if (requestCode == TOKEIMAGE) {
            File image = new File(imagePath);
            if (image.exists()) {
                result = Uri.fromFile(image);
                endToUpload();
            } else {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        } else {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }


        // The scan result is handled separately from the chooser branches above. Its request code
        // reaches them only in the last else, where the chooser callbacks get null.
        if (requestCode == YcWebView.REQUEST_SCAN && resultCode == RESULT_OK) {
            String scanResult = "";
            try {
                scanResult = data.getStringExtra("SCAN_RESULT");
                // the scanned text is passed as an escaped string literal
                webView.loadUrl("javascript:setNativeScanResult(" + JSONObject.quote(scanResult) + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Delivers result to whichever callback is pending. The single form gets the Uri itself, and
     * the array form gets a one-element array, or null when result is null.
     */
    private void endToUpload() {
        if (null != uploadMessage) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
            result = null;
        }
        if (null != uploadMessageAboveL) {
            Uri[] uris = result != null ? new Uri[]{result} : null;
            uploadMessageAboveL.onReceiveValue(uris);
            uploadMessageAboveL = null;
            result = null;
        }
    }


    /**
     * Public entry points that the chrome client calls. Each one stores its own callback, leaves
     * the other field unchanged, and runs the permission check.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        uploadMessage = valueCallback;
        openCameraOrGallery();
    }

    public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        uploadMessageAboveL = valueCallback;
        openCameraOrGallery();
        return true;
    }


    public void openCameraOrGallery() {
        // All three permissions must be granted before the source dialog is shown.
        RxPermissions.getInstance(mContext)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        show();
                    } else {
                        ToastUtils.showShortToast(mContext, "权限被拒绝，请您允许相关权限，否则将无法使用相关功能");
                        // The page's chooser is answered with nothing, so it can ask again.
                        result = null;
                        endToUpload();
                    }
                });
    }

    //创建弹窗
    Dialog bottomDialog;

    private void show() {
        bottomDialog = new Dialog(this, R.style.BottomDialog);
        // Because the dialog can't be cancelled, the user must tap gallery, camera or cancel to
        // close it.
        bottomDialog.setCancelable(false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content_normal, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The content is stretched to the full screen width, and the window is anchored at the
        // bottom.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        //弹出框
        bottomDialog.show();
        TextView xzPic = contentView.findViewById(R.id.xzPic);
        TextView tokePic = contentView.findViewById(R.id.tokePic);
        TextView cancel = contentView.findViewById(R.id.cancel);
        //取消弹窗
        cancel.setOnClickListener(v -> {
            bottomDialog.dismiss();
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        });

        xzPic.setOnClickListener(v -> {
            // The pick result returns through onActivityResult under REQUEST_WEB_IMAGE_CHOOSE.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, Constant.REQUEST_WEB_IMAGE_CHOOSE);
            bottomDialog.dismiss();
        });
        tokePic.setOnClickListener(v -> {
            String filePath = "";
            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/camera/";
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            // filePath stays empty when external storage isn't mounted; the capture is then
            // skipped after a log line.
            if (filePath == null || "".equals(filePath)) {
                System.out.println("无法保存照片，请检查SD卡是否挂载");
                return;
            }
            // The name is 14 timestamp digits plus ".jpg", precise to the second, so two shots in
            // the same second share a file.
            String picName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";

            File out = new File(filePath, picName);
            Uri uri = Uri.fromFile(out);

            //获取拍照后的原图路径
            imagePath = filePath + picName;

            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uriForFile = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", out);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            } else {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            // The result comes back under TOKEIMAGE; imagePath was set first so onActivityResult
            // can check for the file.
            startActivityForResult(captureIntent, TOKEIMAGE);
            bottomDialog.dismiss();
        });
    }
}
