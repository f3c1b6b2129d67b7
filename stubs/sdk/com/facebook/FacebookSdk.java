// Stand-in for the Facebook SDK's FacebookSdk: the stand-ins need no set-up, so this only logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
        Log.d("FacebookSdk", "initialized for " + context.getPackageName());
    }
}
