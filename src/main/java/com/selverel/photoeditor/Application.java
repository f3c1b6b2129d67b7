package com.selverel.photoeditor;

import android.util.Log;

import com.facebook.FacebookSdk;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.activities.Config;
import com.selverel.libs.flurry.Flurry;
import com.selverel.libs.selverel_acra.ACRAUtils;
import com.selverel.libs.nativelink.JNIHelper;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.utils.AppKeys;
import com.selverel.utils.MultiplexRunnable;

import greendroid.app.GDApplication;

import java.lang.ref.WeakReference;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "")
public class Application extends GDApplication implements MultiplexRunnable {

    final static String TAG = "PhotoEditorApplication";
    
/* load native libs ASAP */
    static {
        // gnustl_shared is loaded before selverel so it is already in place when selverel loads.
        // Both loads run when the class is first loaded, before onCreate.
        JNIHelper.smartLoadLibrary("gnustl_shared");
        JNIHelper.smartLoadLibrary("selverel");
    }
    
    /**
     * This is set when the class is loaded, not in onCreate, so the logged time comes before
     * onCreate runs.
     */
    static long initTime = System.currentTimeMillis();
    
    public static  WeakReference<Application> self;
    /**
     * This throws before onCreate has set self. It returns null once the application object has
     * been collected.
     */
    public static Application getSelf() {
        return self.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppKeys.setContext(this);

        Log.d(TAG,"application is onCreate at " + initTime);
        ACRAUtils.initACRA(this);
        Config.setOnEventRunnable(this);

        self = new WeakReference<Application>(this);

        // init facebook sdk
        FacebookSdk.sdkInitialize(getApplicationContext());

        // init flurry logs
        Flurry.init("YOUR_FLURRY_API_KEY");
        AppKeys.getShared().flurryId = "YOUR_FLURRY_API_KEY";

        // init admob
        AppKeys.getShared().admobBannerIds = new String[]{"YOUR_ADMOB_BANNER_ID"};
        RequestCodes.loadCodeMapFromFile();

        ThreadUtils.asyncTaskFix();

/* set to true when building a release for the Samsung store */
        boolean forSamsung = false;
        // This is fixed to false, so the Samsung store is only selected when this line is edited
        // for that build.
        if (forSamsung) {
            AppKeys.getShared().appStore = AppKeys.AppStore.Samsung;
        }
    }

    /**
     * This is registered with Config in onCreate. Every event is ignored and null is always
     * returned.
     */
    @Override
    public Object run(Object arg, int eventCode) {return null;}
}
