/*
 * Drives WebActivity on a school page under Robolectric. PlatformWebView records every URL sent to
 * the platform WebView and throws when called off the main thread, so bridge calls made from
 * fromPage's separate thread only pass if the activity posts its loadUrl calls back to the main
 * thread. setUp opens the page and clears the version-check dialog; tests then use the chrome
 * client, the bridge named "android" and activity results to cover the file chooser, QR scan and
 * Bluetooth scan. Permission requests are answered by CampusHost.answerPermissions or granted
 * ahead of time with grant.
 */
package com.dorrilia.university.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import com.dorrilia.university.CampusHost;
import com.dorrilia.university.QueryProvider;
import com.dorrilia.university.R;
import com.dorrilia.university.web.YcWebView;
import com.king.zxing.CaptureActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Installs PlatformWebView as the WebView shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivityTest.PlatformWebView.class)
public class WebActivityTest {
    /** Keeps what the page was sent and, like the platform's WebView, refuses calls off the UI thread. */
    @Implements(android.webkit.WebView.class)
    public static class PlatformWebView extends ShadowWebView {
        /**
         * Every URL loaded on the main thread, in order. It includes the initial page, so
         * JavaScript calls start at index 1.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Mirrors the platform's thread check, so a bridge callback that loads a URL straight
            // from its own thread fails the test.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
            }
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    private static final String URL = "http://school.example/dorrilia/appschool/";
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    private YcWebView webView;

    @Before
    public void setUp() throws Exception {
        CampusHost.start();
        controller = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", URL)).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        // The version check's dialog is not part of these jobs.
        CampusHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
    }

    private android.webkit.WebView systemView() {
        // YcWebView wraps the platform WebView; the shadow and recorded loads live on the wrapped
        // view.
        return (android.webkit.WebView) webView.getView();
    }

    private ShadowWebView page() {
        return shadowOf(systemView());
    }

    private List<String> loaded() {
        return ((PlatformWebView) page()).loaded;
    }

    private YcWebView.PageBridge bridge() {
        // Fetches the object the activity registered under the JavaScript name "android".
        return (YcWebView.PageBridge) page().getJavascriptInterface("android");
    }

    /** Calls the bridge as the page does, from the WebView's own thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // The thread is named like the platform's bridge thread, and join makes the call finish
        // before the test goes on.
        Thread pageThread = new Thread(call, "JavaBridge");
        pageThread.start();
        pageThread.join();
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void loadsTheSchoolPageWithProgressAndHistory() {
        assertEquals(URL, page().getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        ProgressBar pb = activity.findViewById(R.id.pb);
        page().getWebChromeClient().onProgressChanged(systemView(), 40);
        assertEquals(40, pb.getProgress());
        assertEquals(View.VISIBLE, pb.getVisibility());
        page().getWebChromeClient().onProgressChanged(systemView(), 100);
        assertEquals(View.GONE, pb.getVisibility());

        page().setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        page().setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutUrlLoadsTheBundledTestPage() throws Exception {
        WebActivity bare = Robolectric.buildActivity(WebActivity.class).setup().get();
        YcWebView view = bare.findViewById(R.id.webView);
        assertEquals("file:///android_asset/test.html", shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl());
    }

    @Test
    public void newIntentReopensWithTheNewUrl() {
        controller.newIntent(new Intent().putExtra("url", "http://school.example/west/appschool/"));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://school.example/west/appschool/", next.getStringExtra("url"));
    }

    /** Opens the page's file chooser; like the platform's, it takes one answer only. */
    private AtomicReference<Uri[]> chooseFile() {
        // Starts with an empty array rather than null, so "never answered" can be told from
        // "answered with null". A second answer throws, like the platform's callback.
        AtomicReference<Uri[]> chosen = new AtomicReference<>(new Uri[0]);
        ValueCallback<Uri[]> callback = uris -> {
            if (chosen.get() == null || chosen.get().length > 0) {
                throw new IllegalStateException("showFileChooser result was already called");
            }
            chosen.set(uris);
        };
        // The file-chooser params are null; the activity's chooser does not read them here.
        page().getWebChromeClient().onShowFileChooser(systemView(), callback, null);
        return chosen;
    }

    private Dialog bottomDialog() throws Exception {
        CampusHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
        return ShadowDialog.getLatestDialog();
    }

    public static class GalleryProvider extends QueryProvider {
        /**
         * Set by each test before a query. A null path stands for an image with no file path.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
    }

    @Test
    public void uploadsAPhotoFromTheGallery() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // Creates an empty file, so the path the provider returns points to a real file.
        new FileOutputStream(photo).close();
        GalleryProvider.path = photo.getAbsolutePath();
        // Registers the provider under the MediaStore authority, so the activity's lookup of the
        // picked image's path is answered here.
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        AtomicReference<Uri[]> chosen = chooseFile();
        // On a fresh install the chooser first asks for permissions and shows its dialog only
        // after the answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        CampusHost.answerPermissions(activity, true);
        bottomDialog().findViewById(R.id.xzPic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // 51 is the request code the activity expects for a gallery pick.
        assertEquals(51, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        // The content Uri with id 7 resolves through GalleryProvider to the file path, and the
        // page receives a file Uri for it.
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, chosen.get());

        // An image with no file path (scoped storage) reaches the page as its content Uri.
        GalleryProvider.path = null;
        // Permissions were granted in the first round, so the dialog opens without another
        // request.
        chosen = chooseFile();
        bottomDialog().findViewById(R.id.xzPic).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen.get());
    }

    @Test
    public void uploadsAPhotoFromTheCamera() throws Exception {
        // The camera path writes under external storage, which must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AtomicReference<Uri[]> chosen = chooseFile();
        bottomDialog().findViewById(R.id.tokePic).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(WebActivity.TOKEIMAGE, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a FileProvider Uri under the app's authority, not a file Uri.
        assertEquals("com.dorrilia.university.provider", output.getAuthority());
        // The camera writes the photo where the FileProvider uri points.
        File photo = new File(Environment.getExternalStorageDirectory(), "camera/" + output.getLastPathSegment());
        new FileOutputStream(photo).close();
        // No data intent is needed, because the result is read from the file written at
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, chosen.get());
    }

    private void assertPageScanArrives(String text) throws Exception {
        // Calls the bridge from a separate thread, as the page would, so the activity must hop to
        // the main thread before starting the scanner.
        fromPage(() -> bridge().scan());
        CampusHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 2000);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(201, scan.requestCode);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        // JSONObject.quote escapes the text into a JavaScript string literal before it goes into
        // the javascript: URL.
        assertEquals("javascript:setNativeScanResult(" + JSONObject.quote(text) + ")", page().getLastLoadedUrl());
    }

    @Test
    public void cancelledChoicesHandNullToThePageOnce() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AtomicReference<Uri[]> chosen = chooseFile();
        Dialog dialog = bottomDialog();
        dialog.findViewById(R.id.cancel).performClick();
        // Cancelling the dialog answers the page with null and closes the dialog.
        assertNull(chosen.get());
        assertFalse(dialog.isShowing());
        // A later scan result must reach the page without the file callback being answered again;
        // a second answer would throw from chooseFile's callback.
        assertPageScanArrives("A-1");

        chosen = chooseFile();
        bottomDialog().findViewById(R.id.xzPic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled gallery pick also hands null to the page exactly once.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get());
        assertPageScanArrives("A-2");
    }

    @Test
    public void refusedPermissionsShowNoChoice() throws Exception {
        AtomicReference<Uri[]> chosen = chooseFile();
        CampusHost.answerPermissions(activity, false);
        // Refusing shows this toast, and neither the choice dialog nor an answer to the page
        // follows.
        assertEquals("权限被拒绝，请您允许相关权限，否则将无法使用相关功能", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(chosen.get());
    }

    @Test
    public void pageScanOpensTheScannerAndReachesThePageEscaped() throws Exception {
        grant(Manifest.permission.CAMERA);
        fromPage(() -> bridge().scan());
        CampusHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 2000);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(201, scan.requestCode);
        assertFalse(Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get().isFinishing());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "say \"hi\""));
        // The quotes inside the scanned text arrive backslash-escaped inside the JavaScript
        // string.
        assertEquals("javascript:setNativeScanResult(\"say \\\"hi\\\"\")", page().getLastLoadedUrl());
    }

    @Test
    public void pageBluetoothScanListsDevicesUntilStopped() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // isOpenBluetooth reports 1 when the adapter is on; the later test expects 0 when it is
        // off.
        assertEquals(1, bridge().isOpenBluetooth());
        // Two devices in reach, the first advertising twice.
        BluetoothDevice thermo = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(thermo).setName("Thermo");
        BluetoothDevice scale = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(scale).setName("Scale");
        // Three scan results from two devices, with the first advertising twice, to show each
        // device is reported once.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(thermo, null, -40, 0));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(thermo, null, -42, 1));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(scale, null, -50, 2));
        // A fresh install asks for location first.
        fromPage(() -> bridge().startBlueToothScan());
        CampusHost.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null, 2000);
        CampusHost.answerPermissions(activity, true);
        // Waits for the initial page load plus two device reports.
        CampusHost.idleUntil(() -> loaded().size() > 2, 2000);
        fromPage(() -> bridge().stopBlueToothScan());
        CampusHost.idleUntil(() -> loaded().size() > 3, 2000);
        // Four loads: the initial page, one success per device, and the finish call.
        assertEquals(4, loaded().size());
        assertEquals(new HashSet<>(Arrays.asList(
                "javascript:window.onBlueToothScanSuccess(\"Thermo\",\"aa:bb:cc:dd:ee:01\")",
                "javascript:window.onBlueToothScanSuccess(\"Scale\",\"aa:bb:cc:dd:ee:02\")")), new HashSet<>(loaded().subList(1, 3)));
        assertEquals("javascript:window.onBlueToothScanFinish()", loaded().get(3));
        // Stopping removes the scan callback from the scanner.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // With permission already granted, a second start scans at once and reports a device
        // again, so results are not deduplicated against the earlier scan.
        fromPage(() -> bridge().startBlueToothScan());
        CampusHost.idleUntil(() -> loaded().size() > 4, 2000);
        assertTrue(page().getLastLoadedUrl().startsWith("javascript:window.onBlueToothScanSuccess("));
    }

    @Test
    public void bluetoothOffOrLocationRefusedStartsNoScan() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        fromPage(() -> bridge().startBlueToothScan());
        CampusHost.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null, 2000);
        CampusHost.answerPermissions(activity, false);
        // Refusing location shows this toast and starts no scan.
        assertEquals("请您允许相关权限，否则无法连接设备", ShadowToast.getTextOfLatestToast());

        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // With location now granted, the adapter is turned off to reach the next check.
        shadowOf(adapter).setEnabled(false);
        assertEquals(0, bridge().isOpenBluetooth());
        fromPage(() -> bridge().startBlueToothScan());
        // The toast is shown after the bridge call reaches the main thread, so the test waits for
        // this text to appear.
        CampusHost.idleUntil(() -> "请先打开蓝牙".equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertEquals("请先打开蓝牙", ShadowToast.getTextOfLatestToast());
        List<?> scans = shadowOf(adapter.getBluetoothLeScanner()).getActiveScans();
        // No scan was started by either refused attempt.
        assertTrue(scans.isEmpty());
    }
}
