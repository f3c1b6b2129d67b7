/*
 * Tints both irises with a colour image loaded from an app asset. setEyeColor decodes the image,
 * and drawEyeColor then paints it onto the input bitmap once per eye at the current opacity. Each
 * eye is drawn in a layer masked by that eye's blurred outline, so the tint stays inside the eye.
 * With no image loaded, drawing does nothing.
 */
package com.selverel.photoeditor.feature;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.selverel.math.Vector2D;
import com.selverel.photoeditor.data.FacePoints;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;

import java.io.IOException;

public class EyeColor {

	Bitmap	mEyeColorBmp;
	Paint	mEyePaint, mMaskPaint, mBlurPaint;
	Path	mEyePath;
	RectF	mDst;			// used for drawBitmap()
	RectF	mEyeRect;		// used for saveLayer()
	
	String	mAssetPath;
	int		mOpacity;
	
	public EyeColor(){
		mDst		= new RectF();
		mEyeRect	= new RectF();
		mEyePath 	= new Path();
		mEyePaint 	= new Paint();
		mMaskPaint	= new Paint();
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		mBlurPaint	= new Paint();
		mBlurPaint.setColor(Color.WHITE);
		mBlurPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
		resetOpacity();
	}
	
	/**
	 * The paint alpha is set here rather than in setOpacity, so an opacity change takes effect at
	 * the next draw. Both eyes use the same paint.
	 */
	public void drawEyeColor(Bitmap input, FacePoints fps) {
		if (mEyeColorBmp != null) {
			mEyePaint.setAlpha(mOpacity);
			drawSingleEyeColor(input, fps, true);
			drawSingleEyeColor(input, fps, false);
		}
	}	
	
	/**
	 * The image is stretched into a square whose side is twice the iris radius, centred on the
	 * iris: centre (100,80) with radius 12 gives left 88, right 112, top 68, bottom 92. The inner
	 * MULTIPLY layer holds the white eye outline, and restoring it multiplies the coloured layer
	 * by that mask, so colour is left only inside the path. The outer restore then blends the
	 * result onto the input.
	 */
	private void drawSingleEyeColor(Bitmap input, FacePoints fps, boolean isLeft)  {
		fps.getEyeBox(mEyeRect, isLeft);
		Vector2D ic = fps.getIrisCenter(isLeft);
		float ir = fps.getIrisRadius(isLeft);
		mDst.left	= ic.x - ir;
		mDst.right	= ic.x + ir;
		mDst.top	= ic.y - ir;
		mDst.bottom	= ic.y + ir;
		Canvas srcCanvas = new Canvas(input);
		srcCanvas.saveLayer(mEyeRect, null, Canvas.ALL_SAVE_FLAG);
		srcCanvas.drawBitmap(mEyeColorBmp, null, mDst, mEyePaint);
		srcCanvas.saveLayer(mEyeRect, mMaskPaint, Canvas.ALL_SAVE_FLAG);
		fps.getEyePath(mEyePath, isLeft);
		srcCanvas.drawPath(mEyePath, mBlurPaint);
		srcCanvas.restore();
		srcCanvas.restore();
	}
	
	public boolean isEyeColorSet() {
		return mEyeColorBmp != null;
	}
	
	public void removeEyeColor() {
		mAssetPath = null;
		mEyeColorBmp = null;
	}
	
	public void resetOpacity() {
		setOpacity(127);
	}
		
	/**
	 * If decoding fails, the image becomes null while mAssetPath keeps the requested path, so
	 * getAssetPath can report an asset that is not being drawn.
	 */
	public void setEyeColor(String assetPath) {
		mAssetPath = assetPath;
			
		try {
			mEyeColorBmp = BitmapUtils.decodeAsset(AppKeys.getContext().getAssets(), mAssetPath, Bitmap.Config.ARGB_8888, 256);

		} catch (IOException e) {
			mEyeColorBmp = null;
			e.printStackTrace();
		}
	}
	
	public String getAssetPath() {
		return mAssetPath;
	}
	
	public int getOpacity() {
		return mOpacity;
	}

	public void setOpacity(int opacity) {
		mOpacity = opacity;
	}
}
