// Stand-in for the Samsung S Pen SDK's Spen, answering from the device: only a Samsung device
// (Build.MANUFACTURER) with the pen library package installed initializes, and the pen feature is
// the package manager's system feature FEATURE_PEN.
package com.samsung.android.sdk.pen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spen {

    public static final int DEVICE_PEN = 0;

    /** The package of the pen library that must be installed. */
    public static final String LIBRARY_PACKAGE = "com.samsung.android.sdk.pen.lib";
    /** The system feature of a device with a pen. */
    public static final String FEATURE_PEN = "com.sec.feature.spen_usp";

    private PackageManager mPackageManager;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER))
            throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not supported.",
                    SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(LIBRARY_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new SsdkUnsupportedException(LIBRARY_PACKAGE + " is not installed.",
                    SsdkUnsupportedException.LIBRARY_NOT_INSTALLED);
        }
        mPackageManager = pm;
    }

    /** Whether the device offers the feature; call after initialize. */
    public boolean isFeatureEnabled(int type) {
        return type == DEVICE_PEN && mPackageManager.hasSystemFeature(FEATURE_PEN);
    }
}
