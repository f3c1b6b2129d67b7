package com.selverel.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Picks a photo with the gallery app and turns what comes back into a local file path.
 *
 * A result Uri may be a content:// Uri (copied into the cache folder), a file:// Uri or a plain
 * path (used as it is), or an http(s) URL (downloaded into the cache folder on a background
 * thread). The listener is always called on the main thread, with null when no file was obtained.
 */
public class GalleryUtils {

    private static final String TAG = "GalleryUtils";

    /**
     * The request code of gallery picks. One pick runs at a time, so every owner uses this code.
     */
    public static final int REQUEST_GALLERY = 0xFA11;

    public interface OnFileObtainedListener {
        /**
         * @param filePath the local path of the obtained file, or null
         */
        void OnFileObtained(String filePath);
    }

    Activity mActivity;
    Object mOwner;
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param owner the object the pick is made for, as passed to getRequestCode
     */
    public GalleryUtils(Activity activity, Object owner) {
        mActivity = activity;
        mOwner = owner;
    }

    /**
     * The request code that the activity's onActivityResult receives for a pick made for owner.
     */
    public static int getRequestCode(Activity activity, Object owner) {
        return REQUEST_GALLERY;
    }

    /**
     * Opens the gallery app; its result comes back to the activity's onActivityResult with
     * getRequestCode(activity, owner).
     */
    public static void startGalleryIntent(Activity activity, Object owner) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, getRequestCode(activity, owner));
    }

    /**
     * Turns the picked Uri of a gallery result into a local file path and hands it to the
     * listener. Results of other request codes are ignored; a cancelled result or one without a
     * Uri gives null.
     */
    public void start(int requestCode, int resultCode, Intent data, final OnFileObtainedListener listener) {
        if (requestCode != getRequestCode(mActivity, mOwner)) {
            return;
        }
        Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        if (uri == null) {
            listener.OnFileObtained(null);
            return;
        }

        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            final String url = uri.toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String path = null;
                    try {
                        path = download(url);
                    } catch (IOException e) {
                        Log.e(TAG, "could not download " + url, e);
                    }
                    final String result = path;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnFileObtained(result);
                        }
                    });
                }
            }).start();
        } else if ("content".equals(scheme)) {
            String path = null;
            try {
                InputStream in = mActivity.getContentResolver().openInputStream(uri);
                path = copyToCache(in, "gallery_pick");
            } catch (IOException e) {
                Log.e(TAG, "could not read " + uri, e);
            }
            listener.OnFileObtained(path);
        } else {
            // file:// Uris and plain paths are local already.
            listener.OnFileObtained(uri.getPath());
        }
    }

    private String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return copyToCache(connection.getInputStream(), "gallery_download");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Writes the stream into the named file of the cache folder and closes it; each name is
     * reused, so the cache keeps one file per kind of source.
     * @return the path of the file
     */
    private static String copyToCache(InputStream in, String name) throws IOException {
        if (in == null) {
            throw new IOException("no stream");
        }
        File file = new File(FilePaths.getCacheDir(), name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            IOUtils.copy(in, out);
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
        return file.getAbsolutePath();
    }
}
