/*
 * Builds the emoticon group from two fixed kaomoji pages. The list is never empty, so addGroup
 * always appends both and returns 1. It shares group id 13 and the EMOTICON type with the text
 * face group.
 */
package com.nordelor.keyboard.ui.facekeyboard.tab.creator;

import android.content.Context;

import com.nordelor.keyboard.ui.facekeyboard.TabGroupItem;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The kaomoji pages: Korean faces (FaceAdapter page -2) and other kaomoji (page -3).
 */
public class KaomojiTabCreator extends TabCreator {

    @Override
    public int addTabs(Context context, int groupIndex, List<TabItem> tabs, List<TabGroupItem> groups) {
        List<TabItem> pages = new ArrayList<>();
        // Listed first, so this page takes the group's first position in the flat list.
        pages.add(new TabItem(context, 6, R.drawable.facekeyboard_kaomoji, R.drawable.facekeyboard_kaomoji_high, -2,
                TabItem.TabType.NORMAL));
        pages.add(new TabItem(context, 7, R.drawable.facekeyboard_yan, R.drawable.facekeyboard_yan_high, -3,
                TabItem.TabType.NORMAL));
        return addGroup(new TabGroupItem(13, TabGroupItem.TabGroupType.EMOTICON, R.drawable.foot_tab_kaomoji, 1),
                pages, tabs, groups);
    }
}
