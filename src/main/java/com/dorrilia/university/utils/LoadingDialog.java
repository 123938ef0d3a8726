/*
 * Shows a spinner-style loading window. One static ProgressDialog is shared by all instances,
 * along with a static weak reference to the activity that owns it. showDialog reuses the shared
 * dialog while the same activity calls it, and builds a new one when a different activity does.
 * hideDialog closes the dialog only if its owner is alive and forgets it either way.
 * closeProgressDialog acts only when told it is handling a back press.
 */
package com.dorrilia.university.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrilia.university.R;
import com.dorrilia.university.widget.LoadingImageView;

import java.lang.ref.WeakReference;

public class LoadingDialog {

    private static ProgressDialog mProgressDialog;

    /**
     * Weak, so this static field does not keep a finished activity alive.
     */
    private static WeakReference<Activity> reference;
    private Activity mContext;
    private LinearLayout layout;
    private LoadingImageView loadingView;

    public LoadingDialog(Activity context) {
        mContext = context;
    }

    public void showDialog(String message) {
        // A null or finishing activity gets no dialog, so no window is added to a closing screen.
        if (!isLiving(mContext)) return;
        // A new view is inflated on each call, so a reused dialog gets fresh content and the new
        // message.
        View view = LayoutInflater.from(mContext).inflate(R.layout.progress_dialog, null);
        layout = view.findViewById(R.id.dialog_view);
        loadingView = view.findViewById(R.id.loadingView);
        loadingView.setLoadingText(message);
        // A dialog left from another screen belongs to that screen's window; this screen gets its
        // own.
        if (reference == null || reference.get() != mContext) {
            reference = new WeakReference<>(mContext);
            mProgressDialog = null;
        }
        mContext = reference.get();
        if (mProgressDialog == null) {
            // An embedded activity has a parent activity, and the dialog is attached to that
            // parent instead.
            if (mContext.getParent() != null)
                mProgressDialog = new ProgressDialog(mContext.getParent(), R.style.Custom_Progress);
            else
                mProgressDialog = new ProgressDialog(mContext, R.style.Custom_Progress);
        }
        // Back cancels the dialog; touches outside it do not.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        mProgressDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Passing false does nothing at all; only a back-press call closes the dialog and clears the
     * owner.
     */
    public static void closeProgressDialog(boolean isBackPressed) {
        if (null != mProgressDialog && mProgressDialog.isShowing() && isBackPressed) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            if (reference != null)
                reference.clear();
            reference = null;
        }
    }

    public void hideDialog() {
        // The dialog is only dismissed while its owner is alive; otherwise it is just forgotten.
        // The reference is cleared in both cases, so the next showDialog builds a new dialog.
        if (null != mProgressDialog && mProgressDialog.isShowing() && isExistLiving(reference)) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        } else {
            if (mProgressDialog != null)
                mProgressDialog = null;
        }
        if (reference != null)
            reference.clear();
        reference = null;
    }

    /**
     * Returns false when there is no reference, the activity has been collected, or it is
     * finishing.
     */
    private static boolean isExistLiving(WeakReference<Activity> reference) {
        if (reference == null) return false;
        Activity activity = reference.get();
        if (activity == null)
            return false;
        else
            return !activity.isFinishing();
    }

    private static boolean isLiving(Activity context) {
        if (context == null) return false;
        else
            return !context.isFinishing();
    }
}
