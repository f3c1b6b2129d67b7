/*
 * Builds a soft mask of a face's eyes, brows and mouth in face-box coordinates, and keeps a
 * reusable copy of a face image. getBrowEyeMouthMask draws the eyes first because their averaged
 * box height sets the stroke width and blur of the brows, then draws the mouth. Each helper reads
 * a shape from FacePoints into the shared scratch rect and path, grows it about a pivot with the
 * shared matrix, shifts it by the face box origin and draws it in blurred white.
 */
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

public class FaceLift {
	public RectF 		mFaceliftFacebox;
	
	Bitmap 		mFaceLiftedImage;
	Canvas 		mFaceLiftedCanvas; 
	RectF 		mTempRect;
	Path 		mTempPath;
	Paint 		mBrowPaint;
	Paint 		mBlurPaint;
	Matrix 		mOffsetMatrix;

	public FaceLift(){		
		mBlurPaint = new Paint();
		mBlurPaint.setAntiAlias(true);
		mBlurPaint.setColor(Color.WHITE);
		mBrowPaint = new Paint();
		mBrowPaint.setStyle(Paint.Style.STROKE);
		mBrowPaint.setColor(Color.WHITE);
		mBrowPaint.setStrokeCap(Paint.Cap.ROUND);
		
		mTempPath = new Path();
		mTempRect = new RectF();
		mOffsetMatrix = new Matrix();
	}	

	/**
	 * Returns null when either argument is null or the face box truncates to zero width or height.
	 * For example, eye heights 18 and 22 give d = 20, so the brows are stroked 20 wide with a blur
	 * radius of 5.
	 */
	public Bitmap getBrowEyeMouthMask(FacePoints fps, RectF facebox) {
		Bitmap mask = null;
		if (fps != null && facebox != null) {
			int w = (int) facebox.width();
			int h = (int) facebox.height();
			if (w != 0 && h != 0) {
				mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(mask);
				float d = 0;
				d += drawEyeMask(c, fps, facebox, true);
				d += drawEyeMask(c, fps, facebox, false);
				d /= 2;
				drawBrowMask(c, fps, facebox, d, true);
				drawBrowMask(c, fps, facebox, d, false);
				drawMouthMask(c, fps, facebox);
			}
		}
		return mask;
	}

	public Bitmap getFaceLiftedImage() {
		return mFaceLiftedImage;
	}
	
	private void drawBrowMask(Canvas c, FacePoints fps, RectF facebox, float d, boolean left) {
		final float scaleX = 1.1f, scaleY = 1f;
		
		fps.getBrowBox(mTempRect, left);
		fps.getBrowPath(mTempPath, left);
		// scale and translate the path into place
		mOffsetMatrix.reset();
		// Scales the brow 1.1 times horizontally about its box centre, then shifts it into mask
		// space. With centre (100,50) and face box origin (80,30), a point at (120,50) becomes
		// (122,50) and then (42,20).
		mOffsetMatrix.postTranslate(-mTempRect.centerX(), -mTempRect.centerY());			
		mOffsetMatrix.postScale(scaleX, scaleY);
		mOffsetMatrix.postTranslate(mTempRect.centerX(), mTempRect.centerY());
		mOffsetMatrix.postTranslate(-facebox.left, -facebox.top);
		mTempPath.transform(mOffsetMatrix);
		mBrowPaint.setStrokeWidth(d);
		mBrowPaint.setMaskFilter(new BlurMaskFilter(d/4, BlurMaskFilter.Blur.NORMAL));
		c.drawPath(mTempPath, mBrowPaint);
	}

	private float drawEyeMask(Canvas c, FacePoints fps, RectF facebox, boolean left) {
		final float scaleX = 1.4f, scaleY = 1.8f;
		fps.getEyeBox(mTempRect, left);
		fps.getEyePath(mTempPath, left);
		float x = mTempRect.centerX();
		float y = mTempRect.centerY();
		float dx = mTempRect.width() / 5.0f; 
		// The scaling pivot is shifted by a fifth of the box width, plus for the left eye and
		// minus for the right, so the enlarged shape grows more on the side away from the pivot. A
		// 50-wide box moves the pivot by 10.
		if (left) {
			x += dx;
		} else {
			x -= dx;
		}
		// scale and translate the path into place
		mOffsetMatrix.reset();
		mOffsetMatrix.postTranslate(-x, -y);			
		mOffsetMatrix.postScale(scaleX, scaleY);
		mOffsetMatrix.postTranslate(x, y);
		mOffsetMatrix.postTranslate(-facebox.left, -facebox.top);
		mTempPath.transform(mOffsetMatrix);
		// The blur grows with the smaller box side: a 50 by 20 eye box gives a radius of 20/6,
		// about 3.3. The height returned below is that of the unscaled box.
		float minSide = Math.min(mTempRect.width(), mTempRect.height());
		mBlurPaint.setMaskFilter(new BlurMaskFilter(minSide / 6f, BlurMaskFilter.Blur.NORMAL));
		c.drawPath(mTempPath, mBlurPaint);
		
		// return the eye height
		return mTempRect.height();
	}

	private void drawMouthMask(Canvas c, FacePoints fps, RectF facebox) {
		final float scaleX = 1.1f, scaleY = 1.1f;

		fps.getOuterLipBox(mTempRect);
		fps.getOuterLipPath(mTempPath);	
		// scale and translate the path into place
		mOffsetMatrix.reset();
		mOffsetMatrix.postTranslate(-mTempRect.centerX(), -mTempRect.centerY());			
		mOffsetMatrix.postScale(scaleX, scaleY);
		mOffsetMatrix.postTranslate(mTempRect.centerX(), mTempRect.centerY());
		mOffsetMatrix.postTranslate(-facebox.left, -facebox.top);
		mTempPath.transform(mOffsetMatrix);
		float minSide = Math.min(mTempRect.width(), mTempRect.height());
		mBlurPaint.setMaskFilter(new BlurMaskFilter(minSide / 8, BlurMaskFilter.Blur.NORMAL));
		c.drawPath(mTempPath, mBlurPaint);
	}

	/**
	 * The bitmap and canvas are recreated only when the size changes, and the config is copied
	 * from the face passed at that moment. Otherwise the new face is drawn over the existing
	 * pixels.
	 */
	public void resetFaceLiftedImage(Bitmap newFace) {
		int w = newFace.getWidth(), h = newFace.getHeight();
		if (mFaceLiftedImage == null ||
			mFaceLiftedImage.getWidth() != w ||
			mFaceLiftedImage.getHeight() != h) {
			
			mFaceLiftedImage = Bitmap.createBitmap(w, h, newFace.getConfig());
			mFaceLiftedCanvas = new Canvas(mFaceLiftedImage);
		}
		mFaceLiftedCanvas.drawBitmap(newFace, 0, 0, null);
	}
}
