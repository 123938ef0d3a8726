/*
 * Robolectric tests for the pattern lock. They cover setting mode, which stores a pattern only
 * after it is drawn twice alike, and checking mode, which finishes only on the stored pattern.
 * They also test AppLockManager's rules directly and the app-wide lock screen that opens when a
 * checked screen resumes while locked. Helpers open the activity with an operation extra, replay
 * touch gestures on the 3 by 3 grid, read the status text and store a pattern the way the setting
 * flow does. Each test sets the lock state it relies on before acting.
 */
package com.ba.baselibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.ba.baselibrary.BaseApplication;
import com.ba.baselibrary.R;
import com.ba.baselibrary.extend.BaseActivityExtend;
import com.ba.baselibrary.widget.patternlocker.AppLockManager;
import com.ba.baselibrary.widget.patternlocker.PatternLockerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppLockerDefaultActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out and
     * can receive touches.
     */
    private static AppLockerDefaultActivity open(int operation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppLockerDefaultActivity.class)
                .putExtra("locker_operation", operation).putExtra("titleName", "应用锁");
        return Robolectric.buildActivity(AppLockerDefaultActivity.class, intent).setup().get();
    }

    /** The finger links the cells in order, then lifts; the drawing clears after a moment. */
    private static void draw(AppLockerDefaultActivity activity, Integer... cells) {
        PatternLockerView view = activity.findViewById(R.id.pattern_locker_view);
        // Cells are numbered row by row from 0 to 8, and each touch lands in a cell's centre; with
        // 100 px cells, cell 5 (column 2, row 1) is touched at (250, 150).
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        // The loop runs once more than there are cells. With cells 0, 1, 2, 5, 8 that is a DOWN on
        // 0, MOVEs on 1, 2, 5 and 8, and a final UP on 8, where Math.min holds the index on the
        // last cell.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, (cell % 3 + 0.5f) * size, (cell / 3 + 0.5f) * size, 0));
        }
        // Advances the main looper by a second so the delayed clearing of the drawing has run
        // before the next gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String message(AppLockerDefaultActivity activity) {
        return ((TextView) activity.findViewById(R.id.text_msg)).getText().toString();
    }

    /**
     * Two saves stand for the first drawing and its confirmation, which is what marks the pattern
     * as set.
     */
    private static void storePattern(Integer... cells) {
        AppLockManager manager = new AppLockManager();
        manager.savePattern(Arrays.asList(cells));
        manager.savePattern(Arrays.asList(cells));
    }

    @Test
    public void settingTurnsTheLockOnAndStoresAPatternDrawnTwice() {
        AppLockerDefaultActivity activity = open(AppLockerDefaultActivity.LOCKER_OPERATION_SETTING);
        assertEquals("设置解锁图案", message(activity));
        Switch switchButton = activity.findViewById(R.id.switchBtn);
        // The switch must turn the lock on before drawing; the assertion checks that state.
        switchButton.performClick();
        assertTrue(AppLockManager.isLockEnabled());

        draw(activity, 0, 1, 2, 5, 8);
        assertEquals("请再次绘制解锁图案", message(activity));
        // After a single drawing nothing is stored yet; only the matching second drawing stores
        // it.
        assertFalse(AppLockManager.isPatternSet());
        draw(activity, 0, 1, 2, 5, 8);
        assertTrue(AppLockManager.isPatternSet());
        assertTrue(activity.isFinishing());
        // A fresh manager checks against what was stored, showing the pattern was saved and not
        // just kept in the activity.
        AppLockManager check = new AppLockManager();
        check.checkPattern(Arrays.asList(0, 1, 2, 5, 8));
        assertTrue(check.isOk());
    }

    @Test
    public void checkingUnlocksOnlyWithTheStoredPattern() {
        storePattern(0, 3, 6, 7);
        AppLockManager.setLockEnabled(true);
        AppLockerDefaultActivity activity = open(AppLockerDefaultActivity.LOCKER_OPERATION_CHECKING);
        // In checking mode the on/off switch is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.switchBtn).getVisibility());
        draw(activity, 0, 1, 2, 5);
        // One wrong drawing leaves the activity open, and the message counts the tries left.
        assertEquals("图案错误，还可以尝试4次", message(activity));
        assertFalse(activity.isFinishing());
        draw(activity, 0, 3, 6, 7);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patternRules() {
        AppLockManager setting = new AppLockManager();
        // Three points are below the minimum of four, so the drawing is rejected with a message.
        setting.savePattern(Arrays.asList(0, 1, 2));
        assertFalse(setting.isOk());
        assertEquals("至少连接4个点，请重新绘制", setting.getMessage());
        setting.savePattern(Arrays.asList(0, 1, 2, 3));
        // A second drawing that differs from the first is a mismatch; it neither stores the
        // pattern nor finishes.
        setting.savePattern(Arrays.asList(0, 1, 2, 4));
        assertFalse(setting.isOk());
        assertFalse(setting.isFinish());
        assertEquals("与上次绘制不一致，请重新设置", setting.getMessage());
        // After a mismatch the next drawing starts over as a first one.
        setting.savePattern(Arrays.asList(0, 1, 2, 4));
        // This drawing counts as a new first drawing after the mismatch, so nothing is stored yet.
        assertFalse(AppLockManager.isPatternSet());
        setting.savePattern(Arrays.asList(0, 1, 2, 4));
        assertTrue(setting.isFinish());

        AppLockManager checking = new AppLockManager();
        // MAX_TRIES - 1 wrong tries keep the check open, and the next one finishes it without
        // success.
        for (int i = 0; i < AppLockManager.MAX_TRIES - 1; i++) {
            checking.checkPattern(Arrays.asList(8, 7, 6, 5));
            assertFalse(checking.isFinish());
        }
        checking.checkPattern(Arrays.asList(8, 7, 6, 5));
        assertTrue(checking.isFinish());
        assertFalse(checking.isOk());
    }

    @Test
    public void lockedAppAsksForThePatternWhenACheckedScreenResumes() {
        // Only screens whose simple name is HostActivity are treated as needing the lock.
        BaseApplication app = new BaseApplication() {
            @Override
            public boolean isCheckLocker(String activityName) {
                return activityName.equals(HostActivity.class.getSimpleName());
            }
        };
        // Clears the static singleton and foreground count so initActivityExtend registers afresh
        // for this app and counting starts from zero.
        BaseActivityExtend.instance = null;
        BaseApplication.activityOnForegroundNum = 0;
        app.initActivityExtend();
        storePattern(0, 1, 2, 5);
        AppLockManager.setLockEnabled(true);
        // Starting locked makes the first resume of a checked screen open the lock screen.
        AppLockManager.setUnlocked(false);

        ActivityController<HostActivity> home = Robolectric.buildActivity(HostActivity.class).setup();
        // Resuming the checked screen starts the lock screen in checking mode.
        Intent lock = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AppLockerDefaultActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(AppLockerDefaultActivity.LOCKER_OPERATION_CHECKING, lock.getIntExtra("locker_operation", -1));

        // Unlocked, the screen resumes without the lock; the app going to the background locks it again.
        AppLockManager.setUnlocked(true);
        ActivityController<HostActivity> second = Robolectric.buildActivity(HostActivity.class).setup();
        assertEquals(null, shadowOf(second.get()).getNextStartedActivity());
        // A dialog-like screen over it pauses and resumes it without a stop.
        second.pause().resume();
        // Once both screens are stopped no screen is in the foreground; that relocks the app, so
        // home's restart opens the lock screen even though setUnlocked(true) was set earlier.
        home.pause().stop();
        second.pause().stop();
        home.restart().start().resume();
        assertEquals(AppLockerDefaultActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        // The lock screen itself is never checked.
        AppLockerDefaultActivity locker = open(AppLockerDefaultActivity.LOCKER_OPERATION_CHECKING);
        assertEquals(null, shadowOf(locker).getNextStartedActivity());
        // Clears the singleton again so this app's registration does not carry into other tests.
        BaseActivityExtend.instance = null;
    }
}
