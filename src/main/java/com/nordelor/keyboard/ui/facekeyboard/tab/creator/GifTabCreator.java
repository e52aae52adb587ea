/*
 * Builds the GIF group from three fixed pages in the order trending, categories, recent, and only
 * when the data manager reports GIF support. When it does, the list holds three pages, so addGroup
 * always adds the group and 1 is returned. The group's first position is the flat list's size
 * before the three pages are appended.
 */
package com.nordelor.keyboard.ui.facekeyboard.tab.creator;

import android.content.Context;

import com.nordelor.keyboard.ui.facekeyboard.FaceDataManager;
import com.nordelor.keyboard.ui.facekeyboard.TabGroupItem;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The GIF pages: trending (102), categories (111, filled from the store) and recent (109).
 */
public class GifTabCreator extends TabCreator {

    private final FaceDataManager dataManager;

    public GifTabCreator(FaceDataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public int addTabs(Context context, int groupIndex, List<TabItem> tabs, List<TabGroupItem> groups) {
        // Without GIF support no group is added and both lists stay untouched, so the caller
        // counts zero groups.
        if (!dataManager.isSupported()) {
            return 0;
        }
        List<TabItem> pages = new ArrayList<>();
        pages.add(new TabItem(context, 102, R.drawable.facekeyboard_gif_hot, R.drawable.facekeyboard_gif_hot_high, 102,
                TabItem.TabType.GIF));
        pages.add(new TabItem(context, 111, R.drawable.facekeyboard_gif_classify, R.drawable.facekeyboard_gif_classify_high, 111,
                TabItem.TabType.GIF));
        pages.add(new TabItem(context, 109, R.drawable.facekeyboard_gif_recent, R.drawable.facekeyboard_gif_recent_high, 109,
                TabItem.TabType.GIF));
        return addGroup(new TabGroupItem(15, TabGroupItem.TabGroupType.GIF, R.drawable.foot_tab_gif, 0),
                pages, tabs, groups);
    }
}
