/*
 * Counts app launches and the time since the first one in a private SharedPreferences file, and
 * shows a rate-the-app dialog once both limits are passed. The host calls appLaunched() on each
 * start and askRateApp() wherever a prompt is allowed. askRateApp() asks checkShouldAsk() first,
 * and each dialog answer writes back to the same preferences and logs a Flurry event. The Context
 * is held weakly, so every method returns quietly once it is gone.
 */
package com.selverel.photoeditor.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.flurry.android.FlurryAgent;
import com.selverel.photoeditor.R;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

// Keeps track of how often an app is launched, and asks user to rate the app
public class AppRater {
    private final String TAG = "AppRater";
    private final String PREFS_NAME_RATE = "apprater";
    private final String PREFS_RATE_REMIND_LATER = "Rate_Remind_Later";
    private final String PREFS_RATE_FIRST_LAUNCH = "Rate_First_Launch";
    private final String PREFS_RATE_LAUNCH_COUNT = "Rate_Launch_Count";

// tuning vars
    private final int DAYS_UNTIL_PROMPT = 5;
    private final int LAUNCH_UNTIL_PROMPT = 7;
    /**
     * The launch count goes back to this value, 4, after "later" or a cancel. The count must then
     * pass 7 again, which takes four more launches (5, 6, 7, 8).
     */
    private final int LAUNCH_RESET = LAUNCH_UNTIL_PROMPT - 3;

    /**
     * Held weakly so this helper does not keep an Activity alive; getContext() turns a cleared
     * reference into null.
     */
    WeakReference<Context> mContextRef;
    private Context getContext() {
        return mContextRef == null ? null : mContextRef.get();
    }

    public AppRater(Context c) {
        mContextRef = new WeakReference<Context>(c);
    }

    private SharedPreferences getPreference() {
        Context c = getContext();
        return c == null ? null : c.getSharedPreferences(PREFS_NAME_RATE, Context.MODE_PRIVATE);
    }

// app calls appLaunched() and appRater keeps track of launch count
    public void appLaunched() {
        SharedPreferences prefs = getPreference();
        if (prefs == null) return;

        long launchCount = 0;
        long firstLaunch = prefs.getLong(PREFS_RATE_FIRST_LAUNCH, 0);
        // The very first launch only stores its timestamp and leaves the count at 0. The second
        // launch stores 1, so the stored count is always one less than the real number of
        // launches.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            prefs.edit().putLong(PREFS_RATE_FIRST_LAUNCH, firstLaunch).commit();
        } else {
            launchCount = prefs.getLong(PREFS_RATE_LAUNCH_COUNT, 0) + 1;
            // commit() writes synchronously, so the new count is already saved before askRateApp()
            // reads it.
            prefs.edit().putLong(PREFS_RATE_LAUNCH_COUNT, launchCount).commit();
        }
    }

// call askRateApp() to ask the user for a rating
// askRateApp() shows the rating dialog only if checkShouldAsk() allows it
    public void askRateApp() {
        if (!checkShouldAsk()) return;
        Context c = getContext();
        if (c == null) return;

        new AlertDialog.Builder(c)
                .setTitle(R.string.dialog_rate_title)
                .setMessage(R.string.dialog_rate_message)
                .setPositiveButton(R.string.dialog_rate_now, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context c = getContext();
                        if (c == null) return;
                        SharedPreferences prefs = getPreference();
                        if (prefs == null) return;
                        AppKeys.gotoAppStore(c, c.getPackageName());

                        // Clearing the remind flag makes checkShouldAsk() return false from now
                        // on, so a user who chose to rate is not asked again.
                        prefs.edit().putBoolean(PREFS_RATE_REMIND_LATER, false).commit();
                        flurryTrackingOfAppRatingSelection("sure");
                    }
                })

                .setNeutralButton(R.string.dialog_rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = getPreference();
                        if (prefs == null) return;
                        // Only the count is reset, not the first-launch time, so once the day
                        // limit has passed it stays passed and only launches gate the next prompt.
                        prefs.edit().putLong(PREFS_RATE_LAUNCH_COUNT, LAUNCH_RESET).commit();
                        flurryTrackingOfAppRatingSelection("later");
                    }})

                .setNegativeButton(R.string.dialog_rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = getPreference();
                        if (prefs == null) return;
                        prefs.edit().putBoolean(PREFS_RATE_REMIND_LATER, false).commit();
                        flurryTrackingOfAppRatingSelection("never");
                    }})

                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SharedPreferences prefs = getPreference();
                        if (prefs == null) return;
                        prefs.edit().putLong(PREFS_RATE_LAUNCH_COUNT, LAUNCH_RESET).commit();
                        flurryTrackingOfAppRatingSelection("cancel");
                    }})

                .show();
    }

    private boolean checkShouldAsk() {
// no point asking if they can't get to the appStore
        if (!DeviceInfo.isInternetConnected()) return false;

// user has asked not to be asked again
        SharedPreferences prefs = getPreference();
        if (prefs == null) return false;
        // Defaults to true, so a user who has never answered stays eligible.
        boolean remindLater = prefs.getBoolean(PREFS_RATE_REMIND_LATER, true);
        if (!remindLater) return false;

// user hasn't been launching the app enough times
        long launchCount = prefs.getLong(PREFS_RATE_LAUNCH_COUNT, 0);
        // Needs a stored count of at least 8; since the first launch is not counted, that is the
        // ninth launch.
        if (launchCount <= LAUNCH_UNTIL_PROMPT) return false;

// user hasn't used the app long enough
        long dateFirstLaunched = prefs.getLong(PREFS_RATE_FIRST_LAUNCH, 0);
        long waitVal = DateUtils.DAY_IN_MILLIS * DAYS_UNTIL_PROMPT;

        // Example: with the first launch at time T, a prompt is allowed only after T plus 5 ×
        // 86,400,000 ms.
        return System.currentTimeMillis() > dateFirstLaunched + waitVal;
    }

    /**
     * Every outcome is logged under one event name, with the answer in the "response" parameter,
     * so the four answers can be compared within a single event.
     */
    private void flurryTrackingOfAppRatingSelection(String which) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("response", which);
        FlurryAgent.logEvent("rate_app_response_selected", map);
    }
}
