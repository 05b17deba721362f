/*
 * Records the current and previous positions of each tracked pointer on every motion event, so
 * callers can read per-pointer deltas and the vector between two pointers. update must be called
 * for every event, in order, before reading. The Vector2D objects are allocated once and reused.
 */
package com.melvitor.collagephoto;

import android.view.MotionEvent;

/**
 * Keeps the current and the previous place of up to max pointers. When a pointer goes down or up
 * the previous places are set to the current ones, so no jump is reported.
 */
public class PointTracker {
    private final Vector2D[] current;
    private final Vector2D[] previous;
    private int pointerCount;

    public PointTracker(int max) {
        current = new Vector2D[max];
        previous = new Vector2D[max];
        for (int i = 0; i < max; i++) {
            current[i] = new Vector2D();
            previous[i] = new Vector2D();
        }
    }

    public void update(MotionEvent event) {
        int action = event.getActionMasked();
        // Pointers beyond the array size are ignored.
        int count = Math.min(event.getPointerCount(), current.length);
        // A change in count is also a reset. For example, when one of two fingers lifts,
        // POINTER_UP still reports 2, and the next MOVE reports 1, so both events give zero
        // deltas.
        boolean reset = count != pointerCount || action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP;
        for (int i = 0; i < count; i++) {
            // The last position is shifted into previous before the new one is stored.
            previous[i].set(current[i].getX(), current[i].getY());
            current[i].set(event.getX(i), event.getY(i));
            if (reset) {
                previous[i].set(current[i].getX(), current[i].getY());
            }
        }
        // After UP or CANCEL the count is 0, so the next DOWN starts fresh even if it reports the
        // same count.
        pointerCount = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? 0 : count;
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public Vector2D getCurrent(int index) {
        return current[index];
    }

    public Vector2D getPrevious(int index) {
        return previous[index];
    }

    public Vector2D getDelta(int index) {
        // Returns a new object each time; the stored vectors are not exposed to change.
        return new Vector2D(current[index].getX() - previous[index].getX(), current[index].getY() - previous[index].getY());
    }

    public Vector2D getCurrentVector(int from, int to) {
        // A new vector pointing from pointer from to pointer to; its length and angle give pinch
        // and twist.
        return new Vector2D(current[to].getX() - current[from].getX(), current[to].getY() - current[from].getY());
    }

    public Vector2D getPreviousVector(int from, int to) {
        return new Vector2D(previous[to].getX() - previous[from].getX(), previous[to].getY() - previous[from].getY());
    }
}
