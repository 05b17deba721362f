/* Stand-in for the drag-to-reorder grid library, which no registry here serves: a GridView whose items, in edit mode, are dragged onto another place. */
package org.a.a;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

public class e extends GridView {
    private boolean editMode;
    private int dragPosition = AdapterView.INVALID_POSITION;

    public e(Context context) {
        super(context);
    }

    /** Starts edit mode with the item at position picked up. */
    public void a(int position) {
        editMode = true;
        dragPosition = position;
    }

    /** Whether edit mode is on. */
    public boolean b() {
        return editMode;
    }

    /** Ends edit mode. */
    public void a() {
        editMode = false;
        dragPosition = AdapterView.INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN || dragPosition == AdapterView.INVALID_POSITION) {
            dragPosition = position;
        } else if (position != AdapterView.INVALID_POSITION && position != dragPosition
                && getAdapter() instanceof ReorderAdapter) {
            ((ReorderAdapter) getAdapter()).reorderItems(dragPosition, position);
            dragPosition = position;
        }
        return true;
    }

    /** The adapter that moves an item from one place to another. */
    public interface ReorderAdapter {
        void reorderItems(int from, int to);
    }
}
