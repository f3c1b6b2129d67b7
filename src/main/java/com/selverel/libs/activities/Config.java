package com.selverel.libs.activities;

import com.selverel.utils.MultiplexRunnable;

/**
 * Settings of the library's activities.
 */
public class Config {

	private static MultiplexRunnable onEventRunnable;

	/**
	 * Sets the application's callback for the library's events (the event's data and its code);
	 * its return value is the application's answer.
	 */
	public static void setOnEventRunnable(MultiplexRunnable runnable) {
		onEventRunnable = runnable;
	}
}
