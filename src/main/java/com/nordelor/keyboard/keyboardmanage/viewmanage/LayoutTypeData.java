package com.nordelor.keyboard.keyboardmanage.viewmanage;

import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardItem;
import com.nordelor.keyboard.keyboardmanage.datamanage.SubKeyboard;

/**
 * One cell of the layout chooser: which sub-keyboard it stands for, how it is drawn and where it
 * sits in its grid cell.
 */
public class LayoutTypeData {
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_ITU = 1;
    public static final int TYPE_ITU_LANDSCAPE = 2;
    public static final int TYPE_FULL_KEY = 3;
    public static final int TYPE_FULL_KEY_LEFT = 4;
    public static final int TYPE_FULL_KEY_RIGHT = 5;
    public static final int TYPE_FULL_KEY_SPLIT = 6;

    /** Vertical placement of the cell's content. */
    public enum ViewShowType {
        MIDDLE, BUTTOM, TOP, TOPMAGIN
    }

    public SubKeyboard.SubkeyboardType subkeyboardType;
    public int layoutType;
    public boolean enabled;
    public boolean portrait;
    public int drawableId;
    public ViewShowType showType;
    public KeyboardItem keyboardItem;
    /** The cell is the layout in use. */
    public boolean selected;
    public boolean current;
    /** The value saved as the pad layout of the orientation ("PadPortraitScreen"/"PadLandScreen"). */
    public String layoutKey;

    public LayoutTypeData(SubKeyboard.SubkeyboardType subkeyboardType, int layoutType, boolean enabled,
                          boolean portrait, int drawableId, ViewShowType showType, KeyboardItem keyboardItem) {
        this.subkeyboardType = subkeyboardType;
        this.layoutType = layoutType;
        this.enabled = enabled;
        this.portrait = portrait;
        this.drawableId = drawableId;
        this.showType = showType;
        this.keyboardItem = keyboardItem;
        this.selected = keyboardItem != null && keyboardItem.selected;
        this.current = this.selected;
        this.layoutKey = keyboardItem != null ? String.valueOf(keyboardItem.index) : "";
    }
}
