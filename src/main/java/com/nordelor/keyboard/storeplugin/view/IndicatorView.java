/*
 * Shows one dot ImageView per page inside indicator_view_layout and marks the chosen one with
 * setSelected, so the drawable can show its selected state.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lezhuan.luckykeyboard.R;

public class IndicatorView extends FrameLayout {

    private LinearLayout indicatorLayout;
    /**
     * Right margin for each dot; it takes effect only on the next rebuild in setCount.
     */
    private int spacing;
    private int count;
    private int selectedIndex;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_view_layout);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setCount(int count) {
        // Dots are rebuilt only when the count changes, each with weight 1 and the current
        // selection. Example: count 3 with selectedIndex 1 selects only the second dot.
        if (this.count != count) {
            this.count = count;
            indicatorLayout.removeAllViews();
            ImageView view;
            LinearLayout.LayoutParams layoutParams;
            for (int i = 0; i < count; i++) {
                view = new ImageView(getContext());
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                view.setBackgroundResource(R.drawable.theme_detail_download_indicator);
                view.setClickable(false);
                layoutParams.rightMargin = spacing;
                if (i == selectedIndex) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
                indicatorLayout.addView(view, layoutParams);
            }
        }
    }

    public void setSelectedIndex(int index) {
        // Restyles the existing dots without rebuilding them; an index outside the range selects
        // none.
        if (this.selectedIndex != index) {
            this.selectedIndex = index;
            View child;
            ImageView indicator;
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                child = indicatorLayout.getChildAt(i);
                if (child instanceof ImageView) {
                    indicator = (ImageView) child;
                    if (i == selectedIndex) {
                        indicator.setSelected(true);
                    } else {
                        indicator.setSelected(false);
                    }
                }
            }
        }
    }
}
