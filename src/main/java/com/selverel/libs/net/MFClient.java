package com.selverel.libs.net;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Client of the face-feature server. Its address is the setting SERVER_PROPERTY, a system
 * property such as "https://host/featureDetect"; while it is unset no request is made and
 * featureDetect answers null, so callers take their offline path.
 */
public class MFClient {

	private static final String TAG = "MFClient";

	public static final String SERVER_PROPERTY = "mfclient.server";

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 30000;

	private static MFClient shared;

	public static synchronized MFClient getShared() {
		if (shared == null) {
			shared = new MFClient();
		}
		return shared;
	}

	/**
	 * Posts the bitmap as a JPEG, scaled down so its longer side is at most maxSide, and reads the
	 * server's answer: a JSON array of ints, the feature coordinates, which come back scaled to the
	 * bitmap's own size. The request runs on the calling thread, so call it off the UI thread.
	 * @return the coordinates, or null when no server is set or the request fails
	 */
	public int[] featureDetect(Bitmap bmp, int maxSide) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return null;
		}

		float scale = Math.min(1f, (float) maxSide / Math.max(bmp.getWidth(), bmp.getHeight()));
		Bitmap sent = bmp;
		if (scale < 1f) {
			sent = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale),
					Math.round(bmp.getHeight() * scale), true);
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(server).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "image/jpeg");
			OutputStream out = conn.getOutputStream();
			try {
				sent.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				IOUtils.closeQuietly(out);
			}

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "server answered " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			String body;
			try {
				body = IOUtils.toString(in, "UTF-8");
			} finally {
				IOUtils.closeQuietly(in);
			}

			JSONArray array = new JSONArray(body);
			int[] points = new int[array.length()];
			for (int i = 0; i < points.length; i++) {
				points[i] = Math.round(array.getInt(i) / scale);
			}
			return points;
		} catch (IOException e) {
			Log.w(TAG, "feature detection failed", e);
			return null;
		} catch (JSONException e) {
			Log.w(TAG, "bad answer from the server", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (sent != bmp) {
				sent.recycle();
			}
		}
	}
}
