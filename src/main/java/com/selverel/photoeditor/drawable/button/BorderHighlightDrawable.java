/*
 * Strokes a rounded-rectangle border whose paint switches between an on style and an off style as
 * the view state changes. onStateChange sets mHighlight when the state set contains pressed,
 * selected or checked, and it invalidates only when that flag flips. draw then strokes with the
 * matching paint.
 */
package com.selverel.photoeditor.drawable.button;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BorderHighlightDrawable extends Drawable {
	private boolean mHighlight;
	private float mRadiusPercentage;
	private Paint mOnPaint, mOffPaint;

	public BorderHighlightDrawable(float rPercentage, int onColor, int offColor, int onWidth, int offWidth) {
		mRadiusPercentage = rPercentage;

		mOnPaint = new Paint();
		mOnPaint.setAntiAlias(true);
		mOnPaint.setColor(onColor);
		mOnPaint.setStyle(Paint.Style.STROKE);
		mOnPaint.setStrokeWidth(onWidth);

		mOffPaint = new Paint();
		mOffPaint.setAntiAlias(true);
		mOffPaint.setColor(offColor);
		mOffPaint.setStyle(Paint.Style.STROKE);
		mOffPaint.setStrokeWidth(offWidth);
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
				if (i == android.R.attr.state_pressed || i == android.R.attr.state_selected
						|| i == android.R.attr.state_checked) {
					curState = true;
				}
			}
		}

		// logic to determine when to redraw
		if (curState != mHighlight) {
			mHighlight = curState;
			doRedraw = true;
		}

		if (doRedraw) {
			invalidateSelf();
		}
		// Returns true only when the highlight flag actually changed, which tells the framework a
		// redraw is needed.
		return doRedraw;
	}

	@Override
	public void draw(Canvas canvas) {
		Paint p = mOffPaint;

		if (mHighlight) {
			p = mOnPaint;
		}

		// The rect is inset by half the stroke width so the centered stroke stays inside. It is
		// measured from 0,0 rather than bounds.left and bounds.top. For example, width 4 on 100x60
		// bounds strokes (2,2)-(98,58).
		float gap = p.getStrokeWidth() / 2.0f;
		Rect srcBound = getBounds();
		RectF dstBound = new RectF(gap, gap, srcBound.width() - gap, srcBound.height() - gap);

		// find the radius for rounded corner
		float r = mRadiusPercentage * Math.min(dstBound.width(), dstBound.height());
		// The radius is a fraction of the inset rect's smaller side. For example, a fraction of
		// 0.2 on a 56-pixel side gives 11.2.
		canvas.drawRoundRect(dstBound, r, r, p);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
