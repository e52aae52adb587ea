/*
 * Builds the emoji group: it takes the category pages from the face data manager and appends one
 * combination page. So the combination page is always the group's last page, and the list handed
 * to addGroup is never empty. The group therefore starts at the current end of the flat tab list,
 * and addTabs returns 1.
 */
package com.nordelor.keyboard.ui.facekeyboard.tab.creator;

import android.content.Context;

import com.nordelor.keyboard.ui.facekeyboard.FaceDataManager;
import com.nordelor.keyboard.ui.facekeyboard.TabGroupItem;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

/**
 * The emoji pages by category, then the emoji combination (puzzle) page.
 */
public class EmojiTabCreator extends TabCreator {

    /** The combination pack offered in the panel. */
    public static final String COMBINATION_PACKAGE = "com.coolkeyboard.plugin.facecombination.funny";

    private final FaceDataManager dataManager;

    public EmojiTabCreator(FaceDataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public int addTabs(Context context, int groupIndex, List<TabItem> tabs, List<TabGroupItem> groups) {
        List<TabItem> pages = dataManager.createEmojiTabs(context);
        TabItem combination = new TabItem(context, 101, R.drawable.facekeyboard_emoji_puzzle,
                R.drawable.facekeyboard_emoji_puzzle_high, 101, TabItem.TabType.COMBINATE);
        // The cache key carries the combination pack's package name to the page.
        combination.setCacheKey(COMBINATION_PACKAGE);
        pages.add(combination);
        return addGroup(new TabGroupItem(12, TabGroupItem.TabGroupType.EMOJI, R.drawable.foot_tab_emoji, 1),
                pages, tabs, groups);
    }
}
