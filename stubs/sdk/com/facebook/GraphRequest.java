// Stand-in for the Facebook SDK's GraphRequest: answers from a local folder of photos instead of
// the Graph API. The folder is named by the system property "facebook.photos.dir"; its image files,
// sorted by name, are the signed-in user's uploaded photos and their file names are the photo ids.
// Answered: GET /me/photos (limit, default 25; after, a cursor; type, "uploaded" gives the folder's
// photos and any other type none) and GET /{id} (with fields=images, images[0].source is the
// file:// URL of the photo). While the phone is offline every request fails. Requests run off the
// UI thread; callbacks come on the main thread.
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    /** The system property naming the folder of the account's photos. */
    public static final String PHOTOS_DIR_PROPERTY = "facebook.photos.dir";

    private static final int DEFAULT_LIMIT = 25;
    private static final String GRAPH_URL = "https://graph.facebook.com";

    private static final Executor sExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GraphRequest");
        t.setDaemon(true);
        return t;
    });

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters != null ? parameters : new Bundle();
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    /** Answers on a background thread and calls the callback on the main thread. */
    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        sExecutor.execute(() -> {
            final GraphResponse response = new GraphResponse(answer());
            if (mCallback != null)
                main.post(() -> mCallback.onCompleted(response));
        });
    }

    private JSONObject answer() {
        try {
            if (!online())
                return error("No network connection.", -1);
            if (mAccessToken == null)
                return error("An active access token must be used.", 2500);
            if (mHttpMethod != HttpMethod.GET)
                return error("Unsupported " + mHttpMethod + " request.", 100);
            if (mGraphPath.equals("/me/photos"))
                return photosPage();
            String id = mGraphPath.startsWith("/") ? mGraphPath.substring(1) : mGraphPath;
            if (!photoIds().contains(id))
                return error("Unsupported get request. Object with ID '" + id + "' does not exist.", 100);
            return photo(new File(photosDir(), id));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A page of photo ids; paging has the cursors of the page and a "next" link while more remain. */
    private JSONObject photosPage() throws JSONException {
        List<String> ids = "uploaded".equals(mParameters.getString("type")) ? photoIds() : new ArrayList<String>();
        Object limitParam = mParameters.get("limit");
        int limit = limitParam != null ? Integer.parseInt(limitParam.toString()) : DEFAULT_LIMIT;
        String after = mParameters.getString("after");
        int start = 0;
        if (after != null)
            while (start < ids.size() && ids.get(start).compareTo(after) <= 0)
                start++;
        int end = Math.min(start + limit, ids.size());

        JSONObject page = new JSONObject();
        JSONArray data = new JSONArray();
        for (String id : ids.subList(start, end))
            data.put(new JSONObject().put("id", id));
        page.put("data", data);
        if (end > start) {
            String lastId = ids.get(end - 1);
            JSONObject paging = new JSONObject().put("cursors",
                    new JSONObject().put("before", ids.get(start)).put("after", lastId));
            if (end < ids.size())
                paging.put("next", GRAPH_URL + "/me/photos?type=uploaded&limit=" + limit
                        + "&after=" + Uri.encode(lastId));
            page.put("paging", paging);
        }
        return page;
    }

    private JSONObject photo(File file) throws JSONException {
        JSONObject photo = new JSONObject().put("id", file.getName());
        String fields = mParameters.getString("fields");
        if (fields != null && Arrays.asList(fields.split(",")).contains("images"))
            photo.put("images", new JSONArray().put(new JSONObject().put("source", Uri.fromFile(file).toString())));
        return photo;
    }

    private static boolean online() {
        ConnectivityManager cm = (ConnectivityManager) FacebookSdk.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private static File photosDir() {
        return new File(System.getProperty(PHOTOS_DIR_PROPERTY, ""));
    }

    /** The names of the image files in the photos folder, sorted. */
    private static List<String> photoIds() {
        List<String> ids = new ArrayList<String>();
        File[] files = photosDir().listFiles();
        if (files != null)
            for (File f : files)
                if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)"))
                    ids.add(f.getName());
        Collections.sort(ids);
        return ids;
    }

    private static JSONObject error(String message, int code) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("code", code));
    }
}
