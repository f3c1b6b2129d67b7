package com.selverel.libs.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

	/**
	 * @return bmp itself when it is mutable, else a mutable copy in the same config (ARGB_8888 when
	 *         it has none); bmp is left as it is
	 */
	public static Bitmap convertToMutable(Bitmap bmp) {
		if (bmp.isMutable()) {
			return bmp;
		}
		Bitmap.Config config = bmp.getConfig() != null ? bmp.getConfig() : Bitmap.Config.ARGB_8888;
		return bmp.copy(config, true);
	}
}
