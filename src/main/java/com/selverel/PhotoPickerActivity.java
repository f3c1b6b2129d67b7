/*
 * Lets the user pick one of their uploaded Facebook photos and hands its local file back to the
 * calling activity. onCreate starts a login asking for user_photos, and success runs
 * firstPhotoRequest. That loads one page of photo ids, then fetches each photo's image list on its
 * own, filling mPhotos slot by slot. When the reply for the page's last photo arrives, the grid
 * gets its adapter. Scrolling then loads later pages through nextPhotosRequest, gated by the
 * shared mIsLoading flag and the mNextPhotoRequest cursor. Tapping a filled tile downloads that
 * image through GalleryUtils, and OnFileObtained returns its path as the result.
 */
package com.selverel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selverel.photoeditor.R;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.GalleryUtils;

import greendroid.util.GDUtils;
import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPickerActivity  extends Activity implements GalleryUtils.OnFileObtainedListener {
  /**
   * Member Variables
   */

  /**
   * For Debugging using logcat
   */
  static final String TAG = "FB_PhotoPickerActivity";
  /**
   * gridView to hold photos
   */
  GridView mGridView;
  /**
   * the photos to be held by the data adapter
   */
  private Photo[] mPhotos;
  /**
   * an array of refs to the AsyncImageViews so that they can be saved/bitmaps unloaded when the activity ends
   */
  private ArrayList<WeakReference<AsyncImageView>> mImageViews;
  /**
   * the currently selected position in mPhotos (if one selected)
   */
  private int mSelectedPosition;
  /**
   * bitmap to show when loading thumbnails
   */
  private Bitmap mDef;

  /**
   * Get a bitmap from a drawable resource, retrying with a larger sample size on OutOfMemoryError
   * @param c the context
   * @param resId the resource id
   * @param scale the scaling factor
   * @return the decoded bitmap
   */
  public static Bitmap getImageFromRes(Context c, int resId, int scale){
    // Each OutOfMemoryError retries with the sample size doubled (1, 2, 4, ...), so every retry
    // decodes a smaller bitmap; only an error with no retry left escapes.
    Bitmap b = null;
    Log.d(TAG, "getImageFromRes scale = " + scale);
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
    // A sample size of 1 is the decoder's default, so the option is set only when a real downscale
    // is asked for.
    if (scale != 1)
	opts.inSampleSize = scale;
    // Asks for a collection before decoding to free memory for the new bitmap.
    System.gc();
    try{
      b = BitmapFactory.decodeResource(c.getResources(), resId, opts);
    }
    catch(OutOfMemoryError e){
      b = getImageFromRes(c,resId,scale*2);
    }
      
    return b;
  }
  
  /**
   * Starts true so that scroll events fired before the first page is shown do not start a page
   * request.
   */
  Boolean mIsLoading = true;
  
  @SuppressWarnings("deprecation")
	@Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.mf_fb_activity_photo_picker);
      mGridView = (GridView) findViewById(R.id.gridView1);
      mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
          public void onScrollStateChanged(AbsListView view, int scrollState) {
          }
          public void onScroll(AbsListView view,
                               int firstVisibleItem, int visibleItemCount,
                               int totalItemCount) {
              // Setting the flag right after the call blocks further requests until a page's last
              // detail reply clears it. When the cursor is null, nextPhotosRequest sends nothing,
              // so the flag stays true and paging ends.
              if (!mIsLoading){
            	  	nextPhotosRequest();
                    mIsLoading = true;
              }
          }
      });
      
		mCallbackManager = CallbackManager.Factory.create();
		// The login result comes back through onActivityResult, which forwards it to
		// mCallbackManager. That reaches the callback registered next, so registering after this
		// call still works.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_photos"));
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
	        @Override
	        public void onSuccess(LoginResult loginResult) {
			firstPhotoRequest();
	        }

	        @Override
	        public void onCancel() {
	        }

	        @Override
	        public void onError(FacebookException exception) {
	        	Log.d("Facebook Error", exception.toString());
	        }
		});
	}

  CallbackManager mCallbackManager;
    
  /**
   * Holds the "after" cursor of the last page read, or null once the reply's paging block has no
   * "next" link.
   */
  String mNextPhotoRequest;
  public void picChosen(){
      // A tile whose detail reply has not arrived, or failed, has no photo; its tap does nothing.
      if (mPhotos[mSelectedPosition] == null)
          return;
      //url of the chosen picture
      Uri imageUri =Uri.parse(mPhotos[mSelectedPosition].fullImage);
      
      Intent intent = new Intent();
      
      
      // The remote image URL travels as the intent's data.
      intent.setData(imageUri);
      
      GalleryUtils gu = new GalleryUtils(this,this);
      // This activity is passed as the listener, so the download's outcome arrives in
      // OnFileObtained.
      gu.start(GalleryUtils.REQUEST_GALLERY, RESULT_OK, intent, this);
  }
  
  
  public void OnFileObtained(String filePath){
	  // A null path keeps the picker open so the user can tap again.
	  if (filePath == null){
		  DialogUtils.makeToast("Could not download picture try again");
	  }
	  else {
		  Intent returnIntent = new Intent();
		  // The caller reads the local file path from the result intent's data as a URI.
		  returnIntent.setData(Uri.parse(filePath));
		  setResult(RESULT_OK,returnIntent);
		  finish();
	  }
  }
  

  /**
   * clear memory
   */
  @Override
  protected void onDestroy() {
    // Flushes the shared image cache on close so loaded thumbnails do not outlive the picker.
    GDUtils.getImageCache(this).flush();

    if (mDef != null)
      mDef.recycle();
    mDef = null;

    if (mImageViews != null) {
      Iterator<WeakReference<AsyncImageView>> iterator = mImageViews.iterator();
      WeakReference<AsyncImageView> aivRef;
      AsyncImageView aiv;
      // Views that were already garbage collected give a null referent and are skipped.
      while(iterator.hasNext()){
        aivRef = iterator.next();
        aiv = aivRef.get();
        if ( aiv != null )
          aiv.recycleBitmap();
      }
      mImageViews.clear();
      mImageViews = null;
    }

    super.onDestroy();
   }

    /**
     * if back key pressed return RESULT_CANCELED
     */
    @Override
    public void onBackPressed() {
          setResult(RESULT_CANCELED);
          finish();


    }
  
/**
 * Both fields hold URL strings. The Graph replies put the same first image source into each.
 */
public static class Photo implements Serializable{
	public String fullImage;
	public String thumb;
	
	private static final long serialVersionUID = -186037446430984878L;
}

   public class ImageAdapter extends BaseAdapter {

        private Context context;

        public ImageAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            // Reads the array's current length on each call. After nextPhotosRequest grows
            // mPhotos, notifyDataSetChanged makes the grid show the new, still null, slots.
            return mPhotos.length;
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
        	AsyncImageView imageView;
            if (convertView == null) {
                imageView = new AsyncImageView(context);
                // Tiles are 200 by 200 pixels, with the photo cropped to fill the square.
                imageView.setLayoutParams(new GridView.LayoutParams(200, 200));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(5, 5, 5, 5);
            }
            else {
                imageView = (AsyncImageView) convertView;
            }
            Log.d(TAG, "position = " + position);
        	Photo p = mPhotos[position];
            Log.d(TAG, "photo = " + p); 
            // The view stays paused while its content changes. A null slot keeps it paused, so it
            // shows only the loading bitmap.
            imageView.setPaused(true);
            imageView.setDefaultImageBitmap(mDef);
            if (p != null){
            	imageView.setUrl(p.thumb);
            	imageView.setPaused(false);
            }
            // Each call adds a reference, including for reused views, so one view may be listed
            // several times.
            mImageViews.add(new WeakReference<AsyncImageView>(imageView));
            return imageView;
        }
    }
  
  
	
	/**
	 * Does nothing when the cursor is null, so no request follows the final page.
	 */
	protected void nextPhotosRequest() {
	    Bundle params = new Bundle();
	    
	    if (mNextPhotoRequest != null){
			params.putString( "after", mNextPhotoRequest);
			params.putString( "type", "uploaded");
	        
	        new GraphRequest(
	            AccessToken.getCurrentAccessToken(),
	            "/me/photos",
	            params,
	            HttpMethod.GET,
	            new GraphRequest.Callback() {
	                public void onCompleted(GraphResponse response) {
	                	JSONObject graph = response.getJSONObject();
	                	try {            
			                // A failed request has no body; it takes the same path as a bad one.
			                if (graph == null) throw new JSONException(response.toString());
			                // A reply without "paging" or "cursors" throws here and is only
			                // logged. mIsLoading then stays true, so no further page is requested.
			                JSONObject paging = graph.getJSONObject("paging");
			                JSONObject cursors = paging.getJSONObject("cursors");
			                if(paging.isNull("next")){
			                	mNextPhotoRequest = null;
			                }
			                else {
			                	mNextPhotoRequest = cursors.getString("after");
			                }
	                		JSONArray photos = (JSONArray) graph.get("data");
	        			    // Example: with 100 photos loaded and a page of 25, the array grows to
	        			    // 125. Slots 100 to 124 stay null until each photo's detail reply
	        			    // writes slot previousLength + j.
	        			    int previousLength = mPhotos.length;
	        			    mPhotos = Arrays.copyOf(mPhotos, photos.length() + previousLength);
	        			    int photosLoadedCount = 0;
	        			    for(int i = 0; i < photos.length();i++){
	        			    	photosLoadedCount += 1;
	        			    	final int finalPhotosLoadedCount = photosLoadedCount;
		        				final int j = i;
	        				    Bundle params = new Bundle();
	        				    params.putString("fields", "images");
	        				    new GraphRequest(
  								      AccessToken.getCurrentAccessToken(),
  								      "/" + photos.getJSONObject(i).get("id"),
  								      params,
  				            		HttpMethod.GET,
	  				            	new GraphRequest.Callback() { public void onCompleted(GraphResponse response) {
	  				            		try {
	  				            			// A failed request has no body and leaves the slot null.
	  				            			if (response.getJSONObject() == null) throw new JSONException(response.toString());
	  				            			mPhotos[previousLength + j] = new Photo();
	  				            			// Takes the "source" of the first entry in the photo's
	  				            			// "images" array.
	  				            			mPhotos[previousLength + j].fullImage = (String) ((JSONObject) ((JSONArray) response.getJSONObject().get("images")).get(0)).get("source");
	  				            			mPhotos[previousLength + j].thumb = (String) ((JSONObject) ((JSONArray) response.getJSONObject().get("images")).get(0)).get("source");
	  				            		} catch (JSONException e){
	  				            			Log.d("JSONException", e.toString());
	  				            		}
					                	// The loading bitmap is decoded again on each detail reply
					                	// and replaces the one the adapter uses for later tiles.
					                	mDef  = getImageFromRes(getApplicationContext(), R.drawable.defaultloading, 1);
					                	// The grid takes the grown count and the filled slot.
					                	((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
					                	// The count is the loop position plus one, so the flag
					                	// clears when the reply for the page's last photo arrives,
					                	// whether or not earlier replies have come in.
					                	if (finalPhotosLoadedCount == photos.length())
					                		mIsLoading = false;
	  				            	}
	                		}).executeAsync();
                		}
	                } catch (JSONException e){
	                	Log.d("JSONException", e.toString());
	                }
	                }
                }
	        ).executeAsync();
	    }
	}
  
  
  
  /**
   * Asks for up to 100 uploaded photos. With an empty page no detail request is sent, so the grid
   * gets no adapter and paging stays off.
   */
  protected void firstPhotoRequest() {
    Bundle params = new Bundle();
    params.putInt("limit", 100);
    params.putString( "type", "uploaded");
    
    new GraphRequest(
	      AccessToken.getCurrentAccessToken(),
	      "/me/photos",
	      params,
		HttpMethod.GET,
		new GraphRequest.Callback() {
			   public void onCompleted(GraphResponse response) {
			      JSONObject graph = response.getJSONObject();
			      try {
	                // A failed request has no body; it takes the same path as a bad one.
	                if (graph == null) throw new JSONException(response.toString());
	                JSONObject paging = graph.getJSONObject("paging");
	                JSONObject cursors = paging.getJSONObject("cursors");
	                if(paging.isNull("next")){
	                	mNextPhotoRequest = null;
	                }
	                else {
	                	mNextPhotoRequest = cursors.getString("after");
	                }

			    	JSONArray photos = graph.getJSONArray("data");
			    	// Replaces any earlier array with one null slot per photo id on the page.
			    	mPhotos = new Photo[photos.length()];
			    	
				    int photosLoadedCount = 0;
				    for(int i = 0; i < photos.length();i++){
				    	photosLoadedCount += 1;
				    	final int finalPhotosLoadedCount = photosLoadedCount;
				    	final int j = i;
    				    Bundle params = new Bundle();
    				    params.putString("fields", "images");
    				    new GraphRequest(
  								      AccessToken.getCurrentAccessToken(),
  								      "/" + photos.getJSONObject(i).get("id"),
  								      params,
  				            		HttpMethod.GET,
	  				            	new GraphRequest.Callback() { public void onCompleted(GraphResponse response) {
	  				            		try {
	  				            			// A failed request has no body and leaves the slot null.
	  				            			if (response.getJSONObject() == null) throw new JSONException(response.toString());
	  				            			// A failed or malformed detail reply leaves slot j
	  				            			// null, and picChosen ignores taps on it.
	  				            			mPhotos[j] = new Photo();
	  				            			mPhotos[j].fullImage = (String) ((JSONObject) ((JSONArray) response.getJSONObject().get("images")).get(0)).get("source");
	  				            			mPhotos[j].thumb = (String) ((JSONObject) ((JSONArray) response.getJSONObject().get("images")).get(0)).get("source");
	  				            		} catch (JSONException e){
	  				            			Log.d("JSONException", e.toString());
	  				            		}

	  				            		if (mPhotos != null){
	  				            			// Only the reply for the last index sets up the
	  				            			// adapter, click handler and loading bitmap. Slots
	  				            			// whose replies come later appear as the grid redraws
	  				            			// them.
	  				            			if (finalPhotosLoadedCount == photos.length()){
	  						                	mDef  = getImageFromRes(getApplicationContext(), R.drawable.defaultloading, 1);
	  						                    mImageViews = new ArrayList<WeakReference<AsyncImageView>>();
	  						                    mGridView.setAdapter(new ImageAdapter(getApplicationContext()));
	  						                    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	  						                        public void onItemClick(AdapterView parent, View v, int position, long id) {
	  						                        	// The tapped position indexes mPhotos directly,
	  						                        	// since getItemId returns the position itself.
	  						                        	mSelectedPosition = position;
	  						                            picChosen();
	  						                        }
	  						                    });
	  						                    mIsLoading = false;
	  				            			}
	  				            		}
	  				            	}
	                		}).executeAsync();
				        }
			    	} catch (JSONException e) {
			    		Log.d("JSONException", e.toString());
			    	}
			   }
		}
	).executeAsync();
  }

  
  @Override
  protected void onActivityResult(int requestCode, int responseCode,
          Intent data) {
      super.onActivityResult(requestCode, responseCode, data);
      // Passes every activity result to the Facebook callback manager, which is how the login
      // started in onCreate completes.
      mCallbackManager.onActivityResult(requestCode, responseCode, data);
  }
}
