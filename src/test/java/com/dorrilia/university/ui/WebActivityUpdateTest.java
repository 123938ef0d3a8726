/*
 * Robolectric tests of the update prompt that WebActivity shows after it starts. Each test starts
 * the campus server through CampusHost with data that decides whether the app is out of date and
 * whether the update is forced, opens the activity and inspects the latest dialog. Accepting goes
 * through acceptAndBind, after which the test checks the saved APK, the notification and the
 * install intent. Urls.FilePath is shared by all tests, not kept in the temporary folder.
 */
package com.dorrilia.university.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorrilia.university.CampusHost;
import com.dorrilia.university.R;
import com.dorrilia.university.server.Urls;
import com.dorrilia.university.service.DownloadService;
import com.dorrilia.university.utils.LoadingDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import campus.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Waits until some dialog appears or the 3000 limit passes and returns the activity either
     * way, so a test that expects no dialog waits out the whole limit.
     */
    private WebActivity openPage() throws Exception {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "http://school.example/dorrilia/appschool/")).setup().get();
        CampusHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 3000);
        return activity;
    }

    /**
     * Android's part of bindService: the service is created, the app connected to it, and the
     * service bound with the download url.
     */
    private static void acceptAndBind(Dialog dialog, Context context, String url) throws Exception {
        // The binder must be registered before the click, because the shadow application answers
        // bindService only for a ComponentName set up beforehand; it hands the binder to the
        // activity but never calls onBind, hence the explicit call below.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, DownloadService.class), service.new DownloadBinder());
        dialog.findViewById(R.id.sure_btn).performClick();
        // The condition never holds, so this only runs queued work for the full 100, letting the
        // posted connection reach the activity before onBind.
        CampusHost.idleUntil(() -> false, 100);
        service.onBind(new Intent(context, DownloadService.class).putExtra("download_url", url));
    }

    @Test
    public void acceptedUpdateDownloadsAndInstalls() throws Exception {
        CampusServer server = CampusHost.start();
        WebActivity activity = openPage();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is built by checkVersion as "发现新版本 " + version + "：" + notes; the visible
        // cancel button marks an update that is not forced.
        assertEquals("更新提示", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("发现新版本 3.2.220101：修复已知问题", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancle_btn).getVisibility());

        // The file name after common/download/ must equal the data's apk name, or the server
        // answers 404.
        acceptAndBind(dialog, activity, "http://127.0.0.1:" + server.getPort() + "/edumanage/common/download/university.apk");
        assertFalse(dialog.isShowing());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification right after accepting; the last assertion requires it to be
        // removed by the end.
        assertEquals(1, shadowOf(notifications).size());

        assertTrue(CampusHost.idleUntil(activity::isFinishing, 5000));
        File apk = new File(Urls.FilePath, "university.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/campus/university.apk").toPath()), Files.readAllBytes(apk.toPath()));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("com.dorrilia.university.provider", installer.getData().getAuthority());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void loadingDialogOpensOnTheScreenThatShowsIt() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        // The first dialog is left showing while its activity finishes, so a dialog kept from this
        // call would belong to a finished screen.
        new LoadingDialog(first).showDialog("请稍等...");
        first.finish();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog loading = new LoadingDialog(second);
        loading.showDialog("请稍等...");
        // A Dialog wraps the Activity it was built with, so the base context names that screen; it
        // must be the second one.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        loading.hideDialog();
    }

    @Test
    public void forcedUpdateOffersNoCancel() throws Exception {
        CampusHost.start(CampusHost.dataWithApp(folder.newFolder("forced"), "3.2.220101", 1));
        openPage();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancle_btn).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void upToDateAppShowsNoDialog() throws Exception {
        // checkVersion answers result false whenever the data's version is not newer than the
        // appVersion sent, comparing part by part as numbers, so no prompt appears.
        CampusHost.start(CampusHost.dataWithApp(folder.newFolder("same"), "3.1.210615", 0));
        openPage();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadInstallsNothing() throws Exception {
        CampusServer server = CampusHost.start();
        WebActivity activity = openPage();
        // Removes an APK an earlier test may have left, so the last assertion can only pass if
        // this download saves nothing.
        new File(Urls.FilePath, "university.apk").delete();
        // missing.apk differs from the data's apk name, so the server answers 404 with 文件不存在.
        acceptAndBind(ShadowDialog.getLatestDialog(), activity,
                "http://127.0.0.1:" + server.getPort() + "/edumanage/common/download/missing.apk");
        // The result is ignored; the wait only gives a wrong finish time to happen before the
        // assertions below.
        CampusHost.idleUntil(activity::isFinishing, 1000);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(Urls.FilePath, "university.apk").exists());
    }
}
