/*
 * Reads facts about the system bars: whether a navigation bar exists, the heights of the
 * navigation and status bars in pixels, and changes to the navigationbar_is_min system setting,
 * which are passed on to a listener. Detection combines system settings, framework resources and
 * android.os.SystemProperties reached by reflection. Each lookup falls back to a fixed answer
 * (false or 0) when the platform does not provide the value. The observer method returns its
 * ContentObserver so the caller can unregister it later.
 */
package com.ba.baselibrary.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class StatusAndNavBarUtils {
    public static final String TAG = "StatusAndNavBarUtils";

    /**
     * 检测是否有导航栏
     * @param context
     * @return
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        //通过系统配置和qemu.hw.mainkeys属性来确定是否有navigation bar
        boolean hasNavigationBar = false;
        // When PhoneUtil.isMIUI() is true, only the force_fsg_nav_bar global setting decides; a
        // missing setting reads as 0 and so counts as having a bar.
        if(PhoneUtil.isMIUI()){///小米设备
            int is_show = Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0);
            if (is_show == 0) {//0:显示	1:不显示
                hasNavigationBar = true;
            } else {
                hasNavigationBar = false;
            }
        }else{
            Resources rs = context.getResources();
            // An id of 0 means the framework resource is absent, so hasNavigationBar stays false
            // unless the property read below overrides it.
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                // get is static, so the receiver passed to invoke does not matter. A property
                // value of 1 or 0 overrides the resource result, and any other value leaves it as
                // it is; any reflection failure is swallowed by the empty catch, which also keeps
                // the resource result.
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if ("1".equals(navBarOverride)) {//表示隐藏导航栏
                    hasNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {//表示显示导航栏
                    hasNavigationBar = true;
                }
            } catch (Exception e) {
            }
        }
        return hasNavigationBar;
    }

    /**
     * 获取虚拟键盘的高度
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        int navBarHeight = 0;
        try {
            Class<?> displayClass = Class.forName("android.view.Display");
            Method method = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            // getRealMetrics gives the full physical display size, while getHeight leaves out
            // system decorations, so for example a real height of 1920 and a usable height of 1800
            // give 120.
            method.invoke(d, realDisplayMetrics);
            int realHeight = realDisplayMetrics.heightPixels;
            int displayHeight = d.getHeight();
            navBarHeight = realHeight - displayHeight;
        } catch (Exception e) {
            // On any failure navBarHeight stays 0.
            e.printStackTrace();
        }
        return navBarHeight;
    }

    /**
     * 获取状态栏的高度
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        // The height is taken from the framework's status_bar_height dimen resource; 0 is returned
        // when that resource is absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 监听是否显示底部导航栏
     * @param context
     * @return the registered observer, for ContentResolver.unregisterContentObserver when the
     * caller is done
     */
    public static ContentObserver registerNavigationBarObserver(final Context context,final OnNavigationBarListener listener){
        //监听底部导航栏
        ContentObserver myContentObserver = new ContentObserver(new Handler()) {
            // new Handler() binds to the calling thread's Looper, so the registering method must
            // run on a Looper thread such as the main thread, and onChange, along with the
            // listener, runs on that thread.
            @Override
            public void onChange(boolean selfChange) {
                int is_min = 0;
                // Below API 21 the setting is read from Settings.System, otherwise from
                // Settings.Global, matching the URI registered below. selfChange is ignored and
                // the current value is read again on each change; an absent value reads as 0 and
                // is reported as visible.
                if (Build.VERSION.SDK_INT < 21) {
                    is_min = Settings.System.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
                } else {
                    is_min = Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
                }
                LogUtils.e(TAG, "onChange: "+is_min );
                if(is_min==1){
                    LogUtils.d(TAG,"导航键隐藏了");
                    listener.onChangeVisibility(false);
                }else{
                    LogUtils.d(TAG,"导航键显示了");
                    listener.onChangeVisibility(true);
                }
            }
        };
        if (Build.VERSION.SDK_INT < 21) {
            // notifyForDescendants is true, so changes to this setting or to any URI beneath it
            // trigger onChange.
            context.getContentResolver().registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"), true,
                    myContentObserver);
        } else {
            context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("navigationbar_is_min"), true,
                    myContentObserver);
        }
        // The observer stays registered until the caller passes it to unregisterContentObserver;
        // it keeps references to context and listener.
        return myContentObserver;
    }

    public interface OnNavigationBarListener{
        void onChangeVisibility(boolean isVisibility);
    }
}
