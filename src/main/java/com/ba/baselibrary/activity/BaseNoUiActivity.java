/*
 * Base AppCompatActivity that sends finish, back, delegate lookup and lifecycle events through
 * BaseActivityExtend hooks and closes itself on a bus event. It also offers toasts, snackbars and
 * a shared progress dialog. setContentView is the entry point: it sets mContext, subscribes to
 * RxBus, inflates the layout unless a container view already exists, and then runs initView
 * followed by loadData. onDestroy disposes the bus subscription and dismisses the dialog. Show and
 * dismiss calls on the dialog are counted, so overlapping loads keep it visible until the last one
 * finishes.
 */
package com.ba.baselibrary.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.ba.baselibrary.R;
import com.ba.baselibrary.conf.RxEventConstants;
import com.ba.baselibrary.extend.BaseActivityExtend;
import com.ba.baselibrary.utils.LogUtils;
import com.ba.baselibrary.utils.ToastUtils;
import com.ba.baselibrary.utils.rxbus.RxBus;
import com.ba.baselibrary.utils.rxbus.RxEvent;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public abstract class BaseNoUiActivity extends AppCompatActivity {

    private static final String TAG = BaseNoUiActivity.class.getSimpleName();
    /**
     * Created by subscribeRxBus and disposed in onDestroy.
     */
    Disposable rxDisposable;
    public ProgressDialog mProgressDialog;
    /**
     * Number of showProgressDialog calls not yet matched by dismissProgressDialog; the dialog
     * hides only when this reaches zero.
     */
    int progressDialogCount;
    public Context mContext;
    /**
     * If a subclass sets this before setContentView, the layout id is not inflated, and snackbars
     * attach to this view instead of the window root.
     */
    protected ViewGroup mCurentContainerView;

    protected abstract void initView();

    protected abstract void loadData();

    private void subscribeRxBus() {
        // Every RxEvent posted to the default bus reaches onRxBusCall, which subclasses can
        // override to handle more event types.
        rxDisposable = RxBus.getDefault().toObservable(RxEvent.class)
                .subscribe(new Consumer<RxEvent>() {
                    @Override
                    public void accept(RxEvent rxEvent) {
                        onRxBusCall(rxEvent);
                    }
                });
    }

    protected void onRxBusCall(RxEvent rxEvent) {
        // Any bus event whose what is WHAT_FINISH_ALL_ACTIVITY closes this activity.
        if (rxEvent.what == RxEventConstants.WHAT_FINISH_ALL_ACTIVITY) {
            finish();
        }
    }

    @Override
    public void finish() {
        // A true result means an extension took over finishing, so the platform finish is skipped.
        if (!BaseActivityExtend.dispatchFinish(this)) {
            super.finish();
        }
    }
    
    @Override
    public AppCompatDelegate getDelegate() {
        AppCompatDelegate delegate = BaseActivityExtend.dispatchGetDelegate(this);
        // Falls back to the standard delegate when no extension supplies one.
        return delegate != null ? delegate : super.getDelegate();
    }

    protected void initProgressDialog() {
        // Built once and reused; it uses mContext, which is only set in setContentView, so that
        // call must come first.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Same pattern as finish: the default back handling runs only when no extension consumed
        // the press.
        if (!BaseActivityExtend.dispatchBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
        BaseActivityExtend.dispatchDestroy(this);
        if (rxDisposable != null && !rxDisposable.isDisposed()) {
            rxDisposable.dispose();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseActivityExtend.dispatchPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivityExtend.dispatchResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseActivityExtend.dispatchStop(this);
    }

    /**
     * Calls the platform setContentView directly, without the bus subscription, initView and
     * loadData that the override adds.
     */
    public void setContentViewSuper(int layoutResId) {
        super.setContentView(layoutResId);
    }

    @Override
    public void setContentView(int layoutResId) {
        // mContext is set first so that initView, loadData and any dialog they open have a
        // context.
        mContext = this;
        subscribeRxBus();
        LogUtils.d(TAG, "setContentView");
        // Skipped when a container view is already set, because that view stands in for the
        // layout.
        if (mCurentContainerView == null) {
            setContentViewSuper(layoutResId);
        }
        initView();
        loadData();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String message) {
        ToastUtils.showShortToast(message);
    }

    public void showLongToast(int resId) {
        showLongToast(getString(resId));
    }

    public void showLongToast(String message) {
        ToastUtils.showLongToast(message);
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    public void showProgressDialog(String message) {
        // Example: two calls make the count 2; the first dismiss leaves it at 1 with the dialog
        // still shown, and the second hides it. Each call replaces the message.
        progressDialogCount++;
        initProgressDialog();
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // Kept at zero or above, so extra dismiss calls cannot push the count negative.
        if (progressDialogCount > 0) {
            progressDialogCount--;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing() && progressDialogCount == 0) {
            mProgressDialog.dismiss();
        }
    }

    public void showSnackbar(int resId) {
        showSnackbar(getString(resId));
    }

    public void showSnackbar(String message) {
        View rootView = getWindow().getDecorView().getRootView();
        View showView = mCurentContainerView != null ? mCurentContainerView : rootView;
        showSnackbar(message, showView);
    }

    protected void showSnackbar(String message, View view) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        // Casts the snackbar view to SnackbarLayout and its text view's params to LinearLayout
        // params in order to center the message text.
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        View tv = snackbarLayout.findViewById(R.id.snackbar_text);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv.getLayoutParams();
        p.gravity = Gravity.CENTER;
        snackbar.show();
    }
}
