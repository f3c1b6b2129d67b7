// Stand-in for GreenDroid's AsyncImageView: an ImageView that loads the image at a URL off the UI
// thread, showing a default bitmap until it arrives. Loaded images are kept in the application's
// image cache (GDUtils.getImageCache).
package greendroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import greendroid.image.ImageCache;
import greendroid.util.GDUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncImageView extends ImageView {

    private static final String TAG = "AsyncImageView";

    private static final Executor sExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });

    private String mUrl;
    /** The URL being loaded, null when no load is running. */
    private String mLoadingUrl;
    private Bitmap mBitmap;
    private Bitmap mDefaultBitmap;
    private boolean mPaused;

    public AsyncImageView(Context context) {
        super(context);
    }

    /** Shows the image at url, from the cache or else, unless paused, by loading it. */
    public void setUrl(String url) {
        mUrl = url;
        mBitmap = url != null ? GDUtils.getImageCache(getContext()).get(url) : null;
        setImageBitmap(mBitmap != null ? mBitmap : mDefaultBitmap);
        if (mBitmap == null && !mPaused)
            load();
    }

    /** Shown while no image from the URL is. */
    public void setDefaultImageBitmap(Bitmap bitmap) {
        mDefaultBitmap = bitmap;
        if (mBitmap == null)
            setImageBitmap(bitmap);
    }

    /** While paused no load starts; resuming loads the URL's image if it is not shown yet. */
    public void setPaused(boolean paused) {
        mPaused = paused;
        if (!paused && mBitmap == null)
            load();
    }

    /** Frees the loaded image; the view is left empty. */
    public void recycleBitmap() {
        if (mBitmap != null) {
            setImageDrawable(null);
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    private void load() {
        if (mUrl == null || mUrl.equals(mLoadingUrl))
            return;
        final String url = mLoadingUrl = mUrl;
        final ImageCache cache = GDUtils.getImageCache(getContext());
        final Handler main = new Handler(Looper.getMainLooper());
        sExecutor.execute(() -> {
            Bitmap loaded = null;
            try (InputStream in = new URL(url).openStream()) {
                loaded = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.w(TAG, "could not load " + url, e);
            }
            final Bitmap bitmap = loaded;
            main.post(() -> {
                if (url.equals(mLoadingUrl))
                    mLoadingUrl = null;
                if (bitmap == null)
                    return;
                cache.put(url, bitmap);
                if (url.equals(mUrl)) {
                    mBitmap = bitmap;
                    setImageBitmap(bitmap);
                }
            });
        });
    }
}
