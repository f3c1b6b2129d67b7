/*
 * Checks FacePoints against 25 made-up "{x,y}" strings: setFacePoints parses them into the eye,
 * brow and lip ranges, and the tests then cover the face box, scaling, shifting, clamping and the
 * static centre and separation helpers. The tests run under Robolectric, and getEyeBox fills an
 * android.graphics.RectF.
 */
package com.selverel.photoeditor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacePointsTest {

    /** 25 points as a models plist writes them: "{x,y}", eyes, brows, outer lip, inner lip. */
    static String[] modelPoints() {
        String[] pts = new String[25];
        for (int i = 0; i < 25; i++) {
            // Point i is (100 + 10i, 200 + 5i). The asserts below therefore expect the right eye
            // to start at index 4 (x 140), the outer lip to have 7 points, and inner-lip entry 1
            // to be index 22 (x 320).
            pts[i] = "{" + (100 + 10 * i) + "," + (200 + 5 * i) + "}";
        }
        return pts;
    }

    @Test
    public void pointsFromStringsFillTheRangesInIndexOrder() {
        FacePoints fps = new FacePoints();
        fps.setFacePoints(modelPoints());

        assertEquals(100f, fps.getLeftEye()[0].x, 0f);
        assertEquals(140f, fps.getRightEye()[0].x, 0f);
        assertEquals(320f, fps.getInnerLip()[1].x, 0f);
        assertEquals(7, fps.getOuterLip().length);
        // copies: changing one leaves the stored point alone
        fps.getFacePoint(0).set(0, 0);
        assertEquals(100f, fps.getFacePoint(0).x, 0f);

        // A single point instead of 25 must make setFacePoints throw a RuntimeException.
        assertThrows(RuntimeException.class, () -> fps.setFacePoints(new String[] {"{1,2}"}));
    }

    @Test
    public void faceBoxCoversAllButTheInnerLipStretchedAndClampedToTheImage() {
        FacePoints fps = new FacePoints();
        fps.setFacePoints(modelPoints());
        fps.updateFacebox(400, 400);

        MFRect box = fps.getFaceBox();
        // points 0-20 span x 100..300 and y 200..300; sides grow by 0.1, 0.45, 0.1, 0.15
        assertEquals(80f, box.x, 0.01f);
        assertEquals(155f, box.y, 0.01f);
        assertEquals(240f, box.width, 0.01f);
        assertEquals(160f, box.height, 0.01f);

        // The same box object is read again, so updateFacebox changes it in place. The right edge
        // 320 and the bottom edge 315 are cut back to 310.
        fps.updateFacebox(310, 310);
        assertEquals(310f, box.x + box.width, 0.01f);
        assertEquals(310f, box.y + box.height, 0.01f);
    }

    @Test
    public void scaleAndShiftMoveEveryPartAndTruncateTheIrisRadius() {
        FacePoints fps = new FacePoints();
        fps.setFacePoints(modelPoints());
        fps.setIris(50, 60, 7, true);
        fps.setFaceBox(10, 20, 30, 40);

        fps.scalePoints(1.5f);
        // A radius of 7 * 1.5 = 10.5 is stored as 10.
        assertEquals(10, fps.getIrisRadius(true));
        assertEquals(150f, fps.getFacePoint(0).x, 0f);
        assertEquals(45f, fps.getFaceBox().width, 0f);

        fps.shiftAllPoints(-5, 10);
        Vector2D iris = fps.getIrisCenter(true);
        // The centre (50, 60) scales to (75, 90) and then shifts to (70, 100). The box x goes from
        // 10 to 15 and then back to 10.
        assertEquals(70f, iris.x, 0f);
        assertEquals(100f, iris.y, 0f);
        assertEquals(10f, fps.getFaceBox().x, 0f);
        assertEquals(45f, fps.getFaceBox().width, 0f);

        fps.clampPoints(100, 100);
        // Point 24 has x = 340 * 1.5 - 5 = 505 before clamping.
        assertTrue(fps.getFacePoint(24).x <= 100);
        RectF eye = new RectF();
        fps.getEyeBox(eye, true);
        assertEquals(100f, eye.right, 0f);
    }

    @Test
    public void separationIsTheMeanSquaredDistanceToTheCentre() {
        Vector2D[] lip = Vector2D.toVector2Ds(new float[] {0, 0, 2, 0, 2, 2, 0, 2});
        // Each corner of the square lies at squared distance 2 from the centre (1, 1), so the mean
        // is 2.
        assertEquals(2.0, FacePoints.calculateSeparation(lip, 0, 4), 1e-9);
        Vector2D centre = FacePoints.getCenterPoint(lip, 0, 4);
        assertEquals(1f, centre.x, 0f);
    }
}
