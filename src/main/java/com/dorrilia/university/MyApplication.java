/*
 * When the app process starts, runs the base application's setup and then initializes the
 * com.igexin push SDK. In debug builds it also installs a logger that receives the SDK's messages
 * and discards them.
 */
package com.dorrilia.university;

import com.ba.baselibrary.BaseApplication;
import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;

public class MyApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        PushManager.getInstance().initialize(this);
        // APP_DEBUG comes from BaseApplication.
        if (APP_DEBUG) {
            //开启日志输出
            PushManager.getInstance().setDebugLogger(this, new IUserLoggerInterface(){

                @Override
                public void log(String message) {
                    //针对官方的log
                }
            });
        }

    }

}
