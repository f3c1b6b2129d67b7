package com.selverel.libs.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.math.Vector2D;

import java.util.ArrayList;

/**
 * Bitmap items placed over a content area (such as a photo), each with its own centre, scale and
 * rotation, that fingers move, pinch and turn (two fingers carry it by their middle). The drawable
 * is drawn in content coordinates (a BitmapView draws it through its matrix); setMatrix gives it
 * that content-to-view matrix, so touches, which come in view coordinates as the view's
 * OnTouchListener, can be mapped.
 *
 * While movement is allowed, each item shows its helpers, which keep their size on screen: a close
 * button on its top-left corner (canCloseItem), a handle on its bottom-right corner that turns and
 * scales it (addRotateHelper), and a handle under it that drags it (addMoveHelper); the target item
 * (the one last touched) is outlined when it has corner helpers. A touch away from every item and
 * helper is left to the view.
 */
public class ItemDisplay extends Drawable implements View.OnTouchListener {

	public interface OnChangedListener {
		/**
		 * The target item changed, or was moved, scaled or turned by touch (a removal is told only
		 * to the OnItemRemovedListener).
		 */
		public void OnChanged(ItemDisplay itemDisplay);
	}

	public interface OnItemClickedListener {
		/**
		 * An item was tapped; id is its index.
		 */
		public void onItemClicked(ItemDisplay itemDisplay, int id);
	}

	public interface OnItemRemovedListener {
		/**
		 * The item at idx was removed by its close button; the items after it moved down by one.
		 */
		public void onItemRemoved(ItemDisplay itemDisplay, int idx);
	}

	/**
	 * One bitmap on the content: its centre (content coordinates), scale and rotation (degrees).
	 */
	public static class Item {
		Bitmap mBitmap;
		Vector2D mCenter = new Vector2D();
		float mScale = 1f;
		float mRotation;
		boolean mAlphaTest = true;

		Item(Bitmap bmp) {
			mBitmap = bmp;
		}

		/**
		 * Shows another bitmap in the same place, scale and rotation.
		 */
		public void setBitmap(Bitmap bmp) {
			mBitmap = bmp;
		}

		/**
		 * True (the default): a touch hits the item only on its non-transparent pixels. False: on
		 * its whole rectangle.
		 */
		public void setAlphaTest(boolean alphaTest) {
			mAlphaTest = alphaTest;
		}

		/**
		 * The bitmap-to-content matrix.
		 */
		void getMatrix(Matrix out) {
			out.setTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
			out.postScale(mScale, mScale);
			out.postRotate(mRotation);
			out.postTranslate(mCenter.x, mCenter.y);
		}
	}

	static final int NONE = 0, MOVE = 1, TURN = 2, PINCH = 3;

	public boolean singleTouchOnly = false;
	public boolean canCloseItem = true;
	public boolean addRotateHelper = true;
	public boolean addMoveHelper = false;

	ArrayList<Item> mItems = new ArrayList<Item>();
	int mTarget = -1;
	boolean mAllowMovement = true;
	int mContentWidth, mContentHeight;
	int mSuperWidth, mSuperHeight;
	Matrix mMatrix = new Matrix();
	Matrix mInverse = new Matrix();

	OnChangedListener mOnChangedListener;
	OnItemClickedListener mOnItemClickedListener;
	OnItemRemovedListener mOnItemRemovedListener;

	/** Helper radius and tap tolerance, in view pixels. */
	float mHelperRadius;
	float mLineWidth;
	float mTapTolerance;
	Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	Paint mHelperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// the gesture in progress
	int mGesture = NONE;
	boolean mClickPending;
	float mDownX, mDownY;
	float mOffsetX, mOffsetY;
	float mStartScale, mStartRotation, mStartLength, mStartAngle;

	Matrix mTemp = new Matrix();
	Matrix mTempInverse = new Matrix();
	float[] mPts = new float[10];

	public ItemDisplay(Resources resources) {
		float density = resources.getDisplayMetrics().density;
		mHelperRadius = 12 * density;
		mTapTolerance = 8 * density;
		mHelperPaint.setColor(0xc0303030);
		mLinePaint.setColor(Color.WHITE);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLineWidth = 1.5f * density;
	}

	public void setOnChangedListener(OnChangedListener l) {
		mOnChangedListener = l;
	}

	public void setOnItemClickedListener(OnItemClickedListener l) {
		mOnItemClickedListener = l;
	}

	public void setOnItemRemovedListener(OnItemRemovedListener l) {
		mOnItemRemovedListener = l;
	}

	/**
	 * The content-to-view matrix of the view that shows this drawable.
	 */
	public void setMatrix(Matrix matrix) {
		mMatrix.set(matrix);
		mMatrix.invert(mInverse);
		invalidateSelf();
	}

	/**
	 * The size of that view: a dragged item's centre stays inside it.
	 */
	public void setSuperDimensions(int width, int height) {
		mSuperWidth = width;
		mSuperHeight = height;
	}

	public void setContentSize(int width, int height) {
		mContentWidth = width;
		mContentHeight = height;
	}

	/**
	 * While false, touches are left to the view and no helpers are drawn.
	 */
	public void setAllowMovement(boolean allow) {
		mAllowMovement = allow;
		if (!allow)
			mGesture = NONE;
		invalidateSelf();
	}

	/**
	 * Adds the item at the centre of the content, at the bitmap's size in content pixels.
	 */
	public void addItem(Bitmap bmp) {
		Item item = new Item(bmp);
		item.mCenter.set(mContentWidth / 2f, mContentHeight / 2f);
		add(item);
	}

	/**
	 * Adds the item under a touch point given in view coordinates, at the bitmap's size on screen.
	 */
	public void addItem(Bitmap bmp, Vector2D touchPoint) {
		Item item = new Item(bmp);
		item.mCenter.set(touchPoint);
		toContent(item.mCenter);
		item.mScale = 1f / mMatrix.mapRadius(1f);
		add(item);
	}

	private void add(Item item) {
		mItems.add(item);
		mTarget = mItems.size() - 1;
		invalidateSelf();
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	public int getItemCount() {
		return mItems.size();
	}

	/**
	 * The index of the item last touched (or added), or -1.
	 */
	public int getTargetItemIndex() {
		return mTarget;
	}

	/**
	 * A copy of the item's centre in content coordinates, or null when there is no such item.
	 */
	public Vector2D getItemCenter(int index) {
		return index >= 0 && index < mItems.size() ? mItems.get(index).mCenter.newCopy() : null;
	}

	/**
	 * Puts the item's centre at point, in content coordinates.
	 */
	public void moveItemTo(int index, Vector2D point) {
		mItems.get(index).mCenter.set(point);
		invalidateSelf();
	}

	/**
	 * Gives every item the scale, against its bitmap's size in content pixels.
	 */
	public void scaleAllItemsTo(float scale) {
		for (Item item : mItems)
			item.mScale = scale;
		invalidateSelf();
	}

	/**
	 * @return whether there was such an item
	 */
	public boolean removeItem(int index) {
		if (index < 0 || index >= mItems.size())
			return false;
		mItems.remove(index);
		if (mTarget == index)
			mTarget = -1;
		else if (mTarget > index)
			mTarget--;
		mGesture = NONE;
		invalidateSelf();
		return true;
	}

	public void clear() {
		mItems.clear();
		mTarget = -1;
		mGesture = NONE;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		drawFinal(canvas);
		if (!mAllowMovement)
			return;

		float zoom = mMatrix.mapRadius(1f);
		float r = mHelperRadius / zoom;
		mLinePaint.setStrokeWidth(mLineWidth / zoom);
		for (int i = 0; i < mItems.size(); i++) {
			corners(mItems.get(i));
			if (i == mTarget && (canCloseItem || addRotateHelper)) {
				for (int k = 0; k < 4; k++) {
					int n = (k + 1) % 4;
					canvas.drawLine(mPts[2 * k], mPts[2 * k + 1], mPts[2 * n], mPts[2 * n + 1], mLinePaint);
				}
			}
			if (canCloseItem) {
				// a cross
				canvas.drawCircle(mPts[0], mPts[1], r, mHelperPaint);
				float d = r * 0.4f;
				canvas.drawLine(mPts[0] - d, mPts[1] - d, mPts[0] + d, mPts[1] + d, mLinePaint);
				canvas.drawLine(mPts[0] - d, mPts[1] + d, mPts[0] + d, mPts[1] - d, mLinePaint);
			}
			if (addRotateHelper) {
				// a ring
				canvas.drawCircle(mPts[4], mPts[5], r, mHelperPaint);
				canvas.drawCircle(mPts[4], mPts[5], r * 0.5f, mLinePaint);
			}
			if (addMoveHelper) {
				// a dot
				canvas.drawCircle(mPts[8], mPts[9], r, mHelperPaint);
				canvas.drawCircle(mPts[8], mPts[9], r * 0.3f, mLinePaint);
			}
		}
	}

	/**
	 * Draws the items alone, without helpers, on a canvas in content coordinates (such as a
	 * bitmap of the content's size).
	 */
	public void drawFinal(Canvas canvas) {
		for (Item item : mItems) {
			item.getMatrix(mTemp);
			canvas.drawBitmap(item.mBitmap, mTemp, mBitmapPaint);
		}
	}

	/**
	 * Fills mPts, in content coordinates, with the item's corners (top-left, top-right,
	 * bottom-right, bottom-left) and the place of its move helper, two helper radii (on screen)
	 * below its bottom edge.
	 */
	private void corners(Item item) {
		float w = item.mBitmap.getWidth(), h = item.mBitmap.getHeight();
		float below = h / 2f + 2 * mHelperRadius / mMatrix.mapRadius(1f) / item.mScale;
		mPts[0] = -w / 2; mPts[1] = -h / 2;
		mPts[2] = w / 2; mPts[3] = -h / 2;
		mPts[4] = w / 2; mPts[5] = h / 2;
		mPts[6] = -w / 2; mPts[7] = h / 2;
		mPts[8] = 0; mPts[9] = below;
		mTemp.setScale(item.mScale, item.mScale);
		mTemp.postRotate(item.mRotation);
		mTemp.postTranslate(item.mCenter.x, item.mCenter.y);
		mTemp.mapPoints(mPts);
	}

	private void toContent(Vector2D p) {
		float[] pt = { p.x, p.y };
		mInverse.mapPoints(pt);
		p.set(pt[0], pt[1]);
	}

	/**
	 * Whether the view point (x, y) is within a helper's reach of the content point (cx, cy).
	 */
	private boolean nearHelper(float cx, float cy, float x, float y) {
		float[] pt = { cx, cy };
		mMatrix.mapPoints(pt);
		float dx = pt[0] - x, dy = pt[1] - y;
		float reach = 1.5f * mHelperRadius;
		return dx * dx + dy * dy <= reach * reach;
	}

	private boolean hits(Item item, float x, float y) {
		float[] pt = { x, y };
		mInverse.mapPoints(pt);
		item.getMatrix(mTemp);
		mTemp.invert(mTempInverse);
		mTempInverse.mapPoints(pt);
		int px = (int) pt[0], py = (int) pt[1];
		if (pt[0] < 0 || pt[1] < 0 || px >= item.mBitmap.getWidth() || py >= item.mBitmap.getHeight())
			return false;
		return !item.mAlphaTest || Color.alpha(item.mBitmap.getPixel(px, py)) != 0;
	}

	/**
	 * Takes a touch that starts on an item or a helper (the topmost first) and the rest of its
	 * gesture; returns false for the others.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!mAllowMovement)
			return false;
		final float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mGesture = NONE;
			mClickPending = false;
			for (int i = mItems.size() - 1; i >= 0 && mGesture == NONE; i--) {
				Item item = mItems.get(i);
				corners(item);
				if (canCloseItem && nearHelper(mPts[0], mPts[1], x, y)) {
					// The removal listener alone is told: it picks the selection that follows.
					if (removeItem(i) && mOnItemRemovedListener != null)
						mOnItemRemovedListener.onItemRemoved(this, i);
					return true;
				}
				if (addRotateHelper && nearHelper(mPts[4], mPts[5], x, y)) {
					mGesture = TURN;
				} else if (addMoveHelper && nearHelper(mPts[8], mPts[9], x, y)) {
					mGesture = MOVE;
				} else if (hits(item, x, y)) {
					mGesture = MOVE;
					mClickPending = true;
				}
				if (mGesture != NONE) {
					mTarget = i;
					mDownX = x;
					mDownY = y;
					float[] c = { item.mCenter.x, item.mCenter.y };
					mMatrix.mapPoints(c);
					mOffsetX = c[0] - x;
					mOffsetY = c[1] - y;
					startTurn(item, -mOffsetX, -mOffsetY);
					changed();
				}
			}
			return mGesture != NONE;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (mGesture == NONE)
				return false;
			mClickPending = false;
			if (!singleTouchOnly && event.getPointerCount() == 2) {
				mGesture = PINCH;
				Item target = mItems.get(mTarget);
				float[] c = { target.mCenter.x, target.mCenter.y };
				mMatrix.mapPoints(c);
				mOffsetX = c[0] - (event.getX(0) + event.getX(1)) / 2;
				mOffsetY = c[1] - (event.getY(0) + event.getY(1)) / 2;
				startTurn(target, event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
			}
			return true;

		case MotionEvent.ACTION_MOVE:
			if (mGesture == NONE)
				return false;
			Item item = mItems.get(mTarget);
			if (mClickPending && Math.hypot(x - mDownX, y - mDownY) > mTapTolerance)
				mClickPending = false;
			boolean pinch = mGesture == PINCH && event.getPointerCount() >= 2;
			if (mGesture == MOVE || pinch) {
				float[] c = pinch ? new float[] { (x + event.getX(1)) / 2 + mOffsetX, (y + event.getY(1)) / 2 + mOffsetY }
						: new float[] { x + mOffsetX, y + mOffsetY };
				if (mSuperWidth > 0 && mSuperHeight > 0) {
					c[0] = Math.max(0, Math.min(mSuperWidth, c[0]));
					c[1] = Math.max(0, Math.min(mSuperHeight, c[1]));
				}
				mInverse.mapPoints(c);
				item.mCenter.set(c[0], c[1]);
			}
			if (mGesture == TURN) {
				float[] c = { item.mCenter.x, item.mCenter.y };
				mMatrix.mapPoints(c);
				turn(item, x - c[0], y - c[1]);
			} else if (pinch) {
				turn(item, event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
			}
			changed();
			return true;

		case MotionEvent.ACTION_POINTER_UP:
			return mGesture != NONE;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mGesture == NONE)
				return false;
			mGesture = NONE;
			if (mClickPending && event.getActionMasked() == MotionEvent.ACTION_UP && mOnItemClickedListener != null)
				mOnItemClickedListener.onItemClicked(this, mTarget);
			mClickPending = false;
			return true;
		}
		return mGesture != NONE;
	}

	/**
	 * Starts turning and scaling the item by a vector (view pixels) that the fingers will change.
	 */
	private void startTurn(Item item, float dx, float dy) {
		mStartScale = item.mScale;
		mStartRotation = item.mRotation;
		mStartLength = (float) Math.hypot(dx, dy);
		mStartAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
	}

	/**
	 * Scales the item by how much longer the vector has become and turns it by the angle it
	 * turned.
	 */
	private void turn(Item item, float dx, float dy) {
		if (mStartLength > 0) {
			item.mScale = mStartScale * (float) Math.hypot(dx, dy) / mStartLength;
			item.mRotation = mStartRotation + (float) Math.toDegrees(Math.atan2(dy, dx)) - mStartAngle;
		}
	}

	private void changed() {
		invalidateSelf();
		if (mOnChangedListener != null)
			mOnChangedListener.OnChanged(this);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		mBitmapPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mBitmapPaint.setColorFilter(cf);
	}
}
