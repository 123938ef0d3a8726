package com.dorrilia.university.web;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.dorrilia.university.utils.H5BlueTooth;
import com.king.zxing.CaptureActivity;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The school page's web view: JavaScript and DOM storage on, links opened in the view, and the
 * page's entry points under window.android (scan, startBlueToothScan, stopBlueToothScan,
 * isOpenBluetooth), whose answers the hosting activity sends back to the page.
 */
public class YcWebView extends WebView {
    public static final int REQUEST_SCAN = 201;

    public YcWebView(Context context) {
        super(context);
        init();
    }

    public YcWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YcWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        addJavascriptInterface(new PageBridge(), "android");
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /**
     * What the page calls; the calls come on the page's thread, and scan and the Bluetooth scan's
     * start and stop hand their work to the UI thread.
     */
    public class PageBridge {

        /**
         * Opens the QR scanner; the hosting activity hands the result to setNativeScanResult.
         */
        @JavascriptInterface
        public void scan() {
            final Activity activity = getActivity();
            activity.runOnUiThread(() -> activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_SCAN));
        }

        /**
         * Scans for Bluetooth devices; each one reaches onBlueToothScanSuccess, the end
         * onBlueToothScanFinish.
         */
        @JavascriptInterface
        public void startBlueToothScan() {
            final Activity activity = getActivity();
            activity.runOnUiThread(() -> H5BlueTooth.openBluetoothAndConnect(activity));
        }

        @JavascriptInterface
        public void stopBlueToothScan() {
            getActivity().runOnUiThread(H5BlueTooth::cancelBlueToothService);
        }

        /**
         * 1 when Bluetooth is on, else 0.
         */
        @JavascriptInterface
        public int isOpenBluetooth() {
            return H5BlueTooth.isOpenBluetooth();
        }
    }
}
