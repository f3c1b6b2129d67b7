/*
 * Static helpers for listing asset or file-system folders (optionally filtered by extension and
 * turned into full paths), building a hue-by-brightness color spectrum, measuring text, and small
 * Rect/RectF arithmetic. The folder helpers build on LUri.list() and pass its null-for-empty
 * result up to the caller. The spectrum builder combines the getRed/getGreen/getBlue hue ramps,
 * which in turn use interpolate().
 */
package com.selverel.photoeditor.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.selverel.math.MFRect;
import com.selverel.utils.AppKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class GeneralUtility {

    private static String TAG = "GeneralUtility";
	
	public static String[] loadFilenamesFromAssetFolder(String assetFolder) {

        LUri lUri = new LUri(assetFolder);
        String[] filenames;
        try {
            filenames = lUri.list();
        } catch (IOException e) {
            // An I/O failure becomes an unchecked exception, so callers never see IOException,
            // while a missing or empty folder returns null instead.
            throw new RuntimeException("Could not load files from folder: " + assetFolder);
        }
        if (filenames == null)
            Log.e(TAG, "could not load " + assetFolder);
        return filenames;
	}

	/**
	 * Returns null when the folder has no entries, and an empty array when entries exist but none
	 * of them match.
	 */
	public static String[] loadFilenamesFromAssetFolder(String assetFolder, String[] extensions) {
		String[] beforeFilter = loadFilenamesFromAssetFolder(assetFolder);
		ArrayList<String> afterFilter = new ArrayList<String>();
		String[] after = null;
		if (beforeFilter != null) {
			for (String file : beforeFilter) {
				// Takes the text after the last dot; a name with no dot yields the whole name.
				// Lowercasing with Locale.US keeps the result the same on every device locale, so
				// filters must be lowercase and written without the dot, e.g. "png".
				String ext = file.substring(file.lastIndexOf(".") + 1);
                ext = ext.toLowerCase(Locale.US);
				for (String filter : extensions) {
					if (ext.equals(filter)) {
						afterFilter.add(file);
						break;
					}
				}
			}
			after = new String[afterFilter.size()];
			afterFilter.toArray(after);
		}
		return after;
	}

	public static String[] loadFilepathsFromAssetFolder(String assetFolder) {
		String[] filenames = loadFilenamesFromAssetFolder(assetFolder);
		if (filenames != null) {
			int length = filenames.length;
			for (int i = 0; i < length; i++) {
				String filename = filenames[i];
				String filepath = assetFolder + "/" + filename;
				filenames[i] = filepath;
			}
		}
		return filenames;
	}

	public static String[] loadFilepathsFromAssetFolder(String assetFolder, String[] extensions) {
		String[] filenames = loadFilenamesFromAssetFolder(assetFolder, extensions);
		if (filenames != null) {
			int length = filenames.length;
			for (int i = 0; i < length; i++) {
				String filename = filenames[i];
				String filepath = assetFolder + "/" + filename;
				filenames[i] = filepath;
			}
		}
		return filenames;
	}

	/**
	 * Returns the index of the first entry equal to target, or -1; target must be non-null because
	 * equals is called on it.
	 */
	public static int stringArrayContains(String[] collection, String target) {
		int index = -1; 
		int counter = 0;
		for (String check : collection) {
			if (target.equals(check)) {
				index = counter;
				break;
			}
			counter++;
		}
		return index;
	}

	public static Bitmap getColorSpectrumBitmap(int width, int height, float saturation) {
		int[] colors = getColorSpectrumPixels(width, height, saturation);
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.RGB_565);
	}
	
	/**
	 * Columns sweep hue from left to right and rows sweep brightness from 0 at the top to
	 * (height-1)/height at the bottom. Saturation is the same for every pixel. The RGB ramps only
	 * decide the hue, since saturation and value are overwritten after the conversion.
	 */
	public static int[] getColorSpectrumPixels(int width, int height, float saturation) {
		int numColors = width * height;
		int[] colors = new int[numColors];
		int index = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int red = getRed(x, width);
				int green = getGreen(x, width);
				int blue = getBlue(x, width);
				float[] hsv = new float[3];
				Color.RGBToHSV(red, green, blue, hsv);
				hsv[1] = saturation;
				hsv[2] = (float) y / height;
				colors[index] = Color.HSVToColor(hsv);
				index++;
			}
		}
		return colors;
	}
	
	/**
	 * Piecewise-linear blue ramp of a hue wheel spread over length pixels. Example with length
	 * 360: 0 below 120, rising to 255 at 180, 255 until 300, then falling toward 0 at 360. The
	 * breakpoints use integer division, so widths not divisible by 6 shift them slightly.
	 */
	public static int getBlue(int x, int length) {
		int b = 0;
		int b120 = length / 3; // 120 degrees
		int b180 = length / 2; // 180 degrees
		int b300 = length - length / 6; // 300 degrees
		if (x < b120) {
			b = 0;
		} else if (x < b180) {
			b = interpolate(x, b120, 0, b180, 255);
		} else if (x < b300) {
			b = 255;
		} else {
			b = interpolate(x, b300, 255, length, 0);
		}
		return b;
	}
	
	/**
	 * Same scheme as getBlue: green rises over the first sixth, holds at 255 up to the half, and
	 * falls to 0 by two thirds.
	 */
	public static int getGreen(int x, int length) {
		int g = 0;
		int g60 = length / 6; // 60 degrees
		int g180 = length / 2; // 180 degrees
		int g240 = length - length / 3; // 240 degrees
		if (x < g60) {
			g = interpolate(x, 0, 0, g60, 255);
		} else if (x < g180) {
			g = 255;
		} else if (x < g240) {
			g = interpolate(x, g180, 255, g240, 0);
		} else {
			g = 0;
		}
		return g;
	}
	
	/**
	 * Red is 255 over the first sixth, falls to 0 by one third, stays 0 until two thirds, rises
	 * back to 255 by five sixths and then holds.
	 */
	public static int getRed(int x, int length) {
		int r = 0;
		int r60 = length / 6; // 60 degrees
		int r120 = length / 3; // 120 degrees
		int r240 = length - length / 3; // 240 degrees
		int r300 = length - length / 6; // 300 degrees
		if (x < r60) {
			r = 255;
		} else if (x < r120) {
			r = interpolate(x, r60, 255, r120, 0);
		} else if (x < r240) {
			r = 0;
		} else if (x < r300) {
			r = interpolate(x, r240, 0, r300, 255);
		} else {
			r = 255;
		}
		return r;
	}
	
	/**
	 * Linear map of x from [x1, x2] to [y1, y2], truncated toward zero; e.g. x=150, x1=120, y1=0,
	 * x2=180, y2=255 gives 127.5, which becomes 127.
	 */
	public static int interpolate(int x, int x1, int y1, int x2, int y2) {
		return (int) (y1 + ((double) (x - x1) / (x2 - x1) * (y2 - y1)));
	}
	
	public static int getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// FontMetrics.ascent is negative because it lies above the baseline, so negating it and
		// adding descent gives the full text height.
		float height = -fm.ascent + fm.descent;
		return (int) height;
	}
	
	public static int getTextAscent(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float ascent = -fm.ascent;
		return (int) ascent;
	}

	/**
	 * Copies nums[start] through nums[start + length - 1]; the caller must keep that range inside
	 * nums.
	 */
	public static float[] convertIntToFloat(int[] nums, int start, int length) {
		float[] floats = new float[length];
		for (int i = 0; i < length; i++) {
			floats[i] = nums[i + start];
		}
		return floats;
	}

	public static RectF convertMFRectToRectF(MFRect mfRect) {
		return new RectF(mfRect.x, mfRect.y, mfRect.right(), mfRect.bottom());
	}
	
	public static String getStringFromResources(int id) {
		return AppKeys.getContext().getResources().getString(id);
	}
	
	public static double getAspectRatio(Bitmap bmp) {
		return (double) bmp.getWidth() / bmp.getHeight();
	}
	
	/**
	 * Pads each side by (scale - 1) times the size, so the width grows by 2(scale - 1)·width.
	 * Example: scale 1.5 on a width of 100 pads 50 per side, giving 200.
	 */
	public static void expandRectF(RectF rect, float scale) {
		float xPad = (scale - 1) * rect.width();
		float yPad = (scale - 1) * rect.height();
		rect.left -= xPad;
		rect.top -= yPad;
		rect.right += xPad;
		rect.bottom += yPad;
	}
	
	/**
	 * All four bounds are computed before any of them is written, so dst may be rect1 or rect2.
	 */
	public static void getRectFUnion(RectF rect1, RectF rect2, RectF dst) {
		float left = Math.min(rect1.left, rect2.left);
		float top = Math.min(rect1.top, rect2.top);
		float right = Math.max(rect1.right, rect2.right);
		float bottom = Math.max(rect1.bottom, rect2.bottom);
		dst.left = left;
		dst.top = top;
		dst.right = right;
		dst.bottom = bottom;
	}
	
	public static void emptyRect(Rect rect) {
		rect.left = 0;
		rect.top = 0;
		rect.right = 0;
		rect.bottom = 0;
	}
	
	public static void emptyRect(RectF rect) {
		rect.left = 0f;
		rect.top = 0f;
		rect.right = 0f;
		rect.bottom = 0f;
	}
	
	// adjusts the number to the next highest multiple of base
	public static int getNextMultiple(int base, int value) {
		int delta = value % base;
		int multiple;
		if (delta != 0) {
			multiple = value - delta + base;
		} else {
			multiple = value;
		}
		return multiple;
	}
}
