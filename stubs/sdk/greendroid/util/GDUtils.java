// Stand-in for GreenDroid's GDUtils: reaches the image cache of the GDApplication.
package greendroid.util;

import android.content.Context;

import greendroid.app.GDApplication;
import greendroid.image.ImageCache;

public class GDUtils {

    /** The image cache of context's application, which must be a GDApplication. */
    public static ImageCache getImageCache(Context context) {
        return ((GDApplication) context.getApplicationContext()).getImageCache();
    }
}
