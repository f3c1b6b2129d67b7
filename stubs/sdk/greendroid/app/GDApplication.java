// Stand-in for GreenDroid's GDApplication: an android.app.Application that holds the image cache.
package greendroid.app;

import android.app.Application;

import greendroid.image.ImageCache;

public class GDApplication extends Application {

    private ImageCache mImageCache;

    public synchronized ImageCache getImageCache() {
        if (mImageCache == null)
            mImageCache = new ImageCache();
        return mImageCache;
    }
}
