/*
 * A FrameLayout that lets the user choose where a new photo comes from (gallery, camera, a
 * photo-picker activity, a bundled model image, reset or adjust) and passes the resulting bitmap
 * or outcome to a Delegate. Gallery and camera choices go through delegate.requestPermission,
 * while the picker activity is launched directly. Results arrive through onSignal or
 * onActivityResult, which match request codes from PhoneCameraHelper, GalleryUtils and
 * PICK_FACEBOOK. Gallery files come back through OnFileObtained into decodeFileForBitmap, which
 * caps decode size by memory class and on failure shows a dialog, reports to ACRA and tells the
 * delegate. The view's context must be an Activity.
 */
package com.selverel.photoeditor.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.selverel.PhotoPickerActivity;
import com.selverel.libs.PhoneCameraHelper;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.signal.SignalManager;
import com.selverel.photoeditor.MainActivity;
import com.selverel.photoeditor.R;
import com.selverel.photoeditor.common.Enums;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.GalleryUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.acra.ACRA;

@SuppressLint("ViewConstructor")
public class NewPhoto extends FrameLayout 
	implements
		SignalManager.SignalListener,
		GalleryUtils.OnFileObtainedListener {

	/**
	 * Receives the outcome of each pick. scale is 1.0 for camera and file bitmaps and the
	 * loaded-to-original width ratio for the model image. defaultModel is true only for the model.
	 */
	public interface Delegate {
		void onBitmapSelected(NewPhoto np, Bitmap bmp, float scale, boolean defaultModel);
		void onAdjustSelected(NewPhoto np);
		void onBadPhotoSelected(NewPhoto np);
		void onResetSelected(NewPhoto np);
		void requestPermission(int actionType);
	}
	
	private static final String TAG = "NewPhoto";

	private Delegate delegate;
	
	// Photo picks
	private final int PICK_MODEL = RequestCodes.nextCode(this, 0);
	private final int PICK_MYPHOTO = RequestCodes.nextCode(this, 1);
	/**
	 * startFacebook launches the picker with this code, and onActivityResult matches results
	 * against it.
	 */
	private final int PICK_FACEBOOK = RequestCodes.nextCode(this, 2); 
	
	/**
	 * Decides whether ADJUST is offered in the choice dialog.
	 */
	boolean mEnableAdjust = true;
	/**
	 * Set when a pick is launched and cleared at the start of every onActivityResult, whichever
	 * code arrives.
	 */
	boolean mGettingPhoto = false;
	
    /**
     * Helpers live only for one pick. They are set to null once their result is consumed and
     * recreated in onActivityResult when null.
     */
    PhoneCameraHelper mPhoneCamera;
    GalleryUtils mGallery;
    
    public NewPhoto(Context context) {
        super(context);
    }
    
    public boolean isGettingPhoto() {
    	return mGettingPhoto;
    }    
    
    private boolean isInternetRequired(String fileOrUri) {
    	return fileOrUri.contains("http://") || fileOrUri.contains("https://") || fileOrUri.contains("ftp://"); 
    }
    
    /**
     * Each path ends in exactly one delegate call. A null name or a remote source while offline
     * shows a dialog and reports a bad photo. Otherwise any caught decode failure leaves
     * galleryBmp null, which also reports a bad photo.
     */
    private void decodeFileForBitmap(String filename) {
    	if (filename ==null) {
			DialogUtils.showOk(getContext(), R.string.dialogok_bad_photo_title, R.string.dialogok_bad_photo_message);	
			this.handleBadPhotoSelected();
				
    	} else if (isInternetRequired(filename) && !DeviceInfo.isInternetConnected(getContext())) {
    		DialogUtils.showOk(getContext(), R.string.dialogok_needinternet_photo_title, R.string.dialogok_needinternet_photo_message);	
			this.handleBadPhotoSelected();
    		
    	} else {
			Bitmap galleryBmp = null;
			try {
				// Pixel budget from a share of the memory class at 4 bytes per pixel (ARGB_8888)
				// limits the decoded size.
				int pixelCount = BitmapUtils.getPixelCountFromPercentMemClass(LayoutSizes.defaultBmpPercentMem, Bitmap.Config.ARGB_8888); 
				galleryBmp = PhoneCameraHelper.decodeFileForIP(filename, pixelCount);
			} catch (FileNotFoundException e) {
				DialogUtils.showOk(getContext(), R.string.dialogok_bad_photo_title, R.string.dialogok_bad_photo_message);	
				reportHandledSilentException(e , filename);				
			} catch (IOException e) {
				DialogUtils.showOk(getContext(), R.string.dialogok_bad_photo_title, R.string.dialogok_bad_photo_message);	
				reportHandledSilentException(e , filename);
			} catch (OutOfMemoryError e) {
				DialogUtils.showOk(getContext(), R.string.dialogok_nomem_photo_title, R.string.dialogok_nomem_photo_message);	
				reportHandledSilentException(e , filename);
			}
			if (galleryBmp==null) {
				this.handleBadPhotoSelected();
			} else {
				this.onNewPhotoReady(galleryBmp, 1.0f, false);
			}
    	}
	}
    
	/**
	 * startActivityForResult and the helpers need an Activity, so any other context fails fast.
	 */
	private Activity getActivity() {
    	Context ctx = getContext();
    	if (!(ctx instanceof Activity)) {
    		throw new RuntimeException("This view must contain activity context.");
    	}
    	return (Activity)ctx;
    }

	public void enableAdjust(boolean enable) {
		mEnableAdjust = enable;
	}
	
    private void flurryTrackingOfNewPhotoSelection(final String whichStr) {
		//flurry tracking
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("new_photo", whichStr);
		FlurryAgent.logEvent("new_photo_selected", map);
    }
	
	/**
	 * A camera RESULT_OK with a bitmap, a gallery RESULT_OK and a picker RESULT_OK each return
	 * early. A cancel on a known code, or a camera read that yields null, falls through to the
	 * bad-photo report. Unknown codes leave handled false and are ignored.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		mGettingPhoto = false;
		boolean handled = false;

		
		final int phoneCameraCode = PhoneCameraHelper.getRequestCode(this);
		// The gallery code depends on the activity, so it is fetched on each result rather than
		// stored.
		final int galleryCode = GalleryUtils.getRequestCode(getActivity(), this);
		
		if(requestCode == phoneCameraCode) {
			handled = true;
			 Log.d(TAG, "Request code is for camera.");
			 
			if (resultCode == Activity.RESULT_OK) {
				if (mPhoneCamera == null) {
					mPhoneCamera = new PhoneCameraHelper(this);
				}
				
				Bitmap bmp = mPhoneCamera.getBitmap(getActivity(), requestCode, resultCode, data);
				// Cleared so the next startCamera builds a fresh helper.
				mPhoneCamera = null;
				if (bmp!= null) {
					this.onNewPhotoReady(bmp, 1.0f, false);
					return;
				} else {
					DialogUtils.showOk(getContext(), R.string.dialogok_camera_fail_title, R.string.dialogok_camera_fail_message);
				}
			}
		}		
		
		if(requestCode == galleryCode) {
			handled = true;
			Log.d(TAG, "Request code is for gallery.");
			if (resultCode == Activity.RESULT_OK) {
				if (mGallery == null) {
					mGallery = new GalleryUtils(getActivity(), this);
				}
				
				// this is passed as the listener, so the chosen file reaches decodeFileForBitmap
				// through OnFileObtained.
				mGallery.start(requestCode, resultCode, data, this);
				mGallery = null;
				
				return;				
			}
		}

		if(requestCode == this.PICK_FACEBOOK) {
			handled = true;
			Log.d(TAG, "Request code is for facebook.");
			if (resultCode == Activity.RESULT_OK) {
				// A null data string is reported as a bad photo by decodeFileForBitmap.
				String fileName = data.getDataString();
				decodeFileForBitmap(fileName);
				return;
			}
		}

		// The user must have not selected anything
		if (handled) {
			this.handleBadPhotoSelected();
		}
		
	}
	
	private void handleBadPhotoSelected() {
		if (this.delegate!=null) {
			this.delegate.onBadPhotoSelected(this);
		}
	}
	
	/**
	 * Choices are matched by name, not index, because the list length varies. With the Samsung
	 * store FACEBOOK is left out, so index 2 is MODEL. CANCEL matches no branch, so tapping it
	 * only dismisses the dialog.
	 */
	public void onNewPhotoClicked() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Select a photo from");
		
		ArrayList<String> arrayBuilder = new ArrayList<String>();
        arrayBuilder.add(Enums.DialogChoices.GALLERY.getName());
        arrayBuilder.add(Enums.DialogChoices.CAMERA.getName());
        if (AppKeys.getShared().appStore != AppKeys.AppStore.Samsung) {
        	arrayBuilder.add(Enums.DialogChoices.FACEBOOK.getName());
        }        
        arrayBuilder.add(Enums.DialogChoices.MODEL.getName());
        arrayBuilder.add(Enums.DialogChoices.RESET.getName());
        if (mEnableAdjust) {
        	arrayBuilder.add(Enums.DialogChoices.ADJUST.getName());
        }
        arrayBuilder.add(Enums.DialogChoices.CANCEL.getName());
        
        
        final String[] items = arrayBuilder.toArray(new String[arrayBuilder.size()]);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				final String whichStr = items[item];
				if (whichStr.equals(Enums.DialogChoices.GALLERY.getName())) {
					delegate.requestPermission(MainActivity.PERMISSIONS_FOR_GALLERY);
				} else if (whichStr.equals(Enums.DialogChoices.CAMERA.getName())) {
					delegate.requestPermission(MainActivity.PERMISSIONS_FOR_TAKE_PHOTO);
				} else if (whichStr.equals(Enums.DialogChoices.FACEBOOK.getName())) {
					startFacebook();
				} else if (whichStr.equals(Enums.DialogChoices.MODEL.getName())) {
					startDefaultModel();
				} else if (whichStr.equals(Enums.DialogChoices.RESET.getName())) {
					startReset();
				} else if (whichStr.equals(Enums.DialogChoices.ADJUST.getName())) {
					startAdjust();
				} 
				
			}
		});
		builder.show();
    }
	
	
	/**
	 * Without a delegate the bitmap is dropped unconverted.
	 */
	private void onNewPhotoReady(Bitmap bmp, float scale, boolean defaultModel) {
		
		if (this.delegate!=null) {
			bmp = com.selverel.libs.utils.BitmapUtils.convertToMutable(bmp);
			delegate.onBitmapSelected(this, bmp, scale, defaultModel);
		}
	}
	
    /**
     * Reports only the directory: "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM". A name with no slash
     * is kept whole. The custom keys are added before the silent report and removed after, so they
     * attach only to this report.
     */
    private void reportHandledSilentException(Throwable e, String filename) {
    	int end = filename.lastIndexOf("/");
    	if (end < 0) {
    		end = filename.length();
    	}
    	String filepath = filename.substring(0, end);
		ACRA.getErrorReporter().putCustomData("handled", "true");
		ACRA.getErrorReporter().putCustomData("file_path", filepath);
		ACRA.getErrorReporter().handleSilentException(e);
		ACRA.getErrorReporter().removeCustomData("file_path");
		ACRA.getErrorReporter().removeCustomData("handled");		    	
    }    
    
	public void setDelegate(Delegate del) {
		this.delegate = del;
	}
	
	void startAdjust() {
		if (this.delegate!=null) {
			this.delegate.onAdjustSelected(this);
		}
	}

	/**
	 * mGettingPhoto takes takePhoto's return, so it stays false if no camera activity was
	 * launched.
	 */
	public void startCamera() {
		mPhoneCamera = new PhoneCameraHelper(this);
	    mGettingPhoto = mPhoneCamera.takePhoto(getActivity());
	}
	
	/**
	 * An IOException is only printed, and the null bitmap then raises a RuntimeException. Scale is
	 * the loaded width over the asset's true width: a 2000-pixel-wide asset decoded at 1000 gives
	 * 0.5.
	 */
	public void startDefaultModel() {
		String assetPath = "asset://Models/model1.png";
		Bitmap modelBmp = null;
		try {
			int pixelCounts = BitmapUtils.getPixelCountFromPercentMemClass(LayoutSizes.defaultBmpPercentMem, Bitmap.Config.ARGB_8888);
			modelBmp = BitmapUtils.decodeAssetWPC(getContext().getAssets(), assetPath, Bitmap.Config.ARGB_8888, pixelCounts);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (modelBmp==null) {
			throw new RuntimeException("Could not load model png: " + assetPath);
		}
		BitmapFactory.Options options = BitmapUtils.decodeBoundsFromAsset(getContext().getAssets(), assetPath);
		
		float loadedVsOriginal = (float)modelBmp.getWidth()/ options.outWidth;
		onNewPhotoReady(modelBmp, loadedVsOriginal, true);
		
	}
		
	void startFacebook() {
		// Uses the no-internet dialog. mGettingPhoto is set only after the picker is actually
		// launched.
		if (!DeviceInfo.isInternetConnected()) {
			DialogUtils.showOk(getContext(), R.string.dialogok_nointernet_title, R.string.dialogok_nointernet_message);
		} else {
			Activity activity = getActivity();
			Intent facebook = new Intent(activity, PhotoPickerActivity.class);
			activity.startActivityForResult(facebook, PICK_FACEBOOK);
			
			mGettingPhoto = true;
		}
	}	
	
	public void startGallery() {
		GalleryUtils.startGalleryIntent(getActivity(), this);
		mGettingPhoto = true;
	}
	
	void startReset() {
		if (this.delegate!=null) {
			this.delegate.onResetSelected(this);
		}
	}	
	
	/**
	 * params must hold requestCode, resultCode and the Intent in that order. Other signal names
	 * are ignored.
	 */
	@Override
	public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {
		
		if(signalName.equals("onActivityResult")) {
			int requestCode = SignalManager.toInt(params[0]); 
			int resultCode = SignalManager.toInt(params[1]);   
			Intent data = (Intent)params[2];
			onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Called by GalleryUtils with the resolved path, which may be null or remote.
	 */
	@Override
	public void OnFileObtained(String filePath) {
		this.decodeFileForBitmap(filePath);
	}

}
