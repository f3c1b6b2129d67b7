// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context, which the Graph
// stand-in asks whether the phone is online.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private static Context sApplicationContext;

    public static void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
        Log.d("FacebookSdk", "initialized for " + context.getPackageName());
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
