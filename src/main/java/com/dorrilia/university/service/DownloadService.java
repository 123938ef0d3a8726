/*
 * Each onBind reads the intent's URL, starts a background thread that streams the response to one
 * fixed APK file, and returns a binder through which the client gets this instance and sets a
 * listener. Progress goes through a main-looper Handler, so the listener runs on the main thread.
 * It is reported only when the whole percentage changes, and as 1 once the copy completes. close,
 * also run from onDestroy, stops the copy loop through a volatile flag and an interrupt, and drops
 * the listener.
 */
package com.dorrilia.university.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dorrilia.university.server.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bound service that downloads the "download_url" of its binding intent to
 * Urls.FilePath/university.apk on a background thread, reporting the share done (0 to 1) on the
 * main thread.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    /**
     * Read on the main thread when each posted report runs, so a listener set after the download
     * starts still gets the later reports.
     */
    public OnProgressListener onProgressListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread downloadThread;
    /**
     * Volatile, because close runs on another thread than the copy loop that checks it.
     */
    private volatile boolean closed;

    public interface OnProgressListener {
        void onProgress(float fraction);
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        final String url = intent.getStringExtra("download_url");
        // Every onBind call starts a new thread; the field keeps only the latest one, which is the
        // one close interrupts.
        downloadThread = new Thread(() -> download(url), TAG);
        downloadThread.start();
        return new DownloadBinder();
    }

    private void download(String url) {
        File file = new File(Urls.FilePath + File.separator + "university.apk");
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 is thrown into the catch below, which deletes the file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The length is -1 when the server sends none; then total > 0 fails and only the final
            // 1 is reported.
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                long lastPercent = -1;
                while (!closed && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // For example, with a total of 1,000,000 the first 8192 bytes give 0 percent
                    // and report 0.0082, and 16384 bytes give 1 percent and report again. done <
                    // total keeps the last chunk silent, leaving 1 to the line after the loop.
                    if (total > 0 && done < total && done * 100 / total != lastPercent) {
                        lastPercent = done * 100 / total;
                        report((float) done / total);
                    }
                }
            }
            // A download stopped by close reports no completion.
            if (!closed) report(1f);
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + url, e);
            // Removes whatever was written, so a failed download leaves no file under that name.
            file.delete();
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void report(final float fraction) {
        // The null check runs when the post executes, so a close between posting and running
        // suppresses the callback.
        mainHandler.post(() -> {
            if (onProgressListener != null) onProgressListener.onProgress(fraction);
        });
    }

    /**
     * Stops a running download and drops the listener.
     */
    public void close() {
        closed = true;
        onProgressListener = null;
        if (downloadThread != null) downloadThread.interrupt();
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }
}
