package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.math.MatrixUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A view over a content area of its own size (the content size), placed in the view by an inner
 * transform matrix that maps content coordinates to view coordinates. Fingers pan the content and
 * two fingers pinch-zoom it, within the min and max zoom (the matrix scale). Every change of the
 * matrix goes through onMatrixChanged to the listeners.
 */
public class ScrollZoomView extends View {

	public interface OnMatrixChangedListener {
		public void onMatrixChanged(ScrollZoomView who, Matrix matrix);
	}

	Matrix mMatrix = new Matrix();
	int mContentWidth;
	int mContentHeight;
	float mMinZoom = 0f;
	float mMaxZoom = Float.MAX_VALUE;

	boolean mTouchEnabled = true;
	/** Fewer fingers than this leave the content where it is. */
	int mMinTouches = 1;
	/** Set when fitContents ran before the view had a size; onSizeChanged fits then. */
	boolean mFitPending;

	OnMatrixChangedListener mListener;
	CopyOnWriteArrayList<OnMatrixChangedListener> mListeners = new CopyOnWriteArrayList<OnMatrixChangedListener>();

	// the gesture so far: pointer count, focus point and span of the last event
	int mLastCount;
	float mLastFocusX, mLastFocusY, mLastSpan;

	public ScrollZoomView(Context context) {
		super(context);
	}

	public ScrollZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called after every change of the inner matrix, on the thread that made it. Subclasses that
	 * override it call super, which redraws the view and tells the listeners.
	 */
	protected void onMatrixChanged(Matrix matrix) {
		redraw();

		if (mListener != null)
			mListener.onMatrixChanged(this, matrix);
		for (OnMatrixChangedListener l : mListeners)
			l.onMatrixChanged(this, matrix);
	}

	/**
	 * Invalidates the view from any thread (the render thread sets matrices too).
	 */
	void redraw() {
		if (Looper.myLooper() == Looper.getMainLooper())
			invalidate();
		else
			postInvalidate();
	}

	/**
	 * Called by setContentSize when the size differs from the one before.
	 */
	public void onContentSizeChanged(int width, int height) {
	}

	public void setOnMatrixChangedListener(OnMatrixChangedListener l) {
		mListener = l;
	}

	/**
	 * Listeners added here are told besides the one of setOnMatrixChangedListener.
	 */
	public void addOnMatrixChangedListener(OnMatrixChangedListener l) {
		mListeners.addIfAbsent(l);
	}

	public void removeOnMatrixChangedListener(OnMatrixChangedListener l) {
		mListeners.remove(l);
	}

	public void setContentSize(int width, int height) {
		if (width != mContentWidth || height != mContentHeight) {
			mContentWidth = width;
			mContentHeight = height;
			onContentSizeChanged(width, height);
		}
	}

	public int getContentWidth() {
		return mContentWidth;
	}

	public int getContentHeight() {
		return mContentHeight;
	}

	public void setMinZoom(float minZoom) {
		mMinZoom = minZoom;
	}

	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
	}

	public float getMaxZoom() {
		return mMaxZoom;
	}

	/**
	 * The current zoom: view pixels per content pixel.
	 */
	public float getScaleAmount() {
		return MatrixUtils.getScaleX(mMatrix);
	}

	/**
	 * When disabled, touches pass through this view to the views below.
	 */
	public void enableTouchEvent(boolean enable) {
		mTouchEnabled = enable;
	}

	public void setMinTouches(int minTouches) {
		mMinTouches = minTouches;
	}

	/**
	 * Copies the content-to-view matrix into out.
	 */
	public void getInnerTransformMatrix(Matrix out) {
		out.set(mMatrix);
	}

	/**
	 * Sets the content-to-view matrix; an equal matrix changes nothing and tells no one.
	 */
	public void setInnerTransformMatrix(Matrix matrix) {
		if (!mMatrix.equals(matrix)) {
			mMatrix.set(matrix);
			onMatrixChanged(mMatrix);
		}
	}

	/**
	 * Shows the whole content, as large as the view allows, centred. Before the view has a size
	 * this waits for it.
	 */
	public void fitContents() {
		if (getWidth() == 0 || getHeight() == 0) {
			mFitPending = true;
			return;
		}
		mFitPending = false;
		if (mContentWidth > 0 && mContentHeight > 0)
			showRect(new RectF(0, 0, mContentWidth, mContentHeight), true, 0);
	}

	/**
	 * Zooms and pans so that rect, in content coordinates, is centred in the view.
	 * @param rect		the content area to show
	 * @param fitAll	true shows all of rect (it fits inside the view), false fills the view with
	 * 					it (it may overflow one side)
	 * @param padding	pixels kept free on each side of the view
	 */
	public void showRect(RectF rect, boolean fitAll, int padding) {
		float w = getWidth() - 2 * padding;
		float h = getHeight() - 2 * padding;
		if (w <= 0 || h <= 0 || rect.width() <= 0 || rect.height() <= 0)
			return;

		float sx = w / rect.width();
		float sy = h / rect.height();
		float s = fitAll ? Math.min(sx, sy) : Math.max(sx, sy);

		Matrix m = new Matrix();
		m.setTranslate(-rect.centerX(), -rect.centerY());
		m.postScale(s, s);
		m.postTranslate(getWidth() / 2f, getHeight() / 2f);
		setInnerTransformMatrix(m);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mFitPending)
			fitContents();
	}

	/**
	 * One finger or more (at least the min touches) pan the content; with two or more the first
	 * two also zoom it about their middle. Returns false while touch is disabled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled)
			return false;

		final int action = event.getActionMasked();
		// The pointer going up no longer counts.
		int skip = (action == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
		int count = 0;
		float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
		for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
			if (i == skip)
				continue;
			if (count == 0) {
				x0 = event.getX(i);
				y0 = event.getY(i);
			} else {
				x1 = event.getX(i);
				y1 = event.getY(i);
			}
			count++;
		}
		final int fingers = event.getPointerCount() - (skip >= 0 ? 1 : 0);

		float focusX = count == 2 ? (x0 + x1) / 2 : x0;
		float focusY = count == 2 ? (y0 + y1) / 2 : y0;
		float span = count == 2 ? (float) Math.hypot(x1 - x0, y1 - y0) : 0;

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (fingers >= mMinTouches && count == mLastCount) {
				Matrix m = new Matrix(mMatrix);
				if (count == 2 && mLastSpan > 0 && span > 0) {
					float scale = getScaleAmount();
					float target = Math.max(mMinZoom, Math.min(mMaxZoom, scale * span / mLastSpan));
					float s = target / scale;
					m.postScale(s, s, mLastFocusX, mLastFocusY);
				}
				m.postTranslate(focusX - mLastFocusX, focusY - mLastFocusY);
				setInnerTransformMatrix(m);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			count = 0;
			break;
		}

		mLastCount = count;
		mLastFocusX = focusX;
		mLastFocusY = focusY;
		mLastSpan = span;
		return true;
	}
}
