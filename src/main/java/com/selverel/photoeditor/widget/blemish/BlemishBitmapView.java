package com.selverel.photoeditor.widget.blemish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.selverel.libs.widget.BitmapView;
import com.selverel.math.MatrixUtils;
import com.selverel.math.Vector2D;
import com.selverel.photoeditor.common.GeneralUtility;
import com.selverel.photoeditor.drawable.CropDrawable;

import java.lang.ref.WeakReference;

/**
 * Shows the face region of a photo and a touch-painted alpha mask over it. Where the mask has
 * coverage, the lifted-face bitmap is drawn; where it has none, the photo shows through. One
 * finger paints or erases the mask, and two or more fingers go to BitmapView.
 */
public class BlemishBitmapView extends BitmapView
{
	private final static String TAG = "BlemishBitmapView";
	
	
	Bitmap mBlemishMask;
	Canvas mMaskCanvas;
	RectF mMaskRect;		// mMaskRect is in same space as drawable and mBlemishMask
	Rect mFaceBox;			// mFaceBox is face region on a bitmap mLiftedFaceRef
	RectF mFaceBoxF;
	float mBlemishRadius;
	float mEraseRadius;
	
	boolean mIsEraseMode;
	Paint mBlemishPaint;	// This is for finger strokes that mark blemishes on the mask
	Paint mEraserPaint;		// This is for finger strokes that erase marks from the mask
	Paint mMultiplyPaint;	// This is used to apply blemish corrections
	Paint mSrcInPaint;		// This is used to make mask template
	
	Matrix mDspMatrix;
	Matrix mInvMatrix;		// Inverse matrix for mDspMatrix
	WeakReference<Bitmap> mLiftedFaceRef;
	
	Vector2D mTempPoint;

	public BlemishBitmapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initBlemishBitmapView();
	}
	
	private void initBlemishBitmapView()
	{
		setMinTouches(2);
		
		mMaskRect = new RectF();
		mFaceBox = new Rect();
		mFaceBoxF = new RectF();
		
		//Used for drawing the finger
		mBlemishPaint = new Paint();				
		mBlemishPaint.setAntiAlias(true);

		mBlemishPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mBlemishPaint.setColor(Color.WHITE);

		// ERASE Mode: clears marks from the mask
		mEraserPaint = new Paint();
		mEraserPaint.setAntiAlias(true);		
		mEraserPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Adds transparency to the alpha channel
		mEraserPaint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.CLEAR) );
		
		mMultiplyPaint = new Paint();
		mMultiplyPaint.setAntiAlias(true);
		// Note: C_result = c_src * c_dst by default
		mMultiplyPaint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY) );
		
		mSrcInPaint = new Paint();
		mSrcInPaint.setAntiAlias(true);
		// Src should look solid white.
		mSrcInPaint.setColorFilter( new PorterDuffColorFilter( Color.WHITE, PorterDuff.Mode.SRC_IN ) );
		
		mBlemishRadius = 0.0f;
		mEraseRadius = 0.0f;
		
		mIsEraseMode = false;
		
		mDspMatrix = new Matrix();
		mInvMatrix = new Matrix();
		
		mTempPoint = new Vector2D();
	}
	
	public void clearBlemishMask()
	{
		if( mBlemishMask != null )
		{
			// CLEAR sets every mask pixel to alpha 0, so no correction remains anywhere.
			mMaskCanvas.drawColor( 0, PorterDuff.Mode.CLEAR );
			invalidate();
		}
	}
	
	public Bitmap getBlemishMask()
	{
		return mBlemishMask;
	}
	
	/**
	 * Does nothing if either mask is null, and throws unless both sizes match exactly.
	 */
	public void copyMaskToBlemishMask( Bitmap newMask )
	{
		if( mBlemishMask != null && newMask != null )
		{		
			if( newMask.getWidth() != mBlemishMask.getWidth() || newMask.getHeight() != mBlemishMask.getHeight() )
			{
				throw new RuntimeException( "New mask size must be same as blemish mask" );
			}
			// Clearing first is required: drawBitmap with a null paint blends with SRC_OVER, so
			// transparent pixels in newMask would leave old marks in place.
			mMaskCanvas.drawColor( 0, PorterDuff.Mode.CLEAR );
			mMaskCanvas.drawBitmap( newMask, 0.0f, 0.0f, null );
			invalidate();
		}
		
	}
	
	/**
	 * Writes the correction into destBmp at mFaceBox, in the lifted bitmap's coordinates. Does
	 * nothing if there is no mask, destBmp is null or the lifted face has been collected.
	 */
	public void drawBlemishCorrection( Bitmap destBmp )
	{
		if( mBlemishMask != null && destBmp != null )
		{
			Bitmap lifted = getLiftedFace();
			if(lifted != null)
			{			
				Canvas dstCnv = new Canvas( destBmp );
				
				// Offscreen
				dstCnv.saveLayer( mFaceBoxF, null, Canvas.ALL_SAVE_FLAG );

				// dst
				dstCnv.drawBitmap( mBlemishMask, null, mFaceBoxF, mSrcInPaint );
				// Order matters: MULTIPLY gives alpha Sa*Da. Where the white mask has alpha 0 the
				// result is transparent, and where it has alpha 255 it is the lifted face colour.
				// Partial mask alpha blends the two.
				dstCnv.drawBitmap( lifted,  mFaceBox, mFaceBox,  mMultiplyPaint );
				
				Log.d(TAG, "drawBlemishCorrection called");

				dstCnv.restore();
			}
		}
	}
	
	/**
	 * Returns null if no lifted face was set or the weak reference was cleared.
	 */
	private Bitmap getLiftedFace()
	{
		Bitmap out = null;
		if( mLiftedFaceRef != null )
		{
			out = mLiftedFaceRef.get();
		}
		return out;
	}
	
	@Override
	public void onMatrixChanged( Matrix matrix )
	{
		super.onMatrixChanged( matrix );
		mDspMatrix.set( matrix );
		// If the matrix cannot be inverted, invert() leaves mInvMatrix unchanged.
		mDspMatrix.invert( mInvMatrix );
	}
	
	// This should reset current blemish stuff (eg. mBlemishMask will be cleared).
	public void setBitmap( Bitmap destinationBmp, Rect destBmpCrop, Bitmap sourceBmpLifted, RectF sourceBmpLifted_faceBox_f )
	{
		// Make sure sourceBmpLifted bitmap size is equal to destinationBmp crop size
		if( destBmpCrop.width() != sourceBmpLifted.getWidth() || destBmpCrop.height() != sourceBmpLifted.getHeight() )
		{
			// Null arguments fail here. Example: a 400x500 crop requires a 400x500 lifted bitmap.
			throw new RuntimeException( String.format( "Original image crop rect and liftedFace bitmap should have same size. RECT: %d x %d IMAGE: %d x %d",
					destBmpCrop.width(), destBmpCrop.height(),
					sourceBmpLifted.getWidth(), sourceBmpLifted.getHeight() ) );
		}
		
		// Make the face box width to be a multiple of 4 to make image processing work faster.
		setFaceboxAndLiftedImage( sourceBmpLifted, sourceBmpLifted_faceBox_f );
		
		// The mask uses the rounded face-box size, not the raw float size.
		int maskWidth = mFaceBox.width();
		int maskHeight = mFaceBox.height();
		
		// Calculate original image crop rect
		Rect croppedOriginalFaceRect = new Rect(mFaceBox);
		// The face box is relative to the lifted bitmap, which covers the crop. Offsetting by the
		// crop origin gives the same region in destinationBmp. Example: crop at (100,50) and box
		// (20,30,224,300) give (120,80,324,350).
		croppedOriginalFaceRect.offset( destBmpCrop.left, destBmpCrop.top );
		
		// Create crop drawable
		CropDrawable crop = new CropDrawable( destinationBmp, croppedOriginalFaceRect );
		// The drawable covers only the face region, so drawable space equals mask space
		// (mMaskRect).
		setDrawable( crop );
		
		// If the mBlemishMask is null OR its size has changed,
		//   Create a new blemish mask for the current face box
		if( mBlemishMask == null ||
			mBlemishMask.getWidth() != maskWidth ||
			mBlemishMask.getHeight() != maskHeight )
		{
			// ALPHA_8 stores coverage only. The mask is reallocated only on a size change;
			// otherwise it is reused and cleared below.
			mBlemishMask = Bitmap.createBitmap( maskWidth, maskHeight, Bitmap.Config.ALPHA_8 );
			mMaskCanvas = new Canvas(mBlemishMask);
			
			mMaskRect.left = 0;
			mMaskRect.top = 0;
			mMaskRect.right = maskWidth;
			mMaskRect.bottom = maskHeight;
			
			// Get robust blemish size
			mBlemishRadius = Math.min(maskWidth, maskHeight) * 0.02f;
			// Radii depend only on mask size, so they and the blur filters are rebuilt only here.
			// Example: a 200x300 mask gives radius 4 for marking and 6 for erasing.
			mEraseRadius = Math.min(maskWidth, maskHeight)* 0.03f;
			
			float blurScale = 0.9f;
			
			// Use blurred mask
			mBlemishPaint.setMaskFilter( new BlurMaskFilter( mBlemishRadius * blurScale, BlurMaskFilter.Blur.NORMAL ) );
			// The blur radius is 90% of the brush radius, so strokes have soft edges.
			// BlurMaskFilter rejects a radius <= 0, but createBitmap already rejects a zero side.
			mEraserPaint.setMaskFilter( new BlurMaskFilter( mEraseRadius * blurScale, BlurMaskFilter.Blur.NORMAL ) );
		} 
		
		// Clear all drawings from the bitmap <= This is to make sure all marks goes away for new image
		clearBlemishMask();
		
		Log.d( TAG, "blemish size " + maskWidth + " x " + maskHeight );
	}
	
	
	/**
	 * Swaps the lifted bitmap and moves the face box while keeping the mask and its marks. The
	 * rounded width and the float height must equal the current box, up to float rounding,
	 * otherwise it throws.
	 */
	public void updateLiftedFaceAndFaceBox( Bitmap sourceBmpLifted, RectF sourceBmpLifted_faceBox_f )
	{
		Log.d( TAG, "updateLiftedFaceAndFaceBox start" );

		if( mFaceBoxF == null )
		{
			Log.e( TAG, "mFaceBoxF null" );
		}

		if( sourceBmpLifted_faceBox_f == null )
		{
			Log.e( TAG, "faceBox_f null" );
		}

		// Make sure the new facebox has same size! Sizes are differences of edges, so a box at another
		// fractional place can differ from the same size in the last bits.
		int roundedFaceBoxWidth = GeneralUtility.getNextMultiple( 4, (int)sourceBmpLifted_faceBox_f.width() );		
		if( Math.abs( mFaceBoxF.width() - roundedFaceBoxWidth ) > 0.01f || Math.abs( mFaceBoxF.height() - sourceBmpLifted_faceBox_f.height() ) > 0.01f )
		{
			throw new RuntimeException( String.format( "Face box size changed. OLD: %f x %f NEW: %d x %f  Should be calling setBitmap(...) instead.",
					mFaceBoxF.width(), mFaceBoxF.height(),
					roundedFaceBoxWidth, sourceBmpLifted_faceBox_f.height() ) );
		}
		
		// Make the face box width to be a multiple of 4 to make image processing work faster.
		setFaceboxAndLiftedImage( sourceBmpLifted, sourceBmpLifted_faceBox_f );
	}
	
	/**
	 * Keeps left, top and bottom and widens only right. The int box truncates each edge toward
	 * zero.
	 */
	private void setFaceboxAndLiftedImage( Bitmap sourceBmp, RectF newFaceBoxF )
	{
		// Round face width up to a multiple of 4.  
		// Image processing is faster for images with width in a multiple of 4.
		// The face box will be slightly wider because of this.
		int roundedFaceBoxWidth = GeneralUtility.getNextMultiple( 4, (int)newFaceBoxF.width() );
		
		// Copy to mFaceBoxF & apply the rounded width
		mFaceBoxF.set( newFaceBoxF );
		mFaceBoxF.right = mFaceBoxF.left + roundedFaceBoxWidth;
		
		// Create int version facebox
		mFaceBox.left = (int)mFaceBoxF.left;
		mFaceBox.top = (int)mFaceBoxF.top;
		mFaceBox.right = (int)mFaceBoxF.right;
		mFaceBox.bottom = (int)mFaceBoxF.bottom;
		
		// Only a weak reference is held, so the caller must keep the bitmap alive or drawing is
		// skipped.
		mLiftedFaceRef = new WeakReference<Bitmap>( sourceBmp );		
	}
	
	
	public void setIsEraseMode( boolean isEraseMode )
	{
		mIsEraseMode = isEraseMode;
	}
	
	/**
	 * After the drawable, draws the same mask-times-lifted-face composite, mapped into view space
	 * by mDspMatrix.
	 */
	@Override
	public void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
			
		if( mBlemishMask != null )
		{
			Bitmap liftedFace = getLiftedFace();
			
			if( liftedFace != null )
			{
				canvas.concat( mDspMatrix );
				
				// Offscreen
	            canvas.saveLayer( mMaskRect, null, Canvas.ALL_SAVE_FLAG );

	            // dst
	            canvas.drawBitmap( mBlemishMask, null, mMaskRect, mSrcInPaint );
	            // Maps mFaceBox of the lifted bitmap onto (0,0,w,h), so mask pixel (x,y) lines up
	            // with lifted pixel (left+x, top+y).
	            canvas.drawBitmap( liftedFace, mFaceBox, mMaskRect, mMultiplyPaint );
	            
	            canvas.restore();
				
	            // Undoes the concat above, so later drawing is back in view space.
	            canvas.concat( mInvMatrix );
			}
			
		}
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// Returning true for single-pointer events keeps the MOVE and UP events of that gesture
		// coming.
		boolean out = true;
		if( event.getPointerCount() > 1 )
		{
			out = super.onTouchEvent( event );
		}
		else
		{
			if( mBlemishMask != null )
			{
				int aMasked = event.getActionMasked();
				if( aMasked == MotionEvent.ACTION_DOWN || aMasked == MotionEvent.ACTION_MOVE )
				{
					mTempPoint.set( event.getX(), event.getY() );
					// Maps view coordinates into drawable space, which is also mask pixel space.
					MatrixUtils.mapPoint( mInvMatrix, mTempPoint );
					if( mIsEraseMode )
					{
						mMaskCanvas.drawCircle( mTempPoint.x, mTempPoint.y, mEraseRadius, mEraserPaint );
					}
					else
					{
						mMaskCanvas.drawCircle( mTempPoint.x, mTempPoint.y, mBlemishRadius, mBlemishPaint );
					}
					invalidate();
				}
			}
			
			// Call super as well; multi-pointer events are handled above by super alone,
			// which moves the bitmap instead of drawing
			super.onTouchEvent( event );
		}
		
		return out;
	}
}
