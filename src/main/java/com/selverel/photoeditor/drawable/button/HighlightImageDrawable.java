/*
 * Draws one bitmap, fitted and centered within the bounds, and darkens it while the pressed state
 * is present. Each of the three constructors sets the bitmap and then calls init to build the
 * highlight paint. onStateChange updates mIsPressed and invalidates only when it changes, and draw
 * uses the highlight paint only while it is set.
 */
package com.selverel.photoeditor.drawable.button;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class HighlightImageDrawable extends Drawable {

	private Bitmap mBmp;
	private Paint mHighlightPaint;
	private boolean mIsPressed = false;

	/**
	 * Draws a plain white 1x1 bitmap
	 */
	public HighlightImageDrawable() {
		super();
		mBmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(mBmp);
		// The 1x1 bitmap has aspect ratio 1, so it draws as the largest centered opaque white
		// square.
		c.drawColor(0xffffffff);

		init();
	}

	/**
	 * Draws the bitmap decoded from the given resource
	 */
	public HighlightImageDrawable(Resources resources, int bitmapResId) {
		super();
		mBmp = BitmapFactory.decodeResource(resources, bitmapResId);

		init();
	}

	/**
	 * Draws the given bitmap
	 */
	public HighlightImageDrawable(Bitmap bmp) {
		super();
		mBmp = bmp;

		init();
	}

	private void init() {
		mHighlightPaint = new Paint();
		// SRC_ATOP darkens only the bitmap's existing pixels, leaving transparent areas untouched.
		mHighlightPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(150, 0, 0, 0), PorterDuff.Mode.SRC_ATOP));
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		boolean doRedraw = false;
		boolean curState = false;

		if (stateSet != null) {
			for (int i : stateSet) {
				if (i == android.R.attr.state_pressed) {
					curState = true;
				}
			}
		}

		// logic to determine when to redraw
		if (curState != mIsPressed) {
			mIsPressed = curState;
			doRedraw = true;
		}

		if (doRedraw) {
			invalidateSelf();
		}
		return doRedraw;
	}

	@Override
	public void draw(Canvas canvas) {
		Paint p = null;
		if (mIsPressed) {
			p = mHighlightPaint;
		}

		double srcAspectRatio = ((double) mBmp.getWidth() / (double) mBmp.getHeight());

		Rect rect = getBounds();
		// calc how to draw with fit center
		int w = rect.width();
		int h = rect.height();
		if (h < 0) {
			h = 0;
		}
		if (w < 0) {
			w = 0;
		}

		// Fit-center: full height is tried first. For example, a 1:2 bitmap in 100x80 bounds gives
		// 40x80, offset 30 pixels to the right.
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
		canvas.drawBitmap(mBmp, null, dstRect, p);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and color filter apply only to the highlight paint, so they show only while
		// pressed. setColorFilter replaces the darkening filter.
		mHighlightPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mHighlightPaint.setColorFilter(cf);
	}

}
