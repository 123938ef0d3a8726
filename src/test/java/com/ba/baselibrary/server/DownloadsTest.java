/*
 * Robolectric tests of app updates and the download manager, all against one MockWebServer. Its
 * dispatcher serves a fixed 40 KB byte array for paths ending in ".apk", resumes from a Range
 * offset, throttles paths that contain "slow" and answers 404 otherwise. VersionManager plays a
 * caller's BaseVersionManager and hands a canned DataResult to onCheckVersion. The tests then
 * inspect the UpdateDialogFragment tagged "update_dialog", answer permission prompts through
 * CampusHost.answerPermissions, and use waitFor until views, notifications and files reach the
 * expected state. The manager tests start downloads through RxDownload directly and drive their
 * rows in DownloadManagerActivity's list.
 */
package com.ba.baselibrary.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.R;
import com.ba.baselibrary.activity.BaseActivity;
import com.ba.baselibrary.activity.DownloadManagerActivity;
import com.ba.baselibrary.activity.HostActivity;
import com.ba.baselibrary.bean.DataResult;
import com.ba.baselibrary.conf.Constant;
import com.ba.baselibrary.bean.IAppVersionInfo;
import com.ba.baselibrary.dialog.UpdateDialogFragment;
import com.dorrilia.university.CampusHost;
import com.google.android.material.button.MaterialButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import zlc.season.rxdownload2.RxDownload;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * 40960 bytes, which the static block fills with i*31 truncated to a byte: byte 1 is 31 and
     * byte 9 is 23 (279 minus 256), and the pattern repeats every 256 bytes.
     */
    private static final byte[] APK = new byte[40 * 1024];
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();

    static {
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) (i * 31);
    }

    /** Serves the APK, slowly, and the rest of it for a Range request; 404 for anything else. */
    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path without the .apk suffix gets a 404, which is what the failed-download
                // test relies on.
                if (!request.getPath().endsWith(".apk")) return new MockResponse().setResponseCode(404);
                String range = request.getHeader("Range");
                // All non-digits are stripped from the header, so "bytes=12288-" gives 12288 and a
                // 206 carrying bytes 12288 to the end; no header means 0 and a full 200.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                MockResponse response = new MockResponse().setResponseCode(from > 0 ? 206 : 200)
                        .setBody(new Buffer().write(Arrays.copyOfRange(APK, from, APK.length)));
                // 4096 bytes every 150 ms spreads 40 KB over about 1.5 seconds, leaving time to
                // observe progress and to pause midway.
                return request.getPath().contains("slow") ? response.throttleBody(4096, 150, java.util.concurrent.TimeUnit.MILLISECONDS) : response;
            }
        });
        server.start();
        // Storage is granted by default; tests that need the prompt deny it first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails the test unless the condition holds within 10000 as measured by idleUntil.
        assertTrue(CampusHost.idleUntil(condition, 10000));
    }

    /**
     * Parcelable so it can pass wherever IAppVersionInfo is parcelled; writeToParcel and CREATOR
     * must keep the same field order.
     */
    public static class VersionInfo implements IAppVersionInfo {
        final String url;
        final boolean force;
        final boolean ignore;

        VersionInfo(String url, boolean force, boolean ignore) {
            this.url = url;
            this.force = force;
            this.ignore = ignore;
        }

        public int getAppVersionCode_() { return 20220101; }
        public String getAppVersionName_() { return "3.2.220101"; }
        public String getAppVersionMsg_() { return "修复已知问题"; }
        public String getAppVersionTitle_() { return ""; }
        public String getAppVersionTargetSize_() { return "40KB"; }
        public String getAppVersionUrl_() { return url; }
        public boolean getAppVersionForce_() { return force; }
        public boolean isShowIgnoreVersion_() { return ignore; }
        public int describeContents() { return 0; }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(force ? 1 : 0);
            dest.writeInt(ignore ? 1 : 0);
        }

        public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
            public VersionInfo createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so the first int read goes to force and
                // the second to ignore, matching the write order.
                return new VersionInfo(in.readString(), in.readInt() == 1, in.readInt() == 1);
            }

            public VersionInfo[] newArray(int size) {
                return new VersionInfo[size];
            }
        };
    }

    /** A caller's version manager: its server answers with the given result. */
    static class VersionManager extends BaseVersionManager {
        /**
         * Returned by onInfoSubscribe whatever package name or version is passed; reported records
         * what onResultOk received.
         */
        final DataResult<IAppVersionInfo> answer;
        IAppVersionInfo reported;

        VersionManager(BaseActivity activity, DataResult<IAppVersionInfo> answer) {
            super(activity);
            this.answer = answer;
        }

        @Override
        public Observable onInfoSubscribe(String packageName, int versionCode, String versionName) {
            return Observable.just(answer);
        }

        @Override
        public int getNotifyIcon() {
            return R.drawable.ic_file_download;
        }

        @Override
        public void onResultOk(IAppVersionInfo appVersionInfo) {
            reported = appVersionInfo;
        }
    }

    /**
     * The status is always GETDATA_OK; a null info with a message is the "already up to date"
     * answer used in updateDialogRules.
     */
    private static DataResult<IAppVersionInfo> answer(IAppVersionInfo info, String message) {
        DataResult<IAppVersionInfo> result = new DataResult<>();
        result.setResult(info);
        result.setMessage(message);
        result.setStatus(Constant.GETDATA_OK);
        return result;
    }

    /**
     * Idles the main looper so the pending fragment transaction commits; returns null when no
     * dialog was shown.
     */
    private UpdateDialogFragment dialog(HostActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        return (UpdateDialogFragment) host.getSupportFragmentManager().findFragmentByTag("update_dialog");
    }

    @Test
    public void versionManagerDownloadsWithProgressAndInstalls() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        String url = server.url("/app/slow-update.apk").toString();
        VersionInfo info = new VersionInfo(url, false, false);
        VersionManager versionManager = new VersionManager(host, answer(info, "ok"));
        versionManager.onCheckVersion();
        UpdateDialogFragment update = dialog(host);
        assertEquals(info, versionManager.reported);
        View view = update.getView();
        // The title embeds the version name, and the info text joins the target size and the
        // message with a blank line between them.
        assertEquals("是否升级到3.2.220101版本？", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("新版本大小：40KB\n\n修复已知问题", ((TextView) view.findViewById(R.id.tv_update_info)).getText().toString());
        // Not forced, so the close control shows; ignore is false, so the ignore option stays
        // hidden.
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_close).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tv_ignore).getVisibility());
        MaterialButton ok = view.findViewById(R.id.btn_ok);
        // Text and tinted background must keep a contrast ratio of at least 3 in the button's
        // current state.
        assertTrue(ColorUtils.calculateContrast(ok.getCurrentTextColor(), ok.getBackgroundTintList().getColorForState(ok.getDrawableState(), 0)) >= 3);

        // Storage not yet allowed: the user is asked and allows it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ok.performClick();
        // With storage denied, the click starts the system permission request instead of the
        // download.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        CampusHost.answerPermissions(host, true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After the grant, the progress bar appears and exactly one notification is posted while
        // the throttled body arrives.
        waitFor(() -> view.findViewById(R.id.npb).getVisibility() == View.VISIBLE && shadowOf(notifications).size() == 1);
        assertEquals(View.GONE, view.findViewById(R.id.btn_ok).getVisibility());
        Intent[] installer = new Intent[1];
        // The array lets the lambda store the intent, since a lambda can only capture effectively
        // final variables.
        waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The update is saved as the package name plus "_update.apk"; it must match byte for byte,
        // and the notification must be gone after the install intent.
        File apk = RxDownload.getInstance().getRealFiles(app.getPackageName() + "_update.apk", null)[0];
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void updateDialogRules() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        new VersionManager(host, answer(new VersionInfo("http://x/a.apk", true, true), "ok")).onCheckVersion();
        View forced = dialog(host).getView();
        // Forcing hides both the close control and the ignore option, even though ignore is true
        // here.
        assertEquals(View.GONE, forced.findViewById(R.id.ll_close).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.tv_ignore).getVisibility());
        dialog(host).dismiss();

        new VersionManager(host, answer(new VersionInfo("http://x/b.apk", false, true), "ok")).onCheckVersion();
        assertEquals(View.VISIBLE, dialog(host).getView().findViewById(R.id.tv_ignore).getVisibility());
        dialog(host).dismiss();

        // With a null result there is no dialog; the message is shown as a toast instead.
        new VersionManager(host, answer(null, "已是最新版本")).onCheckVersion();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(null, dialog(host));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void managerRowStartsPausesResumesInstallsAndDeletes() throws Exception {
        File dir = new File(app.getFilesDir(), "downloads");
        String url = server.url("/files/slow-notes.apk").toString();
        // The download is started through RxDownload's service before the activity exists, so the
        // manager must pick it up from RxDownload rather than from its own UI.
        Observable.just(true).compose(RxDownload.getInstance().context(app).transformService(url, "notes.apk", dir.getPath())).subscribe();
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        View row = row(list, "notes.apk");
        // The action offers pause and the status shows a percentage only while bytes are arriving.
        waitFor(() -> "暂停".equals(text(row, R.id.action)) && text(row, R.id.status).endsWith("%"));

        row.findViewById(R.id.action).performClick();
        waitFor(() -> "已暂停".equals(text(row, R.id.status)));
        assertEquals("继续", text(row, R.id.action));
        // A paused file must be partial, strictly between 0 and 40960 bytes, so the resume can be
        // checked against its length.
        long paused = new File(dir, "notes.apk").length();
        assertTrue(paused > 0 && paused < APK.length);

        // Refused storage ends the request quietly, with no error left unhandled.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Throwable> unhandled = new ArrayList<>();
        // Collects errors RxJava could not deliver; an empty list after the refusal shows the
        // denial produced no stray error.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        row.findViewById(R.id.action).performClick();
        CampusHost.answerPermissions(manager, false);
        assertEquals(Collections.emptyList(), unhandled);
        assertEquals("已暂停", text(row, R.id.status));
        row.findViewById(R.id.action).performClick();
        CampusHost.answerPermissions(manager, true);
        waitFor(() -> "下载已完成".equals(text(row, R.id.status)));
        assertEquals("安装", ((Button) row.findViewById(R.id.action)).getText().toString());
        // The resumed request must start at the paused length, and the joined file must match the
        // whole array.
        assertEquals("bytes=" + paused + "-", lastRange());
        assertArrayEquals(APK, Files.readAllBytes(new File(dir, "notes.apk").toPath()));

        row.findViewById(R.id.action).performClick();
        // On a finished row, the action opens the file with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(manager).getNextStartedActivity().getAction());

        // Counted before deleting, because rows from other downloads may be present.
        int rows = list.getAdapter().getItemCount();
        // Both row buttons must have a contrast ratio of at least 3 against white.
        assertTrue(ColorUtils.calculateContrast(((Button) row.findViewById(R.id.more)).getCurrentTextColor(), Color.WHITE) >= 3);
        assertTrue(ColorUtils.calculateContrast(((Button) row.findViewById(R.id.action)).getCurrentTextColor(), Color.WHITE) >= 3);
        row.findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The first item of the row's popup menu deletes the download; the row count drops by one
        // and the file is removed.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        waitFor(() -> list.getAdapter().getItemCount() == rows - 1);
        assertTrue(!new File(dir, "notes.apk").exists());
    }

    /** The row of the named download; other tests' downloads may be listed too. */
    private static View row(RecyclerView list, String name) {
        // Scans only attached children, so the row must already be laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.name))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private String lastRange() throws InterruptedException {
        String range = null;
        // takeRequest returns recorded requests in order, and bounding the loop by the request
        // count keeps it from blocking; the last non-null Range wins.
        for (int i = server.getRequestCount(); i > 0; i--) {
            String header = server.takeRequest().getHeader("Range");
            if (header != null) range = header;
        }
        return range;
    }

    @Test
    public void failedDownloadShowsTheFailedState() throws Exception {
        // The path has no .apk suffix, so the dispatcher answers 404 and the row must end in the
        // failed status.
        String url = server.url("/files/missing").toString();
        Observable.just(true).compose(RxDownload.getInstance().context(app).transformService(url, "missing.apk", app.getFilesDir().getPath())).subscribe();
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        View row = row(list, "missing.apk");
        waitFor(() -> "下载失败".equals(text(row, R.id.status)));
    }
}
