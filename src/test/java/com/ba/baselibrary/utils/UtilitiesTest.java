/*
 * Covers a set of small library utilities, one topic per test, all on the Robolectric application
 * context. Preferences store single values and whole objects field by field. Reflection helpers
 * read and fill object fields through callbacks, and HtmlStringBuffer builds colored HTML. Other
 * tests check debug-only log files, toast replacement, palette fallback, the navigation-bar
 * observer, RxBus type filtering, repeating timers on the main looper, alarms set and cancelled
 * through TimerAlarmManager, and BeepManager playback with vibration. Tests that change global
 * flags or singletons reset them, so the other tests start from a known state.
 */
package com.ba.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.Toast;

import com.ba.baselibrary.BaseApplication;
import com.ba.baselibrary.conf.Constant;
import com.ba.baselibrary.media.BeepManager;
import com.ba.baselibrary.utils.rxbus.RxBus;
import com.ba.baselibrary.utils.rxbus.RxEvent;
import com.ba.baselibrary.utils.timer.TimerAlarmManager;
import com.ba.baselibrary.utils.timer.TimerHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * The context is created with each test instance, so it belongs to that test's application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Mixes primitive, boxed and static fields. Several calls exclude token so the test can see a
     * field left alone.
     */
    static class Profile {
        static String shared = "s";
        String name = "韩梅梅";
        int age = 12;
        boolean member = true;
        Boolean verified = true;
        long points = 30L;
        String token = "keep";
    }

    @Test
    public void preferencesKeepValuesObjectsAndProperties() {
        // A value written under the name "" is read back under null, so both reach the same
        // preferences. The name "other" does not, so the default "d" is returned.
        SharedPreferencesUtil.putInt(context, "", "count", 3);
        assertEquals(3, SharedPreferencesUtil.getInt(context, null, "count", 0));
        assertEquals("d", SharedPreferencesUtil.getString(context, "other", "count", "d"));

        // Each field is stored under the class name, "@#" and the field name; token is excluded.
        SharedPreferencesUtil.putObject(context, "profile", new Profile(), "token");
        assertEquals("韩梅梅", SharedPreferencesUtil.getString(context, "profile", Profile.class.getName() + "@#name", null));
        // The preset values differ from the stored ones, so the reads below show which fields get
        // overwritten. The null Boolean is filled, and token keeps "mine" because none was stored.
        Profile read = new Profile();
        read.name = "";
        read.age = 0;
        read.token = "mine";
        read.verified = null;
        SharedPreferencesUtil.getObject(context, "profile", read);
        assertEquals("韩梅梅", read.name);
        assertEquals(Boolean.TRUE, read.verified);
        assertEquals(12, read.age);
        assertEquals(30L, read.points);
        assertEquals("mine", read.token);

        // Both calls update one stored field: the first finds the key through the class, the
        // second through an instance.
        SharedPreferencesUtil.putObjectProperty(context, "profile", "age", 13, Profile.class);
        SharedPreferencesUtil.putStringInObject(context, "profile", new Profile(), "name", "李雷");
        SharedPreferencesUtil.getObject(context, "profile", read);
        assertEquals(13, read.age);
        assertEquals("李雷", read.name);
    }

    @Test
    public void reflectionAndHtmlText() {
        Map<String, Object> seen = new HashMap<>();
        ReflectUtil.OnReflectFormatListener collect = new ReflectUtil.OnReflectFormatListener() {
            public void onResult(String name, String value) { seen.put(name, value); }
            public void onResult(String name, int value) { seen.put(name, value); }
            public void onResult(String name, float value) { seen.put(name, value); }
            public void onResult(String name, long value) { seen.put(name, value); }
            public void onResult(String name, boolean value) { seen.put(name, value); }
        };
        // Five instance fields are reported (name, age, member, verified and points). token is
        // excluded and the static field is skipped.
        assertTrue(ReflectUtil.formatObj(new Profile(), collect, "token"));
        assertEquals(5, seen.size());
        assertEquals(12, seen.get("age"));
        assertFalse(seen.containsKey("shared"));
        // A null listener makes formatObj return false.
        assertFalse(ReflectUtil.formatObj(new Profile(), null));
        // The callback is asked for each field; a null answer leaves the field as it was, so
        // member stays true.
        Profile parsed = (Profile) ReflectUtil.parseObj(new Profile(), name -> name.equals("age") ? 20 : name.equals("name") ? "王" : null);
        assertEquals(20, parsed.age);
        assertEquals("王", parsed.name);
        assertTrue(parsed.member);
        // A null callback makes parseObj return Boolean.FALSE instead of the object.
        assertEquals(Boolean.FALSE, ReflectUtil.parseObj(new Profile(), null));

        // Labels take the first color and values the second, and the three-argument row overrides
        // the value color. br adds <br>, and blank(2) adds two "&nbsp" with no semicolon.
        HtmlStringBuffer html = HtmlStringBuffer.init("#111111", "#222222").row("姓名：", "张三").br().blank(2).row("男", "", "#ff0000");
        assertEquals("<font color='#111111'>姓名：</font><font color='#222222'>张三</font><br>&nbsp&nbsp"
                + "<font color='#111111'>男</font><font color='#ff0000'></font>", html.toString());
        // toSpanned drops the tags and keeps only the text.
        assertEquals("姓名：张三", HtmlStringBuffer.init().row("姓名：", "张三").toSpanned().toString());
    }

    @Test
    public void logsToTheDaysFileOnlyWhileDebugging() throws Exception {
        // Both global flags are restored in finally, so a failure here can't change logging for
        // other tests.
        boolean debug = BaseApplication.APP_DEBUG;
        try {
            LogUtils.isSaveToFile = true;
            // The file is named after today's date and is deleted first, so the checks below start
            // from nothing.
            File file = new File(LogUtils.getLogsDir(context), "log-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
            file.delete();
            BaseApplication.APP_DEBUG = false;
            LogUtils.d("Net", "quiet");
            assertFalse(file.exists());
            BaseApplication.APP_DEBUG = true;
            LogUtils.d("Net", "first");
            LogUtils.i("Net", "not in file");
            LogUtils.d("Net", "second");
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // Each entry is the level letter, "/", the tag, a full-width colon, the message and a
            // newline, written in call order. Info-level calls are not written to the file.
            assertTrue(text.contains("D/Net：first\n"));
            assertTrue(text.indexOf("first") < text.indexOf("second"));
            assertFalse(text.contains("not in file"));
        } finally {
            BaseApplication.APP_DEBUG = debug;
            LogUtils.isSaveToFile = false;
        }
    }

    @Test
    public void toastsPaletteBarsAndBus() {
        ToastUtils.showShortToast("已保存");
        Toast first = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(0);
        ToastUtils.showShortToast("已保存");
        // Showing a short toast again cancels the previous one.
        assertTrue(shadowOf(first).isCancelled());
        Toast second = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(1);
        ToastUtils.showLongToast("已删除");
        // A long toast with different text leaves the second short toast uncancelled.
        assertFalse(shadowOf(second).isCancelled());

        Bitmap red = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(230, 20, 30));
        // A saturated red yields a palette color, while a flat grey yields none, so the supplied
        // default comes back.
        assertNotEquals(Color.BLACK, PaletteUtils.getColorByPalette(red, Color.BLACK));
        Bitmap grey = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(128, 128, 128));
        assertEquals(Color.BLACK, PaletteUtils.getColorByPalette(grey, Color.BLACK));

        assertTrue(StatusAndNavBarUtils.getStatusBarHeight(context) > 0);
        List<Boolean> shown = new ArrayList<>();
        ContentObserver observer = StatusAndNavBarUtils.registerNavigationBarObserver(context, shown::add);
        Settings.Global.putInt(context.getContentResolver(), "navigationbar_is_min", 1);
        context.getContentResolver().notifyChange(Settings.Global.getUriFor("navigationbar_is_min"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the setting is set to 1, the last value reported to the callback is false.
        assertEquals(Boolean.FALSE, shown.get(shown.size() - 1));
        // The caller unregisters the observer it got back; then no change reaches it.
        context.getContentResolver().unregisterContentObserver(observer);
        assertTrue(shadowOf(context.getContentResolver()).getContentObservers(Settings.Global.getUriFor("navigationbar_is_min")).isEmpty());

        // A local subclass shows that toObservable(RxEvent.class) also delivers subclasses; the
        // String post is filtered out.
        class GpsEvent extends RxEvent {
            GpsEvent() {
                super(100);
            }
        }
        List<RxEvent> events = new ArrayList<>();
        RxBus.getDefault().toObservable(RxEvent.class).subscribe(events::add).isDisposed();
        RxBus.getDefault().post(new GpsEvent());
        RxBus.getDefault().post("not an event");
        assertEquals(1, events.size());

        // The last match wins: "a" appears at 0 and 2, and 2 is returned. getTextById maps through
        // parallel arrays and gives "" for an unknown id.
        assertEquals(2, Constant.getPositionInTable("a", new String[]{"a", "b", "a"}));
        assertEquals("乙", Constant.getTextById("b", new String[]{"a", "b"}, new String[]{"甲", "乙"}));
        assertEquals("", Constant.getTextById("c", new String[]{"a", "b"}, new String[]{"甲", "乙"}));
    }

    @Test
    public void timerTicksEveryIntervalAndStops() {
        AtomicInteger ticks = new AtomicInteger();
        // The interval is 5. One tick fires at start and one at each of 5 s and 10 s of idle time:
        // 1 + 10 / 5 = 3.
        TimerHandler now = new TimerHandler(context, 5, ticks::incrementAndGet);
        now.onStart();
        // A second onStart adds no immediate tick.
        now.onStart();
        assertEquals(1, ticks.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, ticks.get());
        now.onStop();
        // After onStop, ten more seconds of idle time add no ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, ticks.get());

        AtomicInteger later = new AtomicInteger();
        // With false, the first tick waits a full interval instead of firing at start.
        new TimerHandler(context, 5, later::incrementAndGet, false).onStart();
        assertEquals(0, later.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, later.get());
    }

    @Test
    public void alarmsAreSetAndCancelled() throws Exception {
        Field instance = TimerAlarmManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The singleton is cleared so init binds to this test's context.
        instance.set(null, null);
        TimerAlarmManager.init(context);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The one-shot alarm takes a delay of 60 000 ms, while the repeating one takes 5 and is
        // scheduled with a 5000 ms interval.
        TimerAlarmManager.getInstance().onStartOne(60_000, "ACTION_once", 1);
        TimerAlarmManager.getInstance().onStartRepeating(5, "ACTION_repeat", 2);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertTrue(scheduled.stream().anyMatch(alarm -> alarm.interval == 5000));
        // Cancelling by action and request code removes only the matching alarm.
        TimerAlarmManager.getInstance().onCancel("ACTION_once", 1);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        TimerAlarmManager.getInstance().onCancel("ACTION_repeat", 2);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void beepPlaysAndVibrates() throws Exception {
        // Every media source is reported as playable with a length of 150 ms, so the player can
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeepManager beep = new BeepManager(activity);
        beep.playBeepSoundAndVibrate();
        // The player is private, so reflection reads it to check its state.
        Field player = BeepManager.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        MediaPlayer mediaPlayer = (MediaPlayer) player.get(beep);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The beep vibrates for 500 ms, and release() sets the player to null.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        beep.release();
        assertNull(player.get(beep));
    }
}
