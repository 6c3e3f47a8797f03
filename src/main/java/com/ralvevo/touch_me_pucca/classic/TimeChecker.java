package com.ralvevo.touch_me_pucca.classic;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logs the time between markStart and logElapsed when enabled.
 */
public final class TimeChecker {
	
	private String label = "";
	private boolean enabled = false;
	private long startTime = 0l;
	
	public TimeChecker(final String labelParam) {
		label = labelParam;
		enabled = false;
	}
	
	/**
	 * If the timer isn't enabled, this method returns
	 * without doing anything
	 */
	public final void markStart() {
		if (enabled) {
			startTime = SystemClock.uptimeMillis();
		}
	}
	
	/**
	 * If the timer isn't enabled, this method returns
	 * without doing anything
	 */
	public final void logElapsed() {
		if (enabled) {
			long span = SystemClock.uptimeMillis() - startTime;
			// Only spans over 100 ms are logged.
			if (span > 100) {
				Log.e(
					GameConstants.logTag,
					"TimeLapChecker." +
					" " + label + " " + span);
			}
		}
	}
	
}
