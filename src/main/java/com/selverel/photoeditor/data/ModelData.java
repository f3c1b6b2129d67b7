package com.selverel.photoeditor.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.selverel.photoeditor.common.GeneralUtility;

/**
 * A class that holds the Model information 
 */
public class ModelData 
{
	static final String TAG = "SessionData";
	
    /** Loads or detects the face points.  */
	protected FacePointsLoader mFPLoader;
	
    /** Original image */
    Bitmap mImageOriginal;
    
    /** Image where everything is set for makeup processing and displaying */
    Bitmap mImageProcessed;

	/** The scale of the reference model image to the loaded/cropped image face */
	float mScaleLoadedVsOriginal = 1.0f;
	
	/** The points used to define the face and features used for makeup.  */
	public FacePoints mFacePoints = new FacePoints();
    
	/** Rectangle defines the original crop rect */
	Rect mCropRect;
	
	/** Flag denotes if the processed image contains facebox origianlly */
	boolean mContainFacebox = false;
	
    /** Image (Cropped) used to display when facebox is no used */
    Bitmap mImageNoFacebox = null;
    
    /**
     * Rectangle defines the crop rect relative to mImageNoFacebox
     * We cache it so the displayed image does not shift around
     * every time we crop with a facebox exists 
     */
	Rect mCropRectNoFacebox = new Rect();
	
    /**
	 * Constructor
	 */
	public ModelData() 
	{
		// The loader writes into this same FacePoints instance; replacing mFacePoints would leave
		// the loader updating the old one.
		mFPLoader = new FacePointsLoader(mFacePoints);
	}

	public boolean cancelOnlineFaceDetection()
	{
		// Passes the original bitmap so offline detection can take over; returns false before
		// setOriginalBitmap.
		return mFPLoader.cancelOnlineFaceDetection(mImageOriginal);
	}
	
	public boolean checkNeedRecreate()
	{
		int w = mCropRect.width();
		int h = mCropRect.height();
		
		// Same size test getImageForProcessing uses before reallocating. Requires
		// setOriginalBitmap first, since mCropRect starts null.
		return (mImageProcessed == null || mImageProcessed.getWidth() != w || mImageProcessed.getHeight() != h);
	}
	
	public boolean containFace()
	{
		return mContainFacebox;
	}
	
	/**
	 * Call this function AFTER calling function setOriginalBitmap
	 */
	public void detectFacePoints() 
	{
		if (mImageOriginal == null) 
		{	
			throw new RuntimeException("mImageOriginal must be set first.");
		}
		
		mFPLoader.detectFacePoints(mImageOriginal);
	}

	public Bitmap getImageForProcessing() 
	{
		int w = mCropRect.width();
		int h = mCropRect.height();
		
		if (mImageProcessed == null || mImageProcessed.getWidth() != w || mImageProcessed.getHeight() != h) 
		{			
			mImageProcessed = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		
		// Set the image as described by the crop rect
		Canvas canvas = new Canvas(mImageProcessed);
		Rect dst = new Rect(0,0,w,h);
		// With a facebox, draw from the original; otherwise draw from the cached snapshot so the
		// view does not shift.
		if (mContainFacebox) 
		{
			canvas.drawBitmap(mImageOriginal, mCropRect, dst, null);
		} 
		else 
		{
			if (mImageNoFacebox == null) 
			{
				throw new RuntimeException("mImageNoFacebox should not be null.  It should had been set in setCroppedBitmap");
			}
			if (mCropRectNoFacebox.isEmpty()) 
			{
				throw new RuntimeException("mCropRectNoFacebox should not be empty.  It should had been set in setCroppedBitmap");
			}
			canvas.drawBitmap(mImageNoFacebox, mCropRectNoFacebox, dst, null);
		}
		
		return mImageProcessed;
	}

	/**
	 * Returns the current crop rect
	 */
	public Rect getCropRect() 
	{
		return mCropRect;
	}
	/**
	 * Returns the size of the current crop rect
	 */
	public Point getCropRectSize() 
	{
		return new Point(mCropRect.width(), mCropRect.height());
	}
	
	public Bitmap getOriginalBitmap()
	{
		return mImageOriginal;
	}
	
	public void loadFacePoints() 
	{
		// Load predefined Face Points from models.plist
		mFPLoader.loadDataFromPlist("Models/models.plist");
		// Scaling happens after loading because the plist points are in reference model
		// coordinates.
		mFacePoints.scalePoints(mScaleLoadedVsOriginal);
	}

    /**
     * Reset the session data
     */
    protected void reset()
    {	
    	// Clear the crop information
		float dx = mCropRect.left;
		float dy = mCropRect.top;
		mFacePoints.shiftAllPoints(dx, dy);
		mCropRect = new Rect(0, 0, mImageOriginal.getWidth(), mImageOriginal.getHeight());
    	mImageProcessed = null;
    }
    
    
	/**
	 * Set if the a new loaded image contain facebox
	 * @param containFace
	 */
	public void setContainFacebox(boolean containFace) 
	{
		mContainFacebox = containFace;
		
		if (mContainFacebox) 
		{
			// Clear the captured Bitmap patch
			mImageNoFacebox = null;
			GeneralUtility.emptyRect(mCropRectNoFacebox);
		}
		// The content of mImageNoFacebox will be created in setCroppedBitmap if necessary
	}
	
	public void setCroppedBitmap(Rect cropRect) 
	{	
		// cropRect is relative to the current crop; only its width and height are compared.
		if (mCropRect.width() < cropRect.width() || mCropRect.height() < cropRect.height())
        {  
			throw new RuntimeException("New crop rect cannot be larger than the existing rect. \nOld: "+mCropRect.width()+" "+mCropRect.height()+"\nNew: "+cropRect.width()+" "+cropRect.height());
    	}
    	    	
    	// Offsets accumulate. Example: current left 100 plus new left 20 with width 300 gives left
    	// 120, right 420.
    	mCropRect.left += cropRect.left;
    	mCropRect.top += cropRect.top;
    	mCropRect.right = mCropRect.left+cropRect.width();
    	mCropRect.bottom = mCropRect.top+cropRect.height();

    	// Update face box location
		float dx = -cropRect.left;
		float dy = -cropRect.top;
		mFacePoints.shiftAllPoints(dx, dy);
		
		if (!mContainFacebox) 
		{
			if (mImageProcessed == null) 
			{
				throw new RuntimeException("mImageProcessed should not be null");
			}
			
			Log.d(TAG, "Photo does not contain facebox. Perform special crop.");
			
			int w = mCropRect.width();
			int h = mCropRect.height();
			
			// The first crop without a facebox snapshots mImageProcessed, which must still hold
			// the pre-crop image. Later crops only move mCropRectNoFacebox inside that snapshot.
			if (mImageNoFacebox == null) 
			{
				mImageNoFacebox = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mImageNoFacebox);
				Rect dst = new Rect(0,0,w,h);
				canvas.drawBitmap(mImageProcessed, cropRect, dst, null);
				
				mCropRectNoFacebox.left = 0;
				mCropRectNoFacebox.top = 0;
				mCropRectNoFacebox.right = w;
				mCropRectNoFacebox.bottom = h;
				
				Log.d(TAG,"Crop from processed.");
			} 
			else 
			{
				// Update the crop rect when crop is done
				mCropRectNoFacebox.left += cropRect.left;
				mCropRectNoFacebox.top += cropRect.top;
				mCropRectNoFacebox.right = mCropRectNoFacebox.left+cropRect.width();
				mCropRectNoFacebox.bottom = mCropRectNoFacebox.top+cropRect.height();
				
				Log.d(TAG,"Crop from mImageNoFacebox.");
			}
		}
	}
    
	public void setOriginalBitmap(Bitmap bmp, float scale)
	{
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// Resets the crop to the full image and drops the processed bitmap; face points and
		// mImageNoFacebox are left as they are.
		mCropRect = new Rect(0, 0, width, height); 
		mImageOriginal = bmp;
		mImageProcessed = null;
		mScaleLoadedVsOriginal = scale;
	}
    
	public void setFacePointsLoaderDelegate(FacePointsLoader.Delegate del)
	{
		mFPLoader.setDelegate(del);
	}
}
