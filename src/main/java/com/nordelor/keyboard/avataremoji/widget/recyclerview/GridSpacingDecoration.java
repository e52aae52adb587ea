/*
 * Adds equal spacing around the items of a RecyclerView laid out by a GridLayoutManager; with any
 * other layout manager it leaves the offsets untouched. With includeEdge, the outer edges and the
 * gaps between columns both get the full spacing. Without it, the outer edges get none and only
 * the gaps between items are spaced.
 */
package com.nordelor.keyboard.avataremoji.widget.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView grid space decoration
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spacing, boolean edge) {
        this.spacing = spacing;
        this.includeEdge = edge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        RecyclerView.LayoutManager managerBase = parent.getLayoutManager();
        if (managerBase instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) managerBase;
            int spanCount = manager.getSpanCount();
            int position = parent.getChildAdapterPosition(view);
            // The column is derived from the adapter position alone, which matches the layout only
            // when every item takes exactly one span.
            int column = position % spanCount;

            if (includeEdge) {

                // Example with spacing 12 and spanCount 3: column 0 gets left 12 and right 4,
                // column 1 gets 8 and 8, and column 2 gets 4 and 12. Every inner gap therefore
                // adds up to 12, and so do both outer edges.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing. Each row's bottom then spaces it from the
                // next row, so vertical gaps are not doubled.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;

            } else {
                // Example with spacing 12 and spanCount 3: column 0 gets left 0 and right 8,
                // column 1 gets 4 and 4, and column 2 gets 8 and 0. Inner gaps total 12 and the
                // outer edges get none.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;

                // Every row except the first gets top spacing, so there is none above the grid and
                // none below it.
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }

    }


}
