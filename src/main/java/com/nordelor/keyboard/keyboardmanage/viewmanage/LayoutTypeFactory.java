package com.nordelor.keyboard.keyboardmanage.viewmanage;

import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardItem;

import java.util.List;

/**
 * Builds the grid data of the layout chooser from the sub-keyboards of the current language.
 */
public class LayoutTypeFactory {

    public static LayoutTypeList create(List<KeyboardItem> types, boolean portrait, boolean showInBottom,
                                        String currentLanguage) {
        return new SubkeyboardLayoutBuilder(types, portrait, showInBottom);
    }
}
