/*
 * Shows a splash screen, then opens the Intent from getNextIntent() once at least getSleepTime()
 * milliseconds have passed since onCreate, and finishes itself. onCreate records startTime and
 * sets the layout, initView colours the navigation bar and fills in the version text, and loadData
 * starts the delay. The wait runs on a new thread and its result comes back on the main thread,
 * where the next page is started. Pressing back finishes the splash and posts a finish-all event
 * on RxBus.
 */
package com.ba.baselibrary.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ba.baselibrary.R;
import com.ba.baselibrary.conf.RxEventConstants;
import com.ba.baselibrary.utils.LogUtils;
import com.ba.baselibrary.utils.rxbus.RxBus;
import com.ba.baselibrary.utils.rxbus.RxEvent;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * <p>功能描述：启动页基类</p>
 * <p>调用方式：
 * <pre>
 *    继承BaseSplashActivity ,实现getNextIntent()方法(启动页延迟后需要跳转到的页面)，
 *    需要修改页面布局中类容一律使用initView()方法
 * </pre></p>
 */
public abstract class BaseSplashActivity extends BaseNoUiActivity {
    public static final String TAG = "BaseSplashActivity";
    TextView versionView;
    public ImageView appIcon;
    /**
     * Wall-clock time taken in onCreate; the delay subtracts the time already spent, so the total
     * time on screen, not the time after loadData, matches getSleepTime().
     */
    long startTime;

    /**
     * 记录启动时间并设置布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        LogUtils.d(TAG, startTime + "");

        setContentView(R.layout.activity_base_splash);
    }


    /**
     * 真正的界面ID中初始化其他布局
     */
    @Override
    protected void initView() {
        // ImmersionBar sets the navigation bar colour before the views are looked up.
        ImmersionBar.with(this)
                .navigationBarColor(R.color.navigationBarColor)
                .init();
        TextView copyRight = findViewById(R.id.copy_right);
        versionView = findViewById(R.id.appversion);
        appIcon = findViewById(R.id.app_icon);
        TextView appLabel = findViewById(R.id.app_lable_name);
        // If the package lookup fails, the stack trace is printed and the version view keeps
        // whatever text the layout gave it.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionView.setText("版本号：v" + packageInfo.versionName);// 获取app的版本
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 真正的界面ID中加载数据
     */
    @Override
    protected void loadData() {
        delayToNextActivity();
    }

    /**
     * 启动页延迟后需要跳转到的页面
     */
    public abstract Intent getNextIntent();

    /**
     * 需要延迟的启动页时间
     */
    public long getSleepTime() {
        // Default minimum splash time in milliseconds; subclasses override this to lengthen or
        // shorten it.
        return 2000;
    }

    /**
     * 延时处理
     */
    private void delayToNextActivity() {
        // Thread.sleep blocks, so this body runs on a fresh thread, and observeOn moves onSuccess
        // back to the main thread, where startActivity and finish are called.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                long elapsedTime = System.currentTimeMillis() - startTime;
                LogUtils.d(TAG, elapsedTime + "");
                // Example: with the default 2000 ms and 600 ms already spent since onCreate,
                // delayTime is 1400 and the thread sleeps that long; after 2500 ms it is -500 and
                // there is no sleep.
                long delayTime = getSleepTime() - elapsedTime;
                if (delayTime > 0) {
                    try {
                        Thread.sleep(delayTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                emitter.onSuccess("");
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String s) {
                // Back during the delay finishes the splash; then nothing else is opened.
                if (!isFinishing()) {
                    onNextActivity();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Finishing right after startActivity removes the splash from the back stack, so back from the
     * next page does not return here.
     */
    public void onNextActivity() {
        LogUtils.d(TAG, "onNextActivity()");
        startActivity(getNextIntent());
        finish();
    }


    /**
     * The default back handling finishes this activity first; the WHAT_FINISH_ALL_ACTIVITY event
     * then lets RxBus listeners close other activities as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RxBus.getDefault().post(new RxEvent(RxEventConstants.WHAT_FINISH_ALL_ACTIVITY));
    }
}
