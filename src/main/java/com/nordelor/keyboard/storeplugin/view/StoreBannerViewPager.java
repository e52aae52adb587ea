package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the store's banners. In the compat mode of automatic scrolling (old systems) a page
 * change jumps instead of scrolling smoothly.
 */
public class StoreBannerViewPager extends ViewPager {

    private boolean autoScrollCompat;

    public StoreBannerViewPager(Context context) {
        super(context);
    }

    public StoreBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoScrollCompat(boolean autoScrollCompat) {
        this.autoScrollCompat = autoScrollCompat;
    }

    @Override
    public void setCurrentItem(int item) {
        if (autoScrollCompat) {
            super.setCurrentItem(item, false);
        } else {
            super.setCurrentItem(item);
        }
    }
}
