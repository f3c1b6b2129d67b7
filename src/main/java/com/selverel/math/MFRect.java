package com.selverel.math;

import android.graphics.RectF;

/**
 * A rectangle given by its origin and size.
 */
public class MFRect {
    public float x;
    public float y;
    public float width;
    public float height;

    public MFRect() {
    }

    public MFRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The bounding box of the points.
     */
    public MFRect(Vector2D[] points) {
        set(points);
    }

    public void set(MFRect other) {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
    }

    /**
     * Becomes the bounding box of the points.
     */
    public void set(Vector2D[] points) {
        float minX = points[0].x, minY = points[0].y, maxX = minX, maxY = minY;
        for (Vector2D p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        x = minX;
        y = minY;
        width = maxX - minX;
        height = maxY - minY;
    }

    public float right() {
        return x + width;
    }

    public float bottom() {
        return y + height;
    }

    public float centerx() {
        return x + width / 2f;
    }

    public float centery() {
        return y + height / 2f;
    }

    public void convertTo(RectF res) {
        res.set(x, y, x + width, y + height);
    }

    /**
     * Grows each side by the given fraction of the width (left, right) or height (top, bottom),
     * kept inside the bounds [0, boundWidth] x [0, boundHeight].
     */
    public void stretchBy(float left, float top, float right, float bottom, int boundWidth, int boundHeight) {
        float l = Math.max(0, x - width * left);
        float t = Math.max(0, y - height * top);
        float r = Math.min(boundWidth, x + width + width * right);
        float b = Math.min(boundHeight, y + height + height * bottom);
        x = l;
        y = t;
        width = r - l;
        height = b - t;
    }
}
