/*
 * Holds the drag state of the list. startDrag records the source row and the finger's offset
 * within it and hides that row. moveDrag updates the target from the finger's y, and dispatchDraw
 * paints the float view over the children at the finger. stopDrag clears the state and reports the
 * move. DragSortController calls these package methods from its touch listener. The list reorders
 * nothing itself, so the DragListener has to move the data and refresh the adapter.
 */
package com.nordelor.keyboard.common.drag.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A list whose rows can be dragged to another place: its {@link DragSortController} picks a row
 * up, the float view follows the finger, and lifting it tells the listeners where the row went
 * (positions of the adapter).
 */
public class DragSortListView extends ListView {

    public interface DragListener {
        void onItemMoved(int from, int to);
    }

    private DragSortController controller;
    private DragListener dragListener;
    private boolean dragEnabled = true;
    private boolean dragging;
    /**
     * Adapter positions without header rows; both are INVALID_POSITION whenever no drag is
     * running.
     */
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private int touchY;
    /**
     * The distance from the dragged row's top to the finger, so the float view keeps the grabbed
     * spot under the finger.
     */
    private int touchOffset;
    private View floatView;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragSortController controller) {
        this.controller = controller;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled && controller != null;
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new ItemWrapper(adapter));
    }

    boolean startDrag(int position, int y) {
        // A second drag while one is running, a missing controller, or a position outside the
        // adapter is refused.
        if (dragging || controller == null || position < 0 || position >= getAdapter().getCount()) {
            return false;
        }
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        floatView = controller.onCreateFloatView(position);
        if (row == null) {
            return false;
        }
        if (floatView != null) {
            // The width is at most the list's inner width and the height is unbounded, unless
            // layout params give an exact size; the view is laid out at the origin because
            // dispatchDraw translates the canvas.
            int w = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST);
            int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams lp = floatView.getLayoutParams();
            if (lp != null && lp.width > 0) {
                w = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            }
            if (lp != null && lp.height > 0) {
                h = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }
            floatView.measure(w, h);
            floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
        }
        dragging = true;
        dragFrom = position;
        dragTo = position;
        // A row top of 200 and a touch y of 230 give an offset of 30; after a move to y 400 the
        // float view is drawn with its top at 370.
        touchOffset = y - row.getTop();
        touchY = y;
        row.setVisibility(INVISIBLE);
        invalidate();
        return true;
    }

    void moveDrag(int y) {
        touchY = y;
        // The target is the row under the list's horizontal middle; a y over a divider or past the
        // rows gives INVALID_POSITION, and the previous target stays.
        int position = pointToPosition(getWidth() / 2, y);
        if (position != INVALID_POSITION) {
            // The target is clamped to the adapter's range: with one header, a header under the
            // finger gives 0 - 1 = -1, which becomes 0.
            dragTo = Math.max(0, Math.min(getAdapter().getCount() - 1, position - getHeaderViewsCount()));
        }
        invalidate();
    }

    void stopDrag(boolean drop) {
        // Kept before the reset, since the listener runs after the state is cleared.
        int from = dragFrom;
        int to = dragTo;
        dragging = false;
        dragFrom = INVALID_POSITION;
        dragTo = INVALID_POSITION;
        // Every child is shown again, since rebinding during the drag may have hidden a different
        // frame.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        if (floatView != null && controller != null) {
            controller.onDestroyFloatView(floatView);
        }
        floatView = null;
        invalidate();
        if (drop && from != INVALID_POSITION && to != INVALID_POSITION && from != to) {
            if (dragListener != null) {
                dragListener.onItemMoved(from, to);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so it lies on top.
        super.dispatchDraw(canvas);
        if (dragging && floatView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), touchY - touchOffset);
            floatView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Puts each row of the adapter in a {@link DragSortItemView}.
     */
    private class ItemWrapper implements WrapperListAdapter {
        private final ListAdapter adapter;

        ItemWrapper(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled frame is reused, and its current child is passed to the wrapped adapter
            // as its convertView.
            DragSortItemView item = convertView instanceof DragSortItemView ? (DragSortItemView) convertView
                    : new DragSortItemView(getContext());
            View child = item.getChildCount() > 0 ? item.getChildAt(0) : null;
            item.setRow(adapter.getView(position, child, item));
            // Set on every bind, so a frame recycled into the dragged position is hidden and one
            // recycled out of it is shown again.
            item.setVisibility(dragging && position == dragFrom ? INVISIBLE : VISIBLE);
            return item;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
