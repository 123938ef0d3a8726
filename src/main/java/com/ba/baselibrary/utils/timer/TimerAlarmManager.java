/*
 * Schedules one-shot and repeating broadcast alarms through the system AlarmManager on the
 * elapsed-realtime clock, waking the device when they fire. init must run once with a Context
 * before getInstance returns anything but null. The overloads that take an action and a
 * requestCode build a broadcast PendingIntent from those two values, so a later onCancel with the
 * same pair targets the same alarm.
 */
package com.ba.baselibrary.utils.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class TimerAlarmManager {

	static TimerAlarmManager instance;

	Context context;
	AlarmManager alarmManager;

	private TimerAlarmManager(Context context) {
		this.context = context;
	}

	/**
	 * Fetched from the stored context on first use and cached after that.
	 */
	private AlarmManager getAlarmManager() {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		return alarmManager;
	}

	public static TimerAlarmManager getInstance() {
		return instance;
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new TimerAlarmManager(context);
		}
	}

	/**
	 * 取消
	 */
	public void onCancel(String action, int requestCode) {
		Intent intent = new Intent(action);
		PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent, 0);
		getAlarmManager().cancel(pending);
	}

	/**
	 * 只执行一次
	 */
	public void onStartOne(long duration, String action, int requestCode) {
		Intent intent = new Intent(action);
		PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent, 0);
		onStartOne(duration, pending);
	}

	/**
	 * 设置多久后执行，间隔固定秒数重复执行
	 */
	public void onStartRepeating(int interval, String action, int requestCode) {

		// The first trigger is the current elapsed time, so the alarm fires right away and then
		// every interval seconds.
		long duration = SystemClock.elapsedRealtime();

		Intent intent = new Intent(action);
		PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent, 0);
		onStartRepeating(duration, interval, pending);
	}

	/**
	 * 取消
	 */
	public void onCancel(PendingIntent pending) {
		getAlarmManager().cancel(pending);
	}

	/**
	 * 只执行一次
	 */
	public void onStartOne(long duration, PendingIntent pending) {
		// duration goes straight to set as the trigger time, so it must be an absolute
		// SystemClock.elapsedRealtime value rather than a delay.
		getAlarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, duration, pending);
	}

	/**
	 * 设置多久后执行，间隔固定秒数重复执行
	 */
	public void onStartRepeating(int interval, PendingIntent pending) {
		// Same as the action-based overload: the first run is now, then one run every interval
		// seconds.
		long duration = SystemClock.elapsedRealtime();
		onStartRepeating(duration, interval, pending);
	}

	/**
	 * 设置一个 什么时间后开始执行 间隔在多少秒
	 */
	public void onStartRepeating(long duration, int interval, PendingIntent pending) {
		// interval is in seconds; for example, 30 becomes 30000 ms.
		getAlarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, duration, interval * 1000, pending);
	}


}
