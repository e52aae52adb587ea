/*
 * Builds a one-page group holding the recent emoji page. The list is never empty, so addGroup
 * always adds the group at the end of the flat tab list, with a page count of 1, and returns 1.
 */
package com.nordelor.keyboard.ui.facekeyboard.tab.creator;

import android.content.Context;

import com.nordelor.keyboard.ui.facekeyboard.TabGroupItem;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent emoji page (FaceAdapter page -1).
 */
public class RecentTabCreator extends TabCreator {

    @Override
    public int addTabs(Context context, int groupIndex, List<TabItem> tabs, List<TabGroupItem> groups) {
        List<TabItem> pages = new ArrayList<>();
        pages.add(new TabItem(context, 0, R.drawable.facekeyboard_recent, R.drawable.facekeyboard_recent_high, -1,
                TabItem.TabType.NORMAL));
        return addGroup(new TabGroupItem(11, TabGroupItem.TabGroupType.RECENT, R.drawable.foot_tab_recent, 1),
                pages, tabs, groups);
    }
}
