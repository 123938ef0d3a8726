/*
 * Calls a listener every interval seconds on the thread whose Looper created the Handler, and
 * optionally once at start. onStart schedules the first tick, each tick posts the next one, and
 * onStop removes the pending callback.
 */
package com.ba.baselibrary.utils.timer;

import android.content.Context;
import android.os.Handler;

import com.ba.baselibrary.utils.LogUtils;

public class TimerHandler {

	public static final String TAG = "TimerHandler";

	public interface TimerHandlerListener {
		void onTimerRun();
	}

	int intervalMillis;
	Handler handler;
	Runnable tickRunnable;

	TimerHandlerListener listener;

	boolean runImmediately = true; // 一开始就执行

	public boolean isRunning = false;

	public TimerHandler(Context context, int interval, TimerHandlerListener listener, boolean runImmediately) {
		this(context, interval, listener);
		this.runImmediately = runImmediately;
	}

	public TimerHandler(Context context, int interval, TimerHandlerListener listener) {
		// Seconds to milliseconds; for example, 5 gives 5000.
		intervalMillis = interval * 1000;
		this.listener = listener;
		tickRunnable = new Runnable() {
			@Override
			public void run() {
				LogUtils.d(TAG, "run()");
				try {
					if (TimerHandler.this.listener != null) {
						// Reposting before the callback keeps the chain alive even if onTimerRun
						// throws.
						handler.postDelayed(this, intervalMillis);
						TimerHandler.this.listener.onTimerRun();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		// A no-argument Handler binds to the constructing thread's Looper, so the constructor must
		// run on a thread that has one, such as the main thread.
		handler = new Handler();
	}

	public void onStart() {
		LogUtils.d(TAG, "onStart()");

		// Stops repeated onStart calls from starting a second tick chain.
		if (isRunning) {
			return;
		}
		// With no listener nothing is scheduled and isRunning stays false.
		if (listener != null) {
			if (runImmediately) {
				listener.onTimerRun();
			}
			handler.postDelayed(tickRunnable, intervalMillis);
			isRunning = true;
		}
	}

	public void onStop() {
		LogUtils.d(TAG, "onStop()");

		if (handler != null && tickRunnable != null) {
			handler.removeCallbacks(tickRunnable);
		}
		isRunning = false;
	}
}
