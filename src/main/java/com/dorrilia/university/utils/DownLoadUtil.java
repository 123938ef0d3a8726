/*
 * Downloads an update APK through a bound DownloadService, shows progress in a dialog and a
 * notification, then starts the install. startDownLoad stores the activity, binds the service,
 * posts a first notification and shows a LoadingDialog spinner. Once the service is bound, the
 * connection registers a progress listener. Each progress callback swaps the spinner for a
 * horizontal progress dialog and updates the notification on the UI thread. When the fraction
 * reaches 1 while still bound, the listener unbinds, cancels the notification and calls
 * downloadComplete. All state is static, so a second startDownLoad replaces the first call's
 * activity, notification builder and manager.
 */
package com.dorrilia.university.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.ba.baselibrary.utils.AppUtils;
import com.ba.baselibrary.utils.rxbus.RxBus;
import com.ba.baselibrary.utils.rxbus.RxEvent;
import com.dorrilia.university.config.RxEventFlags;
import com.dorrilia.university.R;
import com.dorrilia.university.server.Urls;
import com.dorrilia.university.service.DownloadService;

import java.io.File;

public class DownLoadUtil {
    /**
     * Set from the bindService result and cleared by the completion branch, so that branch runs at
     * most once per bind.
     */
    private static boolean isBindService;
    static ProgressDialog dialog;
    private static LoadingDialog mProgressDialog;
    private static Notification notification;
    private static Notification.Builder nBuilder;
    private static NotificationManager nm;
    /**
     * One id is shared by the first post, every progress update and the final cancel, so they all
     * act on the same notification.
     */
    private static int NOTIFICATION_ID = 110;
    private static String CHANNEL_ID = "com.dorrilia.university";
    private static String CHANNEL_NAME = "com.dorrilia.university.name";
    private static ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            final DownloadService service = ((DownloadService.DownloadBinder) iBinder).getService();
            //接口回调，下载进度
            service.setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgress(final float fraction) {
                    // Dialog and notification updates are posted to the activity's UI thread,
                    // whichever thread reports the progress.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first progress callback closes the spinner; later callbacks find
                            // it null.
                            if (mProgressDialog != null) {
                                mProgressDialog.hideDialog();
                                mProgressDialog = null;
                            }
                            // Creates the dialog only when none exists, so calling it on every
                            // update shows one dialog and then just updates it.
                            progressDialog("下载", "正在下载");
                            // The fraction is turned into a whole percent by truncation, e.g.
                            // 0.427 becomes 42.7, which becomes 42.
                            dialog.setProgress((int) (fraction * 100));
                            nBuilder.setProgress(100, (int) (fraction * 100), false);
                            nBuilder.setContentText("下载中:" + (int) (fraction * 100) + "%");
                            notification = nBuilder.build();
                            nm.notify(NOTIFICATION_ID, notification);
                        }
                    });
                    // The int cast truncates, so any fraction below 1, even 0.999, gives 0; only a
                    // fraction of 1 or more passes.
                    if ((int) fraction == 1 && isBindService) {
                        //关闭对话框并解绑服务
                        dialog.dismiss();
                        dialog = null;
                        mContext.unbindService(conn);
                        isBindService = false;
                        Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
                        nBuilder.setContentText("下载完成");
                        nm.cancel(NOTIFICATION_ID);
                        downloadComplete(mContext, service);
                    }
                }
            });
        }

        // Nothing is done on disconnect; isBindService and the dialogs stay as they are.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    private static Activity mContext;


    public static void startDownLoad(Activity context, String url) {
        mContext = context;
        startDownService(url);
        //通知栏，准备开始下载发出提示
        nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nBuilder = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("下载中")
                .setSmallIcon(R.mipmap.app_icon)
                .setWhen(System.currentTimeMillis())
                .setDefaults(8)
                .setVibrate(new long[]{0})
                .setSound(null);
        // Android 8 and later need a notification channel. This one is created with lights,
        // vibration and sound off, so progress updates stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null,null);
            nm.createNotificationChannel(channel);
            nBuilder.setChannelId(CHANNEL_ID);
        }
        // Later notify calls with the same id update the notification without alerting again.
        nBuilder.setOnlyAlertOnce(true);
        notification=nBuilder.build();
        nm.notify(NOTIFICATION_ID, notification);
        //加载动画
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(mContext);
            mProgressDialog.showDialog("请稍等...");
        } else {
            mProgressDialog.showDialog("请稍等...");
        }

    }

    /**
     * @param url 开启后台下载服务
     */
    private static void startDownService(String url) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("download_url", url);
        // If bindService returns false, onServiceConnected never runs and neither progress nor
        // completion ever happens.
        isBindService = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);

    }

    public static void downloadComplete(Context context, DownloadService service) {
        // Looks for the downloaded APK as university.apk inside Urls.FilePath.
        File file = new File(Urls.FilePath + File.separator + "university.apk");
        //更改APK权限
        try {
            // chmod 644 makes the file readable by other apps such as the package installer. The
            // process is started without waiting for it, and a failure to start it is only logged.
            String[] args = {"chmod", "644", file.getAbsolutePath()};
            final ProcessBuilder b = new ProcessBuilder(args);
            b.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.installApk(context, file);
        service.close();
        // Calls the listener once more with 1. The completion branch is skipped this time because
        // isBindService was already cleared.
        if (service.onProgressListener != null) {
            service.onProgressListener.onProgress(1f);
        }
        // Tells RxBus subscribers that the update finished, with an empty payload.
        RxBus.getDefault().post(new RxEvent(RxEventFlags.VERSION_UPDATE_SUCCESS, ""));

    }

    /**
     * Title and message apply only when the dialog is created. The bar runs from 0 to 100,
     * matching the percent set in onProgress. It cannot be cancelled by the user.
     */
    public static void progressDialog(String title, String message) {
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.setProgressStyle(
                    ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setIndeterminate(false);
            dialog.show();
        }
    }

}
