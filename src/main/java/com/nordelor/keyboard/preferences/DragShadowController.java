/*
 * Builds the floating view shown while a row of a DragSortListView is dragged. It snapshots the
 * row into a bitmap, with the row's icon briefly swapped to a highlighted drawable, and shows that
 * bitmap in a reused ImageView inside a reused vertical LinearLayout. The bitmap is freed when the
 * drag ends. setExpanded decides whether the snapshot is laid out at the row's own size or
 * enlarged by two dimensions read once in the constructor.
 */
package com.nordelor.keyboard.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordelor.keyboard.common.drag.listview.DragSortController;
import com.nordelor.keyboard.common.drag.listview.DragSortItemView;
import com.nordelor.keyboard.common.drag.listview.DragSortListView;
import com.lezhuan.luckykeyboard.R;

public class DragShadowController extends DragSortController {
    private boolean expanded;
    private DragSortListView listView;
    private ImageView dragImage;
    private Bitmap dragBitmap;
    private LinearLayout dragContainer;
    private Context context;
    private int backgroundRes = R.drawable.customize_left_column_symbol_drag_view_bg;
    private int widthExpand;
    private int heightExpand;

    public DragShadowController(DragSortListView listView) {
        super(listView);
        this.listView = listView;
        this.context = this.listView.getContext();
        widthExpand = (int) (context.getResources().getDimension(R.dimen.customize_left_drag_view_width_expand_size));
        heightExpand = (int) (context.getResources().getDimension(R.dimen.customize_left_drag_view_height_expand_size));
    }

    @Override
    public View onCreateFloatView(int position) {

        if (listView == null) {
            return null;
        }

        // Turns the adapter position into an index among the visible children: header rows shift
        // it up and scrolling shifts it down. For example, position 3 with one header and first
        // visible position 2 gives child 2.
        int i = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        View target = listView.getChildAt(i);

        if (target == null) {
            return null;
        }

        if (target instanceof DragSortItemView) {
            // Rows are wrapped in DragSortItemView, so the snapshot is taken from the wrapper's
            // first child, the row's own view.
            target = ((DragSortItemView) target).getChildAt(0);
            if (target == null) {
                return null;
            }

            target.setPressed(false);
            ImageView v = (ImageView) target.findViewById(R.id.customize_left_column_icon);
            if (v != null) {
                // The icon is swapped just for the capture and restored right after it. The cache
                // is copied with createBitmap so the bitmap outlives the cache that is turned off
                // next.
                v.setImageResource(R.drawable.customize_left_column_list_move_high);
            }
            target.setDrawingCacheEnabled(true);
            dragBitmap = Bitmap.createBitmap(target.getDrawingCache());
            target.setDrawingCacheEnabled(false);

            if (v != null) {
                v.setImageResource(R.drawable.customize_left_column_list_move);
            }

        }

        if (dragImage == null) {
            dragImage = new ImageView(context);
            dragImage.setPadding(0, 0, 0, 0);
        }

        dragImage.setImageBitmap(dragBitmap);
        if (expanded) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(target.getWidth() + widthExpand, target.getHeight() + heightExpand);
            dragImage.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(target.getWidth(), target.getHeight());
            dragImage.setLayoutParams(lp);
        }

        // Created once and reused on later drags, so the size, orientation and background set here
        // apply from the first drag on. Only the bitmap and the image's layout params change per
        // call.
        if (dragContainer == null) {
            dragContainer = new LinearLayout(context);
            ViewGroup.LayoutParams pa = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 300);
            dragContainer.setLayoutParams(pa);
            dragContainer.setOrientation(LinearLayout.VERTICAL);
            dragContainer.addView(dragImage);
            dragContainer.setBackgroundResource(backgroundRes);
        }
        return dragContainer;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        // The image is cleared before the bitmap is recycled, and the field is nulled so a
        // repeated call skips the recycle.
        dragImage.setImageDrawable(null);
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

}
