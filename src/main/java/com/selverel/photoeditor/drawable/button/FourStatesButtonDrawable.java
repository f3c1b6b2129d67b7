/*
 * Draws one of two bitmaps, fitted and centered within the bounds and tinted according to button
 * state. onStateChange tracks pressed and selected or checked, while setIsEnabled tracks
 * enablement separately. draw uses onBitmap only when the button is selected and enabled. It grays
 * the bitmap when disabled and darkens it when pressed. Disabled takes priority over pressed, and
 * disabling also clears the selected flag.
 */
package com.selverel.photoeditor.drawable.button;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FourStatesButtonDrawable extends Drawable {
	private Paint mGrayFilter, mDarkeningFilter;
	private Bitmap offBitmap, onBitmap;
	private boolean mIsPressed = false, mIsSelected = false;
	private boolean mIsEnabled = true;

	public FourStatesButtonDrawable(Bitmap off, Bitmap on) {
		offBitmap = off;
		onBitmap = on;

		mDarkeningFilter = new Paint();
		// SRC_ATOP lays the translucent black only over the bitmap's existing pixels, so
		// transparent areas stay transparent.
		mDarkeningFilter.setColorFilter(new PorterDuffColorFilter(Color.argb(150, 0, 0, 0), PorterDuff.Mode.SRC_ATOP));

		ColorMatrix cm = new ColorMatrix();
		// Zero saturation renders the bitmap in grayscale for the disabled look.
		cm.setSaturation(0);
		ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(cm);

		mGrayFilter = new Paint();
		mGrayFilter.setColorFilter(grayscaleFilter);
	}

	// ========================================================
	// overrides
	@Override
	public void draw(Canvas canvas) {

		Paint curFilter = null;
		if (!mIsEnabled) {
			curFilter = mGrayFilter;
		} else if (mIsPressed) {
			curFilter = mDarkeningFilter;
		}

		Bitmap curBitmap;

		if (mIsSelected && mIsEnabled) {
			curBitmap = onBitmap;
		} else {
			curBitmap = offBitmap;
		}

		double srcAspectRatio = ((double) curBitmap.getWidth() / (double) curBitmap.getHeight());

		Rect rect = getBounds();
		// calc how to draw with fit center
		int w = rect.width();
		int h = rect.height();
		// Inverted bounds would give negative sizes, so these are clamped to zero.
		if (h < 0) {
			h = 0;
		}
		if (w < 0) {
			w = 0;
		}

		// Full height is tried first. For example, a 2:1 bitmap in 100x80 bounds gives cw 160,
		// which exceeds 100, so it falls back to 100x50 with a 15-pixel top offset.
		int cw = (int) ((double) h * srcAspectRatio);
		int ch;
		if (cw > w) {
			// too wide
			cw = w;
			ch = (int) ((double) w / srcAspectRatio);
		} else {
			ch = h;
		}

		Rect dstRect = new Rect(0, 0, cw, ch);
		dstRect.offset(rect.left + (w - cw) / 2, rect.top + (h - ch) / 2);
		canvas.drawBitmap(curBitmap, null, dstRect, curFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		// setAlpha and setColorFilter affect only the darkening paint, so they show only while the
		// button is pressed and enabled. setColorFilter replaces the darkening filter itself.
		mDarkeningFilter.setAlpha(alpha);
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		boolean doRedraw = false;
		boolean isPressed = false;
		boolean isSelected = false;

		if (stateSet != null) {
			for (int i : stateSet) {

				if (i == android.R.attr.state_pressed) {
					isPressed = true;
				} else if (i == android.R.attr.state_selected || i == android.R.attr.state_checked) {
					isSelected = true;
				}
			}
		}

		// conditional rendering depending on bool parameters
		if (isPressed != mIsPressed) {
			mIsPressed = isPressed;
			doRedraw = true;
		}
		if (isSelected != mIsSelected) {
			mIsSelected = isSelected;
			doRedraw = true;
		}
		if (doRedraw) {
			invalidateSelf();
		}
		return doRedraw;
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mDarkeningFilter.setColorFilter(cf);
	}

	// ========================================================
	// new methods
	public void setIsEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
		if (!isEnabled)
			mIsSelected = false;
		invalidateSelf();
	}

}
