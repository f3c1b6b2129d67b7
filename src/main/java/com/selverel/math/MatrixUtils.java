package com.selverel.math;

import android.graphics.Matrix;

/**
 * Helpers for android.graphics.Matrix.
 */
public class MatrixUtils {

    /**
     * Maps the point through the matrix in place.
     */
    public static void mapPoint(Matrix matrix, Vector2D point) {
        float[] pts = {point.x, point.y};
        matrix.mapPoints(pts);
        point.set(pts[0], pts[1]);
    }

    /**
     * The scale the matrix gives along x (its MSCALE_X value).
     */
    public static float getScaleX(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
