/*
 * Serves as the application base: on creation it records the singleton, sends RxJava errors that
 * cannot be delivered to a log, resets the app lock, reads the debuggable flag, configures the
 * WebView SDK and registers a lifecycle listener with BaseActivityExtend. The listener keeps a
 * static count of resumed activities. On resume it asks AppLockManager to check the lock for
 * activities that isCheckLocker accepts, and a stop with nothing left in the foreground calls
 * setUnlocked(false). onNetworkError turns a request failure into a user-facing message chosen by
 * exception type.
 */
package com.ba.baselibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.ba.baselibrary.activity.AppLockerDefaultActivity;
import com.ba.baselibrary.exception.SubmitException;
import com.ba.baselibrary.extend.BaseActivityExtend;
import com.ba.baselibrary.utils.LogUtils;
import com.ba.baselibrary.widget.patternlocker.AppLockManager;
import com.google.gson.JsonSyntaxException;
import com.tencent.smtt.sdk.QbSdk;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;

import retrofit2.HttpException;

public abstract class BaseApplication extends Application {
    public static final String TAG = "BaseApplication";
    /**
     * The live list is returned by getInterceptorList, so anything added to it later is visible to
     * callers that read it.
     */
    protected List<Interceptor> interceptorList = new ArrayList<>();    //子类注册的拦截器
    static BaseApplication instance;
    /**
     * Starts true and is replaced in onCreate by the manifest's debuggable flag, so code that
     * reads it before then sees true.
     */
    public static boolean APP_DEBUG = true;
    /**
     * Static count of resumed minus paused activities across the app: one resumed activity gives
     * 1, and its pause brings it back to 0.
     */
    public static int activityOnForegroundNum=0;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info= context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the application flags; any exception while reading
            // them falls through to false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }

    public List<Interceptor> getInterceptorList() {
        return interceptorList;
    }

    /**
     * Activity生命周期控制
     */
    public void initActivityExtend(){
        // Hands the listener from onActivityExtend to BaseActivityExtend.getInstance; a subclass
        // can override onActivityExtend to change the lifecycle behaviour.
        BaseActivityExtend.getInstance(onActivityExtend());
    }

    public BaseActivityExtend.onExtendListener onActivityExtend(){
        return new BaseActivityExtend.onExtendListener() {
            @Override
            public void onResume(Activity activity) {
                // The counter is updated before the lock-screen check below, so it stays balanced
                // with the decrement in onPause even for the lock screen itself.
                activityOnForegroundNum++;
                String activityName=activity.getClass().getSimpleName();
                // Returning here for the lock screen means checkLock is not called while that
                // screen resumes.
                if (activityName.equals(AppLockerDefaultActivity.class.getSimpleName())) return;
                if (isCheckLocker(activityName))
                    AppLockManager.checkLock(activity);

            }
            @Override
            public void onPause(Activity activity) {
                // onResume adds one and onPause takes one away, so a pause and resume without a
                // stop leaves the count balanced.
                activityOnForegroundNum--;
            }
            @Override
            public void onStop(Activity activity) {
                // When the count is zero or below at a stop, no activity is in the foreground.
                String activityName=activity.getClass().getSimpleName();
                if (activityName.equals(AppLockerDefaultActivity.class.getSimpleName())) return;
                // Example: activity A pauses (count 1 to 0) and then stops before another activity
                // has resumed, so the count is 0 and setUnlocked(false) runs; if activity B
                // resumes before A stops, the count is 1 and the call is skipped.
                if (activityOnForegroundNum<=0)
                    AppLockManager.setUnlocked(false);
            }
            @Override
            public void onDestroy(Activity activity) { }
            @Override
            public boolean onBackPressed(Activity activity) { return false; }
            @Override
            public boolean finish(Activity from) { return false; }
            @Override
            public AppCompatDelegate getDelegate(AppCompatActivity activity) { return null; }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance returns this object to anything the later steps call.
        instance = BaseApplication.this;
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.i(TAG, "doOnError>>>" + throwable.toString());
            }
        });
        // Each process start begins with setUnlocked(false), before any activity resumes.
        AppLockManager.setUnlocked(false);
        APP_DEBUG = isApkDebugable(this);
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        initActivityExtend();
        initAppState();

    }

    private void initAppState() {

    }

    public void onNetworkError(int responseCode) {
    }

    public String onNetworkError(Throwable e) {
        LogUtils.d(TAG,"onError:" + e);
        try {
            // Rethrowing lets the catch clauses pick the message by exception type. For example,
            // an HttpException with code 502 matches no case and gets the default network-error
            // text, while a SubmitException returns its own message.
            throw e;
        } catch (HttpException httpException) {
            int code = httpException.code();
            switch (code) {
                case 404:
                    return "网络连接失败";
                case 500:
                    return "服务器错误";
                case 504:
                    return "连接超时，请重试";
                default:
                    return "网络错误，请重试";
            }
        } catch (ConnectException connectException) {
            connectException.printStackTrace();
            return "网络连接失败，请重试";
        } catch (JsonSyntaxException jsonSyntaxException) {
            jsonSyntaxException.printStackTrace();
            return "解析数据错误";
        } catch (SubmitException submitException) {
            submitException.printStackTrace();
            return submitException.getMessage();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return "获取数据失败";
        }
    }

    /**
     * The default false means no activity triggers AppLockManager.checkLock unless a subclass
     * overrides this to accept chosen activity simple names.
     */
    public boolean isCheckLocker(String activityName) {
        return false;
    }
}
