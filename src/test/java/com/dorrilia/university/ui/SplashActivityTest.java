/*
 * Checks where SplashActivity leads after its delay: MainActivity on a fresh install, WebActivity
 * when a unit URL is saved, nothing after back is pressed, and finishing alone when storage is
 * refused. Tests that grant storage up front skip the permission request; the others answer it
 * through CampusHost.answerPermissions. nextActivity polls the main looper until something starts
 * or the splash finishes, and then takes the started intent.
 */
package com.dorrilia.university.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorrilia.university.CampusHost;
import com.dorrilia.university.MainActivity;
import com.dorrilia.university.R;
import com.dorrilia.university.utils.MySharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Granting both storage permissions before the splash is built lets it skip its request and go
     * straight to the delay.
     */
    private static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        shadow.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static Intent nextActivity(SplashActivity splash) throws InterruptedException {
        // Also stops waiting when the splash finishes, so a refused or cancelled splash does not
        // cost the full five seconds.
        CampusHost.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing(), 5000);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** A fresh install asks for storage and waits for the answer. */
    private static SplashActivity askingSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        CampusHost.idleUntil(() -> shadowOf(splash).getLastRequestedPermission() != null, 5000);
        // Takes the permission-request intent off the queue, so a later getNextStartedActivity
        // only sees real activity launches.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // Idles for 300 ms with a condition that never holds, to show the splash just waits for
        // the answer without finishing.
        CampusHost.idleUntil(() -> false, 300);
        assertFalse(splash.isFinishing());
        return splash;
    }

    @Test
    public void freshInstallShowsVersionAsksForStorageThenMainActivity() throws Exception {
        SplashActivity splash = askingSplash();
        assertEquals("版本号：v3.1.210615", ((TextView) splash.findViewById(R.id.appversion)).getText().toString());
        CampusHost.answerPermissions(splash, true);
        Intent next = nextActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedUnitUrlOpensWebActivity() throws Exception {
        grantStorage();
        // With a saved unit URL the splash skips the code entry and opens that page directly.
        MySharedPrefUtil.putScanUnitUrl("http://school.example/dorrilia/appschool/");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextActivity(splash);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://school.example/dorrilia/appschool/", next.getStringExtra("url"));
    }

    @Test
    public void backDuringTheDelayOpensNothing() throws Exception {
        grantStorage();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // Idles past the splash delay; the back press must have cancelled the pending navigation.
        CampusHost.idleUntil(() -> false, 2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void refusedStoragePermissionJustFinishes() throws Exception {
        SplashActivity splash = askingSplash();
        CampusHost.answerPermissions(splash, false);
        // A refusal finishes at once, with nothing started.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
