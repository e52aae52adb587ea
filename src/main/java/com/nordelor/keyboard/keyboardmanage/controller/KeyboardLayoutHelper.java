package com.nordelor.keyboard.keyboardmanage.controller;

import android.text.TextUtils;

import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardLanguage;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardTypeManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.SubKeyboard;

/**
 * Rules on the layout names of LayoutNames and on the layouts a language remembers.
 */
public class KeyboardLayoutHelper {
    /** The layout a language gets when nothing is stored for it. */
    static final int NO_LAYOUT = 0x1000;

    public static boolean isInLayouts(String layoutName, String[] layouts) {
        if (layoutName == null || layouts == null) {
            return false;
        }
        for (String layout : layouts) {
            if (layoutName.equals(layout)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Chinese layouts are named by their input method alone (拼音, 五笔, ...), so the type
     * label is not added after the language; nor for the layouts that are shift variants.
     */
    public static boolean isTypeLabelHidden(String layoutName) {
        for (String[] group : LayoutNames.chineseLayoutGroups) {
            if (group != LayoutNames.englishLayouts && isInLayouts(layoutName, group)) {
                return true;
            }
        }
        return isInLayouts(layoutName, LayoutNames.shiftedLayouts);
    }

    /**
     * A language's layout is picked by the display name the user chose last.
     */
    public static boolean isLayoutSelectionEnabled() {
        return true;
    }

    public static String resolveLayoutId(String layoutId, String displayName) {
        return TextUtils.isEmpty(layoutId) ? displayName : layoutId;
    }

    /**
     * A stored layout category the language has; else the category of its first layout.
     */
    public static int resolveLayoutType(KeyboardLanguage keyboard, int layoutType) {
        SubKeyboard[] subKeyboards = keyboard.subKeyboards;
        if (subKeyboards == null || subKeyboards.length == 0) {
            return layoutType;
        }
        for (SubKeyboard subKeyboard : subKeyboards) {
            if (KeyboardTypeManager.getKeyboardCategory(subKeyboard.getType()) == layoutType) {
                return layoutType;
            }
        }
        return KeyboardTypeManager.getKeyboardCategory(subKeyboards[0].getType());
    }

    /**
     * A stored input subtype the language has; else 0, which matches any subtype.
     */
    public static int resolveInputType(KeyboardLanguage keyboard, int inputType) {
        SubKeyboard[] subKeyboards = keyboard.subKeyboards;
        if (inputType == 0 || subKeyboards == null) {
            return 0;
        }
        for (SubKeyboard subKeyboard : subKeyboards) {
            if (KeyboardTypeManager.getKeyboardSubtype(subKeyboard.getType()) == inputType) {
                return inputType;
            }
        }
        return 0;
    }
}
