/*
 * Runs an in-app update check and APK download for a BaseActivity. onCheckVersion shows a progress
 * dialog and subscribes the subclass's onInfoSubscribe observable with the observer from
 * onInfoObserve, which is versionObserver by default; a listener closes the dialog on completion
 * or error. When a result arrives, versionObserver stores appVersionInfo, shows
 * UpdateDialogFragment and calls onResultOk. If the user confirms and storage permission is
 * granted, downloadApk drives a notification and the dialog's progress from RxDownload status
 * events and starts the download service. appVersionInfo must be set by a result before
 * downloadApk or cancelDownload runs, since both read its URL.
 */
package com.ba.baselibrary.server;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.ba.baselibrary.BaseApplication;
import com.ba.baselibrary.R;
import com.ba.baselibrary.activity.BaseActivity;
import com.ba.baselibrary.bean.DataResult;
import com.ba.baselibrary.bean.IAppVersionInfo;
import com.ba.baselibrary.dialog.UpdateDialogFragment;
import com.ba.baselibrary.observer.BaseObserver;
import com.ba.baselibrary.observer.DataResultObserver;
import com.ba.baselibrary.utils.AppUtils;
import com.ba.baselibrary.utils.LogUtils;
import com.ba.baselibrary.utils.NotifyUtils;
import com.ba.baselibrary.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadStatus;
import zlc.season.rxdownload2.function.Utils;

public abstract class BaseVersionManager {
    BaseActivity activity;
    public static final String TAG = "BaseVersionManager";
    /**
     * When false, the no-data toast and the error-listener toast from the check are not shown.
     */
    boolean showMsgNoUpdate = true;
    IAppVersionInfo appVersionInfo;
    String notifyTitle = "版本更新";

    String notifyContentTitle = "版本更新";
    String versionMsg = "";

    /**
     * Created on the first download event and reused for later ones.
     */
    NotifyUtils notifyUtils;
    private RxDownload rxDownload;
    UpdateDialogFragment updateDialog;

    AlertDialog alertDialog;

    public BaseVersionManager(BaseActivity activity) {
        this.activity = activity;
        // Downloads are bound to this activity, installed automatically when done, and limited to
        // two at once.
        rxDownload = RxDownload.getInstance()
                .context(activity)
                .autoInstall(true)
                .maxDownloadNumber(2);
    }

    public static String getApkSavePath() {
        return Environment.getDownloadCacheDirectory() + "/apk/";
    }

    public String getApkFileName() {
        return BaseApplication.getInstance().getPackageName() + "_update.apk";
    }

    /**
     * Joins the folder and file name; a package named a.b gives the download cache directory
     * followed by "/apk/a.b_update.apk".
     */
    public String getApkUrl() {
        return getApkSavePath() + getApkFileName();
    }

    /**
     * Must return a non-null observable, or onCheckVersion throws; with the default observer it
     * must emit DataResult replies holding IAppVersionInfo.
     */
    public abstract Observable onInfoSubscribe(String packageName, int versionCode, String versionName);

    /**
     *  获取通知图标
     * @return
     */
    public abstract int getNotifyIcon();

    public void onResultOk(IAppVersionInfo appVersionInfo) {
    }

    public void onResultError( String msg) {

    }

    public void onCheckVersion() {
        LogUtils.d(TAG, "onCheckVersion()");
        activity.showProgressDialog(activity.getString(R.string.progress_dialog_loading_message));
        // The package name and version code and name come from the running app, so the server can
        // compare them with the newest release.
        Observable observable = onInfoSubscribe(activity.getPackageName(), AppUtils.getVerCode(activity), AppUtils.getVerName(activity));

        BaseObserver observer = onInfoObserve();
        if(observer==null){
            throw new NullPointerException("observer is null");
        }
        // The listener is attached before subscribing, so completion and error callbacks from the
        // subscription reach it.
        observer.setBaseObserverListener(new BaseObserver.BaseObserverListener() {
            @Override
            public void onObserverComplete() {//完成时
                activity.dismissProgressDialog();
            }

            @Override
            public void onObserverError(String error_msg) {
                activity.dismissProgressDialog();
                // Only this toast depends on showMsgNoUpdate; onResultError runs either way.
                if (showMsgNoUpdate) {
                    ToastUtils.showShortToast(error_msg);
                }
                onResultError( error_msg);
            }
        });
        if(observable==null){
            throw new NullPointerException("observable is null");
        }
        observable.subscribe(observer);

    }

    public BaseObserver onInfoObserve(){
        return versionObserver;
    }

    public void setIsShowMsgNoUpdate(boolean showMsgNoUpdate) {
        this.showMsgNoUpdate = showMsgNoUpdate;
    }

    /**
     * Any dialog already showing is dismissed first. A forced update gets no cancel button, and
     * the dialog can't be cancelled by back or by touching outside, so a forced dialog only closes
     * through its positive button.
     */
    public void showVersionUpdateDialog(boolean is_force, String message, String title, DialogInterface.OnClickListener onClickListener) {


        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton("更新", onClickListener);
        if (!is_force) {
            dialog.setNegativeButton("取消", null);
        }

        alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Replaces the listener forwarding of the base class: no-data turns into a conditional toast,
     * and a result opens the update dialog.
     */
    DataResultObserver versionObserver = new DataResultObserver<DataResult<IAppVersionInfo>, IAppVersionInfo>() {


        @Override
        public void showMsgForResultNoData(String message) {

            if (showMsgNoUpdate) {
                ToastUtils.showShortToast(message);
            }
        }

        @Override
        public void onResult(String message, IAppVersionInfo appVersionInfo) {
            BaseVersionManager.this.appVersionInfo = appVersionInfo;
            // Never null here, since DataResultObserver only calls onResult for a non-null result.
            versionMsg=appVersionInfo.getAppVersionMsg_();
            Bundle args=new Bundle();
            args.putParcelable("AppVersionInfo",BaseVersionManager.this.appVersionInfo);
            updateDialog = UpdateDialogFragment.newInstance(args)
                    .setOnUpdateDialogListener(new UpdateDialogFragment.OnUpdateDialogListener() {
                        @Override
                        public void onCancel(IAppVersionInfo appVersionInfo) {
                            cancelDownload();
                        }

                        @Override
                        public void onOk() {

                            // Asks for storage permission before downloading; a denial does
                            // nothing. downloadApk asks again inside its own chain.
                            RxPermissions.getInstance(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    if (granted) {
                                        downloadApk();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onIgnore() {
                        }

                        @Override
                        public void onClose() {
                        }
                    });
            // onResultOk runs right after the dialog is shown, without waiting for the user.
            updateDialog.show(activity.getSupportFragmentManager(), "update_dialog");
            onResultOk(appVersionInfo);

        }
    };

    private void cancelDownload() {
        // Cancels by the URL the download was started with; the empty subscribe ignores the
        // outcome.
        rxDownload.cancelServiceDownload(appVersionInfo.getAppVersionUrl_()).subscribe();

    }

    private Disposable disposable;

    private void downloadApk() {
        //注册监听
        Utils.dispose(disposable);
        disposable = rxDownload.receiveDownloadStatus(appVersionInfo.getAppVersionUrl_())
                .subscribe(new Consumer<DownloadEvent>() {
                    @Override
                    public void accept(DownloadEvent event) {
                        LogUtils.d(TAG,event.getFlag()+"");
                        if(notifyUtils==null){
                            notifyUtils = new NotifyUtils(activity, "channel_update", "channel_update", 101, false, false, true);
                            notifyUtils.notify_progress(null,getNotifyIcon(),notifyTitle,notifyContentTitle,versionMsg);
                        }
                        // Flags 9991 and 9992 carry a status whose percent is shown in the
                        // notification and, divided by 100, in the dialog; 45 becomes 0.45.
                        switch (event.getFlag()) {
                            case 9991:
                            case 9992:
                                DownloadStatus status = event.getDownloadStatus();
                                LogUtils.d(TAG,"Percent100："+status.getPercent100());
                                notifyUtils.setProgress(100, status.getPercent100(), false);
                                if(updateDialog!=null){
                                    updateDialog.setProgress(status.getPercent100() / 100f);
                                }
                                break;
                            // Flags 9993 to 9995 remove the notification, and 9996 also logs the
                            // error message first.
                            case 9993:
                            case 9994:
                            case 9995:
                                notifyUtils.clear();
                                break;
                            case 9996:
                                LogUtils.d(TAG,event.getError().getMessage());
                                notifyUtils.clear();
                                break;
                            default:
                                break;
                        }
                    }
                });

        // A denied permission throws in doOnNext; the error reaches the empty error handler, so
        // the download service is not started and nothing is shown.
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (!granted) {
                            throw new RuntimeException("no permission");
                        }
                    }
                })
                .compose(rxDownload.<Object>transformService(appVersionInfo.getAppVersionUrl_(),getApkFileName(),null))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        Toast.makeText(activity,"下载开始",Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });


    }
}
