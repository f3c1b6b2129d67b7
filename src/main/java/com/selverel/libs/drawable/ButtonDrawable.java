package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * The highlight layer of an image button: draws nothing while the button is idle, and a rounded
 * rectangle of toColor over its bounds while the button is pressed or selected. layer() puts it
 * over the button's image.
 */
public class ButtonDrawable extends Drawable {

	/**
	 * Colour the button turns to while pressed or selected (usually translucent).
	 */
	public int toColor = 0x70000000;

	float mRadiusFactor = 0.2f;
	/**
	 * A fixed corner radius in pixels; negative while the radius follows mRadiusFactor.
	 */
	float mBorderRadius = -1;
	boolean mHighlight;
	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF mRect = new RectF();

	/**
	 * Stacks top over bottom; both get the same bounds.
	 */
	public static LayerDrawable layer(Drawable bottom, Drawable top) {
		return new LayerDrawable(new Drawable[] { bottom, top });
	}

	/**
	 * Corner radius as a share of the smaller side: 0.2 on a 100x80 button gives 16 px.
	 */
	public void setRadiusFactor(double factor) {
		mRadiusFactor = (float) factor;
		mBorderRadius = -1;
		invalidateSelf();
	}

	/**
	 * Corner radius in pixels, whatever the size; 0 gives square corners.
	 */
	public void setBorderRadius(float radius) {
		mBorderRadius = radius;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (mHighlight) {
			mRect.set(getBounds());
			float r = mBorderRadius >= 0 ? mBorderRadius : mRadiusFactor * Math.min(mRect.width(), mRect.height());
			mPaint.setColor(toColor);
			canvas.drawRoundRect(mRect, r, r, mPaint);
		}
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		boolean highlight = false;
		for (int state : stateSet) {
			if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected) {
				highlight = true;
			}
		}
		if (highlight == mHighlight) {
			return false;
		}
		mHighlight = highlight;
		invalidateSelf();
		return true;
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
}
