package com.selverel.photoeditor.feature;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selverel.photoeditor.data.FacePoints;

public class TeethWhiten {

	Bitmap mTeethMask;
	RectF mTeethRegion;
	boolean mRequireUpdate;
	Path mInnerLipPath;
	Matrix mOffsetMatrix;
	Paint mBlurPaint;

	public TeethWhiten() {
		mTeethRegion = new RectF();
		mInnerLipPath = new Path();
		mOffsetMatrix = new Matrix();
		mBlurPaint = new Paint();
		mBlurPaint.setColor(Color.WHITE);
		mRequireUpdate = true;
	}

	/**
	 * The flag is cleared even when no mask was made, so the previous mask (or null) is returned
	 * until requestMaskUpdate is called again.
	 */
	public Bitmap getTeethMask(FacePoints fps) {
		if (mRequireUpdate) {
			updateTeethMask(fps);
			mRequireUpdate = false;
		}
		return mTeethMask;
	}
	public RectF getTeethRegionRect() {
		return mTeethRegion;
	}
	
	public void requestMaskUpdate() {
		mRequireUpdate = true;
	}

	/**
	 * update teeth mask and teeth region only when mouth is open
	 * @param fps
	 * @return true iff the mouth is open and a non-empty mask was generated
	 */
	private boolean updateTeethMask(FacePoints fps) {
		// A closed mouth leaves both the mask and the region untouched.
		if (fps.getIsMouthOpen()) {
			fps.getInnerLipBox(mTeethRegion);
			int w = (int) mTeethRegion.width();
			int h = (int) mTeethRegion.height();
			if (w <= 0 || h <= 0) {
				// The region has changed, so the old mask no longer fits it.
				mTeethMask = null;
				return false;
			}
			mTeethMask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas srcCanvas = new Canvas(mTeethMask);
			fps.getInnerLipPath(mInnerLipPath);
			// transform shape coordinates into the roi rect's coordinates
			mOffsetMatrix.reset();
			// The region's top-left becomes the origin, matching the mask bitmap.
			mOffsetMatrix.setTranslate(-mTeethRegion.left, -mTeethRegion.top);
			mInnerLipPath.transform(mOffsetMatrix);
			// teeth mask generation and blurring
			float blurRadius = (float)Math.min(w, h) / 8f;
			mBlurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER));
			srcCanvas.drawPath(mInnerLipPath, mBlurPaint);
			return true;
		}
		return false;
	}
}
