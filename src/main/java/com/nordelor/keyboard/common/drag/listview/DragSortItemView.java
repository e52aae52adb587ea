package com.nordelor.keyboard.common.drag.listview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The row frame of a {@link DragSortListView}: holds the adapter's row view as its only child, and
 * is hidden while its row is being dragged.
 */
public class DragSortItemView extends FrameLayout {

    public DragSortItemView(Context context) {
        super(context);
        setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    void setRow(View row) {
        // A row adapter may set plain layout params on each bind; the frame measures with margins.
        if (row.getLayoutParams() != null && !(row.getLayoutParams() instanceof LayoutParams)) {
            row.setLayoutParams(new LayoutParams(row.getLayoutParams()));
        }
        if (getChildCount() == 1 && getChildAt(0) == row) {
            return;
        }
        removeAllViews();
        if (row.getParent() instanceof DragSortItemView) {
            ((DragSortItemView) row.getParent()).removeView(row);
        }
        addView(row);
    }
}
