/*
 * Base for every fragment here. It inflates an optional layout, runs a fixed setup order, listens
 * to the RxBus and offers toast, snackbar and progress-dialog helpers. onCreateView inflates
 * getBaseNoUiLayoutRes and calls onBindView. onActivityCreated then subscribes to the bus, calls
 * initView with the created view and finally calls loadData, so subclasses can rely on views being
 * bound before initView and set up before loadData. onDestroy disposes the bus subscription and
 * dismisses the dialog.
 */
package com.ba.baselibrary.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ba.baselibrary.R;
import com.ba.baselibrary.utils.LogUtils;
import com.ba.baselibrary.utils.ToastUtils;
import com.ba.baselibrary.utils.rxbus.RxBus;
import com.ba.baselibrary.utils.rxbus.RxEvent;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 所有Fragment的基类，主要是提供一些公用的方法
 */
public abstract class BaseNoUiFragment extends Fragment {
    private static final String TAG = BaseNoUiFragment.class.getSimpleName();
    public Context mContext;
    ProgressDialog progressDialog;
    Disposable eventDisposable;
    /**
     * Counts the showProgressDialog calls still open. The dialog closes only when this count
     * returns to 0.
     */
    int progressCount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext=getContext();
        int baseNoUiLayoutRes = getBaseNoUiLayoutRes();
        View view;
        // A value of 0 or less means no layout. The default view from super.onCreateView is used
        // and onBindView is skipped.
        if (baseNoUiLayoutRes > 0) {
            view = inflater.inflate(baseNoUiLayoutRes, container, false);
            onBindView(inflater, view);
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        subscribeRxBus();
        // getView() is whatever onCreateView returned, so it can be null when no layout was
        // inflated.
        initView(getView());
        loadData();

    }

    private void subscribeRxBus() {
        // Receives every RxEvent on the default bus until onDestroy disposes the subscription. A
        // view created again (back from the back stack) replaces the earlier subscription.
        if (eventDisposable != null) {
            eventDisposable.dispose();
        }
        eventDisposable = RxBus.getDefault()
                .toObservable(RxEvent.class)
                .subscribe(new Consumer<RxEvent>() {
                    @Override
                    public void accept(RxEvent rxEvent) {
                        onRxBusCall(rxEvent);
                    }
                });
    }

    /**
     * 处理rxbus回来的事件
     * @param rxEvent
     */
    protected void onRxBusCall(RxEvent rxEvent) {

    }

    /**
     * A call when the count is already 0 is ignored, so the count never goes negative. Example:
     * after two showProgressDialog calls, one dismiss leaves the count at 1 and the dialog
     * visible, and the second dismiss hides it.
     */
    public void dismissProgressDialog() {
        if (progressCount > 0) {
            progressCount--;
        }
        if (progressDialog != null
                && progressDialog.isShowing()
                && progressCount == 0) {
            progressDialog.dismiss();
        }

    }

    /**
     * Creates the dialog once and reuses it afterwards. It uses the spinner style, and a touch
     * outside the dialog does not cancel it.
     */
    protected void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    protected abstract int getBaseNoUiLayoutRes();

    protected abstract void initView(View view);

    protected abstract void loadData();

    public void onBindView(LayoutInflater inflater, View view) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
        if (eventDisposable!=null&&!eventDisposable.isDisposed()){
            eventDisposable.dispose();
        }
        // Dismisses the dialog whatever the count is; progressCount is not reset.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showLongToast(int resId) {
        showLongToast(getString(resId));
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    public void showSnackbar(int resId) {
        showSnackbar(getString(resId));
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * 显示 Toast
     *
     * @param msg
     */
    public void showLongToast(String msg) {
        ToastUtils.showLongToast(msg);
    }

    public void showProgressDialog(String msg) {
        // The count goes up before the dialog is shown, so even a show that throws below still
        // needs a matching dismissProgressDialog.
        progressCount++;
        initProgressDialog();
        progressDialog.setMessage(msg);
        try {
            // A dialog that is already on screen is dismissed and shown again with the new
            // message.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void showSnackbar(String msg) {
        // Anchors the Snackbar to the fragment's root view, so this needs a created view;
        // Snackbar.make throws when given a null view.
        showSnackbar(msg, getView());
    }

    /**
     * 显示 Toast
     *
     * @param msg
     */
    public void showToast(String msg) {
        ToastUtils.showShortToast(msg);
    }

    protected void showSnackbar(String msg, View view) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Centres the built-in message text inside the Snackbar by changing its layout params
        // before the Snackbar is shown.
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView
                .getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        snackbar.show();
    }
}
