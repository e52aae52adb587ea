/*
 * Extends the linear layout manager into a snapping one-row gallery. attachTo must run first: it
 * installs the manager, a LinearSnapHelper and an idle-scroll listener on the list, and it records
 * the opening item. Each layout and each scroll step passes every child's offset from the centre
 * to the transformer. The first completed layout that contains the opening item reports that item
 * as selected and scrolls it to the centre. After that, each return to idle reports the snapped
 * item only when it differs from the last one reported.
 */
package com.nordelor.keyboard.avataremoji.widget.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-row gallery: items snap to the centre, a transformer styles each item by its distance from
 * the centre (0 centred, 1 one item width away), and a listener hears which item is selected: the
 * one it opened on, then the one a scroll of the user's leaves in the centre.
 */
public class GalleryLayoutManager extends LinearLayoutManager {

    public interface PageTransformer {
        void transformPage(GalleryLayoutManager manager, View page, float position);
    }

    public interface PageSelectListener {
        void onPageSelected(RecyclerView rv, View targetView, int position);
    }

    /**
     * Set by attachTo; until then the selection callbacks and the centring in onLayoutCompleted do
     * nothing.
     */
    private RecyclerView recyclerView;
    private PageTransformer pageTransformer;
    private PageSelectListener pageSelectListener;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    /**
     * Last position reported to the listener; notifySelected compares against it, so an idle state
     * that leaves the same item centred reports nothing.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /** The item the gallery opens on, until its first layout has centred it. */
    private int initialPosition = RecyclerView.NO_POSITION;

    /** @param orientation 0 horizontal, 1 vertical */
    public GalleryLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    /** Lays the list out with this manager, opened on the given item. */
    public void attachTo(RecyclerView recyclerView, int selectedPosition) {
        this.recyclerView = recyclerView;
        // The layout manager is set before the snap helper is attached, because the helper works
        // through the list's layout manager.
        recyclerView.setLayoutManager(this);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    notifySelected();
                }
            }
        });
        // Recorded before the scroll request, so the layout that the request triggers can find the
        // item in onLayoutCompleted and report it.
        initialPosition = selectedPosition;
        scrollToPosition(selectedPosition);
    }

    public void setPageTransformer(PageTransformer pageTransformer) {
        this.pageTransformer = pageTransformer;
    }

    public void setPageSelectListener(PageSelectListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Children have their final positions only after the parent lays them out, so the
        // transformer runs afterwards.
        transformChildren();
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // The work below runs once: initialPosition is cleared after the first layout that holds
        // the item, and layouts before that (an empty adapter, an item not yet bound) simply wait.
        if (initialPosition == RecyclerView.NO_POSITION || recyclerView == null) {
            return;
        }
        final View initial = findViewByPosition(initialPosition);
        if (initial == null) {
            return;
        }
        // the opening item is the selected one; it is moved to the centre where the list allows
        selectedPosition = initialPosition;
        initialPosition = RecyclerView.NO_POSITION;
        if (pageSelectListener != null) {
            pageSelectListener.onPageSelected(recyclerView, initial, selectedPosition);
        }
        // Offset of the item's centre from the list's centre; for example, an item centred at
        // x=840 in a list 1080 wide gives {300, 0}.
        final int[] distance = snapHelper.calculateDistanceToFinalSnap(this, initial);
        if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
            // Posted so the scroll runs after the current layout pass rather than inside it.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollBy(distance[0], distance[1]);
                }
            });
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Transforms after every scroll step, so the styling follows the finger instead of waiting
        // for the snap.
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    private void transformChildren() {
        if (pageTransformer == null) {
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        float center = (horizontal ? getWidth() : getHeight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = horizontal ? child.getWidth() : child.getHeight();
            // Children not yet measured have size 0 and would divide by zero below.
            if (size == 0) {
                continue;
            }
            float childCenter = horizontal ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            // The position is the distance between centres in item sizes: a list 1080 wide (centre
            // 540) and an item 300 wide spanning 690 to 990 (centre 840) give (840 - 540) / 300 =
            // 1; negative values lie left of or above the centre.
            pageTransformer.transformPage(this, child, (childCenter - center) / size);
        }
    }

    private void notifySelected() {
        // The snap helper picks the child closest to the centre; with no children it returns null
        // and nothing is reported.
        View snap = snapHelper.findSnapView(this);
        if (snap == null || recyclerView == null) {
            return;
        }
        int position = getPosition(snap);
        if (position != selectedPosition) {
            selectedPosition = position;
            if (pageSelectListener != null) {
                pageSelectListener.onPageSelected(recyclerView, snap, position);
            }
        }
    }
}
