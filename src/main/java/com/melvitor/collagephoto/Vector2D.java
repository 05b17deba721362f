/*
 * A mutable 2D float pair used both as a position and as a difference of two positions.
 */
package com.melvitor.collagephoto;

/** A point or a difference of two points. */
public class Vector2D {
    private float x, y;

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void add(Vector2D other) {
        x += other.x;
        y += other.y;
    }

    public float length() {
        return (float) Math.hypot(x, y);
    }

    /** The signed angle, in radians, that turns from onto to. */
    public static float angleBetween(Vector2D from, Vector2D to) {
        // The result isn't wrapped into a single turn, so it lies between -2π and 2π. For example,
        // from 170° to -170° gives -340° rather than 20°.
        return (float) (Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x));
    }
}
