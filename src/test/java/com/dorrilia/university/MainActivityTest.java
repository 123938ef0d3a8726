/*
 * Drives MainActivity's unit-code lookup against the local campus server, which CampusHost.start
 * routes campus.example to before each test. submit types a code and presses submit.
 * assertOpenedSchool waits for the activity to finish, then checks the saved school URL and unit
 * data and the WebActivity launch. The scan tests answer the camera permission request with
 * CampusHost.answerPermissions and feed a scan result back as the scanner's activity result.
 */
package com.dorrilia.university;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.dorrilia.university.bean.ResultScan;
import com.dorrilia.university.ui.WebActivity;
import com.dorrilia.university.utils.MySharedPrefUtil;
import com.king.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        CampusHost.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void submit(String code) {
        ((EditText) activity.findViewById(R.id.edit_text)).setText(code);
        activity.findViewById(R.id.btn_submit).performClick();
    }

    private void assertOpenedSchool(String url, String unitId) throws Exception {
        // The lookup goes over the network, so the test waits up to five seconds of real time.
        // Finishing is the sign that it succeeded and the school page was opened.
        assertTrue(CampusHost.idleUntil(activity::isFinishing, 5000));
        assertEquals(url, MySharedPrefUtil.getScanUnitUrl());
        ResultScan.DataEntity saved = MySharedPrefUtil.getResultScanData();
        assertEquals(unitId, saved.getUnitId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
    }

    @Test
    public void knownUnitCodeOpensTheSchoolPage() throws Exception {
        submit("DRL2021");
        // A loading dialog is up while the request is in flight; the check after the lookup sees
        // it dismissed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertOpenedSchool("http://school.example/dorrilia/appschool/", "U1001");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyCodeAsksForOne() {
        submit("");
        // An empty code is rejected before any request, so no dialog is ever created.
        assertEquals("校验码不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownCodeShowsTheServersMessage() throws Exception {
        submit("NOPE");
        // The toast text comes from the server's reply, so it only appears after the response is
        // handled on the main thread.
        assertTrue(CampusHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("校验码 NOPE 不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreachableServerFailsToLoad() throws Exception {
        // The interceptor now sends campus.example to port 9, where nothing listens.
        // CampusHost.start resets the flag in the next test's setUp.
        CampusHost.unreachable = true;
        submit("DRL2021");
        // A refused connection can take longer to report than a reply, hence the ten-second limit.
        assertTrue(CampusHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The failure path dismisses the loading dialog as well as showing the toast.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    /** Taps scan on a fresh install: the camera is asked for, and the user answers. */
    private void tapScanAndAnswer(boolean allow) throws Exception {
        activity.findViewById(R.id.btn_scan).performClick();
        CampusHost.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null, 2000);
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS. The next check confirms nothing else, such as the scanner,
        // starts before the user answers.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        CampusHost.answerPermissions(activity, allow);
    }

    @Test
    public void scannedUnitCodeOpensTheSchoolPage() throws Exception {
        tapScanAndAnswer(true);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Request code 201 is how the activity's result handler tells the scan result apart.
        assertEquals(201, scan.requestCode);
        // Builds the scanner only to check that it starts with the intent it was given; its result
        // is then delivered by hand.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        assertFalse(scanner.isFinishing());
        // A different code from the typed one, so the opened school proves the scanned text was
        // used.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "DRL2022"));
        assertOpenedSchool("http://school.example/west/appschool/", "U1002");
    }

    @Test
    public void refusedCameraOpensNoScanner() throws Exception {
        tapScanAndAnswer(false);
        // Refusing the camera leaves no scanner or other activity started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
