package com.nordelor.keyboard.new_store.ui.setting.child.font;

import com.nordelor.keyboard.storeplugin.bean.FontItem;

import java.util.List;

/** The font screen as its presenter sees it. */
public interface FontListContract {

    interface ListView2 {
        /** Shows these fonts; may be called off the UI thread. */
        void showFontList(List<FontItem> fontItems);
    }
}
