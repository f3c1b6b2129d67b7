// Stand-in for Flurry's FlurryAgent (analytics): sessions and events are written to the log
// (android.util.Log, tag "FlurryAgent") instead of being sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started: " + context.getClass().getName() + " key " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended: " + context.getClass().getName());
    }

    /** Logs the event with its parameters, e.g. "event main_menu_selected {menu=Looks}". */
    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters);
    }
}
