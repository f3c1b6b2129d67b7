package com.selverel.math;

/**
 * Helpers for arrays of vectors.
 */
public class Vector2DUtils {

    /**
     * Fills every slot of the array with a new vector at (0, 0).
     */
    public static void allocate(Vector2D[] vectors) {
        for (int i = 0; i < vectors.length; ++i) {
            vectors[i] = new Vector2D();
        }
    }

    /**
     * Scales every vector about the origin.
     */
    public static void scale(Vector2D[] vectors, float factor) {
        for (Vector2D v : vectors) {
            v.scale(factor);
        }
    }

    /**
     * The index of the vector nearest to the point, or -1 for an empty array.
     */
    public static int closestTo(Vector2D point, Vector2D[] vectors) {
        int index = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < vectors.length; ++i) {
            double d = point.dis2(vectors[i]);
            if (d < best) {
                best = d;
                index = i;
            }
        }
        return index;
    }
}
