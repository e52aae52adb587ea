package com.nordelor.keyboard.ui.layoutmanager.viewpager;

/**
 * Hears the pages of a ViewPagerLayoutManager: the first page laid out, a page left (isNext: the
 * list moved on past it) and a page settled on (isBottom: the last one).
 */
public interface OnViewPagerListener {

    void onInitComplete();

    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
