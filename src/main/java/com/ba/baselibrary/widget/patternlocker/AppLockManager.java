/*
 * Holds the app lock's settings and runs the pattern flows that the lock screen drives. The static
 * methods read and write the enabled flag and the pattern in the app_lock preferences, along with
 * a process-wide unlocked flag; checkLock combines all three to decide whether to open the lock
 * screen. An instance runs one flow: after each savePattern or checkPattern call, the screen reads
 * isOk, isFinish and getMessage to learn how that drawing went.
 */
package com.ba.baselibrary.widget.patternlocker;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ba.baselibrary.BaseApplication;
import com.ba.baselibrary.activity.AppLockerDefaultActivity;
import com.ba.baselibrary.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app lock: whether it is on and the pattern persist in the preferences, the unlocked state
 * lives only as long as the process. An instance runs one setting or checking flow.
 */
public class AppLockManager {
    private static final String PREFS_NAME = "app_lock";
    private static final String KEY_ENABLED = "lock_enabled";
    private static final String KEY_PATTERN = "lock_pattern";
    public static final int MIN_POINT_COUNT = 4;
    public static final int MAX_TRIES = 5;

    /**
     * Never persisted, so a new process starts locked; only setUnlocked changes it.
     */
    private static boolean unlocked;

    private final String storedPattern;
    private String firstPattern;
    /**
     * Counts down on each wrong drawing in checkPattern.
     */
    private int triesLeft = MAX_TRIES;
    private boolean ok;
    private boolean finish;
    private String message = "";

    public AppLockManager() {
        // Read once, so checkPattern compares against the pattern that was stored when this
        // instance was made.
        storedPattern = SharedPreferencesUtil.getString(getContext(), PREFS_NAME, KEY_PATTERN, "");
    }

    private static Context getContext() {
        return BaseApplication.getInstance();
    }

    public static boolean isLockEnabled() {
        return SharedPreferencesUtil.getBoolean(getContext(), PREFS_NAME, KEY_ENABLED, false);
    }

    public static void setLockEnabled(boolean enabled) {
        SharedPreferencesUtil.putBoolean(getContext(), PREFS_NAME, KEY_ENABLED, enabled);
    }

    public static boolean isPatternSet() {
        return !TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), PREFS_NAME, KEY_PATTERN, ""));
    }

    public static void setUnlocked(boolean isUnlocked) {
        unlocked = isUnlocked;
    }

    /**
     * Opens the lock screen in checking mode when the lock is on, a pattern is set and the app is
     * still locked.
     */
    public static void checkLock(Activity activity) {
        if (isLockEnabled() && isPatternSet() && !unlocked) {
            AppLockerDefaultActivity.onStartActivity(activity, AppLockerDefaultActivity.LOCKER_OPERATION_CHECKING);
        }
    }

    /**
     * The first accepted drawing waits for a second, equal one; only then is the pattern stored.
     */
    public void savePattern(List<Integer> hitIndexList) {
        finish = false;
        // A drawing with too few cells is rejected without discarding the first drawing already
        // kept.
        if (hitIndexList == null || hitIndexList.size() < MIN_POINT_COUNT) {
            ok = false;
            message = "至少连接" + MIN_POINT_COUNT + "个点，请重新绘制";
            return;
        }
        String pattern = toText(hitIndexList);
        if (firstPattern == null) {
            firstPattern = pattern;
            ok = true;
            message = "请再次绘制解锁图案";
        } else if (firstPattern.equals(pattern)) {
            SharedPreferencesUtil.putString(getContext(), PREFS_NAME, KEY_PATTERN, pattern);
            ok = true;
            finish = true;
            message = "解锁图案设置成功";
        } else {
            // A mismatch drops the first drawing, so the user starts over with two new drawings.
            firstPattern = null;
            ok = false;
            message = "与上次绘制不一致，请重新设置";
        }
    }

    public void checkPattern(List<Integer> hitIndexList) {
        if (storedPattern.equals(toText(hitIndexList))) {
            ok = true;
            finish = true;
            message = "解锁成功";
            return;
        }
        ok = false;
        triesLeft--;
        // With five tries, the first wrong drawing leaves 4 and reports four more tries; the fifth
        // leaves 0 and ends the flow.
        finish = triesLeft <= 0;
        message = finish ? "图案错误次数过多" : "图案错误，还可以尝试" + triesLeft + "次";
    }

    private static String toText(List<Integer> hitIndexList) {
        // Cells become comma-joined text, so [0, 1, 2, 5] gives "0,1,2,5"; this form is both
        // stored and compared.
        return hitIndexList == null ? "" : TextUtils.join(",", new ArrayList<>(hitIndexList));
    }

    public boolean isOk() {
        return ok;
    }

    public boolean isFinish() {
        return finish;
    }

    public String getMessage() {
        return message;
    }
}
