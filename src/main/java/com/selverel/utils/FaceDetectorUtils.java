package com.selverel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import com.selverel.math.MFRect;

/**
 * Face finding with the platform's android.media.FaceDetector.
 */
public class FaceDetectorUtils {

    /**
     * The detector is run on a copy at most this wide or high.
     */
    private static final int DETECT_SIZE = 512;

    /**
     * Finds a face (the first the detector reports) and returns its box in the bitmap's coordinates, or null when
     * there is no face. The detector gives the point between the eyes and the eye distance d; the
     * box is 2d wide and 2.25d high with the eyes at 40% of its height, so the mouth falls at its
     * bottom.
     */
    public static MFRect findFaceBox(Bitmap bmp) {
        // The detector takes only RGB_565 bitmaps of even width.
        float scale = Math.min(1f, (float) DETECT_SIZE / Math.max(bmp.getWidth(), bmp.getHeight()));
        int w = Math.max(2, (int) (bmp.getWidth() * scale) & ~1);
        int h = Math.max(1, (int) (bmp.getHeight() * scale));
        Bitmap copy = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        new Canvas(copy).drawBitmap(bmp, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));

        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        int found = new FaceDetector(w, h, faces.length).findFaces(copy, faces);
        copy.recycle();
        if (found == 0 || faces[0] == null) {
            return null;
        }

        PointF mid = new PointF();
        faces[0].getMidPoint(mid);
        float sx = (float) bmp.getWidth() / w;
        float sy = (float) bmp.getHeight() / h;
        float d = faces[0].eyesDistance();
        float width = 2f * d * sx;
        float height = 2.25f * d * sy;
        return new MFRect(mid.x * sx - width / 2f, mid.y * sy - height * 0.4f, width, height);
    }
}
