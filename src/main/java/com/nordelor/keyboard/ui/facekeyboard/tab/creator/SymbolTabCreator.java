/*
 * Builds a one-page emoji group holding the symbol page. It has the same group id 12 and EMOJI
 * type as EmojiTabCreator's group but its own foot icon. The page list is never empty, so the
 * group is always added and 1 is returned.
 */
package com.nordelor.keyboard.ui.facekeyboard.tab.creator;

import android.content.Context;

import com.nordelor.keyboard.ui.facekeyboard.TabGroupItem;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The symbol emoji page (numbers, arrows, signs: emoji page 2, tab "emoji_num").
 */
public class SymbolTabCreator extends TabCreator {

    @Override
    public int addTabs(Context context, int groupIndex, List<TabItem> tabs, List<TabGroupItem> groups) {
        List<TabItem> pages = new ArrayList<>();
        pages.add(new TabItem(context, 5, R.drawable.facekeyboard_emoji_number, R.drawable.facekeyboard_emoji_number_high, 2,
                TabItem.TabType.EMOJI));
        return addGroup(new TabGroupItem(12, TabGroupItem.TabGroupType.EMOJI, R.drawable.foot_tab_symbol, 1),
                pages, tabs, groups);
    }
}
