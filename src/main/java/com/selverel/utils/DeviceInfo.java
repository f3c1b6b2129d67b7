package com.selverel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Facts about the device, read through the application context (AppKeys.getContext()).
 */
public class DeviceInfo {

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The memory class in megabytes: how much heap the app should keep itself to.
     */
    public static int getMemoryClass() {
        ActivityManager am = (ActivityManager) AppKeys.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }

    private static DisplayMetrics getDisplayMetrics() {
        return AppKeys.getContext().getResources().getDisplayMetrics();
    }

    /**
     * Width of the screen in pixels, in the current orientation.
     */
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the screen in pixels, in the current orientation.
     */
    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Pixels per centimetre across the screen.
     */
    public static double ppc() {
        return getDisplayMetrics().xdpi / 2.54;
    }

    /**
     * Density-independent pixels to pixels, rounded: 10 dp is 10 px at 160 dpi and 30 px at 480 dpi.
     */
    public static int dpToPixels(int dp) {
        return Math.round(dp * getDisplayMetrics().density);
    }

    public static boolean isInternetConnected() {
        return isInternetConnected(AppKeys.getContext());
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isInternetConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when an installed app takes "mailto:" links, that is when there is an email app.
     */
    public static boolean supportsSimpleEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        return !AppKeys.getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
