package com.selverel.utils;

import java.io.File;

/**
 * Folders the app writes its files into.
 */
public class FilePaths {

    /**
     * The app's cache folder on external storage, which other apps can read (files handed to them
     * are written here), or the internal cache folder when there is no external storage.
     */
    public static File getCacheDir() {
        File dir = AppKeys.getContext().getExternalCacheDir();
        if (dir == null) {
            dir = AppKeys.getContext().getCacheDir();
        }
        return dir;
    }
}
