package com.selverel.photoeditor.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import com.selverel.glView;
import com.selverel.libs.thread.RunnableWaiter;

public class PhotoEditorGLView extends glView
{
	private static final String TAG = "PhotoEditorGLView";

	private float [] testVals = new float[9]; 
	private float [] tmpVals = new float[9]; 
	private Matrix tmpMatrix = new Matrix();
	
	private Matrix currentMatrix;
	
	public boolean canUpdateMatrix = true;

	// stores the dimensions of the bitmap loaded for editing
	private int mLoadedBmpWidth = -1;
	/**
	 * Both stay -1 until applyImageProcessor records the bitmap size.
	 */
	private int mLoadedBmpHeight = -1;
    
    // Constructor
    public PhotoEditorGLView(Context cxt)
    {
        super(cxt);
        // The native application is set up before currentMatrix exists, so nothing in it may rely
        // on this class's Java fields.
        initializeJNI();
        currentMatrix = new Matrix();
        
    }
    
    // JNI functions ----------------------------------------------------------------
    // links the photoeditor native functions to this class and sets up the native application
    private void initializeJNI()
    {
        // Native methods are registered before initPhotoEditorApplication, which is itself a
        // native call.
        PhotoEditorGLView.registerPhotoEditorNatives();
        initPhotoEditorApplication();
    }
    
 // wait for the gl thread to finish currently assigned tasks
 	public void waitForGLThread()
 	{
 		// The task only logs; the caller returns once the render thread has run it.
 		RunnableWaiter task = new RunnableWaiter(new Runnable()
 		{public void run(){Log.d(TAG,"Done waiting!");}});
 		// The waiter is locked before it is posted, and unlockOnSignal then waits for the task.
 		task.lock();
 		postOnRenderThread(task);
 		task.unlockOnSignal();
 	}

 	/**
 	 * Sets the background color for the view as an opaque int (0xffrrggbb)
 	 * This color will be used for the area outside of the current loaded image.
 	 * 
 	 * @param color
 	 */
 	@Override
 	public void setBackgroundColor(final int color){
 		// The colour is applied later on the render thread, not during this call.
 		postOnRenderThread(new Runnable(){public void run(){jniSetBackgroundColor(color);}});
 	}
 	
 	/**
 	 * frees resources used by the processed bitmap
 	 *  this should be called before loading the new bitmap in affected photos
 	 *  throws RunTimeException if not called on GL thread
 	 */
 	public void freeProcessedImage()
 	{
 		// Unlike the setters below, this is never reposted; off the render thread it throws.
 		if(!isOnRenderThread())
 			throw new RuntimeException("freeProcessedImage must be called on openGL thread");
 		jniFreeProcessedImage();
 	}
 	
 	/**
 	 * 	applys the image processer to currently loaded bitmap
 	 *  this should only be called on the gl thread
 	 *  also sets mLoadedBmpWidth and mLoadedBmpHeight;
 	 */
 	public void applyImageProcessor(Bitmap bmp)
 	{
 		assertOnGLThread();
 		// The size is stored before the native call so the display scale uses this bitmap's width.
 		mLoadedBmpWidth = bmp.getWidth();
 		mLoadedBmpHeight = bmp.getHeight();
 		jniApplyImageProcessor(bmp);
 	}
 	


 	/**
 	 * applies the image warper to the currently loaded bitmap
 	 * this should only be called on gl thread
 	 */
 	public void applyImageWarper()
 	{
 		assertOnGLThread();
 		jniApplyImageWarper();
 	}

 	/**
 	 * notifies the native side of the new image size on the gl thread
 	 * @param width
 	 * @param height
 	 */
 	public void onImageSizeChanged(final int width, final int height)
 	{postOnRenderThread(new Runnable(){public void run(){jniOnImageSizeChanged(width,height);}});}

 	
 	/**
 	 * runs the automesh process; this is where the automatic warping mesh
 	 * is calculated
 	 */
 	public void initializeAutoMesh()
 	{postOnRenderThread(new Runnable(){public void run(){jniInitializeAutoMesh();}});}
 	public void initializeManualMesh()
 	{postOnRenderThread(new Runnable(){public void run(){jniInitializeManualMesh();}});}
 	 
 	 
 	/** 
 	 * same as @fitContent(int) with fitMethod as -1
 	 */
 	public void fitContent()
 	{fitContent(-1);}
 	/**  
 	 * fits the content with the given fit method on the gl thread
 	 */
 	public void fitContent(final int iFitMethod){postOnRenderThread(new Runnable(){public void run(){jniFitContent(iFitMethod);}});}

 	/**
 	 * get the current image adjustment matrix
 	 * the same matrix instance is reused on every call,
 	 * so modifying the returned matrix will cause bad things to happen
 	 * @return matrics of form {x, y, 1} 
 	 */
 	public Matrix getCurrentMatrix()
 	{
		// The pre-operations apply to a point in reverse order: shift up by the bitmap height,
		// then scale, then add the display offset. With height 1000, scale 0.5 and offset (10,
		// 20), the point (100, 1000) becomes (100, 0), then (50, 0), then (60, 20).
		currentMatrix.reset();
 		currentMatrix.preTranslate(getDisplayOffsetX(), getDisplayOffsetY());
 		currentMatrix.preScale(getDisplayVsloadedScale(),getDisplayVsloadedScale());
		currentMatrix.preTranslate(0,-mLoadedBmpHeight);
 		return currentMatrix;
 	}
 	 
 	/**
 		 * gets the Facebox for the facelift tool.
 		 * must be called on gl thread
 		 * 
 		 * @return {left,top,right,bottom}, or null if no facebox is available
 		 */
 	public RectF getFaceliftFaceBox(int maxH, int maxW)
 	{
 		if(!isOnRenderThread())throw new RuntimeException("getFaceBox must be called on openGL thread");
 		// A non-null result holds left, top, right and bottom in its first four entries. Note the
 		// height limit comes before the width.
 		float [] fboxArray = jniGetFaceliftFacebox(maxH, maxW);
 		return fboxArray == null?null:new RectF(fboxArray[0], fboxArray[1], fboxArray[2], fboxArray[3]);
 	}

 	/**
 		 * display offset and the scale of the displayed image relative to the loaded bitmap
 		 */

 	 public float getDisplayOffsetX(){return jniGetDisplayOffsetX();}
 	 /**
 	  * The native Y offset is subtracted from the view height, e.g. a view 800 high and a native
 	  * offset of 100 give 700.
 	  */
 	 public float getDisplayOffsetY(){return getHeight()-jniGetDisplayOffsetY();}
 	 /**
 	  * Until applyImageProcessor has stored a width this divides by -1 and gives a negative scale.
 	  * Display width 540 over a loaded width 1080 gives 0.5.
 	  */
 	 public float getDisplayVsloadedScale(){return jniGetDisplayWidth()/(float)mLoadedBmpWidth;}
 	
  
 		/**
 		given a RGB_565 bitmap will write the GLView onto the bitmap
 		this should be properly aligned with the current edits since
 		this function uses some fancy openGL pixel reading
 		-- if finalBitmap is not 565 then the results are unpredictable.
 		*/
 		public void getOpenGLDisplayedImage(final Bitmap finalBitmap)
 		{
 			// Same wait as waitForGLThread, so finalBitmap has been written when this returns.
 			RunnableWaiter task = new RunnableWaiter(new Runnable()
 	 		{public void run(){jniGetOpenGLDisplayedImage(finalBitmap);}});
 	 		task.lock();
 	 		postOnRenderThread(task);
 	 		task.unlockOnSignal();
 		}
 	 
 	 
 		public void setInnerMatrix(Matrix mat)
 		{
 			// Every entry is checked on the calling thread first, so a NaN or infinite value
 			// throws to the caller rather than later on the render thread; testVals has its own
 			// lock because any thread may get here.
 			synchronized(testVals)
 			{
	 			mat.getValues(testVals);
	 			for(int i=0;i<testVals.length;++i)
	 				if(Float.isNaN(testVals[i]) || Float.isInfinite(testVals[i]))
	 				{
	 					String msg = "bad balue for index "+i+" ("+testVals[i]+")";
	 					Log.e(TAG,msg);
	 					throw new RuntimeException(msg);
	 				}
 			}

 			if(!isOnRenderThread())
 			{
 				
 				// tmpMatrix is one shared copy, so a second call before the posted task runs
 				// overwrites it and each queued task applies the newest values. The same lock is
 				// held while the task reads it, so it never sees a half-written copy.
 				synchronized(tmpMatrix)
 				{
	 				if(tmpMatrix == mat){ 
	 					throw new RuntimeException("tmpMatrix == mat WTF? should never happen");
	 				}
	 				tmpMatrix.set(mat);
 				}
 				postOnRenderThread(new Runnable(){public void run(){
 					synchronized(tmpMatrix)
 					{
 						// This re-enters on the render thread and takes the else branch, which
 						// checks the values again and sends them to native code.
 						setInnerMatrix(tmpMatrix);
 						
 					}
 				}});
 			}else
 			{
 				mat.getValues(tmpVals);
	 			for(int i=0;i<tmpVals.length;++i)
	 				if(Float.isNaN(tmpVals[i]) || Float.isInfinite(tmpVals[i]))
	 				{
	 					String msg = "bad balue for index "+i+" ("+tmpVals[i]+")";
	 					Log.e(TAG,msg);
	 					throw new RuntimeException(msg);
	 				}
	 			// The nine values go over in Matrix.getValues order.
	 			jniSetMatrixVals(tmpVals[0],tmpVals[1],tmpVals[2],tmpVals[3],tmpVals[4],tmpVals[5],tmpVals[6],tmpVals[7],tmpVals[8]);
 			}
 		}


 		
 		 /**
         * Returns true if the given Number is neither infinite nor NaN.
         */
        public boolean isFinite(double input) { return !Double.isInfinite(input) && !Double.isNaN(input); }
        /**
         * The float overload is the one setMaxZoom and setMinZoom use.
         */
        public boolean isFinite(float input) { return !Float.isInfinite(input) && !Float.isNaN(input); }
 		
 		/**
 	 	* constructs a new facelifted-SDLSurface for the facelift tool; takes the original image,
 	 	* the browEyeMouth mask, and the processed image and stores that
 	 	* 	as a new face lifted surface; original remains accessible
 	 	* must be called on gl thread
 	 	* 
 	 	* @param originalImage - original image
 	 	* @param browEyeMouthMask - mask that includes eyes, eyebrows and mouth/lips
 	 	* @param faceLiftedImage - face lifted image
 	 	*/
        public void setFaceLiftImage(Bitmap originalImage, Bitmap browEyeMouthMask, Bitmap faceLiftedImage)
 	    {
 			// Off the render thread this throws instead of reposting.
 			if(!isOnRenderThread())throw new RuntimeException("setFaceLiftImage must be called on openGL thread");
 	 		jniSetFaceLiftImage(originalImage, browEyeMouthMask, faceLiftedImage);
 	 	}
 		/**
 	 	* should be called after setFaceLiftImage is used 
 	 	* must be called on gl thread
 	 	*/
          public void freeFaceLiftedSDLSurface() 
 	    {
  			// Off the render thread this throws instead of reposting.
  			if(!isOnRenderThread())throw new RuntimeException("freeFaceLiftedSDLSurface must be called on openGL thread");
 			jniFreeFaceLiftedSDLSurface();
 	    }
 	     
 		/**
 	 	* constructs a new eye brightening region from the given mask
 	 	 * @param eyeMask - the mask for eye brightening
 	 	 * @param rgn - the region the mask applies to
 	 	 * must be called on gl thread
 	 	 */
 	     public void setEyeBrighteningMask(Bitmap eyeMask, final RectF rgn)
 	     {  
  			assertOnGLThread();
  			final float l,t,r,b;
  			// The native call takes the four edges as separate floats.
  			l = rgn.left;
  			t = rgn.top; 
  			r = rgn.right;
  			b = rgn.bottom;
 			jniSetEyeBrighteningMask(eyeMask, l, t,r, b);
 	      }  
 	     
 	    
 	   
 	     
     	/**
     	* constructs a new teeth whitening region from the given mask
     	 * @param teethMask - the mask for teeth whitening
     	 * @param rgn - the region the mask applies to
     	 * must be called on gl thread
     	 */
      	 public void setTeethWhiteningMask(Bitmap teethMask, final RectF rgn)
      	 {
      		 assertOnGLThread();
      		final float l,t,r,b;
   			// The native call takes the four edges as separate floats.
   			l = rgn.left;
   			t = rgn.top; 
   			r = rgn.right;
   			b = rgn.bottom;
      		jniSetTeethWhiteningMask(teethMask, l, t,r, b);
      	  }  
     
 	     
 	     /**
 	 	* cycles through the postprocessing filters --- expensive!
 	 	*/
 	    public void setFilterIndex(final int filterIndex)
 	    {	postOnRenderThread(new Runnable(){public void run(){jniSetFilterIndex(filterIndex);}});}
 	     

         /* should always be > 0  */
         public void setMaxZoom(final float maxZm)
         {
 	          // Off the render thread the call reposts itself, so an invalid value throws on the
 	          // render thread and not to the caller.
 	          if(!isOnRenderThread())
 	          {postOnRenderThread(new Runnable(){public void run(){setMaxZoom(maxZm);}});}
 	          else
 	          {
 	    	      // Zero and negative values are rejected as well as NaN and infinity, even though
 	    	      // the message says only "not finite".
 	    	      if(!isFinite(maxZm) || maxZm <= 0)
 	    		      throw new IllegalArgumentException("not finite: "+maxZm);
 		          Log.d(TAG,"maxZm = "+maxZm);
 		          jniSetMaxZoom(maxZm);
 	          }
         }

         /* should always be > 0  */
         public void setMinZoom(final float minZm)
         {
 	          // Off the render thread the call reposts itself, so an invalid value throws on the
 	          // render thread and not to the caller.
 	          if(!isOnRenderThread())
 	          {postOnRenderThread(new Runnable(){public void run(){setMinZoom(minZm);}});}
 	          else
 	          {
 	    	      // Zero and negative values are rejected as well as NaN and infinity, even though
 	    	      // the message says only "not finite".
 	    	      if(!isFinite(minZm) || minZm <= 0)
 	    		      throw new IllegalArgumentException("not finite: "+minZm);
 		          Log.d(TAG,"minZm = "+minZm);
 		          jniSetMinZoom(minZm);
 	          }
         } 
 	     
         /**
  	 	* makes single finger pass on to scroll view and disables drawing
  	 	*/
  	    public void setSingleTouchPassForScrollView(final boolean bSingleTouchPass)
  	    {	postOnRenderThread(new Runnable(){public void run(){jniSetSingleTouchPass(bSingleTouchPass?1:0);}});}

 		public void setContainFacebox(final boolean containFace){
		    // Native code takes the flag as 1 or 0.
		    postOnRenderThread(new Runnable(){public void run(){Log.d(TAG,"Contain face " + containFace); jniSetContainFace(containFace?1:0);}});		
		}

		public void setSlowEnhancementValue(final int ordinal, final float value){
		   	 // Like the other enhancement setters, the ordinal and value are captured and applied
		   	 // later on the render thread.
		   	 postOnRenderThread(new Runnable(){public void run(){jniSetSlowEnhancementValue(ordinal,value);}});
		}

 		// set things like auto enhance
 	    public void setFastEnhancementValue(final int ordinal, final float value){
 	 	   	 postOnRenderThread(new Runnable(){public void run(){jniSetFastEnhancementValue(ordinal,value);}});
 	 	}

 	   public void setPhotoEnhancementValue(final int ordinal, final float value){
	       	 postOnRenderThread(new Runnable(){public void run(){jniSetPhotoEnhancementValue(ordinal,value);}});
	   }

 	    /**
 	 	* sets the warp radius on the gl thread
 	 	*/
 	    public void setWarpRadius(final float finalRadius)
 	    {	postOnRenderThread(new Runnable(){public void run(){jniSetWarpRadius(finalRadius);}});}
 	    /**
 		 	* 0 is shrink mode
 		 	* 1 is grow mode
 		 	* 2 is blur mode
 		 	*/
 	    public void setWarpMode(final int warpMode)
 	    {	postOnRenderThread(new Runnable(){public void run(){jniSetWarpMode(warpMode);}});}
 	    
 	    
 	    /**
 	 	* enables/disables the GPUManualWarp/
 	 	*/
 	    public void setManualWarpEnabled(final boolean bEnable)
 	    {	postOnRenderThread(new Runnable(){public void run(){jniSetManualWarpEnabled(bEnable?1:0);}});}

 	    /**
 	 	 * 	requests that the previous GPUUpdateWarpMesh is undone
 	 	 */
 	    public void undoManualWarp()
 	    {	postOnRenderThread(new Runnable(){public void run(){jniUndoManualWarp();}});}
 	    /**
 	 	* requests that all manual warping is forgotten
 	 	*/
 	    public void resetManualWarp()
 	    {	postOnRenderThread(new Runnable(){public void run(){jniResetManualWarp();}});}


 	    
	    /*
	     * native functions ------------------------------------------------------------
	     */
	    
	    public native void initPhotoEditorApplication();
	    // registers the native functions of this class
	    public static native void registerPhotoEditorNatives();
	    public native void jniSetBackgroundColor(int color);
	    public native void jniOnImageSizeChanged(int w, int h);
	    public native void jniFreeProcessedImage();
	    public native void jniApplyImageProcessor(Bitmap bmp);
	    public native void jniApplyImageWarper();
	    public native void jniInitializeAutoMesh();
	    public native void jniInitializeManualMesh();
		public native void jniFitContent(int iFitMethod);
		public native float[]  jniGetFaceliftFacebox(int maxH,int maxW);
 	    public native void jniSetMatrixVals(float m0, float m1, float m2, float m3, float m4, float m5, float m6, float m7, float m8);
 	    public native void jniSetFaceLiftImage(Bitmap originalImage, Bitmap browEyeMouthMask, Bitmap faceLiftedImage);
 	     public native void jniFreeFaceLiftedSDLSurface();
 	     public native void jniSetEyeBrighteningMask(Bitmap eyeMask, float l,float t,float r,float b);
 	     public native void jniUpdateCurves();
 	     public native void jniSetTeethWhiteningMask(Bitmap teethMask, float l,float t,float r,float b);
 	     public native void jniSetSingleTouchPass(int bSingleTouchPass);
 	     public native void jniSetContainFace(int containFace);
 	     public native void jniSetPhotoEnhancementValue(int ordinal, float value);
 	     public native void jniSetFastEnhancementValue(int ordinal, float value);
 	     public native void jniSetSlowEnhancementValue(int ordinal, float value);
 	     public native void jniSetMakeupValues(int colorIndex, int palletID, float color_haz_mult, float color_mult, float color_mult_leewayMultiplier,  int bCleanPallet);

 	     public native void jniSetFilterIndex(int filterIndex);
 	     public native void jniSetMaxZoom(float maxzoom);
 	     public native void jniSetMinZoom(float minzoom);
 	    public native void jniSetFacePoint(int facePointIndex, float x, float y);
 		public native void jniSetIsOpenMouth(int isOpenMouth);
 		public native void jniSetWarpRadius(float finalRadius);
 		public native void jniSetWarpMode(int warpMode);
 		public native void jniSetManualWarpEnabled(int bEnable);
 		public native int jniUndoManualWarp();
 		public native void jniResetManualWarp();
 		public native void jniGetOpenGLDisplayedImage(Bitmap finalBitmap );

		 // display geometry
 		public native float jniGetDisplayOffsetX();
 		public native float jniGetDisplayOffsetY();
 		public native float jniGetDisplayWidth();
 		public native float jniGetDisplayHeight();

}
