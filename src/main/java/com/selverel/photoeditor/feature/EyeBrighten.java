package com.selverel.photoeditor.feature;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.selverel.math.Vector2D;
import com.selverel.photoeditor.common.GeneralUtility;
import com.selverel.photoeditor.data.FacePoints;

/**
 *
 * EyeBrighten implements the eye brighten feature
 *
 */
public class EyeBrighten {

	RectF mLeftEye  = new RectF();
	RectF mRightEye = new RectF();
	RectF mEyeRegion= new RectF();
	Path  mLeftPath = new Path();
	Path  mRightPath= new Path();
	Matrix mOffsetMatrix    = new Matrix();
	Paint  mDefaultPaint; 
	Paint  mMultiplyPaint;
	Paint  mBlurPaint;
	Paint  mSrcOutPaint;
	Bitmap mScleraMask;
	boolean mRequireUpdate;
	
	public EyeBrighten() {
		mDefaultPaint = new Paint();
		mDefaultPaint.setColor(Color.WHITE);
		
		mMultiplyPaint = new Paint();
		mMultiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		
		mBlurPaint 	   = new Paint();
		mBlurPaint.setColor(Color.WHITE);
		
		mSrcOutPaint = new Paint();
		mSrcOutPaint.setColor(Color.TRANSPARENT);
		mSrcOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		mSrcOutPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
		
		mRequireUpdate = true;
	}
	
	public RectF getEyeRegionRect() {
		return mEyeRegion;
	}
	
	/**
	 * Top-left of the eye region in image coordinates, where pixel (0,0) of the sclera mask
	 * belongs.
	 */
	public Vector2D getScleraMaskOffset() {
		return new Vector2D(mEyeRegion.left, mEyeRegion.top);		
	}
	
	/**
	 * Rebuilds only when flagged. The flag is cleared even if the update returned early, so the
	 * previous mask (or null) comes back until requestMaskUpdate is called again.
	 */
	public Bitmap getScleraMask(FacePoints fps) {
		if (mRequireUpdate) {
			updateScleraMask(fps);
			mRequireUpdate = false;
		}
		return mScleraMask;
	}

	public void requestMaskUpdate() {
		mRequireUpdate = true;
	}

	/**
	 * rebuilds the sclera mask covering both eyes within the eye region rect
	 * @param fps face points to take the eye shapes from
	 */
	private void updateScleraMask(FacePoints fps) {
		// collect information about left/right eye and iris
		fps.getEyeBox(mLeftEye, true);
		fps.getEyeBox(mRightEye, false);
		// we expand the bounding box a bit in case the eye box is too tight and will fail to capture some important pixels
		GeneralUtility.expandRectF(mLeftEye, 1.1f);		
		GeneralUtility.expandRectF(mRightEye, 1.1f);
		// union the left/right eye box to get the roi rect
		GeneralUtility.getRectFUnion(mLeftEye, mRightEye, mEyeRegion);
		
		// coordinates check
		if (mEyeRegion.width()  <= 0 ||
			mEyeRegion.height() <= 0) {				
			// An empty region leaves mScleraMask as it was, though mEyeRegion already holds the
			// new union.
			return;
		}
		
		// generate one eye mask that contains both left/right eye enclosed by the aforementioned roi rect
		fps.getEyePath(mLeftPath, true);
		fps.getEyePath(mRightPath, false);
		Vector2D leftCenter  = fps.getIrisCenter(true);
		Vector2D rightCenter = fps.getIrisCenter(false);
		int      irisRadius  = fps.getIrisRadius(true);
		
		// transform shape coordinates into the roi rect's coordinates
		float dx = - mEyeRegion.left;
		float dy = - mEyeRegion.top;
		mOffsetMatrix.reset();
		mOffsetMatrix.setTranslate(dx, dy);
		mLeftPath.transform(mOffsetMatrix);
		mRightPath.transform(mOffsetMatrix);
		
		mLeftEye.offset(dx, dy);
		mRightEye.offset(dx, dy);
		leftCenter.move(dx, dy);
		rightCenter.move(dx, dy);
		
		// Half the iris radius, e.g. 12 gives 6. The left iris radius serves both eyes.
		float blurRadius = (float)irisRadius / 2f;
		mBlurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER));
		
		// Width and height are truncated to int, so a fractional edge is dropped.
		mScleraMask = Bitmap.createBitmap((int)mEyeRegion.width(), (int)mEyeRegion.height(), Bitmap.Config.ARGB_8888);
		Canvas srcCanvas = new Canvas(mScleraMask);
		
		// the eye mask is generated like this: alpha mask contains both left and right eyes these areas will be
		// filled with values from [0, 255], while non-eye areas will be set as 0
		
		// first fill both eye boxes
		srcCanvas.drawRect(mLeftEye, mDefaultPaint);
		srcCanvas.drawRect(mRightEye, mDefaultPaint);
		
		// save layer for left eye
		// A multiply layer is composited over the whole clip, not only its bounds (it would clear
		// the other eye), so each layer is clipped to its eye box.
		srcCanvas.save();
		srcCanvas.clipRect(mLeftEye);
		srcCanvas.saveLayer(mLeftEye, mMultiplyPaint, Canvas.ALL_SAVE_FLAG);
		// create a gradient in eye region
		
		srcCanvas.drawPath(mLeftPath, mBlurPaint);
		// erase pixels in iris region
		srcCanvas.drawCircle(leftCenter.x, leftCenter.y, irisRadius, mSrcOutPaint);
		
		srcCanvas.restore();
		srcCanvas.restore();
		
		// save layer for right eye
		srcCanvas.save();
		srcCanvas.clipRect(mRightEye);
		srcCanvas.saveLayer(mRightEye, mMultiplyPaint, Canvas.ALL_SAVE_FLAG);
		srcCanvas.drawPath(mRightPath, mBlurPaint);
		srcCanvas.drawCircle(rightCenter.x, rightCenter.y, irisRadius, mSrcOutPaint);		
		srcCanvas.restore();
		srcCanvas.restore();
	}
}
