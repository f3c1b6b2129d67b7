package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A ScrollZoomView that draws a drawable (or a bitmap) as its content, through the inner matrix.
 */
public class BitmapView extends ScrollZoomView {

	public static final int FIT = 1;
	public static final int SIZE_FROM_DRAWABLE = 2;
	public static final int STRETCH = 4;

	/**
	 * What setDrawable and setBitmap do, as the sum of:
	 * 1 - fit the content into the view (fitContents) once the drawable is set;
	 * 2 - the content size becomes the drawable's intrinsic size (when it has one);
	 * 4 - the drawable is stretched over the whole content area, also when the content size
	 *     changes; otherwise it keeps its intrinsic size.
	 * The default 2 leaves the matrix alone, e.g. for views kept in step by a synch listener.
	 */
	public int autoFitMethod = SIZE_FROM_DRAWABLE;

	Drawable mDrawable;

	public BitmapView(Context context) {
		super(context);
	}

	public BitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Drawable getDrawable() {
		return mDrawable;
	}

	/**
	 * Shows the bitmap through a BitmapDrawable; null removes the drawable.
	 */
	public void setBitmap(Bitmap bmp) {
		setDrawable(bmp == null ? null : new BitmapDrawable(getResources(), bmp));
	}

	public void setDrawable(Drawable drawable) {
		if (mDrawable != null)
			mDrawable.setCallback(null);
		mDrawable = drawable;

		if (mDrawable != null) {
			mDrawable.setCallback(this);
			if ((autoFitMethod & SIZE_FROM_DRAWABLE) != 0 &&
					mDrawable.getIntrinsicWidth() > 0 && mDrawable.getIntrinsicHeight() > 0) {
				setContentSize(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
			}
			updateDrawableBounds();
			if ((autoFitMethod & FIT) != 0)
				fitContents();
		}
		invalidate();
	}

	private void updateDrawableBounds() {
		if (mDrawable == null)
			return;
		int w = mDrawable.getIntrinsicWidth();
		int h = mDrawable.getIntrinsicHeight();
		if ((autoFitMethod & STRETCH) != 0 || w <= 0 || h <= 0) {
			w = getContentWidth();
			h = getContentHeight();
		}
		mDrawable.setBounds(0, 0, w, h);
	}

	@Override
	public void onContentSizeChanged(int width, int height) {
		super.onContentSizeChanged(width, height);
		updateDrawableBounds();
		redraw();
	}

	/**
	 * The drawable is drawn through the matrix, so its bounds are not where it shows: the whole
	 * view is redrawn.
	 */
	@Override
	public void invalidateDrawable(Drawable who) {
		if (who == mDrawable)
			redraw();
		else
			super.invalidateDrawable(who);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawable != null) {
			int save = canvas.save();
			canvas.concat(mMatrix);
			mDrawable.draw(canvas);
			canvas.restoreToCount(save);
		}
	}
}
