/*
 * Stand-in for rxdownload2's RxDownload (zlc.season.rxdownload2), which no registry here serves:
 * the members this project calls, downloading for real with OkHttp on a pool of
 * maxDownloadNumber threads. Records live as long as the process.
 */
package zlc.season.rxdownload2;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ba.baselibrary.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadRecord;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class RxDownload {
    public static final int NORMAL = 9990;
    public static final int WAITING = 9991;
    public static final int STARTED = 9992;
    public static final int PAUSED = 9993;
    public static final int CANCELED = 9994;
    public static final int COMPLETED = 9995;
    public static final int FAILED = 9996;
    public static final int DELETED = 9999;

    private static RxDownload instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private Context context;
    private boolean autoInstall;
    private int maxDownloadNumber = 5;
    private ExecutorService executor;

    public static synchronized RxDownload getInstance() {
        if (instance == null) {
            instance = new RxDownload();
        }
        return instance;
    }

    public RxDownload context(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public RxDownload autoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    /**
     * How many downloads run at once; the others wait.
     */
    public synchronized RxDownload maxDownloadNumber(int max) {
        if (max > 0 && max != maxDownloadNumber) {
            maxDownloadNumber = max;
            executor = null;
        }
        return this;
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(maxDownloadNumber);
        }
        return executor;
    }

    /**
     * Starts the download once the upstream emits, and passes on one item for it.
     */
    public <Upstream> ObservableTransformer<Upstream, Object> transformService(final String url, final String saveName,
                                                                            final String savePath) {
        return upstream -> upstream.map(ignored -> {
            start(url, saveName, savePath);
            return url;
        });
    }

    /**
     * The events of one url, on the main thread, starting with its latest one.
     */
    public Observable<DownloadEvent> receiveDownloadStatus(String url) {
        return task(url).events.observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<?> pauseServiceDownload(String url) {
        return Observable.fromCallable(() -> {
            stop(task(url), PAUSED);
            return url;
        });
    }

    public Observable<?> cancelServiceDownload(String url) {
        return Observable.fromCallable(() -> {
            stop(task(url), CANCELED);
            return url;
        });
    }

    /**
     * Stops the download, forgets its record and, when deleteFile, deletes its file.
     */
    public Observable<?> deleteServiceDownload(String url, boolean deleteFile) {
        return Observable.fromCallable(() -> {
            Task task = task(url);
            stop(task, DELETED);
            synchronized (this) {
                tasks.remove(url);
            }
            if (deleteFile && task.record != null) {
                task.file().delete();
            }
            return url;
        });
    }

    public Observable<List<DownloadRecord>> getTotalDownloadRecords() {
        return Observable.fromCallable(() -> {
            List<DownloadRecord> records = new ArrayList<>();
            synchronized (this) {
                for (Task task : tasks.values()) {
                    if (task.record != null) records.add(task.record);
                }
            }
            return records;
        });
    }

    /**
     * files[0] is the saved file.
     */
    public File[] getRealFiles(String saveName, String savePath) {
        // This stub returns only the saved file, unlike rxdownload2, whose array also holds the
        // download's temporary working files after it.
        return new File[]{new File(TextUtils.isEmpty(savePath) ? defaultPath() : savePath, saveName)};
    }

    private String defaultPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    private synchronized Task task(String url) {
        Task task = tasks.get(url);
        if (task == null) {
            task = new Task();
            tasks.put(url, task);
        }
        return task;
    }

    private void start(String url, String saveName, String savePath) {
        Task task = task(url);
        synchronized (task) {
            if (task.running) return;
            if (task.record == null) {
                String name = saveName;
                if (TextUtils.isEmpty(name)) {
                    name = Uri.parse(url).getLastPathSegment();
                    if (TextUtils.isEmpty(name)) name = "download";
                }
                task.record = new DownloadRecord(url, name, TextUtils.isEmpty(savePath) ? defaultPath() : savePath);
            }
            task.running = true;
            task.stopFlag = 0;
        }
        task.post(WAITING, null);
        executor().execute(() -> download(task));
    }

    private void stop(Task task, int flag) {
        synchronized (task) {
            if (task.running) {
                task.stopFlag = flag;
                return;
            }
        }
        task.post(flag, null);
    }

    private void download(Task task) {
        File file = task.file();
        try {
            file.getParentFile().mkdirs();
            long done = file.exists() && task.downloadSize > 0 ? file.length() : 0;
            Request.Builder request = new Request.Builder().url(task.record.getUrl());
            if (done > 0) request.header("Range", "bytes=" + done + "-");
            try (Response response = client.newCall(request.build()).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                boolean append = response.code() == 206;
                ResponseBody body = response.body();
                long length = body.contentLength();
                task.downloadSize = append ? done : 0;
                task.chunked = length < 0;
                task.totalSize = length < 0 ? 0 : task.downloadSize + length;
                task.post(STARTED, null);
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    int lastPercent = -1;
                    while ((read = in.read(buffer)) != -1) {
                        if (task.stopFlag != 0) break;
                        out.write(buffer, 0, read);
                        task.downloadSize += read;
                        int percent = task.status().getPercent100();
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            task.post(STARTED, null);
                        }
                    }
                }
            }
            int stopFlag = finish(task);
            if (stopFlag != 0) {
                task.post(stopFlag, null);
                return;
            }
            if (task.chunked) task.totalSize = task.downloadSize;
            task.post(COMPLETED, null);
            if (autoInstall && context != null) {
                mainHandler.post(() -> AppUtils.installApk(context, file));
            }
        } catch (Exception e) {
            finish(task);
            task.post(FAILED, e);
        }
    }

    private int finish(Task task) {
        synchronized (task) {
            task.running = false;
            return task.stopFlag;
        }
    }

    private static class Task {
        final Subject<DownloadEvent> events = BehaviorSubject.<DownloadEvent>createDefault(
                new DownloadEvent(NORMAL, new DownloadStatus(false, 0, 0), null)).toSerialized();
        DownloadRecord record;
        volatile boolean running;
        volatile int stopFlag;
        volatile boolean chunked;
        volatile long downloadSize;
        volatile long totalSize;

        File file() {
            return new File(record.getSavePath(), record.getSaveName());
        }

        DownloadStatus status() {
            return new DownloadStatus(chunked, downloadSize, totalSize);
        }

        void post(int flag, Throwable error) {
            events.onNext(new DownloadEvent(flag, status(), error));
        }
    }
}
