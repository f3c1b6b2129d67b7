package com.selverel;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.selverel.libs.ShareUtils;
import com.selverel.photoeditor.R;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Save a bitmap and/or share it
 * 
 * The Delegate must implement a getShareBitmap()
 * method that will be called to get the image to save/share
 * 
 * Save and Share are separated: a "save" writes the bitmap
 * to the pictures folder, a share writes a temp file to the
 * cache folder and shares that
 */
public class EasyImageSharer implements BitmapUtils.OnSaveCompleteListener{

	
	String prefix;
	File saved; //File object representing save file
	File shareSaved; //file for share - cached share bitmap
	
	Activity activity;
	
	public static interface Delegate{
		/**
		 * implement in order to call a save or share on this 
		 * object using prefix for filename
		 * @param sharer
		 * @return the bitmap to save/share, or null
		 */
		public Bitmap getShareBitmap(EasyImageSharer sharer);
	}
	
	Delegate delegate;

	public EasyImageSharer(String prefix, Activity act, Delegate del){
		this.activity = act;
		this.prefix = prefix;
		this.delegate = del;
	}
	
    
    private boolean checkHasEmail(){
    	if (!DeviceInfo.supportsSimpleEmail()){
    		DialogUtils.showOk(activity, R.string.dialogok_noemail_title, R.string.dialogok_noemail_message);
    		return false;
    	} else
    		return true;
    }

    
    private boolean checkInternetConnection(){
    	if ( !DeviceInfo.isInternetConnected() ){
    		DialogUtils.showOk(activity, R.string.dialogok_nointernet_title, R.string.dialogok_nointernet_message);
    		return false;
    	} else
    		return true;
	}
	
    public void resetSaves(){
    	saved = null;
    	shareSaved = null;
    }
    

   
    enum Goal{
    	facebook, email, share, save
    };
    

    
    /**
     * the goal we are trying to achieve once a save completes
     */
    Goal goal;
    
    /**
     * fill in the save/share file object if it is not filled
     * returns false if the file for the current goal already exists
     * @return
     */
    boolean saveNow(){
    	//check if the file objects are valid
    	if (saved != null && !saved.exists())
    		saved = null;
    	if (shareSaved != null && !shareSaved.exists())
    		shareSaved = null;
    	
    	//check if we already have this save-type made
    	if (saved != null && goal == Goal.save)
			return false;
		// A cached share file serves share and email alike; a save goal looks only at the separate
		// pictures file.
		if (shareSaved != null && goal != Goal.save && shareSaved.exists())
			return false;
    	
    	//if not then save the file
    	Bitmap bmp = delegate.getShareBitmap(this);
    	// With no bitmap this returns true, so the caller shares nothing and no save starts.
    	if (bmp == null)
    		return true;
		
		
		if (goal == Goal.save) {
			BitmapUtils.saveToPictures(activity, bmp, prefix, this);
		}
		else {
			int quality = 95;
			
			File path = FilePaths.getCacheDir();
			// The name uses whole seconds since boot, e.g. 123456 ms gives "share123.jpg"; two
			// shares in the same second write the same file.
			File shareFile = new File(path, "share" + SystemClock.elapsedRealtime() / 1000 + ".jpg");
			
			FileOutputStream out = null;
			boolean saveSuccess = false;
			 
			try {
				out = new FileOutputStream(shareFile);
				saveSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} catch (FileNotFoundException e){}
			
			IOUtils.closeQuietly(out);
			
			// On success onSaveComplete stores the file and calls share() or email() again; that
			// second call finds the file, so saveNow returns false and the sharing happens.
			if(saveSuccess)	
				onSaveComplete(shareFile);
			else
				DialogUtils.makeToast("Error sharing");
		}
		return true;
    }
    
    public Goal getGoal(){
    	return goal;
    }
    
    public void save(){
    	goal = Goal.save;
    	saveNow();
    }
    
    
    
    public static String shareText = "Check out my photo, edited using SelveRel Photo Editor";
    
    public void share() {
    	goal = Goal.share;
    	// false means the file is already cached; otherwise sharing resumes from onSaveComplete.
    	if (!saveNow())
    		ShareUtils.shareImage(activity, shareSaved, null);
    }
    
    public void facebookShare() {
		if (!checkInternetConnection())
			return;
		// The bitmap is fetched only to check it is non-null; facebook() fetches it again.
		Bitmap bmp = delegate.getShareBitmap(this);
		if (bmp != null) {
			goal = Goal.facebook;
			facebook();
		}
    }
    
    

    public void facebook(){
    	if (!checkInternetConnection())
			return;
    	
    	Bitmap bmp = delegate.getShareBitmap(this);
    	
    	
    	try {
    	    // throws NameNotFoundException if the Facebook app is missing
    	    activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0 );
    	    // Runs only after the package check passes, so the SDK is not initialized when the
    	    // Facebook app is missing.
    	    FacebookSdk.sdkInitialize(activity.getApplicationContext());
        	
        	SharePhoto photo = new SharePhoto.Builder()
      	    .setBitmap(bmp)
      	    .build();
        	SharePhotoContent content = new SharePhotoContent.Builder()
    	    .addPhoto(photo)
    	    .build();
        	
	    	ShareDialog shareDialog = new ShareDialog(activity);
	    	shareDialog.show(content);
    	 } catch( PackageManager.NameNotFoundException e ) {
    		 DialogUtils.makeToast("Facebook not installed");
    	 }
    	
    }

    String subject, body;
    public void email(String subject, String body){
    	if (!checkInternetConnection())
			return;
    	if(!checkHasEmail())
    		return;
    	
    	goal = Goal.email;
    	// Kept in fields because onSaveComplete calls email(subject, body) again once the file is
    	// written; cleared only after shareEmail is called.
    	this.subject = subject;
    	this.body = body;
    	if (!saveNow()) {
    		ShareUtils.shareEmail(activity, shareSaved, subject, body);
    	
    		//done using the extra strings
    		this.subject = null;
    		this.body = null;
    	}
    }
  
    @Override
	public void onSaveComplete(File saved) {
		if (goal == Goal.save)
			this.saved = saved;
		else
			shareSaved = saved;
		// A save goal ends here; share and email re-enter their method, which now finds the file.
		// The facebook goal is not handled here.
		if(goal != null && goal != Goal.save){
			if (goal == Goal.share)
				share();
			if (goal == Goal.email)
				email(subject, body);
			
		}
	}

}
