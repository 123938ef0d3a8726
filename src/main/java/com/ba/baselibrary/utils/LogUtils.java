/*
 * Wraps android.util.Log so that messages are dropped unless BaseApplication.APP_DEBUG is set, and
 * prefixes each tag with TAG and a level letter. A null message is replaced by the text "null"
 * before it is logged. When isSaveToFile is also set, d additionally appends a timestamped entry
 * to a per-day file. It does this through appendLogEntry and writeLogFile, and getLogsDir picks
 * the external cache directory when it can and otherwise the internal one.
 */
package com.ba.baselibrary.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ba.baselibrary.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {

    /**
     * Prefix for every tag this class writes, and also the tag used by the one-argument overloads.
     */
    public static final String TAG = "LogUtils";

    /**
     * 为true时，debug日志同时追加写入缓存目录下Logs文件夹中的本地文件
     */
    public static boolean isSaveToFile = false;

    /**
     * Returns false whenever APP_DEBUG is off, without asking the platform; otherwise defers to
     * Log.isLoggable for the given tag and level.
     */
    public static boolean isLoggable(String tag, int level) {
        if (BaseApplication.APP_DEBUG) {
            return Log.isLoggable(tag, level);
        }
        return false;
    }

    /**
     * The tag argument is passed on as the message text and TAG becomes the tag, so the throwable
     * is logged under the platform tag "LogUtils e LogUtils".
     */
    public static void e(String tag, Throwable tr) {
        e(TAG, tag, tr);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        msg = (null == msg ? "null" : msg);
        if (BaseApplication.APP_DEBUG) {
            // For tag "Net" the platform tag becomes "LogUtils e Net"; the other levels put their
            // own letter in the middle.
            Log.e(TAG + " e " + tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        msg = (null == msg ? "null" : msg);
        if (BaseApplication.APP_DEBUG) {
            Log.e(TAG + " e " + tag, msg, e);
        }
    }

    public static void w(String tag, Throwable tr) {
        if (BaseApplication.APP_DEBUG) {
            Log.w(TAG + " w " + tag, tr);
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        msg = (null == msg ? "null" : msg);
        if (BaseApplication.APP_DEBUG) {
            Log.w(TAG + " w " + tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        msg = (null == msg ? "null" : msg);
        if (BaseApplication.APP_DEBUG) {
            Log.w(TAG + " w " + tag, msg, e);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        msg = (null == msg ? "null" : msg);
        if (BaseApplication.APP_DEBUG) {
            Log.i(TAG + " i " + tag, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        msg = (null == msg ? "null" : msg);
        if (BaseApplication.APP_DEBUG) {
            Log.d(TAG + " d " + tag, msg);

            // File output happens only at this level and only when APP_DEBUG is on as well; any
            // failure is caught and printed, so the caller never sees an exception.
            if (isSaveToFile) {
                try {
                    appendLogEntry("D/" + tag, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        msg = (null == msg ? "null" : msg);
        if (BaseApplication.APP_DEBUG) {
            Log.v(TAG + " v " + tag, msg);
        }
    }

    /**
     * Appends input to a file named log- plus today's yyyy-MM-dd date in the Logs directory, so
     * each calendar day gets its own file. The stream opens in append mode and is closed in
     * finally even if the write fails. Bytes use the platform default charset, and only the file
     * name is returned, not its path.
     */
    private static String writeLogFile(String input) throws IOException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String fileName = "log-" + formatter.format(new Date()) + ".log";
        String dirPath = getLogsDir(BaseApplication.getInstance().getApplicationContext());
        File dirFile = new File(FileUtils.getFileFolderPathEnsureExist(dirPath));
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(dirPath + File.separator + fileName, true);
        byte[] bytes = input.getBytes();
        try {
            fos.write(bytes);
            fos.flush();
        } finally {
            fos.close();
        }
        return fileName;
    }

    /**
     * Uses the external cache directory when external storage is mounted and that directory exists
     * or can be created; in every other case it falls back to the internal cache directory.
     */
    private static String getStorageDir(Context context) {
        // Find the dir to save logs
        String dir = null;
        String sdState = Environment.getExternalStorageState();
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = context.getExternalCacheDir();

            // 检查dir是否存在,如果不存在则新建
            if (sdDir != null && (sdDir.exists() || sdDir.mkdirs())) {
                dir = sdDir.getAbsolutePath();
            }
        }
        if (TextUtils.isEmpty(dir)) {
            dir = context.getCacheDir().getAbsolutePath();
        }

        return dir;
    }

    /**
     * Returns the absolute path of a Logs subfolder of the storage directory, creating the folder
     * when it is absent.
     */
    public static String getLogsDir(Context context) {
        File logsDir = new File(getStorageDir(context), "Logs");
        if (!logsDir.exists()) {
            logsDir.mkdirs();
        }
        return logsDir.getAbsolutePath();
    }

    // 将日志信息追加写入当天的本地日志文件
    private static String appendLogEntry(String type, String message) throws IOException {
        // An entry is a line-break separator, the yyyy-MM-dd HH:mm:ss time, then type：message, for
        // example "D/Net：ok". Returns the file name from writeLogFile, or null after the fallback
        // write in the catch block.
        StringBuffer strBuffer = new StringBuffer();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            strBuffer.append("\r\n" + formatter.format(new Date()) + "\n");
            strBuffer.append(type + "：" + message + "\n");
            // 写文件
            return writeLogFile(strBuffer.toString());
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
            strBuffer.append("an error occured while writing file...\r\n");
            writeLogFile(strBuffer.toString());
        }
        return null;
    }
}
