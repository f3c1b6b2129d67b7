package com.selverel.libs;

import android.util.Log;

import com.selverel.utils.AppKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Hands out request codes for startActivityForResult. A code belongs to an owner class and an
 * index, so a new instance of the same class gets the same code again. The map is saved with
 * saveCodeMapToFile when the activity saves its state and read back with loadCodeMapFromFile when
 * the application starts, so a result that reaches an activity recreated in a new process still
 * carries the code its owner asks for.
 */
public class RequestCodes {

	private static final String TAG = "RequestCodes";
	private static final String FILE_NAME = "request_codes.properties";
	/**
	 * Codes count up from here; they stay in the low 16 bits, as FragmentActivity requires.
	 */
	private static final int FIRST_CODE = 0x100;

	private static final Map<String, Integer> codes = new HashMap<String, Integer>();
	private static int next = FIRST_CODE;

	/**
	 * @param owner the object asking, its Class, or a name (a String is used as it is)
	 * @param index which of the owner's codes, e.g. 0, 1, 2 for three kinds of pick
	 * @return the code kept for owner's class and index, a new one on the first call
	 */
	public static synchronized int nextCode(Object owner, int index) {
		String key = ownerName(owner) + "#" + index;
		Integer code = codes.get(key);
		if (code == null) {
			code = next++;
			codes.put(key, code);
		}
		return code;
	}

	private static String ownerName(Object owner) {
		if (owner instanceof String) {
			return (String) owner;
		}
		if (owner instanceof Class) {
			return ((Class<?>) owner).getName();
		}
		return owner.getClass().getName();
	}

	private static File getFile() {
		return new File(AppKeys.getContext().getFilesDir(), FILE_NAME);
	}

	/**
	 * Adds the codes saved by saveCodeMapToFile. A missing file (first launch) leaves the map as
	 * it is.
	 */
	public static synchronized void loadCodeMapFromFile() {
		File file = getFile();
		if (!file.exists()) {
			return;
		}
		Properties props = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			props.load(in);
		} catch (IOException e) {
			Log.e(TAG, "could not read " + file, e);
			return;
		} finally {
			IOUtils.closeQuietly(in);
		}
		for (String key : props.stringPropertyNames()) {
			int code = Integer.parseInt(props.getProperty(key));
			codes.put(key, code);
			next = Math.max(next, code + 1);
		}
	}

	/**
	 * Writes every code handed out so far, for loadCodeMapFromFile.
	 */
	public static synchronized void saveCodeMapToFile() {
		Properties props = new Properties();
		for (Map.Entry<String, Integer> e : codes.entrySet()) {
			props.setProperty(e.getKey(), e.getValue().toString());
		}
		File file = getFile();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			props.store(out, null);
		} catch (IOException e) {
			Log.e(TAG, "could not write " + file, e);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}
}
