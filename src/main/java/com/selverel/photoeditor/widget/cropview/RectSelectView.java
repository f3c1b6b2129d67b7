/*
 * A touch-driven crop selector that draws a dimmed overlay outside a selection rectangle, a
 * rule-of-thirds grid, and four corner handles. A drag that starts on a handle resizes the
 * rectangle, locked to the aspect ratio when one is set. A drag that starts elsewhere inside the
 * rectangle moves it. Every change is clamped to the bounds and minimum size, the handle positions
 * are copied from the rectangle, and the delegate is notified. setSelectBound and setFaceBox must
 * be called before setAspectRatio, because nothing else gives the rectangle its first size.
 */
package com.selverel.photoeditor.widget.cropview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.math.Vector2D;
import com.selverel.math.Vector2DUtils;
import com.selverel.utils.DeviceInfo;

public class RectSelectView extends View{
	
	/**
	 * Receives every change to the selection, with whether it still fully contains the face box
	 * and whether its swapped width and height would fit the bounds.
	 */
	public interface Delegate{
		public void onRectSelectedUpdated(RectSelectView rectView, boolean containsFacebox, boolean canRotate);
	};
	
	Paint mStrokePaint;
	Paint mStrokeHighlightPaint;
	Paint mFillPaint;
	Paint mFillHighlightPaint;
	Paint mGridPaint;
	
	float mAspect;          // w/h. -1 for free aspect, or no aspect fit bounds
	RectF mBounds;
	RectF mFacebox;
	RectF mRectSelected;
	
	/**
	 * Handle centres, kept equal to the rectangle corners by onRectangleUpdated, in the order
	 * left-top, right-top, left-bottom, right-bottom.
	 */
	Vector2D[] mPoints;
	/**
	 * Serves two drags: for a handle drag it is the finger position minus the handle centre at
	 * touch-down, and for a whole-rectangle drag it is the rectangle's left-top at touch-down.
	 */
	Vector2D mOffset;
	/**
	 * Finger position at touch-down; every move is measured from here rather than from the
	 * previous event.
	 */
	Vector2D mTouchDownPoint;
	/**
	 * Scratch vector for hit testing, so no object is allocated per touch.
	 */
	Vector2D mTempPoint;
	float mRadius;
	/**
	 * Smallest allowed width and height; it defaults to four handle radii (40dp).
	 */
	float mMinPixels;
	float mTouchTolerance;
	boolean mIsRectMove;
	/**
	 * Pointer id that owns the current gesture, or -1 when none; pointer ids are never negative,
	 * so -1 matches no event.
	 */
	int mTouchPointId;
	/**
	 * Index into mPoints of the handle being dragged, or -1; onDraw highlights this handle.
	 */
	int mMovePointIndex;
	
	final String TAG = "RectSelectView";
	final int NUM_POINTS = 4;
	
	Delegate delegate;
	
	public RectSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init(){
		mRectSelected = new RectF();
		mPoints = new Vector2D[NUM_POINTS];
		Vector2DUtils.allocate(mPoints);

		// The 10dp handle radius also sets the 30dp touch tolerance and the 40dp default minimum
		// size.
		mRadius = DeviceInfo.dpToPixels(10);
		mAspect = -1.0f;
		mMinPixels = mRadius*4;
		mBounds = new RectF();
		mFacebox = new RectF();
		mTouchTolerance = mRadius*3;
		mMovePointIndex = -1;
		mTouchPointId = -1;
		mOffset = new Vector2D();
		mTouchDownPoint = new Vector2D();
		mTempPoint = new Vector2D();
		mIsRectMove = false;
		
		setDefaultPaints();
		
		// Puts the view on a software layer, so its drawing does not use hardware acceleration.
		if(DeviceInfo.getAPILevel() >= Build.VERSION_CODES.HONEYCOMB){
			this.setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	// the selected region changes according to point being pull
	private void changeSelectedRegion(float newx, float newy){
		float x = newx; 
		float y = newy;
		// Does nothing unless a handle was grabbed on touch-down.
		if(mMovePointIndex >= 0){
			
			if(mAspect > 0){
				float signx, signy;
				signx = (mMovePointIndex == 1 || mMovePointIndex == 2) ? -1.0f : 1.0f;
				signy = 1.0f;
				
				float xx = x - mTouchDownPoint.x;
				float yy = y - mTouchDownPoint.y;
				
				signx *= mAspect;
				// Projects the finger's displacement onto the aspect diagonal (aspect for x, 1 for
				// y, with x negated for the right-top and left-bottom handles). For example, with
				// aspect 2 and the right-bottom handle dragged by (10, 0): the diagonal is (2, 1),
				// len = 20/5 = 4, and the displacement becomes (8, 4).
				float len = (signx*xx + signy*yy)/(signx*signx+signy*signy);
				
				xx = len*signx;
				yy = len*signy;
				
				x = mTouchDownPoint.x + xx;
				y = mTouchDownPoint.y + yy;
			}
			
			// Removes the grab offset, so the corner keeps its distance from the finger instead of
			// jumping under it.
			x -= mOffset.x;
			y -= mOffset.y;
			switch(mMovePointIndex){
			case 0: // left top
				mRectSelected.left = x;
				mRectSelected.top = y;
				break;
			case 1: // right top
				mRectSelected.right = x;
				mRectSelected.top = y;
				break;
			case 2: // left bottom
				mRectSelected.left = x;
				mRectSelected.bottom = y;
				break;
			case 3: // right bottom
				mRectSelected.right = x;
				mRectSelected.bottom = y;
				break;
			}
			
			// The minimum-size and bounds rules must run before the handles and the delegate are
			// refreshed.
			readjustRectSelected();
			onRectangleUpdated();
		}
	}
	
	/**
	 * True when the rectangle turned by 90 degrees would fit the bounds size; its position is not
	 * checked here.
	 */
	public boolean canRectSelectedRotate(){
		float rh = mRectSelected.height();
		float rw = mRectSelected.width();
		
		return rh <= mBounds.width() && rw <= mBounds.height();
	}
	
	/**
	 * Accepts touches up to the tolerance outside the rectangle; points exactly on the widened
	 * edge miss.
	 */
	private boolean doRectHitTest(float x, float y){
		float left = mRectSelected.left - mTouchTolerance;
		float right = mRectSelected.right + mTouchTolerance;
		float top = mRectSelected.top - mTouchTolerance;
		float bottom = mRectSelected.bottom + mTouchTolerance;
		
		return x > left && x < right 
			&& y > top && y < bottom;
	}
	
	/**
	 * Picks the handle nearest the touch and rejects it when it is more than the tolerance away.
	 */
	private int doPointHitTest(float x, float y){
		mTempPoint.set(x, y);
		int index = Vector2DUtils.closestTo(mTempPoint, mPoints);
		mTempPoint.sub(mPoints[index]);
		
		if(mTempPoint.length() > mTouchTolerance){
			index = -1;
		}
		
		return index;
	}
	
	/**
	 * Swaps width and height about the centre; a 200x100 rectangle centred at (150,150) becomes
	 * left 100, top 50, 100 wide and 200 tall, and is then shifted back inside the bounds.
	 */
	private boolean flipRectSelected(){
		if(!canRectSelectedRotate()) return false;
		
		float w = mRectSelected.width();
		float h = mRectSelected.height();
		float cx = mRectSelected.centerX();
		float cy = mRectSelected.centerY();
		
		mRectSelected.left = cx - h/2;
		mRectSelected.top = cy - w/2;
		mRectSelected.right = mRectSelected.left + h;
		mRectSelected.bottom = mRectSelected.top + w;
		
		// Only shifts the rectangle; the caller must refresh the handles and the delegate.
		moveRectSelectedInsideBound();
		return true;
	}
	
	// get a selectedRect with center at facebox and has size 50% larger than facebox rect. 
	// the dimension is aspect. if the rect is out of bound, resize to meet bound.
	private RectF getDefaultRect() {
		float s = 1f;
		RectF rect;
		float w, h;

		// Bounds smaller than the minimum size can hold no valid selection.
		if (Math.min(mBounds.width(), mBounds.height()) < mMinPixels){
			return null;
		}

		rect = new RectF(mFacebox);

		// A 100x100 face box becomes 150x150 about its centre.
		scaleRectF(rect, 1.5f);

		w = rect.width();
		h = rect.height();
		// Only the shorter side for the ratio grows, so the face box stays covered: 150x150 with
		// aspect 2 becomes 300x150.
		if (mAspect > 0) {
			// fit to aspect
			float aspectFB;
			aspectFB = w / h;
			if (aspectFB < mAspect)
				w = mAspect * h;
			else
				h = w / mAspect;
		}

		rect.left = mFacebox.centerX() - w / 2;
		rect.top = mFacebox.centerY() - h / 2;
		rect.right = rect.left + w;
		rect.bottom = rect.top + h;

		/* if the aspect-fit rect isnt in bound or is too small, fit inside bound, (50%) */
		if (!mBounds.contains(rect) || rect.width() < mMinPixels
				|| rect.height() < mMinPixels) {

			// First fallback: half the bounds in each direction, with the side that is too long
			// for the ratio shortened.
			s = 0.5f;
			w = (mBounds.width() * s);
			h = (mBounds.height() * s);
			if (mAspect > 0 && mAspect < 1) // width < height
				w = h * mAspect;
			else if (mAspect >= 1)
				h = w / mAspect;

			rect.left = mBounds.centerX() - w / 2;
			rect.top = mBounds.centerY() - h / 2;
			rect.right = rect.left + w;
			rect.bottom = rect.top + h;

			/* if 50% isnt in bound, fit minimum pixel */
			if (!mBounds.contains(rect) || rect.width() < mMinPixels
					|| rect.height() < mMinPixels) {

				// Last fallback: a minimum-size square with the side needed for the ratio
				// lengthened; if that still fails, setAspectRatio falls back to the whole bounds.
				s = 1f;
				w = mMinPixels;
				h = mMinPixels;
				if (mAspect > 0 && mAspect < 1) // width < height
					h = w / mAspect;
				else if (mAspect >= 1)
					w = h * mAspect;

				rect.left = mBounds.centerX() - w / 2;
				rect.top = mBounds.centerY() - h / 2;
				rect.right = rect.left + w;
				rect.bottom = rect.top + h;

				// bad input, return null
				if (!mBounds.contains(rect) || rect.width() < mMinPixels
						|| rect.height() < mMinPixels)
					return null;
			}

		}

		return rect;
	}
	
	/**
	 * Four segments of (x0, y0, x1, y1): two vertical lines at one third and two thirds of the
	 * width, then two horizontal lines at the same fractions of the height.
	 */
	private float[] getGridLines(){
		float[] lines = new float[4*NUM_POINTS];
		float w = mRectSelected.width()/3;
		float h = mRectSelected.height()/3;
		lines[0] = mRectSelected.left + w;
		lines[1] = mRectSelected.top;
		lines[2] = mRectSelected.left + w;
		lines[3] = mRectSelected.bottom;
		
		lines[4] = mRectSelected.right - w;
		lines[5] = mRectSelected.top;
		lines[6] = mRectSelected.right - w;
		lines[7] = mRectSelected.bottom;
		
		lines[8] = mRectSelected.left;
		lines[9] = mRectSelected.top + h;
		lines[10] = mRectSelected.right;
		lines[11] = mRectSelected.top + h;
		
		lines[12] = mRectSelected.left;
		lines[13] = mRectSelected.bottom - h;
		lines[14] = mRectSelected.right;
		lines[15] = mRectSelected.bottom - h;
		
		return lines;
	}
	
	/**
	 * Returns a copy, so callers cannot change the selection without going through the view.
	 */
	public RectF getRectSelected(){
		return new RectF(mRectSelected);
	}
	
	// move rect selected inside the outer bound
	private void moveRectSelectedInsideBound(){
		
		// Keeps the size and shifts the position only.
		float width = mRectSelected.width();
		float height = mRectSelected.height();
		
		if(mRectSelected.left < mBounds.left){
			mRectSelected.left = mBounds.left;
			mRectSelected.right = mRectSelected.left + width;
		}
		
		if(mRectSelected.top < mBounds.top){
			mRectSelected.top = mBounds.top;
			mRectSelected.bottom = mRectSelected.top + height;
		}
		
		// The right and bottom checks run last, so when the rectangle is larger than the bounds,
		// its right and bottom edges end up on the bounds.
		if(mRectSelected.right > mBounds.right){
			mRectSelected.right = mBounds.right;
			mRectSelected.left = mRectSelected.right - width;
		}
		
		if(mRectSelected.bottom > mBounds.bottom){
			mRectSelected.bottom = mBounds.bottom;
			mRectSelected.top = mRectSelected.bottom - height;
		}
	}
	
	// the selected region moves according to finger move
	private void moveSelectedRegion(float newx, float newy){
		float x = newx; 
		float y = newy;
		if(mIsRectMove){
			// Moves the rectangle so that its left-top equals its touch-down left-top plus the
			// finger's total displacement, then clamps it to the bounds.
			x = -(mRectSelected.left-mOffset.x) + (x - mTouchDownPoint.x);
			y = -(mRectSelected.top-mOffset.y) + (y - mTouchDownPoint.y);
			mRectSelected.offset(x, y);
			moveRectSelectedInsideBound();
			onRectangleUpdated();
		}
	}
	
	/**
	 * Must follow every change to mRectSelected, because hit tests and drawing read mPoints rather
	 * than the rectangle.
	 */
	private void onRectangleUpdated(){
		mPoints[0].set(mRectSelected.left, mRectSelected.top);
		mPoints[1].set(mRectSelected.right, mRectSelected.top);
		mPoints[2].set(mRectSelected.left, mRectSelected.bottom);
		mPoints[3].set(mRectSelected.right, mRectSelected.bottom);
		
		if(delegate != null){
			delegate.onRectSelectedUpdated(this, mRectSelected.contains(mFacebox), canRectSelectedRotate());
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		
		int action = event.getActionMasked();
		int index = event.getActionIndex();
		int id = event.getPointerId(index);
		
		// A handle hit takes priority over a whole-rectangle move; a touch that hits neither
		// leaves mTouchPointId at -1, so later moves are ignored.
		if(action == MotionEvent.ACTION_DOWN){
			mMovePointIndex = doPointHitTest(event.getX(), event.getY());
			if(mMovePointIndex >= 0){
				mOffset.set(event.getX(), event.getY());
				mOffset.sub(mPoints[mMovePointIndex]);
				mTouchPointId = id;
				mTouchDownPoint.set(event.getX(), event.getY());
				Log.d(TAG, "Action down");
				invalidate();
			// test if move whole rectangle
			}else{
				mIsRectMove = doRectHitTest(event.getX(), event.getY());
				if(mIsRectMove){
					mOffset.set(mRectSelected.left, mRectSelected.top);
					mTouchPointId = id;
					mTouchDownPoint.set(event.getX(), event.getY());
					Log.d(TAG, "Action down");
				}
			}
		}
		
		// Only the pointer that began the gesture drives it.
		if(action == MotionEvent.ACTION_MOVE && id == mTouchPointId){
			if(mIsRectMove){
				moveSelectedRegion(event.getX(index), event.getY(index));
			}else{
				changeSelectedRegion(event.getX(index), event.getY(index));
			}
			
			Log.d(TAG, "Action move");
			invalidate();
		}
		
		// Lifting the owning pointer, even while other fingers stay down, ends the gesture and
		// clears all drag state.
		if((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && id == mTouchPointId){
			mMovePointIndex = -1;
			mTouchPointId = -1;
			mOffset.set(0, 0);
			mTouchDownPoint.set(0, 0);
			mIsRectMove = false;
			Log.d(TAG, "Action up");
			
			invalidate();
		}
		
		if(action == MotionEvent.ACTION_CANCEL){
			mMovePointIndex = -1;
			mTouchPointId = -1;
			mOffset.set(0, 0);
			mTouchDownPoint.set(0, 0);
			mIsRectMove = false;
			Log.d(TAG, "Action cancelled");
			
			invalidate();
		}
		
		// Every event is consumed, including touches outside the selection.
		return true;
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		
		canvas.save();
		// The DIFFERENCE clip limits the translucent fill to the area outside the selection;
		// restore removes the clip before the grid and handles are drawn.
		canvas.clipRect(mRectSelected, Region.Op.DIFFERENCE);
		canvas.drawColor(0x70242424);
		canvas.restore();
		
		float[] lines = getGridLines();
		canvas.drawLines(lines, mGridPaint);
		canvas.drawRect(mRectSelected, mGridPaint);
		
		for(int i=0; i<NUM_POINTS; i++){
			// The grabbed handle is drawn with the highlight paints.
			if(i == mMovePointIndex){
				canvas.drawCircle(mPoints[i].x, mPoints[i].y, mRadius, mFillHighlightPaint);
				canvas.drawCircle(mPoints[i].x, mPoints[i].y, mRadius, mStrokeHighlightPaint);
			}else{
				canvas.drawCircle(mPoints[i].x, mPoints[i].y, mRadius, mFillPaint);
				canvas.drawCircle(mPoints[i].x, mPoints[i].y, mRadius, mStrokePaint);
			}
		}
		
		Log.d(TAG, "DREW!");
	}
	
	private void readjustRectSelected() {

		// Moves only the dragged edge back to the minimum size; with an aspect ratio set, the
		// dragged corner's other coordinate moves by the change divided by the aspect. For
		// example, with right 100, left dragged to 80, a minimum of 40 and aspect 2, left becomes
		// 60, diff is -20, and top rises by 10.
		if (mRectSelected.width() < mMinPixels) {
			float diff;
			switch (mMovePointIndex) {
			case 0:
				diff = mRectSelected.left;
				mRectSelected.left = mRectSelected.right - mMinPixels;
				diff = mRectSelected.left - diff; // <= 0
				if (mAspect > 0) {
					mRectSelected.top += diff / mAspect; // lefttop <->
															// rightbottom
				}
				break;
			case 1:
				diff = mRectSelected.right;
				mRectSelected.right = mRectSelected.left + mMinPixels;
				diff = mRectSelected.right - diff;
				if (mAspect > 0) {
					mRectSelected.top -= diff / mAspect; // righttop <->
															// leftbottom
				}
				break;
			case 2:
				diff = mRectSelected.left;
				mRectSelected.left = mRectSelected.right - mMinPixels;
				diff = mRectSelected.left - diff; // <= 0
				if (mAspect > 0) {
					mRectSelected.bottom -= diff / mAspect; // leftbottom <->
															// righttop
				}
				break;
			case 3:
				diff = mRectSelected.right;
				mRectSelected.right = mRectSelected.left + mMinPixels;
				diff = mRectSelected.right - diff;
				if (mAspect > 0) {
					mRectSelected.bottom += diff / mAspect; // rightbottom <->
															// lefttop
				}
				break;
			}
		}

		// The height rule runs after the width rule and uses the current aspect the same way,
		// scaling width by aspect times diff.
		if (mRectSelected.height() < mMinPixels) {
			float diff;
			switch (mMovePointIndex) {
			case 0:
				diff = mRectSelected.top;
				mRectSelected.top = mRectSelected.bottom - mMinPixels;
				diff = mRectSelected.top - diff;
				if (mAspect > 0) {
					mRectSelected.left += mAspect * diff; // lefttop <->
															// rightbottom
				}
				break;
			case 1:
				diff = mRectSelected.top;
				mRectSelected.top = mRectSelected.bottom - mMinPixels;
				diff = mRectSelected.top - diff;
				if (mAspect > 0) {
					mRectSelected.right -= mAspect * diff; // righttop <->
															// leftbottom
				}
				break;
			case 2:
				diff = mRectSelected.bottom;
				mRectSelected.bottom = mRectSelected.top + mMinPixels;
				diff = mRectSelected.bottom - diff;
				if (mAspect > 0) {
					mRectSelected.left -= mAspect * diff; // leftbottom <->
															// righttop
				}
				break;
			case 3:
				diff = mRectSelected.bottom;
				mRectSelected.bottom = mRectSelected.top + mMinPixels;
				diff = mRectSelected.bottom - diff;
				if (mAspect > 0) {
					mRectSelected.right += mAspect * diff; // rightbottom <->
															// lefttop
				}
				break;
			}
		}

		// Clamps only the dragged corner's two edges to the bounds, recomputing the other
		// dimension from the aspect.
		switch (mMovePointIndex) {
		case 0:
			if (mRectSelected.left < mBounds.left) {
				mRectSelected.left = mBounds.left;
				if (mAspect > 0) {
					mRectSelected.top = mRectSelected.bottom
							- mRectSelected.width() / mAspect;
				}
			}
			if (mRectSelected.top < mBounds.top) {
				mRectSelected.top = mBounds.top;
				if (mAspect > 0) {
					mRectSelected.left = mRectSelected.right
							- mRectSelected.height() * mAspect;
				}
			}
			break;
		case 1:
			if (mRectSelected.right > mBounds.right) {
				mRectSelected.right = mBounds.right;
				if (mAspect > 0) {
					mRectSelected.top = mRectSelected.bottom
							- mRectSelected.width() / mAspect;
				}
			}
			if (mRectSelected.top < mBounds.top) {
				mRectSelected.top = mBounds.top;
				if (mAspect > 0) {
					mRectSelected.right = mRectSelected.left
							+ mRectSelected.height() * mAspect;
				}
			}
			break;
		case 2:
			if (mRectSelected.left < mBounds.left) {
				mRectSelected.left = mBounds.left;
				if (mAspect > 0) {
					mRectSelected.bottom = mRectSelected.top
							+ mRectSelected.width() / mAspect;
				}
			}
			if (mRectSelected.bottom > mBounds.bottom) {
				mRectSelected.bottom = mBounds.bottom;
				if (mAspect > 0) {
					mRectSelected.left = mRectSelected.right
							- mRectSelected.height() * mAspect;
				}
			}
			break;
		case 3:
			// For example, with left 100, top 0, aspect 2, and right dragged past a bounds right
			// of 500, right becomes 500 and bottom becomes 0 + 400/2 = 200.
			if (mRectSelected.right > mBounds.right) {
				mRectSelected.right = mBounds.right;
				if (mAspect > 0) {
					mRectSelected.bottom = mRectSelected.top
							+ mRectSelected.width() / mAspect;
				}
			}
			if (mRectSelected.bottom > mBounds.bottom) {
				mRectSelected.bottom = mBounds.bottom;
				if (mAspect > 0) {
					mRectSelected.right = mRectSelected.left
							+ mRectSelected.height() * mAspect;
				}
			}
			break;
		}

	}
	
	/**
	 * Turns the rectangle a quarter turn and inverts the ratio; a free aspect of -1 stays -1,
	 * because 1/-1 is -1.
	 */
	public boolean flipAspectRatio(){
		boolean success = flipRectSelected();
		// On failure neither the rectangle nor the aspect changes.
		if(success){
			mAspect = 1.0f/mAspect;
			onRectangleUpdated();
			invalidate();
		}
		
		return success;
	}
	
	/**
	 * Any aspect of zero or less means free; the result depends on the bounds, face box and
	 * minimum size already set.
	 */
	public boolean setAspectRatio(float aspect){
		boolean authorized = true;
		mAspect = aspect;
		RectF bestRect = getDefaultRect();
		
		// When no default fits, the whole bounds is selected, the aspect becomes free, and false
		// is returned.
		if(bestRect == null){
			bestRect = new RectF(mBounds);
			mAspect = -1.0f;
			authorized = false;
		}
		
		mRectSelected.set(bestRect);
		onRectangleUpdated();
		invalidate();
		
		return authorized;
	}
	
	/**
	 * Grows each side by half the extra size about the centre: a width of 100 scaled by 1.5 moves
	 * left and right out by 25 each.
	 */
	private void scaleRectF(RectF rect, float scale){
		float xoffset = (scale-1)*rect.width()/2;
		float yoffset = (scale-1)*rect.height()/2;
		rect.left -= xoffset;
		rect.top -= yoffset;
		rect.right += xoffset;
		rect.bottom += yoffset;
	}
	
	private void setDefaultPaints(){
		mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(0xffffffff);
        mStrokePaint.setStrokeWidth(DeviceInfo.dpToPixels(2));

        mStrokeHighlightPaint = new Paint(mStrokePaint);

        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0xff4ECCB7);
        mFillPaint.setStrokeWidth(0f);
        
        mFillHighlightPaint = new Paint(mFillPaint);
        // SRC_ATOP with an opaque filter color puts the filter color over the handle's fill
        // wherever the handle is drawn.
        mFillHighlightPaint.setColorFilter(new PorterDuffColorFilter(0xff303030,
        		PorterDuff.Mode.SRC_ATOP));     
        
        // One pixel-density-scaled 1dp white line is used for both the grid and the border.
        mGridPaint = new Paint(mStrokePaint);
        mGridPaint.setStrokeWidth(DeviceInfo.dpToPixels(1));
	}
	
	/**
	 * Only stored; the current selection is not reclamped until the next setAspectRatio or drag.
	 */
	public void setSelectBound(RectF bound){
		mBounds.set(bound);
	}
	
	public void setFaceBox(RectF facebox){
		mFacebox.set(facebox);
	}
	
	public void setDelegate(Delegate del){
		delegate = del;
	}
	
	/**
	 * Applies to later default rectangles and resizes only; the current selection is not resized.
	 */
	public void setMinPixels(float minPixels){
		mMinPixels = minPixels;
	}
}
