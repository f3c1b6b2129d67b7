/*
 * Shows a palette bitmap, lets the user touch a point on it and reports the color under that point
 * through its Delegate. A saturation level from 0 to 1 is applied both as a color filter on the
 * drawn image and, through the same mColorMatrix array, to the sampled pixel, so the reported
 * color matches what is on screen. Touch positions are stored in view pixels and getSelectedColor
 * scales them to bitmap pixels. onSizeChanged rescales the stored marker position whenever the
 * view size changes. The marker is a half-transparent filled circle with a white outline.
 */
package com.selverel.photoeditor.widget.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.selverel.utils.DeviceInfo;

public class PickColorImageView extends ImageView
{
	static final String TAG = "PickColorImageView";
	Bitmap bmp;
	/**
	 * A 4x5 color matrix in row-major order, shared by the image filter and getRGBAfterSaturation.
	 */
	float[] mColorMatrix;
	float mSaturation;
	int mBorder; // stroke width of the marker circle
	/**
	 * Marker position in view pixels once laid out, in bitmap pixels before the first layout.
	 */
	int mLastX;
	int mLastY;
	int mRadius;
	Paint fillPaint;
	Paint strokePaint;
	
	public PickColorImageView(Context context, Bitmap bitmap)
	{
		super(context);
		setImageBitmap(bitmap);
		
		init();
	}
	
	void init()
	{
		// Radius is 1% of the screen width; e.g. 1080 gives a radius of 10 and a border of 3.
		mRadius = (int) (DeviceInfo.getScreenWidth()*0.01);
		mBorder = mRadius/3;
		// The cast holds because the constructor set the image with setImageBitmap.
		bmp = ((BitmapDrawable)getDrawable()).getBitmap(); 
		// The marker starts at half the bitmap's width and height; onSizeChanged maps it into the
		// view once it is laid out.
		mLastX = bmp.getWidth()/2;
		mLastY = bmp.getHeight()/2;
		
		fillPaint = new Paint(); 
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setARGB(127, 0, 0, 0);
		strokePaint = new Paint(); 
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(mBorder);
		strokePaint.setColor(Color.WHITE);
		// Fills mColorMatrix, which getRGBAfterSaturation needs. The delegate is still null here,
		// so nothing is reported.
		setSaturationLevel(1.0f);
	}
	
	public void setSaturationLevel(float saturation)
	{
		if (saturation < 0.0f) saturation = 0.0f;
		if (saturation > 1.0f) saturation = 1.0f;
		
		ColorMatrix cm = new ColorMatrix();
		// Starts from the identity array of a fresh ColorMatrix, so the alpha row and the offset
		// column stay unchanged and only the 3x3 RGB part is overwritten.
		mColorMatrix = createSaturationMatrix(saturation, cm.getArray());
		cm.set(mColorMatrix);
		mSaturation = saturation;
		
		ColorMatrixColorFilter ccf = new ColorMatrixColorFilter(cm);
		setColorFilter(ccf);
		
		if (delegate != null && bmp != null)
		{
			int newColor = getSelectedColor();		
			delegate.onSelectedNewColor(this, newColor);
		}
	}	
	
	public int getRGBAfterSaturation(int color)
	{
		int R = Color.red(color);
		int G = Color.green(color);
		int B = Color.blue(color);
		int A = Color.alpha(color);
		
		// The cast truncates. For example, at saturation 0.5, pure red (255, 0, 0) gives a red of
		// about 170 and green and blue of 42 each.
		int R_ = (int) (mColorMatrix[0]*R+mColorMatrix[1]*G+mColorMatrix[2]*B+mColorMatrix[3]*A+mColorMatrix[4]);
		int G_ = (int) (mColorMatrix[5]*R+mColorMatrix[6]*G+mColorMatrix[7]*B+mColorMatrix[8]*A+mColorMatrix[9]);
		int B_ = (int) (mColorMatrix[10]*R+mColorMatrix[11]*G+mColorMatrix[12]*B+mColorMatrix[13]*A+mColorMatrix[14]);
		int A_ = (int) (mColorMatrix[15]*R+mColorMatrix[16]*G+mColorMatrix[17]*B+mColorMatrix[18]*A+mColorMatrix[19]);
		
		return Color.argb(A_, R_, G_, B_);
	}
	
	// Blends each channel towards the average gray by (1 - sat)
	public float[] createSaturationMatrix(float sat, float[] m)
	{
		// At sat 1 the weights vanish and the matrix stays identity; at sat 0 every channel
		// becomes (R + G + B) / 3.
		final float invSat = 1 - sat;
		final float R = 0.33333334f * invSat;
		final float G = 0.33333334f * invSat;
		final float B = 0.33333334f * invSat;
		
		m[0] = R + sat; m[1] = G;       m[2] = B;
		m[5] = R;       m[6] = G + sat; m[7] = B;
		m[10] = R; 		m[11] = G; 		m[12] = B + sat;
		
		return m;
	}
	
	public void clampXY()
	{
		// Before layout the size is 0, so the bitmap size is used instead, matching the
		// bitmap-pixel position set in init.
		int viewWidth = getWidth() > 0 ? getWidth() : bmp.getWidth();
		int viewHeight = getHeight() > 0 ? getHeight() : bmp.getHeight(); 
				
		if (mLastX < 0) mLastX = 0;
		if (mLastX >= viewWidth) mLastX = viewWidth-1;
		if (mLastY < 0) mLastY = 0;
		if (mLastY >= viewHeight) mLastY = viewHeight-1;
	}
	
	public int getSelectedColor()
	{
		if (bmp == null) 
			throw new RuntimeException("bmp should not be null");
		
		int viewWidth = getWidth() > 0 ? getWidth() : bmp.getWidth();
		int viewHeight = getHeight() > 0 ? getHeight() : bmp.getHeight(); 
		
		// Scales view coordinates to bitmap pixels; e.g. mLastX 450 in a 900-wide view over a
		// 300-wide bitmap gives x = 150.
		int x = (int) (bmp.getWidth() * (mLastX/(double)viewWidth));
		int y = (int) (bmp.getHeight() * (mLastY/(double)viewHeight));
		
		Log.d(TAG, "mLastX = " + mLastX + " viewWidth = " + viewWidth + " bmp.width = " + bmp.getWidth());
		Log.d(TAG, "mLastY = " + mLastY + " viewHeight = " + viewHeight + " bmp.height = " + bmp.getHeight());
		
		int color = bmp.getPixel(x, y);
		
		// The raw pixel is unfiltered, so the same saturation matrix is applied to match the
		// displayed color.
		return getRGBAfterSaturation(color);
	}
	
	public double getBitmapAspectRatio()
	{
		if (bmp == null)
			throw new RuntimeException("bmp should not be null");
		
		return bmp.getWidth() / (double)bmp.getHeight();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the marker on the same palette spot; before the first layout it is in bitmap pixels.
		mLastX = mLastX * w / (oldw > 0 ? oldw : bmp.getWidth());
		mLastY = mLastY * h / (oldh > 0 ? oldh : bmp.getHeight());
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawCircle(mLastX, mLastY, mRadius, fillPaint);
		canvas.drawCircle(mLastX, mLastY, mRadius, strokePaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		// Only down and move events move the marker; other actions are consumed without effect.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
		{
			mLastX = (int)event.getX();
			mLastY = (int)event.getY();
			clampXY();
			
			if (delegate != null && bmp != null)
			{
				int newColor = getSelectedColor();
				delegate.onSelectedNewColor(this, newColor);
			}
			
			// Redraws so onDraw paints the marker at its new spot.
			invalidate();
		}
		// Returning true, even for ignored actions, keeps the gesture's later move events coming
		// to this view.
		return true;
	}
	
	public static interface Delegate
	{
		public void onSelectedNewColor(PickColorImageView pickColorImageView, int selectedColor);
	}

	Delegate delegate;
	
	public void setDelegate(Delegate delegate)
	{
		this.delegate = delegate;
	}
}
