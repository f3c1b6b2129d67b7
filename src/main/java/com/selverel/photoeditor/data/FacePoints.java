package com.selverel.photoeditor.data;

import android.graphics.Path;
import android.graphics.RectF;

import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;
import com.selverel.math.Vector2DUtils;

/**
 * Holds 25 facial feature points, the two irises and the face box on a 2D
 * plane. Each point has an x and a y coordinate to specify its location in
 * pixels.
 */
public class FacePoints {

    /**
     * Must equal IL_INDEX + INLIP_LENGTH, which is 25. Both set() and setFacePoints(String[])
     * check against this count.
     */
    private int mTotalNumFacePoints = 25;

    private Vector2D[] mAllFacePoints;
    private IrisData[] mIris;
    private MFRect tempRect;
    private MFRect mFaceBox;

    public static final int NUM_EYES = 2;
    public static final int EYE_LENGTH = 4;
    public static final int BROW_LENGTH = 3;
    public static final int OUTLIP_LENGTH = 7;
    public static final int INLIP_LENGTH = 4;

    /**
     * The layout of mAllFacePoints is left eye 0-3, right eye 4-7, left brow 8-10, right brow
     * 11-13, outer lip 14-20 and inner lip 21-24. Each index is derived from the previous one, so
     * changing a length shifts every later range.
     */
    public static final int LE_INDEX = 0; // left eye
    public static final int RE_INDEX = LE_INDEX + EYE_LENGTH;
    public static final int LB_INDEX = RE_INDEX + EYE_LENGTH; // left brow
    public static final int RB_INDEX = LB_INDEX + BROW_LENGTH;
    public static final int OL_INDEX = RB_INDEX + BROW_LENGTH; // outer lip
    public static final int IL_INDEX = OL_INDEX + OUTLIP_LENGTH;

    private boolean mIsMouthOpen = false;

    public FacePoints() {
        mAllFacePoints = new Vector2D[mTotalNumFacePoints];
        Vector2DUtils.allocate(mAllFacePoints);
        mIris = new IrisData[NUM_EYES];
        mIris[0] = new IrisData();
        mIris[1] = new IrisData();
        tempRect = new MFRect();
        mFaceBox = new MFRect();
    }

    /**
     * Clamps points and iris centers into [0, width] x [0, height], edges included. The face box
     * and the iris radii are not touched.
     */
    public void clampPoints(int width, int height) {
        clampPoints(mAllFacePoints, width, height);
        clampPoint(mIris[0].center, width, height);
        clampPoint(mIris[1].center, width, height);
    }

    private void clampPoint(Vector2D pt, int width, int height) {
        if (pt.x < 0) {
            pt.x = 0;
        }
        if (pt.y < 0) {
            pt.y = 0;
        }
        if (pt.x > width) {
            pt.x = width;
        }
        if (pt.y > height) {
            pt.y = height;
        }
    }

    private void clampPoints(Vector2D[] points, int width, int height) {
        for (Vector2D point : points) {
            clampPoint(point, width, height);
        }
    }

    /**
     * Zeroes the inner lip in place, leaving all four points at (0, 0).
     */
    public void clearInnerLipPoints() {
        for (int i = 0; i < INLIP_LENGTH; ++i) {
            mAllFacePoints[i + IL_INDEX].set(0, 0);
        }
    }

    /**
     * Get a copy of all the 25 points.
     */
    public Vector2D[] getAllFacePoints() {
        // Builds fresh vectors so that edits made by the caller never reach the stored points.
        Vector2D[] allPoints = new Vector2D[mTotalNumFacePoints];
        Vector2DUtils.allocate(allPoints);
        for (int i = 0; i < mTotalNumFacePoints; ++i) {
            allPoints[i].set(mAllFacePoints[i].x, mAllFacePoints[i].y);
        }
        return allPoints;
    }

    /**
     * Returns the stored rectangle itself, so a caller that changes it changes this object.
     */
    public MFRect getFaceBox() {
        return mFaceBox;
    }

    /**
     * Get a copy of one single specified point.
     */
    public Vector2D getFacePoint(int pointIndex) {
        // pointIndex must be in 0-24, or the array access throws.
        return new Vector2D(mAllFacePoints[pointIndex]);
    }

    /**
     * Get a copy of the iris center point of the specified eye.
     */
    public Vector2D getIrisCenter(boolean isLeft) {
        return isLeft ? mIris[0].center.newCopy() : mIris[1].center
                .newCopy();
    }

    public int getIrisRadius(boolean isLeft) {
        return isLeft ? mIris[0].radius : mIris[1].radius;
    }

    /**
     * @return Returns the number of facial points.
     */
    public int getLength() {
        return mTotalNumFacePoints;
    }

    /**
     * @return Returns a copy of the LEFT EYE 4 facial points.
     */
    public Vector2D[] getLeftEye() {
        Vector2D[] pointsCopy = new Vector2D[EYE_LENGTH];
        Vector2DUtils.allocate(pointsCopy);
        for (int i = 0; i < EYE_LENGTH; ++i) {
            pointsCopy[i].set(mAllFacePoints[i + LE_INDEX]);
        }

        return pointsCopy;
    }
    
    /**
     * @return Returns a copy of the RIGHT EYE 4 facial points.
     */
    public Vector2D[] getRightEye() {
        Vector2D[] pointsCopy = new Vector2D[EYE_LENGTH];
        Vector2DUtils.allocate(pointsCopy);
        for (int i = 0; i < EYE_LENGTH; ++i) {
            pointsCopy[i].set(mAllFacePoints[i + RE_INDEX]);
        }

        return pointsCopy;
    }
    
    /**
     * @return Returns LEFT BROW 3 facial points.
     */
    public Vector2D[] getLeftBrow() {
        Vector2D[] pointsCopy = new Vector2D[BROW_LENGTH];
        Vector2DUtils.allocate(pointsCopy);
        for (int i = 0; i < BROW_LENGTH; ++i) {
            pointsCopy[i].set(mAllFacePoints[i + LB_INDEX]);
        }
        
        return pointsCopy;
    }
    
    /**
     * @return Returns RIGHT BROW 3 facial points.
     */
    public Vector2D[] getRightBrow() {
        Vector2D[] pointsCopy = new Vector2D[BROW_LENGTH];
        Vector2DUtils.allocate(pointsCopy);
        for (int i = 0; i < BROW_LENGTH; ++i) {
            pointsCopy[i].set(mAllFacePoints[i + RB_INDEX]);
        }

        return pointsCopy;
    }

    /**
     * @return Returns OUTER LIP 7 facial points.
     */
    public Vector2D[] getOuterLip() {
        Vector2D[] pointsCopy = new Vector2D[OUTLIP_LENGTH];
        Vector2DUtils.allocate(pointsCopy);
        for (int i = 0; i < OUTLIP_LENGTH; ++i) {
            pointsCopy[i].set(mAllFacePoints[i + OL_INDEX]);
        }

        return pointsCopy;
    }

    /**
     * @return Returns a copy of the INNER LIP 4 facial points.
     */
    public Vector2D[] getInnerLip() {
        Vector2D[] pointsCopy = new Vector2D[INLIP_LENGTH];
        Vector2DUtils.allocate(pointsCopy);
        for (int i = 0; i < INLIP_LENGTH; ++i) {
            pointsCopy[i].set(mAllFacePoints[i + IL_INDEX]);
        }

        return pointsCopy;
    }
    
    /**
     * @return Returns whether the mouth is open or not.
     */
    public boolean getIsMouthOpen()
    {
        return mIsMouthOpen;
    }
    
    public void getBrowBox(RectF res, boolean left) {
        Vector2D[] points;
        if (left) {
            points = getLeftBrow();
        } else {
            points = getRightBrow();
        }
        tempRect.set(points);
        tempRect.convertTo(res);
    }
    
    /**
     * Draws an open curve through the three brow points. Both control points take the middle
     * point's y, so the curve flattens toward the middle point's height instead of cutting a
     * straight chord.
     */
    public void getBrowPath(Path res, boolean left) {
        Vector2D[] points;
        if (left) {
            points = getLeftBrow();
        } else {
            points = getRightBrow();
        }
        
        res.rewind();
        res.moveTo(points[0].x, points[0].y);
        res.quadTo((points[0].x + points[1].x) / 2f, points[1].y, points[1].x, points[1].y);
        res.quadTo((points[1].x + points[2].x) / 2f, points[1].y, points[2].x, points[2].y);
    }
    
    /**
     * Derived from the eye boxes, not the brows. For each eye it takes the larger side, then the
     * smaller of the two results, divided by 4. Eyes of 80x30 and 76x28 give 76 / 4 = 19.
     */
    public float getBrowWidth() {
        RectF eyeBox = new RectF();
        getEyeBox(eyeBox, true);
        float leftEyeWidth = Math.max(eyeBox.width(), eyeBox.height());
        getEyeBox(eyeBox, false);
        float rightEyeWidth = Math.max(eyeBox.width(), eyeBox.height());
        
        return Math.min(leftEyeWidth, rightEyeWidth) / 4f;
    }

    public void getEyeBox(RectF res, boolean left) {
        Vector2D[] points;
        if (left) {
            points = getLeftEye();
        } else {
            points = getRightEye();
        }
        tempRect.set(points);
        tempRect.convertTo(res);
    }

    /**
     * A loop through four points that ends back at point 0 without calling close(). Control y
     * values come from points 1 and 3, so points 0 and 2 act as the corners of the shape.
     */
    public void getEyePath(Path res, boolean left) {
        Vector2D[] points;
        if (left) {
            points = getLeftEye();
        } else {
            points = getRightEye();
        }

        res.rewind();
        res.moveTo(points[0].x, points[0].y);
        res.quadTo((points[0].x + points[1].x) / 2f, points[1].y, points[1].x, points[1].y);
        res.quadTo((points[1].x + points[2].x) / 2f, points[1].y, points[2].x, points[2].y);
        res.quadTo((points[2].x + points[3].x) / 2f, points[3].y, points[3].x, points[3].y);
        res.quadTo((points[3].x + points[0].x) / 2f, points[3].y, points[0].x, points[0].y);
    }

    public void getInnerLipBox(RectF res) {
        Vector2D[] points = getInnerLip();
        tempRect.set(points);
        tempRect.convertTo(res);
    }

    public void getInnerLipPath(Path res) {
        Vector2D[] points = getInnerLip();

        res.rewind();
        res.moveTo(points[0].x, points[0].y);
        res.quadTo((points[0].x + points[1].x) / 2f, points[1].y, points[1].x, points[1].y);
        res.quadTo((points[1].x + points[2].x) / 2f, points[1].y, points[2].x, points[2].y);
        res.quadTo((points[2].x + points[3].x) / 2f, points[3].y, points[3].x, points[3].y);
        res.quadTo((points[3].x + points[0].x) / 2f, points[3].y, points[0].x, points[0].y);
    }

    public void getOuterLipBox(RectF res) {
        Vector2D[] points = getOuterLip();
        tempRect.set(points);
        tempRect.convertTo(res);
    }

    /**
     * The segments 1->2 and 2->3 place their control x one third of the way from point 2, not at
     * the midpoint. With x values of 30 and 60, the control x is 50. The segment 5->6 is a
     * straight line.
     */
    public void getOuterLipPath(Path res) {
        Vector2D[] points = getOuterLip();
        
        res.rewind();
        res.moveTo(points[0].x, points[0].y);
        res.quadTo((points[0].x + points[1].x) / 2f, points[1].y, points[1].x, points[1].y);
        res.quadTo(points[1].x * 0.33333334f + points[2].x * 0.6666667f, points[1].y, points[2].x, points[2].y);
        res.quadTo(points[2].x * 0.6666667f + points[3].x * 0.33333334f, points[3].y, points[3].x, points[3].y);
        res.quadTo((points[3].x + points[4].x) / 2f, points[3].y, points[4].x, points[4].y);
        res.quadTo((points[4].x + points[5].x) / 2f, points[5].y, points[5].x, points[5].y);
        res.lineTo(points[6].x, points[6].y);
        res.quadTo((points[6].x + points[0].x) / 2f, points[6].y, points[0].x, points[0].y);
    }

    /**
     * Scale all points
     */
    public void scalePoints(float scale) {
        // Scales about the origin, so the face box origin moves as well as its size.
        Vector2DUtils.scale(mAllFacePoints, scale);
        
        // The iris radius is an int, so the scaled radius is truncated: 7 * 1.5 = 10.5 becomes 10.
        mIris[0].scale(scale);
        mIris[1].scale(scale);
        
        mFaceBox.x *= scale;
        mFaceBox.y *= scale;
        mFaceBox.width *= scale;
        mFaceBox.height *= scale;
    }

    /**
     * Set FacePoints object to be a thorough copy of the newFacePoints object.
     * This method will copy every bit and byte of newFacePoints into this
     * FacePoints object.
     * 
     * @param newFacePoints
     *            - newFacePoints to copy every bit and byte of into this
     *            FacePoints object.
     */
    public void set(FacePoints newFacePoints) {
        // Copies values into the existing vectors, so no vector objects end up shared between the
        // two instances.
        if (mTotalNumFacePoints != newFacePoints.mTotalNumFacePoints) {
            throw new IllegalArgumentException(
                    "Total number of face points should be the same.");
        }

        for (int i = 0; i < mTotalNumFacePoints; ++i) {
            mAllFacePoints[i]
                    .set(newFacePoints.mAllFacePoints[i]);
        }
        
        mIsMouthOpen = newFacePoints.mIsMouthOpen;
        
        mIris[0].set(newFacePoints.mIris[0]);
        mIris[1].set(newFacePoints.mIris[1]);

        mFaceBox.set(newFacePoints.mFaceBox);
    }

    /**
     * Note: the incoming string array should contain 25 string values.
     */
    public void setFacePoints(String[] strPoints) {
        // Requires exactly 25 strings, in the index order of mAllFacePoints.
        if (strPoints.length != mTotalNumFacePoints) {
            throw new RuntimeException(
                    "SuperStar FacePoints object expects "
                            + mTotalNumFacePoints
                            + " face points but received "
                            + strPoints.length);
        }

        for (int i = 0; i < mTotalNumFacePoints; ++i) {
            mAllFacePoints[i].fromString(strPoints[i]);
        }
    }

    /**
     * Set the face point at the given index.
     * 
     * @param newPoint
     *            - new point to be set.
     * @param pointIndex
     *            - the index of the point to set.
     */
    public void setFacePoint(Vector2D newPoint, int pointIndex) {
        mAllFacePoints[pointIndex].set(newPoint);
    }

    /**
     * Set a run of face points starting at the given index.
     * 
     * @param newPoint
     *            - new points to be set.
     * @param pointIndex
     *            - the index of the first point to set.
     * @param length
     *            - the number of points to set.
     */
    public void setFacePoints(Vector2D[] newPoint, int pointIndex, int length) {
        // newPoint needs at least length entries, and pointIndex + length must not exceed 25, or
        // the access throws.
        for (int i = 0; i < length; ++i) {
            setFacePoint(newPoint[i], pointIndex + i);
        }
    }

    /**
     * @param isMouthOpen - whether or not the mouth is opened.
     */
    public void setIsMouthOpen(boolean isMouthOpen) {
        this.mIsMouthOpen = isMouthOpen;
    }

    /**
     * Set both iris center and radius to the specified value.
     */
    public void setIris(float x, float y, int radius, boolean isLeft) {
        setIrisRadius(radius, isLeft);
        setIrisCenter(x, y, isLeft);
    }

    /**
     * Set the iris center of the specified eye.
     */
    public void setIrisCenter(float x, float y, boolean isLeft) {
        if (isLeft) {
            mIris[0].center.x = x;
            mIris[0].center.y = y;
        } else {
            mIris[1].center.x = x;
            mIris[1].center.y = y;
        }
    }

    /**
     * Set the iris radius of the specified eye.
     */
    public void setIrisRadius(int radius, boolean isLeft) {
        if (isLeft) {
            mIris[0].radius = radius;
        } else {
            mIris[1].radius = radius;
        }
    }
    
    /**
     * Set the facebox to the given dimensions.
     */
    public void setFaceBox(float x, float y, float width, float height) {
        mFaceBox.x = x;
        mFaceBox.y = y;
        mFaceBox.width = width;
        mFaceBox.height = height;
    }

    /**
     * Shift points by the specified amount.
     */
    public void shiftAllPoints(float shiftX, float shiftY) {
        for (Vector2D point : mAllFacePoints) {
            point.move(shiftX, shiftY);
        }

        // Only the iris centers and the box origin move. Radii and box size stay the same.
        mIris[0].move(shiftX, shiftY);
        mIris[1].move(shiftX, shiftY);
        
        mFaceBox.x += shiftX;
        mFaceBox.y += shiftY;
    }

    public void updateFacebox(int srcWidth, int srcHeight) {
        // IL_INDEX is 21, so this covers the eyes, brows and outer lip and leaves out only the
        // inner lip. The array holds the stored vectors themselves, not copies.
        Vector2D[] allButMouth = new Vector2D[IL_INDEX];
        for (int i = 0; i < allButMouth.length; i++) {
            allButMouth[i] = mAllFacePoints[i];
        }
        mFaceBox.set(allButMouth);
        // The box is stretched by these side fractions, with the source size passed in as well.
        mFaceBox.stretchBy(0.1f, 0.45f, 0.1f, 0.15f, srcWidth, srcHeight);
    }

    /**
     * Return the average dis2 distance between each point in the specified
     * range and their center point.
     */
    public static double calculateSeparation(Vector2D[] points, int startIndex,
            int numberOfPoints) {
        // numberOfPoints must be positive, and startIndex + numberOfPoints must not exceed
        // points.length.
        Vector2D centerPoint = getCenterPoint(points, startIndex,
                numberOfPoints);
        double distance = 0;
        for (int i = startIndex, end = startIndex + numberOfPoints; i < end; ++i) {
            distance += centerPoint.dis2(points[i]);
        }

        // Averages the dis2 values over the range. A count of zero would give a division by zero,
        // which yields NaN or infinity in double arithmetic.
        distance /= numberOfPoints;
        return distance;
    }

    /**
     * Return the average position of all the face point in the specified range.
     */
    public static Vector2D getCenterPoint(Vector2D[] points, int startIndex,
            int length) {
        Vector2D centerPoint = new Vector2D();
        for (int i = startIndex, end = startIndex + length; i < end; ++i) {
            centerPoint.add(points[i]);
        }
        // length must be positive for a meaningful average.
        centerPoint.divide(length);
        return centerPoint;
    }

    /**
     * Not static, so every IrisData keeps a reference to its enclosing FacePoints.
     */
    public class IrisData {
        public Vector2D center;
        public int radius;

        public IrisData() {
            this(0, 0, 0);
        }

        public IrisData(int centerX, int centerY, int radius) {
            this.center = new Vector2D(centerX, centerY);
            this.radius = radius;
        }

        public void set(IrisData newData) {
            center.set(newData.center);
            radius = newData.radius;
        }

        public void scale(float scale) {
            center.scale(scale);
            // The compound assignment truncates the scaled radius back to an int.
            radius *= scale;
        }

        public void move(float distX, float distY) {
            center.move(distX, distY);
        }
    }
}
