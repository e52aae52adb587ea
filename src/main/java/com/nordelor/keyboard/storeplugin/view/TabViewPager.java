/*
 * A plain support ViewPager under its own type; both constructors only pass their arguments
 * through, adding no behaviour.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of the store's tabs. */
public class TabViewPager extends ViewPager {

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
