package com.nordelor.keyboard.keyboardmanage.datamanage;

/**
 * One key layout of a language, for example kblc_qwerty_en: its layout file name, its type
 * (qwerty, itu, ...) with the type's mode number, and its shifted variant when it has one.
 */
public class SubKeyboard {

    public enum SubkeyboardType {
        ITU, FULL_KEY
    }

    private final String key;
    private final String id;
    private final int type;
    private final String displayName;
    private SubKeyboard shiftKeyboard;
    private SubkeyboardType subkeyboardType = SubkeyboardType.FULL_KEY;
    private String languageCode;
    private boolean flagged;
    private int option;

    public SubKeyboard(String key, String id, int type) {
        this(key, id, type, null);
    }

    public SubKeyboard(String key, String id, int type, String displayName) {
        this.key = key;
        this.id = id;
        this.type = type;
        this.displayName = displayName;
    }

    /** The layout file name, for example kblc_qwerty_en. */
    public String getKey() {
        return key;
    }

    /** The type name, for example qwerty. */
    public String getId() {
        return id;
    }

    /** The type's mode number. */
    public int getType() {
        return type;
    }

    public int getLayoutType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The key of the language's settings: the layout file name without its type, for example
     * kblc_en for kblc_qwerty_en.
     */
    public String getLayoutId() {
        return id != null && key.contains("_" + id + "_") ? key.replace("_" + id + "_", "_") : key;
    }

    public SubKeyboard getShiftKeyboard() {
        return shiftKeyboard;
    }

    public void setShiftKeyboard(SubKeyboard shiftKeyboard) {
        this.shiftKeyboard = shiftKeyboard;
    }

    /** The layout shown for the other shift state; null when the layout has none. */
    public SubKeyboard getNextOption() {
        return shiftKeyboard;
    }

    public void applyOption(int option) {
        this.option = option;
    }

    public int getOption() {
        return option;
    }

    public SubkeyboardType getSubkeyboardType() {
        return subkeyboardType;
    }

    public void setSubkeyboardType(SubkeyboardType subkeyboardType) {
        this.subkeyboardType = subkeyboardType;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlag(boolean flagged) {
        this.flagged = flagged;
    }
}
