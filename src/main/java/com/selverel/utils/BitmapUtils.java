package com.selverel.utils;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding bitmaps under a pixel budget, and saving them.
 *
 * "WPC" means "with pixel count": the decoded bitmap has at most that many pixels (width * height),
 * whatever the size of the image. Paths may name an asset as "asset://folder/file.png"; other
 * paths are files, with or without "file://".
 */
public class BitmapUtils {

    private static final String ASSET = "asset://";
    private static final String FILE = "file://";

    public interface OnSaveCompleteListener {
        /**
         * @param saved the file that was written
         */
        void onSaveComplete(File saved);
    }

    /**
     * Decodes an asset or a file under the pixel budget.
     * @return the bitmap, or null when the data is not an image
     * @throws IOException when the asset or file can't be read
     */
    public static Bitmap decodeWPC(String uri, Bitmap.Config config, int pixelCount) throws IOException {
        if (uri.startsWith(ASSET)) {
            return decodeAssetWPC(AppKeys.getContext().getAssets(), uri, config, pixelCount);
        }
        String path = uri.startsWith(FILE) ? uri.substring(FILE.length()) : uri;
        BitmapFactory.Options bounds = decodeBounds(new FileInputStream(path));
        return decodeWPC(new FileInputStream(path), bounds, config, pixelCount);
    }

    /**
     * Decodes an asset under the pixel budget; the path may start with "asset://".
     * @return the bitmap, or null when the asset is not an image
     * @throws IOException when the asset can't be read
     */
    public static Bitmap decodeAssetWPC(AssetManager assets, String path, Bitmap.Config config, int pixelCount) throws IOException {
        String assetPath = toAssetPath(path);
        BitmapFactory.Options bounds = decodeBounds(assets.open(assetPath));
        return decodeWPC(assets.open(assetPath), bounds, config, pixelCount);
    }

    /**
     * Decodes image data held in memory under the pixel budget.
     * @return the bitmap, or null when the data is not an image
     */
    public static Bitmap decodeWPC(byte[] data, Bitmap.Config config, int pixelCount) throws IOException {
        BitmapFactory.Options bounds = decodeBounds(new ByteArrayInputStream(data));
        return decodeWPC(new ByteArrayInputStream(data), bounds, config, pixelCount);
    }

    /**
     * Decodes an asset to at most size * size pixels, e.g. a square image to at most size x size.
     */
    public static Bitmap decodeAsset(AssetManager assets, String path, Bitmap.Config config, int size) throws IOException {
        return decodeAssetWPC(assets, path, config, size * size);
    }

    /**
     * Reads only the size of an asset image: outWidth and outHeight of the result (-1 when the
     * asset is not an image).
     * @return the options, or null when the asset can't be read
     */
    public static BitmapFactory.Options decodeBoundsFromAsset(AssetManager assets, String path) {
        try {
            return decodeBounds(assets.open(toAssetPath(path)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The pixels that fit in a share of the memory class at the bytes per pixel of the config:
     * 0.125 of 64 MB at ARGB_8888 (4 bytes) gives 2097152 pixels.
     */
    public static int getPixelCountFromPercentMemClass(double percent, Bitmap.Config config) {
        double bytes = DeviceInfo.getMemoryClass() * 1024.0 * 1024.0 * percent;
        return (int) (bytes / getBytesPerPixel(config));
    }

    /**
     * The pixel count of a width x height image.
     */
    public static int getPixelCountFromSize(double width, double height) {
        return (int) (width * height);
    }

    /**
     * The pixel count of the screen: an image never needs more to be shown whole.
     */
    public static int getDefaultMaxPixelCount() {
        return DeviceInfo.getScreenWidth() * DeviceInfo.getScreenHeight();
    }

    /**
     * Writes the bitmap as a JPEG named prefix + current time in milliseconds into the public
     * Pictures folder, adds it to the media store and tells the user by a toast. The listener is
     * called only when the file was written.
     */
    public static void saveToPictures(Activity activity, Bitmap bmp, String prefix, OnSaveCompleteListener listener) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
        boolean saved = false;
        FileOutputStream out = null;
        try {
            dir.mkdirs();
            out = new FileOutputStream(file);
            saved = bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    saved = false;
                }
            }
        }

        if (!saved) {
            file.delete();
            Toast.makeText(activity, R.string.picture_error, Toast.LENGTH_SHORT).show();
            return;
        }
        MediaScannerConnection.scanFile(activity, new String[] { file.getAbsolutePath() },
                new String[] { "image/jpeg" }, null);
        Toast.makeText(activity, R.string.saved_to_disk, Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onSaveComplete(file);
        }
    }

    private static String toAssetPath(String path) {
        return path.startsWith(ASSET) ? path.substring(ASSET.length()) : path;
    }

    private static int getBytesPerPixel(Bitmap.Config config) {
        switch (config) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            default:
                return 4;
        }
    }

    /**
     * Reads the image size from the stream and closes it.
     */
    private static BitmapFactory.Options decodeBounds(InputStream is) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(is, null, bounds);
        } finally {
            is.close();
        }
        return bounds;
    }

    /**
     * Decodes the stream, whose image has the given bounds, and closes it. The sample size is the
     * largest power of two that still leaves at least pixelCount pixels; what is left above the
     * budget is scaled away, keeping the aspect ratio. A 4000x3000 image with a budget of 1000000
     * is sampled by 2 to 2000x1500, then scaled to 1154x866.
     */
    private static Bitmap decodeWPC(InputStream is, BitmapFactory.Options bounds, Bitmap.Config config, int pixelCount) throws IOException {
        try {
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while ((long) (bounds.outWidth / (sample * 2)) * (bounds.outHeight / (sample * 2)) >= pixelCount) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            options.inPreferredConfig = config;
            Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
            if (bmp == null) {
                return null;
            }

            long count = (long) bmp.getWidth() * bmp.getHeight();
            if (count > pixelCount) {
                double scale = Math.sqrt((double) pixelCount / count);
                int w = Math.max(1, (int) (bmp.getWidth() * scale));
                int h = Math.max(1, (int) (bmp.getHeight() * scale));
                Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
                if (scaled != bmp) {
                    bmp.recycle();
                }
                bmp = scaled;
            }
            return bmp;
        } finally {
            is.close();
        }
    }
}
