package com.nordelor.keyboard.ui.facekeyboard.tab.creator;

import android.content.Context;

import com.nordelor.keyboard.ui.facekeyboard.TabGroupItem;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;

import java.util.List;

/**
 * Adds one group of panel pages: its tab items to the flat page list and its group to the
 * groups. Returns the number of groups added.
 */
public abstract class TabCreator {

    public abstract int addTabs(Context context, int groupIndex, List<TabItem> tabs, List<TabGroupItem> groups);

    /**
     * Appends the pages as one group; an empty page list adds nothing.
     */
    protected int addGroup(TabGroupItem group, List<TabItem> pages, List<TabItem> tabs, List<TabGroupItem> groups) {
        if (pages == null || pages.isEmpty()) {
            return 0;
        }
        group.firstPosition = tabs.size();
        group.baseIndex = tabs.size();
        group.pageCount = pages.size();
        group.tabs = pages;
        tabs.addAll(pages);
        groups.add(group);
        return 1;
    }
}
