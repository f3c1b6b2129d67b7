package com.selverel.libs.nativelink;

import android.content.Context;
import android.util.Log;

/**
 * Loads the app's native libraries and holds the application context for them.
 */
public class JNIHelper {

	private static final String TAG = "JNIHelper";

	private static JNIHelper shared;

	/**
	 * Kept for native code, which reaches the application context through this helper.
	 */
	final Context context;

	private JNIHelper(Context context) {
		this.context = context;
	}

	/**
	 * @return the one helper of the application, made on the first call
	 */
	public static synchronized JNIHelper init(Context context) {
		if (shared == null) {
			shared = new JNIHelper(context.getApplicationContext());
		}
		return shared;
	}

	/**
	 * Loads a native library by its short name ("selverel" for libselverel.so). A library that
	 * can't be loaded is logged and the app goes on without it.
	 * @return whether it was loaded
	 */
	public static boolean smartLoadLibrary(String name) {
		try {
			System.loadLibrary(name);
			return true;
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "could not load native library " + name + ": " + e.getMessage());
			return false;
		}
	}
}
