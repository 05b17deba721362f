/*
 * Wraps one set of frame layout params; the object is stored, not copied, so changing it moves the
 * preview.
 */
package com.melvitor;

import android.widget.FrameLayout;

/** Where the preview sits inside a border or theme. */
public class LayoutSlot {
	public FrameLayout.LayoutParams params;

	public LayoutSlot(FrameLayout.LayoutParams params) {
		this.params = params;
	}
}
