/*
 * Shows toasts while keeping the latest toast and its text in shared static state. Showing the
 * same text again cancels the still-visible toast before the new one appears, whereas different
 * text leaves the earlier toast to finish. Every method is synchronized on the class, which keeps
 * lastText and currentToast consistent across threads. The overloads without a context use
 * BaseApplication.getInstance().
 */
package com.ba.baselibrary.utils;

import android.content.Context;
import android.widget.Toast;

import com.ba.baselibrary.BaseApplication;

public class ToastUtils {

    // 连续两次显示同样内容时取消上一个toast
    private static CharSequence lastText;

    private static Toast currentToast;

    private ToastUtils() {
        // do nothing
    }

    public static synchronized void showLongToast(Context context, CharSequence text) {
        if (currentToast != null && lastText != null && lastText.equals(text)) {
            currentToast.cancel();
        }
        lastText = text;

        currentToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        currentToast.setText(text);
        currentToast.show();
    }

    public static synchronized void showShortToast(Context context, CharSequence text) {
        if (currentToast != null && lastText != null && lastText.equals(text)) {
            currentToast.cancel();
        }
        lastText = text;

        currentToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        currentToast.setText(text);
        currentToast.show();
    }

    public static synchronized void showLongToast(CharSequence text) {
        showLongToast(BaseApplication.getInstance(), text);
    }

    public static synchronized void showShortToast(CharSequence text) {
        showShortToast(BaseApplication.getInstance(), text);
    }
}
