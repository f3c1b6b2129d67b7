/*
 * Shows a photo with two draggable circular iris markers over it and a vertical slider on the
 * right that resizes both markers together. The background view's matrix changes are pushed into
 * the marker drawable, so the markers pan and zoom with the photo, and touches on the photo are
 * routed to the drawable. setDefaultIrisRadius builds the shared circular mask and the two items.
 * Until it has run with a positive radius, there are no items, mDefaultRadius is zero and the
 * slider has nothing to scale.
 */
package com.selverel.photoeditor.widget.adjustview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.selverel.libs.drawable.ItemDisplay;
import com.selverel.libs.helper.SynchMatrixListener;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.libs.widget.VerticalSeekBar;
import com.selverel.math.Vector2D;
import com.selverel.photoeditor.common.Constants;
import com.selverel.photoeditor.common.ViewUtility;
import com.selverel.utils.DeviceInfo;

public class EyeView extends RelativeLayout {
	private static final String TAG = "EyeView";
	
	/**
	 * Slider midpoint, on a 0..MAX_SEEK_VALUE scale, where the radius equals mDefaultRadius.
	 */
	final int DEFAULT_SEEK_VALUE = 50;
	final int MAX_SEEK_VALUE = 100;
	/**
	 * Lower bound, in pixels, for the smallest radius the slider can reach.
	 */
	final int MIN_RADIUS = 2;
	
	BitmapView               	 mBackgroundView;
	VerticalSeekBar 			 mVSeekBar;
	ItemDisplay					 mIrisDrawable;
	
	Bitmap						 mIrisMask;
	int							 mCurrentRadius;
	int							 mDefaultRadius;
	/**
	 * Pixels of radius per slider step away from the midpoint, recomputed in setDefaultIrisRadius.
	 */
	double						 mPixelMultiplier;
	
	public EyeView(Context context) {
		super(context);
		init();
	}

	public EyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		mBackgroundView = new BitmapView(getContext());
		mBackgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBackgroundView.setBackgroundColor(0x00000000);
		mBackgroundView.enableTouchEvent(false);
		mBackgroundView.setOnMatrixChangedListener(new ScrollZoomView.OnMatrixChangedListener() {
			@Override
			public void onMatrixChanged(ScrollZoomView who, Matrix matrix) {
				// Sizes are pushed before the matrix on every change, so the drawable maps items
				// against the current view size.
				mIrisDrawable.setSuperDimensions(getWidth(), getHeight());
				mIrisDrawable.setMatrix(matrix);
			}
		});
		
		mIrisDrawable = new ItemDisplay(getResources());
		mIrisDrawable.singleTouchOnly = true;
		mBackgroundView.setDrawable(mIrisDrawable);
		// BitmapView's own touch handling is off (see enableTouchEvent above), so drags reach the
		// drawable and move the iris items instead of panning the photo.
		mBackgroundView.setOnTouchListener(mIrisDrawable);
		mIrisDrawable.canCloseItem = false;
		mIrisDrawable.addRotateHelper = false;
		mIrisDrawable.addMoveHelper = true;
		
		setupSeekBar();
		
		addView(mBackgroundView);
		// Added after the background, so the slider is drawn above it.
		addView(mVSeekBar);
	}
	
	public void allowTouch(boolean allow) {
		mIrisDrawable.setAllowMovement(allow);
	}
	
	public Vector2D[] getIrisCenters() {
		// Index 0 is the left iris and index 1 the right, matching setIrisLocations.
		Vector2D[] centers = { mIrisDrawable.getItemCenter(0), mIrisDrawable.getItemCenter(1) };
		return centers;
	}
	
	private Bitmap getIrisMask(){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Constants.ADJUST_FILL_COLOR);
		// The mask is a square of side 2 * mDefaultRadius holding a filled circle; createBitmap
		// rejects a zero size, so the radius must be positive.
		Bitmap mask = Bitmap.createBitmap(mDefaultRadius * 2 , mDefaultRadius * 2 , Bitmap.Config.ARGB_8888);
		Canvas temp = new Canvas(mask);
		temp.drawColor(0x00000000);
		temp.drawCircle(mDefaultRadius, mDefaultRadius, mDefaultRadius, paint);
		return mask;
	}
	
	public int getIrisRadius() {
		return mCurrentRadius;
	}
	
	public void setContentSize(int w, int h) {
		mBackgroundView.setContentSize(w, h);
		mIrisDrawable.setContentSize(w, h);
	}	

	public void setDefaultIrisRadius(int radius) {
		// Passing the current radius again does nothing: items, mask and slider stay as they are.
		if(mDefaultRadius != radius) {
			// Centers are read before clear() so the rebuilt items can be placed where the old
			// ones were.
			Vector2D left  = mIrisDrawable.getItemCenter(0); 
			Vector2D right = mIrisDrawable.getItemCenter(1);
			mIrisDrawable.clear();
			if(mIrisMask != null) {
				mIrisMask.recycle();
			}
			mDefaultRadius = radius;
			mCurrentRadius = mDefaultRadius;
			// Smallest reachable radius: radius 100 gives 100 * 0.01 = 1, so MIN_RADIUS 2 is used;
			// radius 300 gives 3.
			int hiliteRadius = (int)Math.max(MIN_RADIUS, mDefaultRadius * 0.01);
			// For radius 100: (100 - 2) / 50 = 1.96 px per step, so progress 0 gives 100 - 98 = 2
			// and progress 100 gives 198.
			mPixelMultiplier = (double) (mDefaultRadius - hiliteRadius) / (double) DEFAULT_SEEK_VALUE;
			mIrisMask = getIrisMask();
			
			// With no earlier items, the centers are null and the items are added without a
			// position.
			if(left != null && right != null) {
				mIrisDrawable.addItem(mIrisMask, left);
				mIrisDrawable.addItem(mIrisMask, right);
			}
			else {
				mIrisDrawable.addItem(mIrisMask);
				// Both items share the single mask bitmap.
				mIrisDrawable.addItem(mIrisMask);
			}
			mVSeekBar.setProgressAndThumb(DEFAULT_SEEK_VALUE);
			// Slider is back at its midpoint and the items are at scale 1.
			setIrisRadiusTo(mDefaultRadius);
			
		}
	}
	
	/**
	 * set the iris hilite radius size in pixels
	 * @param radius
	 */
	private void setIrisRadiusTo(int radius) {
		// Scale is relative to the mask's drawn radius, e.g. 198 / 100 = 1.98.
		float scale = (float) radius / (float) mDefaultRadius;
		mIrisDrawable.scaleAllItemsTo(scale);
	}

	public void setIrisLocations(Vector2D left, Vector2D right) {
		Log.d(TAG, "iris drawable items = " + mIrisDrawable.getItemCount());
		// Needs the two items that setDefaultIrisRadius creates.
		mIrisDrawable.moveItemTo(0, left);
		mIrisDrawable.moveItemTo(1, right);
	}

	public void setMaxZoom(float maxZoom) {
		mBackgroundView.setMaxZoom(maxZoom);
	}
	
	public void setMinZoom(float minZoom) {
		mBackgroundView.setMinZoom(minZoom);
	}
		
	private void setupSeekBar() {
		int screenW       = DeviceInfo.getScreenWidth();
		// Width is the larger of 5% of the screen width and half of ppc(); on a 1080 px screen
		// with a smaller ppc term, that is 54 px wide and 324 px tall.
		int barWidth      = (int)Math.max(screenW * 0.05, DeviceInfo.ppc() * 0.5);
		int barHeight     = barWidth * 6;
		
		mVSeekBar         = new VerticalSeekBar(getContext());
		LayoutParams lpar = new LayoutParams(barWidth, barHeight);
		lpar.addRule(CENTER_VERTICAL);
		lpar.addRule(ALIGN_PARENT_RIGHT);
		// A right margin equal to the bar width keeps the bar that far from the edge.
		lpar.setMargins(0, 0, barWidth, 0);
		mVSeekBar.setLayoutParams(lpar);
		
		ViewUtility.applyPhotoEditorThemeToSeekBar(mVSeekBar, barWidth, barHeight);
		mVSeekBar.setMaximum(MAX_SEEK_VALUE);
		mVSeekBar.setProgressAndThumb(DEFAULT_SEEK_VALUE);
		mVSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The int cast truncates toward zero: progress 49 at 1.96 px per step gives -1.96,
				// so -1, so radius 99.
				mCurrentRadius = (int) ((progress - DEFAULT_SEEK_VALUE) * mPixelMultiplier) +  mDefaultRadius;
				setIrisRadiusTo(mCurrentRadius);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		});
	}

	public void addSynchMatrixListener(SynchMatrixListener sm) {
		// Hands the background view to the listener so its matrix can be kept in step with other
		// registered views.
		sm.add(mBackgroundView);
	}


}
