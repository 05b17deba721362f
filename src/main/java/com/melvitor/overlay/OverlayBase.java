/*
 * Base of overlays that keep an edit flag; changing it triggers a redraw.
 */
package com.melvitor.overlay;

import android.content.Context;
import android.view.View;

/** A view laid over the photo that is either in edit mode or not. */
public abstract class OverlayBase extends View {
	protected boolean inEdit;

	public OverlayBase(Context context) {
		super(context);
	}

	public void setInEdit(boolean inEdit) {
		this.inEdit = inEdit;
		// Redrawn so the edit markings appear or vanish at once.
		invalidate();
	}
}
