/*
 * Fills a shared FacePoints model with eye, brow, iris and lip points for a bitmap, either from a
 * server feature-detection call run in an AsyncTask or from geometric defaults built from a
 * detected or fallback face box. detectFacePoints picks the path by connectivity; a failed server
 * call falls back to the offline path, and cancelOnlineFaceDetection can cancel the call and run
 * the offline path at once. The offline computation and the writing of server results both lock on
 * this loader, so a single complete set of points ends up in the model. The defaults must run in
 * order: eyes from the face box, then brows and irises from the eyes, then inner lip from outer
 * lip. Points can also come from a plist asset, or be written to and read from a binary stream in
 * a fixed field order.
 */
package com.selverel.photoeditor.data;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import com.selverel.libs.data.PListParser;
import com.selverel.libs.net.MFClient;
import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;
import com.selverel.photoeditor.common.GeneralUtility;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FaceDetectorUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Node;

/**
 * Detects face points online or offline and loads/saves them.
 */
public class FacePointsLoader
{
	private static final String TAG = "FacePointsLoader";
	
	/**
	 * The caller's model, held by reference, so every setter here changes the caller's points
	 * directly.
	 */
	FacePoints mFacePoints;
	Delegate delegate;
	/**
	 * Last server task started; kept only so it can be cancelled.
	 */
	MFServerFaceDetect mFaceDetectTask;
	
	public static interface Delegate {
		void onFacePointsDetected(FacePointsLoader sender);
	}
	
	public FacePointsLoader(FacePoints fps)
	{
		mFacePoints = fps;
	}
	
	/**
	 * cancel(false) does not interrupt the request and fails if the task already finished or was
	 * cancelled. A cancelled AsyncTask skips onPostExecute, so the offline result and the delegate
	 * call happen here, on the calling thread. Returns false with no offline run when bmp is null
	 * or no task was started.
	 */
	public boolean cancelOnlineFaceDetection(Bitmap bmp)
	{
		boolean success = false;
		if (bmp != null && mFaceDetectTask != null)
		{	
			success = mFaceDetectTask.cancel(false);
			
			if (success) 
			{
				Log.d(TAG, "Online face detection is cancelled.  Offline will take over.");
				detectFacePointsOffline(bmp);
				if (delegate != null) {
					delegate.onFacePointsDetected(this);
				}
			}
		}
		
		return success;
	}
	
	public void detectFacePoints(Bitmap bmp)
	{
		// Offline, the delegate is called before this method returns; online, it is called later
		// from onPostExecute.
		if (DeviceInfo.isInternetConnected())
		{
			mFaceDetectTask = new MFServerFaceDetect();
			mFaceDetectTask.execute(bmp);
		}
		else
		{	
			detectFacePointsOffline(bmp);
			
			if (delegate != null) {
				delegate.onFacePointsDetected(this);
			}
		}
	}

	/**
	 * Returns false only for a null bitmap. The lock is the one the server task takes while
	 * writing, so the two sets of points never mix.
	 */
	public boolean detectFacePointsOffline(Bitmap bmp)
	{
		boolean result = false;
		if (bmp != null)
		{
			synchronized (this)
			{	
				setDefaultFacebox(bmp);
		
				RectF rectf = GeneralUtility.convertMFRectToRectF(mFacePoints.getFaceBox());
				
				setDefaultEye(rectf, true); // Left eye
				setDefaultBrow(true); // Left brow
				setDefaultIris(true); // Compute left iris based on left eye
				
				setDefaultEye(rectf, false); // Right eye
				setDefaultBrow(false); // Right brow
				setDefaultIris(false); // Compute right iris based on right eye
		
				setDefaultOuterLip(mFacePoints.getFaceBox());
				setDefaultInnerLip();
		
				mFacePoints.setIsMouthOpen(false);
				
				
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Load predefined Face Points from a plist asset
	 */
	public boolean loadDataFromPlist(String plistPath) 
	{
		InputStream is = null;
		try {
			is = AppKeys.getContext().getAssets().open(plistPath);
		} catch (IOException e) {
			throw new RuntimeException("could not open: "+plistPath);
		}
	        
		// The stream is closed only after a successful parse; a failed open or parse throws
		// instead of returning false.
		Node rootNode = PListParser.parse(is);
	    if (rootNode == null) {
	        throw new RuntimeException("Failed to parse info from: "+plistPath);
	    }

	    IOUtils.closeQuietly(is);
		
		ArrayList<Object> models = PListParser.simplifyRecursive(rootNode);
		// The first element of the parsed root is the model, a flat list of alternating keys and
		// values.
		ArrayList<Object> model = (ArrayList<Object>) models.get(0);
		
		setupModelFromPlist(model);
		
		return true;
	}
	
	/**
	 * Access key, value settings from a flat list of alternating keys and values
	 */
	private void setupModelFromPlist(ArrayList<Object> model) 
	{
		int size = model.size();
		
		// Keys sit at even indices and values at the following odd index, so the list needs an
		// even size.
		for (int i = 0 ; i < size ; i = i+2) {
			String key = model.get(i).toString();
			String val = model.get(i+1).toString();
			
			if (!key.equalsIgnoreCase("imageName")) { // Skip image name
				if (key.equalsIgnoreCase("facePoints")) {
					// The value is a bracketed list: its first and last characters are dropped,
					// and the rest is split on comma plus space.
					String[] strPoints = val.substring(1, val.length()-1).split(", ");				
					mFacePoints.setFacePoints(strPoints);
				} else if (key.equalsIgnoreCase("mouthOpen")) {
					mFacePoints.setIsMouthOpen(Boolean.parseBoolean(val));
				} else if (key.equalsIgnoreCase("faceBox")) {
					// Braces are removed and the rest is split on commas, e.g. "{{10,20},{30,40}}"
					// gives x=10, y=20, w=30, h=40.
					String[] strPoints = val.replace("{", "").replace("}", "").split(",");
					float x = Float.parseFloat(strPoints[0]);
					float y = Float.parseFloat(strPoints[1]);
					float w = Float.parseFloat(strPoints[2]);
					float h = Float.parseFloat(strPoints[3]);
					mFacePoints.setFaceBox(x, y, w, h);
				} else if (key.equalsIgnoreCase("leftIris")) {
					String[] strPoints = val.replace("{", "").replace("}", "").split(",");	
					int x = Integer.parseInt(strPoints[0]);
					int y = Integer.parseInt(strPoints[1]);
					mFacePoints.setIrisCenter(x, y, true);
				} else if (key.equalsIgnoreCase("leftIrisRadius")) {
					int r = Integer.parseInt(val);
					mFacePoints.setIrisRadius(r, true);
				} else if (key.equalsIgnoreCase("rightIris")) {
					String[] strPoints = val.replace("{", "").replace("}", "").split(",");	
					int x = Integer.parseInt(strPoints[0]);
					int y = Integer.parseInt(strPoints[1]);
					mFacePoints.setIrisCenter(x, y, false);
				} else if (key.equalsIgnoreCase("rightIrisRadius")) {
					int r = Integer.parseInt(val);
					mFacePoints.setIrisRadius(r, false);
				}
			}
		}
	}

	public void saveDataToFileStream(DataOutputStream outputDataStream) throws IOException
	{
		if (outputDataStream == null)
		{
			throw new NullPointerException("Output Data stream is null.");
		}
		
		if (mFacePoints == null)
		{
			throw new NullPointerException("FacePooints object is null.");
		}

		// Layout: each face point as two floats, then the mouth-open boolean, then left iris x, y
		// and int radius, then the same for the right iris. With N points that is 8N + 1 + 12 + 12
		// bytes. loadDataFromFileStream reads in exactly this order.
		Vector2D[] allPoints = mFacePoints.getAllFacePoints();
		for (int i = 0; i < allPoints.length; ++i)
		{
			outputDataStream.writeFloat(allPoints[i].x);
			outputDataStream.writeFloat(allPoints[i].y);
		}
		
		/// Save if the mouth is open
		outputDataStream.writeBoolean(mFacePoints.getIsMouthOpen());
		
		// Save iris information
		Vector2D iris = mFacePoints.getIrisCenter(true);
		int radius = mFacePoints.getIrisRadius(true);
		outputDataStream.writeFloat(iris.x);
		outputDataStream.writeFloat(iris.y);
		outputDataStream.writeInt(radius);
		
		iris = mFacePoints.getIrisCenter(false);
		radius = mFacePoints.getIrisRadius(false);
		outputDataStream.writeFloat(iris.x);
		outputDataStream.writeFloat(iris.y);
		outputDataStream.writeInt(radius);
	}
	
	public void loadDataFromFileStream(DataInputStream inputDataStream) throws IOException
	{
		if (inputDataStream == null)
		{
			throw new NullPointerException("Input Data stream is null.");
		}
		
		if (mFacePoints == null)
		{
			throw new NullPointerException("FacePooints object is null.");
		}
		
		// The point count is not stored in the stream; it comes from the model, so the writing
		// model must have had the same length.
		int numPoints = mFacePoints.getLength();
		for (int i = 0; i < numPoints; ++i)
		{
			float x = inputDataStream.readFloat();
			float y = inputDataStream.readFloat();
			
			mFacePoints.setFacePoint(new Vector2D(x,y), i);
		}
		
		/// Read is the mouth is open
		mFacePoints.setIsMouthOpen(inputDataStream.readBoolean());
		
		float cx = inputDataStream.readFloat();
		float cy = inputDataStream.readFloat();
		int radius = inputDataStream.readInt();
		mFacePoints.setIris(cx, cy, radius, true);
		
		cx = inputDataStream.readFloat();
		cy = inputDataStream.readFloat();
		radius = inputDataStream.readInt();
		mFacePoints.setIris(cx, cy, radius, false);
	}
	
	
	public void setDefaultBrow(boolean isLeft) {
		Vector2D[] brow, eye;
		int startIndex;
		if (isLeft)
		{
			brow = mFacePoints.getLeftBrow();
			eye = mFacePoints.getLeftEye();
			
			startIndex = FacePoints.LB_INDEX;
		}
		else
		{
			brow = mFacePoints.getRightBrow();
			eye = mFacePoints.getRightEye();
			
			startIndex = FacePoints.RB_INDEX;
		}
		
		// An eye whose first point has x+y equal to 0 is treated as not yet set.
		if (eye[0].x+eye[0].y == 0) {
			throw new RuntimeException("Cannot find default brow points without valid eye points");
		}
		
		// Brow points sit above eye points 0 to 2: with eye box width 40, brow[0] is 4 left of
		// eye[0] and 20 above it, and brow[2] is mirrored to the right. brow[1] is 0.75 times the
		// box height above eye[1].
		MFRect rect = new MFRect(eye);
		float x = eye[0].x - rect.width*0.1f;
		float y = eye[0].y - rect.width*0.1f*5;
		brow[0].set(x, y);
		x = eye[1].x;
		y = eye[1].y - rect.height*0.15f*5;
		brow[1].set(x, y);
		x = eye[2].x + rect.width*0.1f;
		y = eye[2].y - rect.width*0.1f*5;
		brow[2].set(x, y);
	
		mFacePoints.setFacePoints(brow, startIndex, brow.length);
	}

	public void setDefaultEye(RectF rect, boolean isLeft) 
	{
		int start;
		Vector2D[] eye;
		if (isLeft)
		{
			start = FacePoints.LE_INDEX;
			eye = mFacePoints.getLeftEye();
		}
		else
		{
			start = FacePoints.RE_INDEX;
			eye = mFacePoints.getRightEye();
		}
		
		// Eye corners lie at 40% of the face height. The left eye spans from 10% of the width to
		// 12.5% short of the centre, and the right eye mirrors it.
		float centery = rect.top + rect.height()*4.f/10.f;
		if (isLeft) {
			eye[0].set(rect.left + rect.width()/10.f, centery);
			eye[2].set(rect.centerX() - rect.width()/8.f, centery);
		}
		else {
			eye[0].set(rect.centerX() + rect.width()/8.f, centery);
			eye[2].set(rect.right - rect.width()/10.f, centery);
		}
		eye[1].set(eye[0]); eye[1].add(eye[2]); eye[1].scale(0.5f);
		eye[3].set(eye[1]);
		// sz is negative because eye[0] lies left of eye[2]: for a face box at x 0 and 200 wide,
		// the left eye gives 0.3*(20-75) = -16.5. eye[1] and eye[3] are offset from the midpoint
		// by sz and -sz.
		float sz = eye[0].x - eye[2].x;
		sz *= 0.3;
		eye[1].move(0, sz); eye[3].move(0, -sz);
		
		mFacePoints.setFacePoints(eye, start, eye.length);
	}
	
	public void setDefaultFacebox(Bitmap bmp) 
	{
		MFRect rect = null;
		try {
			rect = FaceDetectorUtils.findFaceBox(bmp);
		} catch (OutOfMemoryError e) {
		}
		
		// Detection failure, including an OutOfMemoryError swallowed above, falls back to a
		// centred box one third of each side; e.g. 900x600 gives 300x200 at (300,200), with
		// integer division on the size.
		if (rect == null) {
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			rect = new MFRect();
			rect.width = w/3; rect.height = h/3; rect.x = (w-rect.width)/2.f; rect.y = (h-rect.height)/2.f;
		}
		
		mFacePoints.setFaceBox(rect.x, rect.y, rect.width, rect.height);
	}

	public void setDefaultInnerLip() 
	{
		Vector2D[] outerLip = mFacePoints.getOuterLip();
		Vector2D[] innerLip = mFacePoints.getInnerLip();

		// Width spans outer corners 0 and 4 and height spans points 2 and 5; the inner lip becomes
		// a diamond of 80% and 50% of these around the outer lip centre.
		float xsize = outerLip[4].x - outerLip[0].x;
		float ysize = outerLip[5].y - outerLip[2].y;

		xsize *= 0.8;
		ysize *= 0.5;
		
		Vector2D center = FacePoints.getCenterPoint(outerLip, 0, outerLip.length);
		float cx = center.x;
		float cy = center.y;
		
		innerLip[0].set(cx-xsize/2, cy);
		innerLip[1].set(cx, cy-ysize/2);
		innerLip[2].set(cx+xsize/2, cy);
		innerLip[3].set(cx, cy+ysize/2);
		
		mFacePoints.setFacePoints(innerLip, FacePoints.IL_INDEX, innerLip.length);
	}
	
	public void setDefaultIris(boolean isLeft) 
	{
		Vector2D[] eyePoints;
		if (isLeft) {
			eyePoints = mFacePoints.getLeftEye();
		} else {
			eyePoints = mFacePoints.getRightEye();
		}

		// Find the default iris based on the eye box
		MFRect eyebox = new MFRect();
		eyebox.set(eyePoints);
		
		// Set the default iris
		float cx = eyebox.centerx();
		float cy = eyebox.centery();
		// The radius is a quarter of the larger eye box side, truncated; e.g. 55x33 gives 13.
		int r = (int) (Math.max(eyebox.width, eyebox.height) / 4.f);
		
		mFacePoints.setIris(cx, cy, r, isLeft);
	}

	public void setDefaultOuterLip(MFRect frect) 
	{	
		Vector2D[] outerLip = mFacePoints.getOuterLip();
		
		// The lip box is 40% of the face width and 1/8 of its height, horizontally centred, with
		// its bottom at 95% of the face height. For face box (0,0,200,240) it is 80x30 at
		// (60,198). Points 0 and 4 are the corners at mid height, 1 and 3 are the top peaks at
		// thirds, 2 is the top centre dip, and 5 and 6 are the bottom under the peaks.
		float lipWidth = frect.width*0.4f;
		float lipHeight = (frect.height)/8.0f;
		float lipLeft = frect.x + (frect.width-lipWidth)/2.0f;
		float lipTop = frect.y + frect.height*0.95f - lipHeight;
		
		outerLip[0].x = lipLeft;
		outerLip[0].y = lipTop+lipHeight/2;
		
		outerLip[1].x = lipLeft+lipWidth/3.0f;
		outerLip[1].y = lipTop;

		outerLip[2].x = lipLeft+lipWidth/2.0f;
		outerLip[2].y = lipTop + lipHeight/6.0f;

		outerLip[3].x = lipLeft+2.0f/3.0f*lipWidth;
		outerLip[3].y = outerLip[1].y;
		
		outerLip[4].x = lipLeft+lipWidth;
		outerLip[4].y = outerLip[0].y;
		
		outerLip[5].x = outerLip[3].x;
		outerLip[5].y = lipTop + lipHeight;
		
		outerLip[6].x = outerLip[1].x;
		outerLip[6].y = outerLip[5].y;			
		
		mFacePoints.setFacePoints(outerLip, FacePoints.OL_INDEX, outerLip.length);		
	}

	public void setDelegate(Delegate del) 
	{
		delegate = del;
	}
	
	/**
	 * Runs the server request off the main thread and writes its points under the loader lock;
	 * onPostExecute falls back to offline detection on failure.
	 */
	private class MFServerFaceDetect extends AsyncTask<Bitmap, Void, Boolean>
	{
		private Bitmap backupBmp;
		
		private boolean usePointsFromServer(FacePoints fps, Bitmap bmp)
		{	
			boolean result;
			
			// Get the points from the server
			int[] points = MFClient.getShared().featureDetect(bmp, 500);
			
			if (points == null)
			{
				result = false;	
			}
			else if (points.length < 32)
			{
				result = false;
			}
			else if (this.isCancelled())
			{
				result = false;
			}
			else
			{
				synchronized (FacePointsLoader.this)
				{	
					// A cancel after the check above writes the offline points under this lock;
					// they stay.
					if (this.isCancelled())
						return false;
					Vector2D[] vectors = Vector2D.toVector2Ds(GeneralUtility.convertIntToFloat(points, 4, 8));
					fps.setFacePoints(vectors, FacePoints.LE_INDEX, FacePoints.EYE_LENGTH);
			
					vectors = Vector2D.toVector2Ds(GeneralUtility.convertIntToFloat(points, 12, 8));
					fps.setFacePoints(vectors, FacePoints.RE_INDEX, FacePoints.EYE_LENGTH);
					
					// Compute default points for brows and irises based on eye points
					setDefaultBrow(true);
					setDefaultBrow(false);
					setDefaultIris(true);
					setDefaultIris(false);
		
					// The six server lip points fill the first outer lip slots. The last slot is
					// copied from the one before, and the two are pushed apart by 1/8 of the lip
					// width, e.g. 10 each way for width 80.
					vectors = Vector2D.toVector2Ds(GeneralUtility.convertIntToFloat(points, 20, 12));
					MFRect rect = new MFRect(vectors);
					float len = rect.width/8.0f;
					fps.setFacePoints(vectors, FacePoints.OL_INDEX, 6);
					vectors = fps.getOuterLip();
					vectors[vectors.length - 1].set(vectors[vectors.length - 2]);
					vectors[vectors.length - 1].x -= len;
					vectors[vectors.length - 2].x += len;
					fps.setFacePoints(vectors, FacePoints.OL_INDEX, FacePoints.OUTLIP_LENGTH);
					fps.clampPoints(bmp.getWidth(), bmp.getHeight());
		
					// The inner lip is the last 8 of 40 ints; shorter answers have none.
					boolean hasInnerLip = points.length >= 40;
					if (hasInnerLip)
					{	
						vectors = Vector2D.toVector2Ds(GeneralUtility.convertIntToFloat(points, 32, 8));
						fps.setFacePoints(vectors, FacePoints.IL_INDEX, FacePoints.INLIP_LENGTH);
					}
					
					// Check if mouth is open or closed; without inner lip points it counts as closed
					if (hasInnerLip && FacePoints.calculateSeparation(vectors, 0, vectors.length) > 2.0)
					{	
						fps.setIsMouthOpen(true);
					}
					else
					{	
						fps.setIsMouthOpen(false);
						
						// Compute default inner lip based on outer lip if mouth is closed
						setDefaultInnerLip();
					}
		
					result = true;
				}
			}
			
			return result;
		}
		
		@Override
		protected Boolean doInBackground(Bitmap... params) 
		{
			// The bitmap is kept so onPostExecute can run the offline fallback on it.
			backupBmp = params[0];
			return usePointsFromServer(mFacePoints, backupBmp);
		}
		
	     @Override
	     protected void onPostExecute(Boolean result) 
	     {
	    	 // False means no answer, a short answer, or a cancel seen before writing.
	    	 if (!result) 
	    	 {
	    		 // Server detection failed so offline will take over
	    		 detectFacePointsOffline(backupBmp);
	    	 }
	    	 
	    	 // Release a reference
	    	 backupBmp = null;
	    	 
	    	 if (delegate != null) {
	    		 delegate.onFacePointsDetected(FacePointsLoader.this);
	    	 }
	     }
	     
	}
	
}
