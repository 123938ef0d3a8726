/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry here serves. A push service
 * is not rebuilt: initialize records the application and reports it to the debug logger.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        log("push stand-in initialized for " + this.context.getPackageName());
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
        log("debug logger set for " + context.getPackageName());
    }

    private void log(String message) {
        if (logger != null) logger.log(message);
    }
}
