package com.selverel.libs.utils;

import android.os.Looper;

public class ThreadUtils {

	/**
	 * AsyncTask binds its result handler to the looper of the thread that first loads the class,
	 * so on early Android versions onPostExecute ran on another thread when the first task came
	 * from a background thread. Loading the class here, on the main thread at start-up, binds it
	 * to the main looper.
	 */
	public static void asyncTaskFix() {
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * True on the main (UI) thread.
	 */
	public static boolean isUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
