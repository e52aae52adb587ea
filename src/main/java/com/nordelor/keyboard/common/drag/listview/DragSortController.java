/*
 * Turns touch events on a DragSortListView into its startDrag, moveDrag and stopDrag calls, and
 * supplies the float view that the list draws during a drag. A press down starts a drag only in
 * ON_DOWN mode and only when it lands on the row's handle. Moves and lifts are forwarded only
 * while the list reports a drag in progress, and a cancel ends the drag without a drop. The list
 * needs this controller set, or isDragEnabled stays false and every touch is passed on.
 */
package com.nordelor.keyboard.common.drag.listview;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Starts and follows the drag of a {@link DragSortListView} row: a press on the row's drag handle
 * (or anywhere on the row when no handle is set) picks it up, moving drags its float view, lifting
 * drops it. Subclasses build their own float view.
 */
public class DragSortController implements View.OnTouchListener {

    /** Drag mode: pick up the row on press down. */
    public static final int ON_DOWN = 0;

    private final DragSortListView listView;
    private int dragHandleId;
    private int dragInitMode = ON_DOWN;
    /**
     * Reused across drags, so each controller builds at most one default float view.
     */
    private ImageView defaultFloat;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        this.dragHandleId = id;
    }

    public void setDragInitMode(int mode) {
        this.dragInitMode = mode;
    }

    /**
     * The view drawn under the finger while the row at position is dragged: by default a picture
     * of the row.
     */
    public View onCreateFloatView(int position) {
        // position is an adapter position, so the header rows are added back before it becomes a
        // child index.
        View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        if (row == null) {
            return null;
        }
        row.setDrawingCacheEnabled(true);
        // The bitmap is copied while the cache is on, because turning the cache off discards it.
        Bitmap bitmap = row.getDrawingCache() == null ? null : Bitmap.createBitmap(row.getDrawingCache());
        row.setDrawingCacheEnabled(false);
        if (defaultFloat == null) {
            defaultFloat = new ImageView(listView.getContext());
        }
        defaultFloat.setImageBitmap(bitmap);
        return defaultFloat;
    }

    public void onDestroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            ((ImageView) floatView).setImageDrawable(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!listView.isDragEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // pointToPosition counts header rows, so the header count is subtracted before the
                // row is passed to startDrag.
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                // Any mode other than ON_DOWN never starts a drag here.
                if (dragInitMode == ON_DOWN && position != DragSortListView.INVALID_POSITION
                        && onHandle(position, event)) {
                    return listView.startDrag(position - listView.getHeaderViewsCount(), (int) event.getY());
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE:
                if (listView.isDragging()) {
                    listView.moveDrag((int) event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (listView.isDragging()) {
                    listView.stopDrag(true);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (listView.isDragging()) {
                    // A cancel ends the drag without telling the listener.
                    listView.stopDrag(false);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * The handle's offset inside the row is the difference of their window locations; the touch is
     * made row-relative using the list's left padding and the row's top. Handle at offset 300 in
     * the row, width 40, padding 16, touch x 330: x = 330 - 16 - 300 = 14, which is inside 0..40.
     * A handle that is missing or not visible refuses the drag.
     */
    private boolean onHandle(int position, MotionEvent event) {
        if (dragHandleId == 0) {
            return true;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] rowLoc = new int[2];
        int[] handleLoc = new int[2];
        row.getLocationInWindow(rowLoc);
        handle.getLocationInWindow(handleLoc);
        float x = event.getX() - listView.getPaddingLeft() - (handleLoc[0] - rowLoc[0]);
        float y = event.getY() - row.getTop() - (handleLoc[1] - rowLoc[1]);
        return x >= 0 && x <= handle.getWidth() && y >= 0 && y <= handle.getHeight();
    }
}
