// Stand-in for the Facebook SDK's LoginManager: sign-in always succeeds with a new token. No login
// screen is started; the result is handed straight to the activity's onActivityResult, which
// forwards it to the CallbackManager and so to the callback registered here.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    /** The request code sign-in results come back under. */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null)
            sInstance = new LoginManager();
        return sInstance;
    }

    /**
     * Signs in with a new token and, once the main thread is free (so after the caller has
     * registered its callback), delivers RESULT_OK to activity.onActivityResult.
     */
    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // The public four-argument form (API 34) calls the activity's onActivityResult.
                activity.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent(), null);
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK)
                    callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                else
                    callback.onCancel();
                return true;
            }
        });
    }
}
