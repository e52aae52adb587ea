package com.nordelor.keyboard.keyboardmanage.datamanage;

import android.text.TextUtils;

/**
 * A kind of key layout (itu, qwerty, azerty, itupinyin, ...): its mode number, whose high nibble
 * is the layout category and next nibble the input subtype, the label shown after the language
 * name, and a fixed name that replaces the language name.
 */
public class KeyboardType {
    private final String name;
    private final int layoutType;
    private final String label;
    private final String fixedName;
    private final boolean fullKeyboard;
    private final String extraPackageName;
    private boolean upperCaseLabel = true;

    /**
     * The full-key layouts a language may remember as its last 26-key layout.
     */
    public enum FullKeyboardType {
        FULL_KEYBOARD_QWERTY("qwerty", 0x3000),
        FULL_KEYBOARD_QWERTZ("qwertz", 0x4000),
        FULL_KEYBOARD_AZERTY("azerty", 0x5000);

        private final String value;
        private final int layoutType;

        FullKeyboardType(String value, int layoutType) {
            this.value = value;
            this.layoutType = layoutType;
        }

        public String stringValue() {
            return value;
        }

        public static FullKeyboardType parseString(String value) {
            for (FullKeyboardType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }

        public static int getLayoutTypeByFullKeyboardTypeString(String value) {
            FullKeyboardType type = parseString(value);
            return type == null ? FULL_KEYBOARD_QWERTY.layoutType : type.layoutType;
        }
    }

    public KeyboardType(String name, int layoutType, String label, String fixedName, boolean fullKeyboard) {
        this(name, layoutType, label, fixedName, fullKeyboard, null);
    }

    public KeyboardType(String name, int layoutType, String label, String fixedName, boolean fullKeyboard,
                        String extraPackageName) {
        this.name = name;
        this.layoutType = layoutType;
        this.label = label;
        this.fixedName = fixedName;
        this.fullKeyboard = fullKeyboard;
        this.extraPackageName = extraPackageName;
    }

    public String getName() {
        return name;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public String getLabel() {
        return label;
    }

    public boolean hasFixedName() {
        return !TextUtils.isEmpty(fixedName);
    }

    public String getFixedName() {
        return fixedName;
    }

    public String getDisplayName() {
        return hasFixedName() ? fixedName : label;
    }

    public boolean isFullKeyboard() {
        return fullKeyboard;
    }

    /**
     * A type served by a plugin app of its own (handwriting) rather than by a language pack.
     */
    public boolean isBuiltIn() {
        return !TextUtils.isEmpty(extraPackageName);
    }

    public String getExtraPackageName() {
        return extraPackageName;
    }

    public boolean isUpperCaseLabel() {
        return upperCaseLabel;
    }

    public void setUpperCaseLabel(boolean upperCaseLabel) {
        this.upperCaseLabel = upperCaseLabel;
    }
}
