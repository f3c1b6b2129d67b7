package com.selverel.libs.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad service (AdMob banners), whose SDK this build does not have: no ad is
 * requested and the banner container is left empty.
 */
public class AdmobUtils {

	private static final String TAG = "AdmobUtils";

	/**
	 * Would show a banner in the container view; here the container stays empty.
	 */
	public static void setupBannerAd(Activity activity, int containerId) {
		Log.d(TAG, "no ad service: banner container left empty");
	}
}
