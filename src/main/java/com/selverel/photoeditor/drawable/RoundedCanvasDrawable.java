package com.selverel.photoeditor.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedCanvasDrawable extends Drawable {

	float mRadiusPercentage;

	/**
	 * Create a drawable that clips what's drawn after it into a round rectangle
	 * 
	 * @param rPercentage
	 *            radius of the corner circle as a percentage of the shape's
	 *            minimum dimension
	 */
	public RoundedCanvasDrawable(float rPercentage) {
		super();
		mRadiusPercentage = rPercentage;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();

		// find the radius
		float r = mRadiusPercentage * Math.min((float) bounds.width(), (float) bounds.height());

		// make a clipping path
		Path clipPath = new Path();
		clipPath.addRoundRect(new RectF(bounds), r, r, Path.Direction.CW);
		canvas.clipPath(clipPath);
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
