/* Stand-in for the range bar library, which no registry here serves: a bar of ticks with a left and a right thumb. */
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float tickStart = 0, tickEnd = 5;
    private int leftIndex = 0, rightIndex = 5;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        // This stub reads none of the library's own XML attributes, such as the tick range or
        // colours, unlike the library's RangeBar; only setTickStart and setTickEnd change the
        // range.
        super(context, attrs);
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        leftIndex = 0;
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        rightIndex = (int) (tickEnd - tickStart);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    private int ticks() {
        return Math.max(1, (int) (tickEnd - tickStart));
    }

    private float xOf(int index) {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * index / (float) ticks();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return false;
        }
        int index = Math.round((event.getX() - getPaddingLeft()) * ticks() / width);
        index = Math.max(0, Math.min(ticks(), index));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            draggingLeft = Math.abs(event.getX() - xOf(leftIndex)) < Math.abs(event.getX() - xOf(rightIndex));
        }
        if (draggingLeft) {
            leftIndex = Math.min(index, rightIndex);
        } else {
            rightIndex = Math.max(index, leftIndex);
        }
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex,
                    String.valueOf((int) tickStart + leftIndex), String.valueOf((int) tickStart + rightIndex));
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(0xFF9E9E9E);
        canvas.drawLine(xOf(0), y, xOf(ticks()), y, paint);
        paint.setColor(0xFF069BAD);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        canvas.drawCircle(xOf(leftIndex), y, y / 3, paint);
        canvas.drawCircle(xOf(rightIndex), y, y / 3, paint);
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftIndex, int rightIndex, String leftValue, String rightValue);
    }
}
