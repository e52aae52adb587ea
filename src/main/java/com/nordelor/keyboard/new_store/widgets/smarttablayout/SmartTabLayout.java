/*
 * Fills a horizontal scroll view with one equal-width TextView per adapter page, built on each
 * setViewPager call. A tap moves the pager, and as the pager's page-change listener the row marks
 * the matching tab selected. The pager reference and the tab strip are the shared state; tabs are
 * built only in setViewPager, so a later change in the adapter's count needs another call.
 */
package com.nordelor.keyboard.new_store.widgets.smarttablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles over a ViewPager: one title a page, from the adapter's page titles; a tap
 * shows that page, and the title of the page shown is selected.
 */
public class SmartTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Child index i is the tab for page i, which getTabAt and onPageSelected rely on.
     */
    private final LinearLayout tabStrip;
    private ViewPager viewPager;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the scroll view's width, so the weighted tabs share
        // that width.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so it no longer drives this row's selection.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        // Old tabs are cleared before the null check, so a null pager or adapter leaves an empty
        // row.
        tabStrip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(this);
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final so each click handler keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmartTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Marks the current page's tab at once, since no page-selected event fires for the page
        // already shown.
        onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Null when position is outside the built tabs.
     */
    public View getTabAt(int position) {
        return tabStrip.getChildAt(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Clears every other tab; a position past the last tab leaves none selected.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
