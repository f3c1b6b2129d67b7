/*
 * Draws a rectangular region of a bitmap at the canvas origin, optionally over a solid background
 * color. Each constructor goes through init, which rejects a null or recycled bitmap, allocates
 * the source and destination rects and then calls setCropRect. setCropRect copies the crop, or the
 * whole bitmap when the crop is null, and gives the destination the same width and height. The
 * region is therefore drawn unscaled, and the intrinsic size equals the crop size.
 */
package com.selverel.photoeditor.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap that has been cropped
 */
public class CropDrawable extends Drawable {

	// ================================================================================================================
	// fields

	Bitmap mBitmap = null;

	Rect mCropRect = null;
	Rect mDstRect;

	int mBackgroundColor;

	// ================================================================================================================
	// constructor

	public CropDrawable(Bitmap bmp) {
		init(bmp, null);
	}

	public CropDrawable(Bitmap bmp, RectF cropF) {
		Rect crop = new Rect();
		// The int casts truncate toward zero, so 10.7 becomes 10 and -0.5 becomes 0.
		crop.left = (int) cropF.left;
		crop.top = (int) cropF.top;
		crop.right = (int) cropF.right;
		crop.bottom = (int) cropF.bottom;
		init(bmp, crop);
	}

	public CropDrawable(Bitmap bmp, Rect crop) {
		init(bmp, crop);
	}

	private void init(Bitmap bmp, Rect crop) {
		if (bmp == null)
			throw new RuntimeException("Bitmap is null.");
		if (bmp.isRecycled())
			throw new RuntimeException("Bitmap is recycled.");

		mBitmap = bmp;
		// Both rects must exist before setCropRect runs, because it writes into them in place
		// instead of replacing them.
		mCropRect = new Rect();
		mDstRect = new Rect();
		setCropRect(crop);
		mBackgroundColor = 0;
	}

	// ================================================================================================================
	// public methods

	/**
	 * Sets the background color that the cropped image will be drawn over. By
	 * default, it's transparent, so the background behind the drawable shows
	 * through.
	 */
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public void setCropRect(Rect crop) {
		if (crop == null) {
			mCropRect.left = 0;
			mCropRect.top = 0;
			mCropRect.right = mBitmap.getWidth();
			mCropRect.bottom = mBitmap.getHeight();
		} else {
			mCropRect.left = crop.left;
			mCropRect.top = crop.top;
			mCropRect.right = crop.right;
			mCropRect.bottom = crop.bottom;
		}

		// set the drawing rect
		mDstRect.left = 0;
		mDstRect.top = 0;
		// The destination is anchored at 0,0 whatever getBounds returns. For example, crop
		// (20,30,120,80) gives a 100x50 destination at the origin.
		mDstRect.right = mCropRect.width();
		mDstRect.bottom = mCropRect.height();
	}

	@Override
	public int getIntrinsicWidth() {
		return mCropRect.width();
	}

	@Override
	public int getIntrinsicHeight() {
		return mCropRect.height();
	}

	@Override
	public void draw(Canvas canvas) {
		// Only the alpha byte is tested. The default 0 skips the fill, while any color with
		// nonzero alpha is painted first, under the bitmap.
		if ((mBackgroundColor >>> 24 & 0xff) > 0)
			canvas.drawColor(mBackgroundColor);
		canvas.drawBitmap(mBitmap, mCropRect, mDstRect, null);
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
