/*
 * Exposes methods that page script can call on the activity hosting the web view. The page can
 * close the activity, send it a back press, and stop parent views from taking over its touch
 * gestures. The back press and the touch request are posted to the main looper instead of running
 * on the calling thread.
 */
package com.ba.baselibrary.web;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.ba.baselibrary.utils.LogUtils;
import com.tencent.smtt.sdk.WebView;

/**
 * Android 互调的JAVA代码
 */
public class JsBridge {

    Context context;
    private final WebView webView;

    public JsBridge(Context context, WebView webView){
        this.context = context;
        this.webView = webView;
    }

    @JavascriptInterface
    public void finish(){
        // Runs on the calling thread without posting; a context that is not an Activity makes the
        // cast throw.
        Activity activity = (Activity)context;
        if(activity!=null){
            activity.finish();
        }
    }


    @JavascriptInterface
    public void onBackPressed(){

        class BackPressRunnable implements Runnable{
            @Override
            public void run() {
                try {
                    Activity activity = (Activity)context;
                    if(activity!=null){
                        activity.onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Posting here moves activity.onBackPressed onto the main thread, and the Runnable's catch
        // prints any failure, such as a context that is not an Activity.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new BackPressRunnable());
    }

    @JavascriptInterface
    public void requestEvent(final boolean disallowIntercept){
        LogUtils.i("JsCallBack", "requestDisallowInterceptTouchEvent "+disallowIntercept);
        // Passing true stops parent views from intercepting the current touch gesture, so the page
        // keeps it. Like the back press, it is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        });
    }
}
