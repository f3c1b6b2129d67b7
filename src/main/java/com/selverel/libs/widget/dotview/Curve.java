package com.selverel.libs.widget.dotview;

import android.graphics.Path;

/**
 * A smooth line through a list of points: one cubic Bezier segment from each point to the next,
 * and from the last back to the first when the curve is closed. The control points come from
 * Catmull-Rom tangents, so the line passes through every point.
 */
public class Curve {

	/**
	 * x0, y0, x1, y1, ...
	 */
	final float[] mPoints;
	final boolean mClosed;
	/**
	 * Per segment: c1x, c1y, c2x, c2y.
	 */
	final float[] mControls;

	public Curve(float[] points, boolean closed) {
		mPoints = points;
		mClosed = closed;
		mControls = new float[4 * getSegmentCount()];
		updateControls();
	}

	public int size() {
		return mPoints.length / 2;
	}

	public boolean isClosed() {
		return mClosed;
	}

	public float getX(int index) {
		return mPoints[2 * index];
	}

	public float getY(int index) {
		return mPoints[2 * index + 1];
	}

	/**
	 * A copy of the points as x0, y0, x1, y1, ...
	 */
	public float[] getPoints() {
		return mPoints.clone();
	}

	/**
	 * Moves one point; call updateControls afterwards.
	 */
	public void setPoint(int index, float x, float y) {
		mPoints[2 * index] = x;
		mPoints[2 * index + 1] = y;
	}

	private int getSegmentCount() {
		int n = size();
		return mClosed ? (n > 1 ? n : 0) : Math.max(n - 1, 0);
	}

	/**
	 * The point index wrapped for closed curves, clamped to the ends for open ones.
	 */
	private int at(int index) {
		int n = size();
		return mClosed ? (index + n) % n : Math.max(0, Math.min(n - 1, index));
	}

	/**
	 * Sets the controls from the points: each control lies a third of its point's tangent away
	 * from its segment's end.
	 */
	public void updateControls() {
		for (int s = 0; s < getSegmentCount(); s++) {
			int a = s, b = at(s + 1);
			mControls[4 * s] = getX(a) + tangent(a, 0) / 3f;
			mControls[4 * s + 1] = getY(a) + tangent(a, 1) / 3f;
			mControls[4 * s + 2] = getX(b) - tangent(b, 0) / 3f;
			mControls[4 * s + 3] = getY(b) - tangent(b, 1) / 3f;
		}
	}

	/**
	 * The tangent's x (axis 0) or y (axis 1) at a point: half the step from the previous point to
	 * the next, or the whole step at the ends of an open curve, where one of them is the point
	 * itself.
	 */
	private float tangent(int index, int axis) {
		int prev = at(index - 1), next = at(index + 1);
		float f = (prev == index || next == index) ? 1f : 0.5f;
		return f * (mPoints[2 * next + axis] - mPoints[2 * prev + axis]);
	}

	/**
	 * Puts the x of both controls of each segment halfway between the segment's end points,
	 * keeping their y. Each segment then runs one way in x without loops, and the points where the
	 * curve turns back in x (eye and mouth corners) become sharp, as in the face's own eye and lip
	 * paths.
	 */
	public void xAvgControls() {
		for (int s = 0; s < getSegmentCount(); s++) {
			float mid = (getX(s) + getX(at(s + 1))) / 2f;
			mControls[4 * s] = mid;
			mControls[4 * s + 2] = mid;
		}
	}

	/**
	 * Replaces the content of path with the curve.
	 */
	public void buildPath(Path path) {
		path.rewind();
		if (size() == 0) {
			return;
		}
		path.moveTo(getX(0), getY(0));
		for (int s = 0; s < getSegmentCount(); s++) {
			int b = at(s + 1);
			path.cubicTo(mControls[4 * s], mControls[4 * s + 1], mControls[4 * s + 2], mControls[4 * s + 3], getX(b), getY(b));
		}
		if (mClosed) {
			path.close();
		}
	}
}
