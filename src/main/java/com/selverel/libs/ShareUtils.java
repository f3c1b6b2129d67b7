package com.selverel.libs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands an image file to other apps. Both calls open the system chooser, so a device with no
 * matching app shows an empty chooser instead of failing.
 */
public class ShareUtils {

	/**
	 * Sends the JPEG image to the app the user picks.
	 * @param text sent along as the message, or null for none
	 */
	public static void shareImage(Activity activity, File image, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		activity.startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * Opens an email with the image attached, in the mail app the user picks.
	 */
	public static void shareEmail(Activity activity, File image, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
