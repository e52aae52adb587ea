/*
 * Builds the emoticon group from the happy and unhappy text face pages, in that order, with group
 * id 13 and the EMOTICON type it shares with the kaomoji group. Both are NORMAL pages and the list
 * is never empty, so addGroup always appends them at the end of the flat tab list and returns 1.
 */
package com.nordelor.keyboard.ui.facekeyboard.tab.creator;

import android.content.Context;

import com.nordelor.keyboard.ui.facekeyboard.TabGroupItem;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The text face pages: happy faces (FaceAdapter page 6) and unhappy faces (page 7).
 */
public class TextFaceTabCreator extends TabCreator {

    @Override
    public int addTabs(Context context, int groupIndex, List<TabItem> tabs, List<TabGroupItem> groups) {
        List<TabItem> pages = new ArrayList<>();
        pages.add(new TabItem(context, 8, R.drawable.facekeyboard_happy, R.drawable.facekeyboard_happy_high, 6,
                TabItem.TabType.NORMAL));
        pages.add(new TabItem(context, 9, R.drawable.facekeyboard_unhappy, R.drawable.facekeyboard_unhappy_high, 7,
                TabItem.TabType.NORMAL));
        return addGroup(new TabGroupItem(13, TabGroupItem.TabGroupType.EMOTICON, R.drawable.foot_tab_textface, 1),
                pages, tabs, groups);
    }
}
