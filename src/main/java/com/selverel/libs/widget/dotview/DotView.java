package com.selverel.libs.widget.dotview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.math.MatrixUtils;
import com.selverel.math.Vector2D;

import java.util.ArrayList;

/**
 * Shows points of the content as dots joined by smooth curves, and lets a finger drag a dot to
 * move its point. Points are kept in content coordinates and drawn through the view's inner
 * matrix, so they follow its zoom and pan; dots and lines keep their size on screen.
 *
 * While a dot is dragged it is the active dot, and its curve the active curve: they are drawn with
 * the highlight paints. A touch that starts away from every dot pans and zooms the view.
 */
public class DotView extends ScrollZoomView {

	public interface Delegate {
		/**
		 * Called when curve curveIndex is added or one of its points moved, after its controls were
		 * set from the points and path built from them (in content coordinates). The delegate may
		 * change the curve's controls and then returns true, which builds the path again.
		 */
		public boolean curveUpdated(DotView dotView, int curveIndex, Curve curve, Path path);
	}

	/**
	 * Follows the dragging of a dot, in view coordinates: movePoint is where the dot is,
	 * touchPoint where the finger is.
	 */
	public interface TouchDelegate {
		public void onStarted(Vector2D movePoint, Vector2D touchPoint);

		public void onChanged(Vector2D movePoint, Vector2D touchPoint);

		public void onEnded();
	}

	/**
	 * True: the touched dot jumps under the finger. False: it keeps its distance from the finger
	 * and moves as the finger moves, so the finger does not hide it.
	 */
	public boolean easyTouch = true;
	/**
	 * Draws a line from the finger to the dragged dot.
	 */
	public boolean drawMoveLine = false;
	public Delegate delegate;
	TouchDelegate mTouchDelegate;

	ArrayList<Curve> mCurves = new ArrayList<Curve>();
	ArrayList<Path> mPaths = new ArrayList<Path>();

	// Paints in pairs of normal and highlight (for the active dot or curve); a null highlight
	// paint uses the normal one, a null normal paint draws nothing.
	Paint mCurvePaint, mCurveHighlightPaint;
	Paint mDotPaint, mDotHighlightPaint;
	Paint mAreaPaint, mAreaHighlightPaint;
	Paint mOpenPaint, mOpenHighlightPaint;
	/** Stroke width of the open paints, in content pixels. */
	float mOpenStrokeWidth;

	float mRadius;
	float mHighlightRadius;
	float mTouchRadius;

	int mActiveCurve = -1;
	int mActiveDot = -1;
	Vector2D mMovePoint = new Vector2D();
	Vector2D mTouchPoint = new Vector2D();
	float mOffsetX, mOffsetY;

	Matrix mMatrix = new Matrix();
	Matrix mInverse = new Matrix();
	Path mDrawPath = new Path();
	float[] mPoint = new float[2];

	public DotView(Context context) {
		this(context, null);
	}

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mHighlightRadius = 8 * density;
		mTouchRadius = 24 * density;

		mCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCurvePaint.setStyle(Paint.Style.STROKE);
		mCurvePaint.setStrokeWidth(density);
		mCurvePaint.setColor(Color.WHITE);
		mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDotPaint.setColor(Color.RED);
	}

	/**
	 * Sets every paint at once; see the field comments for null values.
	 * @param area		fills the inside of a closed curve
	 * @param open		strokes along an open curve, at the width of setOpenPaintStrokeWidth
	 */
	public void setCustomPaints(Paint curve, Paint curveHighlight, Paint dot, Paint dotHighlight,
			Paint area, Paint areaHighlight, Paint open, Paint openHighlight) {
		mCurvePaint = curve;
		mCurveHighlightPaint = curveHighlight;
		mDotPaint = dot;
		mDotHighlightPaint = dotHighlight;
		mAreaPaint = area;
		mAreaHighlightPaint = areaHighlight;
		mOpenPaint = open;
		mOpenHighlightPaint = openHighlight;
		invalidate();
	}

	/**
	 * The width, in content pixels, of the band the open paints draw along open curves; it grows
	 * and shrinks with the zoom.
	 */
	public void setOpenPaintStrokeWidth(float width) {
		mOpenStrokeWidth = width;
		invalidate();
	}

	public float getRadius() {
		return mRadius;
	}

	public float getHighlightRadius() {
		return mHighlightRadius;
	}

	/**
	 * The radius of the active dot, in view pixels.
	 */
	public void setHighlightRadius(float radius) {
		mHighlightRadius = radius;
	}

	public void setupTouchDelegate(TouchDelegate touchDelegate) {
		mTouchDelegate = touchDelegate;
	}

	/**
	 * Adds a curve through count points of points starting at start (copied); closed joins the
	 * last point back to the first.
	 */
	public void addCurve(Vector2D[] points, int start, int count, boolean closed) {
		float[] values = new float[2 * count];
		for (int i = 0; i < count; i++) {
			values[2 * i] = points[start + i].x;
			values[2 * i + 1] = points[start + i].y;
		}
		mCurves.add(new Curve(values, closed));
		mPaths.add(new Path());
		updateCurve(mCurves.size() - 1);
	}

	/**
	 * Removes all curves and ends any drag.
	 */
	public void clear() {
		performTouchCancel();
		mCurves.clear();
		mPaths.clear();
		invalidate();
	}

	public int getCurvesCount() {
		return mCurves.size();
	}

	/**
	 * A copy of the points of a curve, as x0, y0, x1, y1, ... in content coordinates.
	 */
	public float[] getPoints(int curveIndex) {
		return mCurves.get(curveIndex).getPoints();
	}

	/**
	 * Ends the drag in progress, if any: the dot stays where it was moved, the touch delegate is
	 * told, and the rest of the gesture goes to panning and zooming.
	 */
	public void performTouchCancel() {
		if (mActiveDot >= 0) {
			mActiveCurve = -1;
			mActiveDot = -1;
			if (mTouchDelegate != null)
				mTouchDelegate.onEnded();
			invalidate();
		}
	}

	private void updateCurve(int index) {
		Curve curve = mCurves.get(index);
		Path path = mPaths.get(index);
		curve.updateControls();
		curve.buildPath(path);
		if (delegate != null && delegate.curveUpdated(this, index, curve, path))
			curve.buildPath(path);
	}

	private static Paint pick(Paint normal, Paint highlight, boolean active) {
		return (active && highlight != null) ? highlight : normal;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		getInnerTransformMatrix(mMatrix);

		for (int c = 0; c < mCurves.size(); c++) {
			Curve curve = mCurves.get(c);
			boolean active = c == mActiveCurve;
			mPaths.get(c).transform(mMatrix, mDrawPath);

			Paint fill = curve.isClosed() ? pick(mAreaPaint, mAreaHighlightPaint, active) : pick(mOpenPaint, mOpenHighlightPaint, active);
			if (fill != null) {
				if (!curve.isClosed())
					fill.setStrokeWidth(mOpenStrokeWidth * MatrixUtils.getScaleX(mMatrix));
				canvas.drawPath(mDrawPath, fill);
			}
			Paint line = pick(mCurvePaint, mCurveHighlightPaint, active);
			if (line != null)
				canvas.drawPath(mDrawPath, line);
		}

		if (drawMoveLine && mActiveDot >= 0) {
			Paint line = pick(mCurvePaint, mCurveHighlightPaint, true);
			if (line != null)
				canvas.drawLine(mTouchPoint.x, mTouchPoint.y, mMovePoint.x, mMovePoint.y, line);
		}

		for (int c = 0; c < mCurves.size(); c++) {
			Curve curve = mCurves.get(c);
			for (int i = 0; i < curve.size(); i++) {
				boolean active = c == mActiveCurve && i == mActiveDot;
				Paint dot = pick(mDotPaint, mDotHighlightPaint, active);
				if (dot != null) {
					toView(curve.getX(i), curve.getY(i));
					canvas.drawCircle(mPoint[0], mPoint[1], active ? mHighlightRadius : mRadius, dot);
				}
			}
		}
	}

	private void toView(float x, float y) {
		mPoint[0] = x;
		mPoint[1] = y;
		mMatrix.mapPoints(mPoint);
	}

	/**
	 * A touch that starts within the touch radius of a dot drags the nearest such dot; any other
	 * touch pans and zooms the view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			getInnerTransformMatrix(mMatrix);
			float best = mTouchRadius * mTouchRadius;
			for (int c = 0; c < mCurves.size(); c++) {
				Curve curve = mCurves.get(c);
				for (int i = 0; i < curve.size(); i++) {
					toView(curve.getX(i), curve.getY(i));
					float dx = mPoint[0] - event.getX(), dy = mPoint[1] - event.getY();
					if (dx * dx + dy * dy <= best) {
						best = dx * dx + dy * dy;
						mActiveCurve = c;
						mActiveDot = i;
						mMovePoint.set(mPoint[0], mPoint[1]);
					}
				}
			}
			if (mActiveDot >= 0) {
				mTouchPoint.set(event.getX(), event.getY());
				mOffsetX = easyTouch ? 0 : mMovePoint.x - mTouchPoint.x;
				mOffsetY = easyTouch ? 0 : mMovePoint.y - mTouchPoint.y;
				moveActiveDot();
				if (mTouchDelegate != null)
					mTouchDelegate.onStarted(mMovePoint, mTouchPoint);
				return true;
			}
		} else if (mActiveDot >= 0) {
			if (action == MotionEvent.ACTION_MOVE) {
				mTouchPoint.set(event.getX(), event.getY());
				moveActiveDot();
				if (mTouchDelegate != null)
					mTouchDelegate.onChanged(mMovePoint, mTouchPoint);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				performTouchCancel();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Puts the active dot at the finger plus the offset and updates its curve.
	 */
	private void moveActiveDot() {
		mMovePoint.set(mTouchPoint.x + mOffsetX, mTouchPoint.y + mOffsetY);
		getInnerTransformMatrix(mMatrix);
		mMatrix.invert(mInverse);
		mPoint[0] = mMovePoint.x;
		mPoint[1] = mMovePoint.y;
		mInverse.mapPoints(mPoint);
		mCurves.get(mActiveCurve).setPoint(mActiveDot, mPoint[0], mPoint[1]);
		updateCurve(mActiveCurve);
		invalidate();
	}
}
