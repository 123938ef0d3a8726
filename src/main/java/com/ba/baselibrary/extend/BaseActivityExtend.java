/*
 * Routes activity lifecycle, back-press, finish and delegate requests to one listener held in a
 * static singleton. getInstance stores the listener on its first call, and each static dispatch
 * method then forwards its activity to that listener. When there is no instance or no listener,
 * the void dispatchers do nothing, the boolean ones return false and dispatchGetDelegate returns
 * null, so callers get these defaults.
 */
package com.ba.baselibrary.extend;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class BaseActivityExtend {
    /**
     * Only getInstance assigns this field, so an object built with the public constructor is never
     * used by the dispatch methods.
     */
    public static BaseActivityExtend instance;
    onExtendListener listener;

    public BaseActivityExtend(onExtendListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the instance only on the first call. Later calls return the same object and ignore
     * their listener argument, so the first listener stays in use.
     */
    public static BaseActivityExtend getInstance(onExtendListener listener) {
        if (instance == null) {
            instance = new BaseActivityExtend(listener);
        }
        return instance;
    }

    public static boolean dispatchBackPressed(Activity view) {
        if (instance != null && instance.listener != null) {
            return instance.listener.onBackPressed(view);
        }
        return false;
    }

    public static void dispatchDestroy(Activity view) {
        if (instance != null && instance.listener != null) {
            instance.listener.onDestroy(view);
        }
    }
    public static void dispatchPause(Activity view) {
        if (instance != null && instance.listener != null) {
            instance.listener.onPause(view);
        }
    }


    public static void dispatchResume(Activity view) {
        if (instance != null && instance.listener != null) {
            instance.listener.onResume(view);
        }
    }

    public static void dispatchStop(Activity view) {
        if (instance != null && instance.listener != null) {
            instance.listener.onStop(view);
        }
    }

    public static boolean dispatchFinish(Activity view) {
        if (instance != null && instance.listener != null) {
            return instance.listener.finish(view);
        }
        return false;
    }

    /**
     * A null result means either that no listener is registered or that the listener itself
     * returned null.
     */
    public static AppCompatDelegate dispatchGetDelegate(AppCompatActivity view) {
        if (instance != null && instance.listener != null) {
            return instance.listener.getDelegate(view);
        }
        return null;
    }

    public interface onExtendListener {
        boolean onBackPressed(Activity view);

        void onDestroy(Activity view);

        void onPause(Activity view);

        void onResume(Activity view);

        void onStop(Activity view);

        boolean finish(Activity view);

        AppCompatDelegate getDelegate(AppCompatActivity view);
    }
}
