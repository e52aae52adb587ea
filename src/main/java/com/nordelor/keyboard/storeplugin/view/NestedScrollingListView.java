/*
 * A ListView with nested scrolling switched on in every constructor, so a nested-scrolling parent
 * can share its scrolls.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list that scrolls together with a collapsing parent (nested scrolling on). */
public class NestedScrollingListView extends ListView {

    public NestedScrollingListView(Context context) {
        this(context, null);
    }

    public NestedScrollingListView(Context context, AttributeSet attrs) {
        // Uses the platform's default list style, so it looks like a plain ListView.
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public NestedScrollingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(true);
    }
}
