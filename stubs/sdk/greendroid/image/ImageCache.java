// Stand-in for GreenDroid's ImageCache: loaded bitmaps in memory, by URL.
package greendroid.image;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ImageCache {

    private final Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

    /** The bitmap loaded from url, or null; a bitmap recycled since is dropped. */
    public synchronized Bitmap get(String url) {
        Bitmap bitmap = mBitmaps.get(url);
        if (bitmap != null && bitmap.isRecycled()) {
            mBitmaps.remove(url);
            bitmap = null;
        }
        return bitmap;
    }

    public synchronized void put(String url, Bitmap bitmap) {
        mBitmaps.put(url, bitmap);
    }

    /** Forgets every bitmap (they are not recycled: views may still show them). */
    public synchronized void flush() {
        mBitmaps.clear();
    }
}
