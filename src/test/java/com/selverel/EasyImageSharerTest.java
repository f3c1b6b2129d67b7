package com.selverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** EasyImageSharer: which files a share and a save write, and when they are reused. */
@RunWith(RobolectricTestRunner.class)
public class EasyImageSharerTest {

    Bitmap image;
    int asked;

    /** The file handed on by the chooser the sharer started, or null when none was started. */
    static File handedOn(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        if (chooser == null) {
            return null;
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    static Bitmap decode(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void shareFileIsCachedAndReusedSavesGoToPictures() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        EasyImageSharer sharer = new EasyImageSharer("PhotoEditor_", activity, s -> {
            asked++;
            return image;
        });

        // the first share writes a JPEG of the image to the cache folder, then hands it on
        sharer.share();
        File shared = handedOn(activity);
        assertEquals(FilePaths.getCacheDir(), shared.getParentFile());
        assertTrue(shared.getName().matches("share\\d+\\.jpg"));
        assertEquals(60, decode(shared).getWidth());
        assertEquals(1, asked);

        // sharing again reuses the cached file without asking for the image
        sharer.share();
        assertEquals(shared, handedOn(activity));
        assertEquals(1, asked);

        // a cached file that is gone is written again
        assertTrue(shared.delete());
        sharer.share();
        shared = handedOn(activity);
        assertTrue(shared.exists());
        assertEquals(2, asked);

        // a save writes its own file to Pictures, once, and starts nothing
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        sharer.save();
        sharer.save();
        String[] saved = pictures.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].matches("PhotoEditor_\\d+\\.jpg"));
        assertEquals(40, decode(new File(pictures, saved[0])).getHeight());
        assertEquals(3, asked);
        assertNull(handedOn(activity));

        // no image: nothing is written or handed on
        image = null;
        sharer.resetSaves();
        assertTrue(shared.delete());
        sharer.share();
        assertNull(handedOn(activity));
        assertEquals(0, FilePaths.getCacheDir().list().length);
        assertEquals(4, asked);
    }
}
