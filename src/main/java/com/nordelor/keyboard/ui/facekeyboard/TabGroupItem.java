package com.nordelor.keyboard.ui.facekeyboard;

import java.util.List;

/**
 * A group of panel pages with one foot tab: its pages are the flat pages firstPosition to
 * firstPosition + pageCount - 1.
 */
public class TabGroupItem {

    public enum TabGroupType {
        RECENT,
        EMOJI,
        EMOTICON,
        STICKER,
        GIF,
        DIY,
        GIFTBOX
    }

    /** Category: 11 recent, 12 emoji, 13 emoticons, 15 GIF, 16 sticker, 17 DIY. */
    public int type;
    /** The category as the group's tab strip sees it (same values as type). */
    public int cateId;
    public TabGroupType tabGroupType;
    /** Flat position of the group's first page. */
    public int firstPosition;
    /** Added to a tab strip index to give the flat page position. */
    public int baseIndex;
    public int pageCount;
    /** Foot tab icon. */
    public int iconResId;
    /** 1 shows the delete key on the group's tab strip, 2 the add-more button. */
    public int tabState;
    /** The group's pages, in order: the tabs of its strip. */
    public List<TabItem> tabs;

    public TabGroupItem(int type, TabGroupType tabGroupType, int iconResId, int tabState) {
        this.type = type;
        this.cateId = type;
        this.tabGroupType = tabGroupType;
        this.iconResId = iconResId;
        this.tabState = tabState;
    }
}
