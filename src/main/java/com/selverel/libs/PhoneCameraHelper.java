package com.selverel.libs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.selverel.utils.BitmapUtils;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Takes a photo with the phone's camera app, which writes it to a file of ours, and decodes it.
 * The file name is fixed, so a helper made anew after the activity was recreated still finds the
 * capture.
 */
public class PhoneCameraHelper {

	private static final String TAG = "PhoneCameraHelper";
	private static final String CAPTURE_NAME = "camera_capture.jpg";

	private final Object owner;

	/**
	 * @param owner the object that receives the activity result; its class picks the request code
	 */
	public PhoneCameraHelper(Object owner) {
		this.owner = owner;
	}

	/**
	 * The request code the camera is started with for owner's class.
	 */
	public static int getRequestCode(Object owner) {
		return RequestCodes.nextCode(TAG + "/" + owner.getClass().getName(), 0);
	}

	private static File getCaptureFile() {
		return new File(FilePaths.getCacheDir(), CAPTURE_NAME);
	}

	/**
	 * Starts the camera app with ACTION_IMAGE_CAPTURE, asking it to write the photo to the capture
	 * file. An old capture is deleted first, so it is never taken for the new one.
	 * @return false when no camera app is there to start
	 */
	public boolean takePhoto(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			Log.w(TAG, "no camera app");
			return false;
		}
		File file = getCaptureFile();
		file.delete();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			activity.startActivityForResult(intent, getRequestCode(owner));
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no camera app", e);
			return false;
		}
		return true;
	}

	/**
	 * Decodes the photo of a finished capture. A camera app that ignores the output file returns
	 * only a small preview in the "data" extra; that is given then. The file may still be there,
	 * empty: starting the camera with a file:// output creates it on newer platforms.
	 * @return the photo, or null when the result is not a successful capture of ours or the photo
	 *         can't be read
	 */
	public Bitmap getBitmap(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != getRequestCode(owner) || resultCode != Activity.RESULT_OK) {
			return null;
		}
		File file = getCaptureFile();
		if (file.length() == 0 && data != null && data.getParcelableExtra("data") instanceof Bitmap) {
			return (Bitmap) data.getParcelableExtra("data");
		}
		try {
			return decodeFileForIP(file.getPath(), BitmapUtils.getDefaultMaxPixelCount());
		} catch (IOException e) {
			Log.w(TAG, "could not read the capture", e);
			return null;
		}
	}

	/**
	 * Decodes an image for image processing: ARGB_8888, scaled down to at most pixelCount pixels
	 * as BitmapUtils.decodeWPC does (e.g. 4000x3000 with a budget of 3,000,000 gives 2000x1500).
	 * @param filename a local path (also as a file:// URI) or an http(s)/ftp URL
	 * @throws java.io.FileNotFoundException when there is no such file
	 * @throws IOException when it can't be read or is no image
	 */
	public static Bitmap decodeFileForIP(String filename, int pixelCount) throws IOException {
		boolean remote = filename.startsWith("http://") || filename.startsWith("https://")
				|| filename.startsWith("ftp://");
		String path = filename.startsWith("file://") ? Uri.parse(filename).getPath() : filename;

		byte[] bytes;
		InputStream in = remote ? new URL(filename).openStream() : new FileInputStream(path);
		try {
			bytes = IOUtils.toByteArray(in);
		} finally {
			IOUtils.closeQuietly(in);
		}

		Bitmap bmp = BitmapUtils.decodeWPC(bytes, Bitmap.Config.ARGB_8888, pixelCount);
		if (bmp == null) {
			throw new IOException("not an image: " + filename);
		}
		return bmp;
	}
}
