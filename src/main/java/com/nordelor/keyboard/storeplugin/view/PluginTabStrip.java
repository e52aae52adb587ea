/*
 * A LinearLayout of tab titles that draws a sliding indicator bar under one title and sets the
 * title text colors. updateScrollOffset and selectTab record which child the bar sits under and
 * how far it has moved toward the next child, then trigger a redraw. onDraw blends the bar's edges
 * between those two children. setSelectedTab tracks a separate index that is used only to swap
 * text colors between the old and new tab.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.lezhuan.luckykeyboard.R;

/**
 * PluginTab选项卡处理类
 */
public class PluginTabStrip extends LinearLayout {
    @SuppressWarnings("FieldCanBeLocal")
    private final int separatorWidth;
    private final Paint indicatorPaint;
    private final Paint separatorPaint;
    private final Paint bottomPaint;
    private final int underlineHeight;
    /**
     * A value of -1 means no tab has been colored as selected yet.
     */
    private int selectedTab = -1;
    private int unselectedTextColor = 0;
    private int selectedTextColor = 0;
    /**
     * This index and positionOffset control only where the bar is drawn, not the text colors.
     */
    private int selectedPosition;
    private float positionOffset;
    private int screenWidth = 0;
    private int indicatorPadding = 8;

    public PluginTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A LinearLayout skips onDraw by default, so this call is needed for the bar to appear.
        setWillNotDraw(false);

        final Resources res = context.getResources();

        // The resource value replaces the field's default of 8.
        indicatorPadding = context.getResources().getDimensionPixelSize(R.dimen.plugin_home_tab_strip_selected_indicator_padding);

        //底边
        bottomPaint = new Paint();
        bottomPaint.setColor(res.getColor(R.color.play_home_tab_strip_bottom));

        //滑动条高度
        underlineHeight = res.getDimensionPixelSize(R.dimen.play_home_tab_strip_selected_underline_height);

        //滑动条
        indicatorPaint = new Paint();
        indicatorPaint.setColor(res.getColor(R.color.play_home_tab_strip_selected_indicator));
        indicatorPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.plugin_home_tab_strip_selected_indicator_width));

        //分界
        separatorPaint = new Paint();
        separatorPaint.setColor(res.getColor(R.color.play_home_tab_strip_side));
        separatorPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.play_home_tab_strip_separator_thickness));

        //分界宽度
        separatorWidth = res.getDimensionPixelSize(R.dimen.play_home_tab_strip_vertical_separator);

        unselectedTextColor = getContext().getResources().getColor(R.color.play_home_tab_strip_fg_tabs_default);
        selectedTextColor = getContext().getResources().getColor(R.color.play_home_tab_strip_fg_tabs_light);

        screenWidth = ScreenUtil.getScreenWidth(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int tabCount = getChildCount();
        int left, right;
        if (tabCount > 0) {
            // selectedPosition must be a valid child index here, because the child is used without
            // a null check.
            View selectedTitle = getChildAt(selectedPosition);
            left = selectedTitle.getLeft();
            right = selectedTitle.getRight();

            // Draw the selection partway between the tabs
            if (positionOffset > 0f && selectedPosition < (tabCount - 1)) {
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);

            }

            // The bar is inset by indicatorPadding on the left, right and bottom. With a height of
            // 48, an underlineHeight of 4 and a padding of 8, it runs from y = 36 to y = 40.
            canvas.drawRect(left + indicatorPadding, height - underlineHeight - indicatorPadding, right - indicatorPadding, height - indicatorPadding, indicatorPaint);
        }
    }

    public void setSelectedTab(int newTab) {
        // Passing -1 leaves both the colors and the stored index unchanged.
        if (newTab == -1) {
            return;
        }
        int tabCount = getChildCount();
        // The previous tab is reset only if it still exists, which may not be the case after the
        // children have been rebuilt with fewer tabs.
        if (selectedTab != -1 && selectedTab < tabCount) {
            TextView oldSelectedTextView = (TextView) getChildAt(selectedTab).findViewById(R.id.tab_label);
            if (oldSelectedTextView != null) {
                oldSelectedTextView.setTextColor(unselectedTextColor);
            }

        }
        if (newTab != -1 && newTab < tabCount) {
            TextView selectedTextView = (TextView) getChildAt(newTab).findViewById(R.id.tab_label);
            if (selectedTextView != null) {
                selectedTextView.setTextColor(selectedTextColor);
            }
        }

        // The index is stored even when it is beyond the current child count, so a later call can
        // recolor it once the views exist.
        selectedTab = newTab;
    }

    public void updateScrollOffset(int position, float positionOffset, int positionOffsetPixels) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    public void selectTab(int position) {
        selectedPosition = position;
        // A zero offset puts the bar squarely under the given tab, with no blending toward the
        // next one.
        positionOffset = 0;
        invalidate();
    }

    /** 设置屏幕宽度 */
    public void setScreenWidth(int newScreenWidth) {
        this.screenWidth = newScreenWidth;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

}
