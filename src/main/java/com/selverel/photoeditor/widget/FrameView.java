package com.selverel.photoeditor.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selverel.libs.helper.SynchMatrixListener;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.math.Vector2D;
import com.selverel.photoeditor.common.GeneralUtility;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.layout.FeatureLoader;
import com.selverel.photoeditor.widget.adjustview.ScrollZoomAnimator;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Shows a frame bitmap sized to the photo view's content, registered with a SynchMatrixListener,
 * and fills the area outside the frame with gray.
 */
public class FrameView extends BitmapView {
	private static final String TAG = "FrameView";

	/**
	 * Fraction of the smaller outer side added as margin around the zoom target.
	 */
	final float					PERCENT_MIN_PADDING = 0.05f;
	
	ScrollZoomAnimator	mAnimator = new ScrollZoomAnimator(this);
	Matrix mTempMatrix = new Matrix();
	
	RectF mFrameRectOrig = new RectF();
	RectF mFrameRectDisp = new RectF();
	Rect mVisiblePhotoRect = new Rect();
	Rect mInnerFrameRect = new Rect();
	Vector2D mFrameOffset = new Vector2D();
	
	FeatureLoader.FrameData mFrameData;
	/**
	 * Weak, so this view does not keep the synch listener alive.
	 */
	WeakReference<SynchMatrixListener> mSynchRef;

	// auto fit the frame to fill entire photo view, 
	// or fit the entire frame in photo view even with some blank space left.
	public final static int FRAME_FIT_FILL=1;  
	public final static int FRAME_FIT_ALL=2;
	public int mFrameFitMode = FRAME_FIT_FILL;
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// onDraw clips with Region.Op.DIFFERENCE, which hardware-accelerated canvases do not
		// support on older API levels.
		if(DeviceInfo.getAPILevel() >= Build.VERSION_CODES.HONEYCOMB) {
			// draw in software
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	private void calculateFrameSize(SynchMatrixListener synch, ScrollZoomView photoView) {
		
		// Pixel budget from a share of app memory; the decoded bitmap may be smaller than the
		// asset, which the scale ratios below account for.
		int pc = BitmapUtils.getPixelCountFromPercentMemClass(LayoutSizes.defaultBmpPercentMem, Bitmap.Config.ARGB_8888);

		Bitmap bmp = null;
		BitmapFactory.Options optn = null;
		try {
			optn = BitmapUtils.decodeBoundsFromAsset(getContext().getAssets(), mFrameData.filename);
			bmp = BitmapUtils.decodeAssetWPC(getContext().getAssets(), mFrameData.filename, Bitmap.Config.ARGB_8888, pc);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns before synch.add, so on failure this view is not registered with synch.
		if(optn == null || bmp == null) {
			Log.e(TAG, "Failed to load frame bitmap.");
			return;
		}

		autoFitMethod = SIZE_FROM_DRAWABLE | STRETCH;
		this.setBitmap(bmp);
		autoFitMethod = STRETCH;

		// Decoded size over asset size: a 2000 px wide asset decoded at 1000 px gives 0.5.
		final float bmpScaleX = (float) bmp.getWidth() / (float) optn.outWidth;
		final float bmpScaleY = (float) bmp.getHeight() / (float) optn.outHeight;
		Log.d(TAG, "scaleXY " + bmpScaleX + " x " + bmpScaleY);
		
		// The boundary rectangle of the viewport.
		// It may be part of the whole screen if there are control panels in the layout.
		float  P_width = photoView.getContentWidth();
		float  P_height = photoView.getContentHeight();
		  
		// The scaled frame image frame.
		float  I_width = mFrameData.width * bmpScaleX;
		// mFrameData sizes are in asset pixels, converted here into decoded-bitmap pixels.
		float  I_height = mFrameData.height * bmpScaleY;
		
		float PI_ratio_w = P_width  /  I_width;
		float PI_ratio_h = P_height / I_height;
		float PI_ratio;
		// Max makes the inner rect cover P and overflow one side; min makes it fit inside P. With
		// P 1000x800 and I 500x500, max gives 1000x1000 at top -100, min gives 800x800 at left
		// 100.
		if(mFrameFitMode == FRAME_FIT_ALL)
			PI_ratio = Math.max(PI_ratio_w, PI_ratio_h);
		else
			PI_ratio = Math.min(PI_ratio_w, PI_ratio_h);
		// scale the I region to fill the largest portion of P.
		I_width  *=  PI_ratio;
		I_height *=  PI_ratio;
		// and translate to the center of P.
		float I_left = (P_width - I_width) / 2;
		float I_top  = (P_height - I_height) / 2;
		
		// I region is the Visible Photo area.
		mVisiblePhotoRect.left = (int)I_left;
		mVisiblePhotoRect.top = (int)I_top;
		mVisiblePhotoRect.right = (int)(I_left+I_width);
		mVisiblePhotoRect.bottom = (int)(I_top+I_height);
		
		// Outer frame rectangle O is the size of original resolution image,
		// after scaling by the same ratio from I to P.
		float OI_ratioW = (float)optn.outWidth / (float)mFrameData.width;
		float OI_ratioH = (float)optn.outHeight / (float)mFrameData.height;
		float O_width = I_width * OI_ratioW;
		float O_height = I_height * OI_ratioH;
		// Use O_width and O_height to resize content size
		setContentSize((int)O_width, (int)O_height);
		
		Log.d(TAG, "Outer width and height " + O_width + " x " + O_height);
		
		// Inner frame rectangle I is rectangle I inside the outer rectangle O,
		// because of the frame paddings(transparent around).
		float  O_left = I_left - mFrameData.topLeft.x * bmpScaleX * PI_ratio;
		float  O_top  = I_top  - mFrameData.topLeft.y * bmpScaleY * PI_ratio;
		// The inner rect is relative to the outer frame's origin, so its left and top equal the
		// scaled topLeft.
		mInnerFrameRect.left = (int)(I_left - O_left);
		mInnerFrameRect.top = (int)(I_top - O_top);
		mInnerFrameRect.right = (int)(mInnerFrameRect.left + I_width);
		mInnerFrameRect.bottom = (int)(mInnerFrameRect.top + I_height);
		// Remember the frame offset
		mFrameOffset.set(O_left, O_top);
		
		// Translate frame to the calculated offset
		Matrix offset = new Matrix();
		offset.setTranslate(O_left, O_top);
		// setFrame and resizeFrame remove this view from the synch first, so it is added only once
		// with the new offset. A synch that resizeFrame found collected is skipped.
		if(synch != null)
			synch.add(this, offset);

		// Calculate where to animate from and to
		RectF src = new RectF();				// viewport area in current frame scale and offset
		// src starts as the whole photo view in screen pixels, is mapped back into content
		// coordinates, then shifted into frame coordinates.
		src.right = photoView.getWidth();
		src.bottom = photoView.getHeight();
		{
			Matrix mat = new Matrix();
			photoView.getInnerTransformMatrix(mat);
			Matrix inv = new Matrix();
			mat.invert(inv);
			inv.mapRect(src);
		}
		src.offset(-O_left, -O_top);

		// For a 1000x800 outer frame the padding is 40, so dst runs from -40,-40 to 1040,840.
		float padding = Math.min(O_width, O_height) * PERCENT_MIN_PADDING;
		
		RectF dst = new RectF();
		dst.left = -padding;
		dst.top = -padding;
		dst.right = O_width + padding;
		dst.bottom = O_height + padding;
		mAnimator.zoomTo(src, dst, 0.5);
		
		// Finally, set FrameRect to Outer frame rectangle
		setFrameRectOrig((int)O_width, (int)O_height);
		
	}
	
	/**
	 * This function draw the frame bitmap directly to canvas as the final step of rendering.
	 * @param canvas		canvas to draw on.
	 */
	public void drawFinal(Canvas canvas) {
		Drawable dr = this.getDrawable();
		Bitmap frameBmp = null;

		if (dr instanceof BitmapDrawable)
			frameBmp = ((BitmapDrawable) dr).getBitmap();

		if(frameBmp != null) {
			// Stretches the bitmap over the outer frame rect at the canvas origin; nothing is
			// drawn without a bitmap drawable.
			canvas.drawBitmap(frameBmp, null, mFrameRectOrig, null);
		}
	}

	public void enableFeature(boolean enable) {
		enableTouchEvent(enable);
	}
	
	public Vector2D getFrameOffset() {
		return	mFrameOffset;
	}
	
	public RectF getFrameRect() {
		return mFrameRectOrig;
	}
	
	public Rect getInnerFrameRect() {
		return mInnerFrameRect;
	}
	
	public Rect getVisiblePhotoRect() {
		return mVisiblePhotoRect;
	}
	
	public void removeFrame(SynchMatrixListener newSynch, int defW, int defH) {
		mFrameData = null;
		// An empty rect turns off the gray fill in onDraw.
		GeneralUtility.emptyRect(mFrameRectOrig);
		this.setBitmap(null);
		this.setContentSize(defW, defH);
		
		// Registers with newSynch only when no live synch is held; otherwise newSynch is ignored.
		if(mSynchRef == null || mSynchRef.get() == null) {
			mSynchRef = new WeakReference<SynchMatrixListener>(newSynch);
			newSynch.add(this);
		}

		invalidate();
	}
	
	public void setFrame(FeatureLoader.FrameData data, ScrollZoomView photoView, SynchMatrixListener synch) {
		mFrameData = data;
		
		// Detaches from the previous synch before calculateFrameSize adds this view with a new
		// offset.
		if(mSynchRef != null) {
			SynchMatrixListener listener = mSynchRef.get();
			if(listener != null)
				listener.remove(this);
		}
		mSynchRef = new WeakReference<SynchMatrixListener>(synch);
		
		calculateFrameSize(synch, photoView);
	}
	
	public void resizeFrame(ScrollZoomView photoView) {
		// Does nothing until setFrame has run.
		if(mFrameData == null || mSynchRef == null)
			return;
		
		SynchMatrixListener synch = mSynchRef.get();
		if(synch != null)
			synch.remove(this);
		
		calculateFrameSize(synch, photoView);
	}
	
	private void setFrameRectOrig(int width, int height) {
		// Frame rectangle is always at origin
		mFrameRectOrig.left = 0;
		mFrameRectOrig.top = 0;
		mFrameRectOrig.right = width;
		mFrameRectOrig.bottom = height;
	}
	
	@Override
	public void onContentSizeChanged(int width, int height) {
		super.onContentSizeChanged(width, height);
		Drawable dr = getDrawable();
		if(dr != null) {
			// Keeps the drawable stretched over the whole content area.
			dr.setBounds(0, 0, width, height);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		// Fill the area outside the frame rectangle
		if(!mFrameRectOrig.isEmpty()) {
			getInnerTransformMatrix(mTempMatrix);
			mTempMatrix.mapRect(mFrameRectDisp, mFrameRectOrig);
			canvas.save();
			canvas.clipRect(mFrameRectDisp, Region.Op.DIFFERENCE);
			canvas.drawColor(Color.LTGRAY);
			canvas.restore();
		}
	}
}
