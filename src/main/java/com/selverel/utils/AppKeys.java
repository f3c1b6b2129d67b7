package com.selverel.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The application's keys and settings, shared by the whole app, and its application context.
 */
public class AppKeys {

    /**
     * The store the build is published in.
     */
    public enum AppStore {
        GooglePlay, Samsung
    }

    private static AppKeys shared;
    private static Context context;

    public String flurryId;
    public String[] admobBannerIds;
    public AppStore appStore = AppStore.GooglePlay;

    public static AppKeys getShared() {
        if (shared == null) {
            shared = new AppKeys();
        }
        return shared;
    }

    /**
     * The application context, or null before setContext has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Keeps the application context of c. Must run when the application starts, before anything
     * calls getContext().
     */
    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    /**
     * Opens the page of the package in the store the build is for.
     */
    public static void gotoAppStore(Context c, String packageName) {
        String url = getShared().appStore == AppStore.Samsung
                ? "samsungapps://ProductDetail/" + packageName
                : "market://details?id=" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }
}
