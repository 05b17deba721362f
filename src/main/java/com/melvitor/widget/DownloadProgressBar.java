/*
 * Draws a track over the upper half of the view and the whole-number percentage as text in the
 * lower half; setProgress stores the value and requests a redraw.
 */
package com.melvitor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** A bar that fills to the given percentage and shows it. */
public class DownloadProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float progress;

	public DownloadProgressBar(Context context) {
		super(context);
		paint.setTextSize(32);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(0xFFE0E0E0);
		canvas.drawRect(0, 0, getWidth(), getHeight() / 2f, paint);
		paint.setColor(0xFF069BAD);
		// progress is a percentage, so 50 fills half the width; the value is drawn as given, with
		// no clamping to 0 to 100.
		canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight() / 2f, paint);
		paint.setColor(0xFF212121);
		// Raising the baseline by the descent keeps descenders inside the view; the int cast drops
		// the fraction, so 99.9 shows 99%.
		canvas.drawText((int) progress + "%", 0, getHeight() - paint.descent(), paint);
	}
}
