/*
 * All placement lives in one Matrix that maps the bitmap onto the view. Moves, steps, touch
 * gestures and the first placement all compose into it, and getBounds and the delete mark are
 * mapped through it. The listener hears selection, raising, movement and removal requests; it
 * doesn't change the matrix itself.
 */
package com.melvitor.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A sticker on the photo: its bitmap drawn under a matrix. One finger drags it, two fingers scale
 * and rotate it about their middle; a touch on it selects and raises it, and in edit mode a touch
 * on the delete mark at its top-left corner removes it. Touches beside it pass on.
 */
public class OverlayView extends OverlayBase {
	/** Degrees that one rotate step turns. */
	static final float ROTATE_STEP = 5;
	/**
	 * Radius in view pixels, used both to draw the delete mark and to hit-test it.
	 */
	static final float MARK_RADIUS = 24;

	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap bitmap;
	/**
	 * Set once the first placement has been applied.
	 */
	private boolean placed;
	private OperationListener listener;
	/**
	 * Last single-finger point, and the last distance and angle in degrees between the first two
	 * pointers.
	 */
	private float lastX, lastY, lastDistance, lastAngle;

	public OverlayView(Context context, OverlaySource source, boolean inEdit) {
		super(context);
		this.inEdit = inEdit;
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public void setOperationListener(OperationListener listener) {
		this.listener = listener;
	}

	public void move(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		invalidate();
	}

	public void rotate(int step) {
		RectF bounds = getBounds();
		// Turns about the centre of the mapped outline. For example, step -2 turns by -10 degrees.
		matrix.postRotate(step * ROTATE_STEP, bounds.centerX(), bounds.centerY());
		invalidate();
	}

	public void scale(float factor) {
		RectF bounds = getBounds();
		matrix.postScale(factor, factor, bounds.centerX(), bounds.centerY());
		invalidate();
	}

	/** The bitmap's outline on the view. */
	public RectF getBounds() {
		// Needs a bitmap; it isn't checked here.
		RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(bounds);
		return bounds;
	}

	private float[] topLeft() {
		float[] corner = { 0, 0 };
		// The bitmap's own top-left corner, so the mark follows rotation and scale.
		matrix.mapPoints(corner);
		return corner;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Runs only on the first non-zero size change with a bitmap present. A bitmap set later,
		// after layout, isn't placed.
		if (!placed && bitmap != null && w > 0) {
			// Placed first at a third of the view's width, in its middle, under any move so far.
			float scale = w / 3f / bitmap.getWidth();
			Matrix place = new Matrix();
			place.postScale(scale, scale);
			// For example, w 900 and a 600x400 bitmap give scale 0.5 and a 300x200 image at
			// ((900-300)/2, (h-200)/2).
			place.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
			// preConcat applies the placement before any moves made so far, so those moves keep
			// acting on the placed image.
			matrix.preConcat(place);
			placed = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		// Reset on every draw, since the same paint is also used for the outline and the mark.
		paint.setAlpha(255);
		canvas.drawBitmap(bitmap, matrix, paint);
		if (inEdit) {
			// The stroke width is left at its default.
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFFFFFFF);
			canvas.drawRect(getBounds(), paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFC62828);
			float[] corner = topLeft();
			canvas.drawCircle(corner[0], corner[1], MARK_RADIUS, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float[] corner = topLeft();
			// The mark is tested before the bounds, so it works where it sticks out past the
			// bitmap.
			if (inEdit && Math.hypot(event.getX() - corner[0], event.getY() - corner[1]) <= MARK_RADIUS) {
				if (listener != null) {
					listener.onRemoveRequested();
				}
				return true;
			}
			if (!getBounds().contains(event.getX(), event.getY())) {
				// Returning false here means the rest of the gesture isn't delivered to this view,
				// so the touch can reach views below.
				return false;
			}
			bringToFront();
			if (listener != null) {
				listener.onRaise(this);
				listener.onSelected(this);
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Sets the baseline when the second finger lands, so the first MOVE doesn't jump.
			lastDistance = distance(event);
			lastAngle = angle(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float distance = distance(event), angle = angle(event);
				float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
				// Skipped when the fingers start at one point, to avoid dividing by zero.
				if (lastDistance > 0) {
					matrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
				}
				// A swing across ±180, say from 179 to -179, gives -358, which is the same turn as
				// +2.
				matrix.postRotate(angle - lastAngle, midX, midY);
				lastDistance = distance;
				lastAngle = angle;
			} else {
				// Only pointer 0 is followed here.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			invalidate();
			if (listener != null) {
				listener.onMoved(this);
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging from where it is.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			return true;
		default:
			return true;
		}
	}

	private static float distance(MotionEvent event) {
		// Uses pointers 0 and 1 only; extra fingers don't count.
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}

	public interface OperationListener {
		void onRemoveRequested();

		void onSelected(OverlayView view);

		void onRaise(OverlayView overlay);

		void onMoved(OverlayView view);
	}
}
