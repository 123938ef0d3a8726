/*
 * Exercises GpsService under Robolectric: starting it under a process name schedules an alarm and
 * starts the service, and a later start under another name starts nothing more. Simulated GPS
 * fixes are stored as strings, posted on RxBus and relayed as text. The service is stopped only
 * when the last registered name is removed. A shadow LocationManager keeps GpsStatus listeners in
 * a static list, so the test can see the service add one and then drop it on destroy. setUp clears
 * TimerAlarmManager's singleton and enables the GPS provider before each test.
 */
package com.ba.baselibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ba.baselibrary.utils.rxbus.RxBus;
import com.ba.baselibrary.utils.rxbus.RxEvent;
import com.ba.baselibrary.utils.timer.TimerAlarmManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsServiceTest.ShadowLocationManagerTarget30.class)
public class GpsServiceTest {
    private Application app;
    /**
     * This is the location manager of the current test's application, whose shadow sets provider
     * state and feeds simulated fixes.
     */
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // TimerAlarmManager keeps the first context it gets; each test has a new application.
        Field instance = TimerAlarmManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so it is read and written with a null receiver.
        instance.set(null, null);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled in every test, so in withoutPermissionNoUpdatesAreAsked the missing
        // permission is the only difference from the first test.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Android takes GpsStatus listeners from apps that target 30 or lower, as this one does;
     * Robolectric's shadow refuses them on every API level above 30.
     */
    @Implements(LocationManager.class)
    public static class ShadowLocationManagerTarget30 extends ShadowLocationManager {
        /**
         * The list is static so the test can count registrations without reaching the shadow
         * instance: one while the service runs, none after destroy.
         */
        static final List<GpsStatus.Listener> statusListeners = new ArrayList<>();

        @Implementation
        @Override
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            // ArrayList.add returns true, so the caller always sees the registration as accepted.
            return statusListeners.add(listener);
        }

        @Implementation
        @Override
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            // Removing a listener that was never added leaves the list unchanged.
            statusListeners.remove(listener);
        }
    }

    /** Android's part: the started service runs and is listed among the running services. */
    private ServiceController<GpsService> runStartedService() {
        // Takes the intent that startGpsService queued. In the first test a second start queues
        // none, which is checked right after.
        Intent started = shadowOf(app).getNextStartedService();
        // create() followed by startCommand(0, 1) runs onCreate and then onStartCommand with flags
        // 0 and start id 1.
        ServiceController<GpsService> service = Robolectric.buildService(GpsService.class, started).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, GpsService.class);
        // Lists GpsService as running, the state in which the first test expects a further start
        // to queue no intent.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        return service;
    }

    /**
     * Each fix has a speed of 2.5 and the current time, so with a limit of 30 it counts as fresh.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(2.5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void fixesAreStoredPostedAndBroadcastUntilTheLastProcessStops() {
        // The permission is granted before the start; withoutPermissionNoUpdatesAreAsked leaves it
        // out.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<RxEvent> events = new ArrayList<>();
        // The subscription is made before anything starts, so events 0 and 1 come from the first
        // simulated fix.
        Disposable bus = RxBus.getDefault().toObservable(RxEvent.class).subscribe(events::add);

        GpsService.startGpsService(app, true, "map");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        ServiceController<GpsService> service = runStartedService();
        GpsService.startGpsService(app, true, "track");
        // The "track" name is recorded without a second service start.
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(locationManager).simulateLocation(fix(30.5, 114.25));
        // Idling the main looper delivers the queued location callback before the stored values
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30.5", GpsService.getLatitude(app));
        assertEquals("114.25", GpsService.getLongitude(app));
        assertEquals("2.5", GpsService.getSpeed(app));
        assertEquals(GpsService.GPS_STATE_OK, GpsService.checkGPSTimeliness(app, 30));
        assertEquals(100, events.get(0).what);
        assertEquals(30.5, ((Location) events.get(0).obj[0]).getLatitude(), 0);
        RxEvent relayed = events.get(1);
        assertEquals(101, relayed.what);
        // The relayed text is comma-separated: index 0 holds the longitude, 1 the latitude and 3
        // the speed; index 2 is not checked.
        String[] parts = ((String) relayed.obj[0]).split(",");
        assertEquals("114.25", parts[0]);
        assertEquals("30.5", parts[1]);
        assertEquals("2.5", parts[3]);

        GpsService.stopGpsService(app, "map");
        // Removing "map" while "track" remains stops nothing.
        assertNull(shadowOf(app).getNextStoppedService());
        assertEquals("track", GpsService.getGpsRunningProgress(app));
        GpsService.stopGpsService(app, "track");
        assertEquals(GpsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // The listener is still registered after stopService because the controller has not run
        // onDestroy yet.
        assertEquals(1, ShadowLocationManagerTarget30.statusListeners.size());
        service.destroy();
        assertTrue(ShadowLocationManagerTarget30.statusListeners.isEmpty());
        // Disposing the subscription stops this list from collecting events posted later by other
        // tests.
        bus.dispose();
    }

    @Test
    public void withoutPermissionNoUpdatesAreAsked() {
        GpsService.startGpsService(app);
        runStartedService();
        // Without ACCESS_FINE_LOCATION the service registers no location update listener.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void processListAndChecks() {
        // Names are kept in insertion order, a duplicate "b" is ignored and the list is joined
        // with commas. Removing "b" leaves "ab" intact, so the match goes by whole names, not
        // substrings.
        GpsService.addGpsRunningProgress(app, "ab");
        GpsService.addGpsRunningProgress(app, "b");
        GpsService.addGpsRunningProgress(app, "b");
        GpsService.addGpsRunningProgress(app, "cd");
        assertEquals("ab,b,cd", GpsService.getGpsRunningProgress(app));
        GpsService.removeGpsRunningProgress(app, "b");
        assertEquals("ab,cd", GpsService.getGpsRunningProgress(app));
        GpsService.removeGpsRunningProgress(app, "ab");
        GpsService.removeGpsRunningProgress(app, "cd");
        assertTrue(GpsService.isGpsRunningProgressNull(app));

        // With no fix stored, the app overload reports NOT_GET.
        assertEquals(GpsService.GPS_STATE_NOT_GET, GpsService.checkGPSIsNull(app));
        // A latitude that doesn't parse as a number counts as no fix.
        assertEquals(GpsService.GPS_STATE_NOT_GET, GpsService.checkGPSIsNull("abc", "114.2"));
        assertEquals(GpsService.GPS_STATE_OK, GpsService.checkGPSIsNull("30.5", "114.2"));
        // A zero coordinate counts as missing.
        assertTrue(GpsService.checkGPSIsNullBoolean(0.0, 114.2));
        String now = String.valueOf(System.currentTimeMillis());
        String old = String.valueOf(System.currentTimeMillis() - 60_000);
        // A first coordinate of "0" gives NOT_GET even though the time is fresh.
        assertEquals(GpsService.GPS_STATE_NOT_GET, GpsService.checkGPSTimeliness("0", "30.5", now, 30));
        // An empty time counts as out of date, not as missing.
        assertEquals(GpsService.GPS_STATE_TIME_PAST, GpsService.checkGPSTimeliness("114.2", "30.5", "", 30));
        assertEquals(GpsService.GPS_STATE_TIME_PAST, GpsService.checkGPSTimeliness("114.2", "30.5", old, 30));
        assertEquals(GpsService.GPS_STATE_OK, GpsService.checkGPSTimeliness("114.2", "30.5", now, 30));
    }
}
