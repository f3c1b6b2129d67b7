package com.selverel.math;

/**
 * A point or a direction on a 2D plane, in float coordinates.
 */
public class Vector2D {
    public float x;
    public float y;

    public Vector2D() {
        this(0, 0);
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2D(Vector2D other) {
        this(other.x, other.y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(Vector2D other) {
        set(other.x, other.y);
    }

    public Vector2D newCopy() {
        return new Vector2D(this);
    }

    public void add(Vector2D other) {
        x += other.x;
        y += other.y;
    }

    public void sub(Vector2D other) {
        x -= other.x;
        y -= other.y;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public void move(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public void scale(float factor) {
        x *= factor;
        y *= factor;
    }

    public void divide(float divisor) {
        x /= divisor;
        y /= divisor;
    }

    /**
     * The squared distance to the other point.
     */
    public double dis2(Vector2D other) {
        double dx = x - other.x;
        double dy = y - other.y;
        return dx * dx + dy * dy;
    }

    /**
     * Reads a point written as "{x,y}" (the braces and spaces are optional).
     */
    public void fromString(String text) {
        String[] parts = text.replace("{", "").replace("}", "").split(",");
        x = Float.parseFloat(parts[0].trim());
        y = Float.parseFloat(parts[1].trim());
    }

    /**
     * Pairs the values as x0, y0, x1, y1, ...
     */
    public static Vector2D[] toVector2Ds(float[] values) {
        Vector2D[] res = new Vector2D[values.length / 2];
        for (int i = 0; i < res.length; ++i) {
            res[i] = new Vector2D(values[2 * i], values[2 * i + 1]);
        }
        return res;
    }

    @Override
    public String toString() {
        return "{" + x + "," + y + "}";
    }
}
