/*
 * Draws an icon decoded as an alpha-only mask and recolors it by state. It is white normally, the
 * highlight color when pressed, selected or checked, and gray when this drawable's own enabled
 * flag is off. That flag is independent of the view's state set and changes only through
 * fakeSetEnabled. Every paint uses SRC_IN, so only the icon's alpha shape is kept and filled with
 * the paint's color.
 */
package com.selverel.photoeditor.drawable.button;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.selverel.photoeditor.common.DrawableUtility;
import com.selverel.utils.BitmapUtils;

import java.io.IOException;

public class NavigationButtonDrawable extends Drawable {
	private Bitmap mBitmap; // icon drawn on the button
	private Paint mDefaultPaint = new Paint();
	private Paint mHighlightPaint;
	private Paint mDisabledPaint;
	private boolean mPressed; // due to down action (i.e. someone puts his
								// finger there after touchdown without moving)
	private boolean mSelected;

	private boolean mEnabled; // this is a "fake" enabled state, tracked only by this drawable

	public NavigationButtonDrawable(String uri, int highlightColor) {
		mDefaultPaint.setAntiAlias(true);
		mDefaultPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));

		mHighlightPaint = new Paint();
		mHighlightPaint.setAntiAlias(true);
		mHighlightPaint.setColorFilter(new PorterDuffColorFilter(highlightColor, PorterDuff.Mode.SRC_IN));

		mDisabledPaint = new Paint();
		mDisabledPaint.setAntiAlias(true);
		mDisabledPaint.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));

		try {
			// ALPHA_8 keeps only coverage, which the SRC_IN filters then fill with color. If
			// decoding throws IOException, mBitmap stays null.
			mBitmap = BitmapUtils.decodeWPC(uri, Bitmap.Config.ALPHA_8, BitmapUtils.getDefaultMaxPixelCount());
		} catch (IOException e) {
			e.printStackTrace();
		}
		mEnabled = true;
	}

	public void fakeSetEnabled(boolean val) {
		// Invalidating only on an actual change avoids redundant redraws.
		if (val != mEnabled) {
			mEnabled = val;
			invalidateSelf();
		}
	}

	public boolean fakeIsEnabled() {
		return mEnabled;
	}

	@Override
	public void draw(Canvas canvas) {
		// The target rect comes from the icon size and the bounds, centered on both axes.
		Rect dstRect = DrawableUtility.getDisplayBound(mBitmap.getWidth(), mBitmap.getHeight(), getBounds(),
				Gravity.CENTER, Gravity.CENTER);

		// draw button
		Paint p = mDefaultPaint;

		if (!mEnabled) {
			p = mDisabledPaint;
		}
		// only highlight the button if it doesn't have a disabled filter
		else if (mPressed || mSelected) {
			p = mHighlightPaint;
		}

		canvas.drawBitmap(mBitmap, null, dstRect, p);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		boolean doRedraw = false;
		boolean curPressed = false;
		boolean curSelected = false;

		if (stateSet != null) {
			for (int i : stateSet) {

				// Pressed and selected-or-checked are tracked separately, and either one selects
				// the highlight paint in draw.
				if (i == android.R.attr.state_pressed) {
					curPressed = true;
				} else if (i == android.R.attr.state_selected || i == android.R.attr.state_checked) {
					curSelected = true;
				}
			}
		}

		// logic to determine when to redraw
		if (curPressed != mPressed) {
			mPressed = curPressed;
			doRedraw = true;
		}
		if (curSelected != mSelected) {
			mSelected = curSelected;
			doRedraw = true;
		}
		if (doRedraw) {
			invalidateSelf();
		}
		// Returns true only when either flag changed.
		return doRedraw;
	}

}
