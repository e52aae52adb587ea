/*
 * Builds the DIY group from three fixed pages, each with its own tab type (AVATAR, SYLARIO, AGING)
 * and a page number of 113 to 115 equal to its second argument. The list always has three entries,
 * so the group is always added and 1 is returned.
 */
package com.nordelor.keyboard.ui.facekeyboard.tab.creator;

import android.content.Context;

import com.nordelor.keyboard.ui.facekeyboard.TabGroupItem;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The DIY pages: avatar emoji, meme pictures and face aging; the group's strip has "add more".
 */
public class StoreTabCreator extends TabCreator {

    @Override
    public int addTabs(Context context, int groupIndex, List<TabItem> tabs, List<TabGroupItem> groups) {
        List<TabItem> pages = new ArrayList<>();
        // The order here is the order in the group: 113, 114 and 115 take consecutive positions
        // from the group's first position.
        pages.add(new TabItem(context, 113, R.drawable.facekeyboard_avatar, R.drawable.facekeyboard_avatar_high, 113,
                TabItem.TabType.AVATAR));
        pages.add(new TabItem(context, 114, R.drawable.facekeyboard_sylario, R.drawable.facekeyboard_sylario_high, 114,
                TabItem.TabType.SYLARIO));
        pages.add(new TabItem(context, 115, R.drawable.facekeyboard_aging, R.drawable.facekeyboard_aging_high, 115,
                TabItem.TabType.AGING));
        return addGroup(new TabGroupItem(17, TabGroupItem.TabGroupType.DIY, R.drawable.foot_tab_diy, 2),
                pages, tabs, groups);
    }
}
