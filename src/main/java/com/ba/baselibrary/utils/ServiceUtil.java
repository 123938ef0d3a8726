/*
 * Tells whether a service runs by scanning the activity manager's list of running services for a
 * matching class name.
 */
package com.ba.baselibrary.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

    /**
     * Whether a service of the given class name runs, from the running services.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // The comparison is exact, so the caller must pass the full class name, including its
            // package.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
