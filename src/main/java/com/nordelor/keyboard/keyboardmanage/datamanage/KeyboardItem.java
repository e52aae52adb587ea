/*
 * Holds the fields that decide whether two keyboards are the same (name or resource, mode, input
 * type, locale) beside display and state fields that never take part in equality. Each constructor
 * fills a different subset and leaves the rest at Java defaults. equals, hashCode, isSameKeyboard
 * and matches all share one notion of sameness, which is what the layout cache looks items up by.
 */
package com.nordelor.keyboard.keyboardmanage.datamanage;

import android.content.Context;

import com.nordelor.keyboard.BaseKeyboardController;

import java.util.Locale;

/**
 * A keyboard the controller can show: its layout (a name looked up as an xml resource, or the
 * resource itself), the mode of the field (normal, email, url), its variant and locale. Two items
 * describing the same keyboard are equal, so a built layout is found again in the cache.
 *
 * The language picker lists the layouts of a language with items too: then only the layout's
 * type, index, display name and selection are set.
 */
public class KeyboardItem {
    private String name;
    private int resourceId;
    private int modeId;
    private int inputType;
    private Locale locale;
    private boolean systemLocale;
    private boolean autoShow;
    private boolean fullWidth;
    /**
     * Nullable and null until set; like autoShow, fullWidth and systemLocale, it is left out of
     * equality.
     */
    private Integer pendingValue;

    public SubKeyboard.SubkeyboardType type;
    public int index;
    public boolean selected;
    public String displayName;

    /**
     * Delegates with inputType 0; owner and context are passed on, but the target constructor
     * stores neither.
     */
    public KeyboardItem(BaseKeyboardController owner, Context context, int resourceId, String name,
                        int modeId, boolean autoShow) {
        this(owner, context, resourceId, name, modeId, autoShow, 0);
    }

    public KeyboardItem(BaseKeyboardController owner, Context context, int resourceId, String name,
                        int modeId, boolean autoShow, int inputType) {
        this.resourceId = resourceId;
        this.name = name;
        this.modeId = modeId;
        this.autoShow = autoShow;
        this.inputType = inputType;
        // The locale stays null here, so such items compare equal only to items that also have no
        // locale.
        this.systemLocale = true;
    }

    public KeyboardItem(String name, int modeId, boolean systemLocale) {
        this.name = name;
        this.modeId = modeId;
        this.systemLocale = systemLocale;
    }

    public KeyboardItem(String name, int modeId, Locale locale) {
        this(name, modeId, 0, locale);
    }

    public KeyboardItem(String name, int modeId, int inputType, Locale locale) {
        this.name = name;
        this.modeId = modeId;
        this.inputType = inputType;
        this.locale = locale;
    }

    public KeyboardItem(SubKeyboard.SubkeyboardType type, int index, boolean selected, String displayName) {
        this.type = type;
        this.index = index;
        this.selected = selected;
        this.displayName = displayName;
        // The name takes the display name, so two picker items with the same display name are
        // equal whatever their type, index or selection, since those fields are not compared.
        this.name = displayName;
    }

    public String getName() {
        return name;
    }

    public int getResourceId() {
        return resourceId;
    }

    /**
     * When name is null, resourceId is part of equals and hashCode, so changing it on an item
     * already used as a hash key makes that entry unreachable.
     */
    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getModeId() {
        return modeId;
    }

    public int getInputType() {
        return inputType;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isSystemLocale() {
        return systemLocale;
    }

    public boolean isAutoShow() {
        return autoShow;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public Integer getPendingValue() {
        return pendingValue;
    }

    public void setPendingValue(Integer pendingValue) {
        this.pendingValue = pendingValue;
    }

    public int getIndex() {
        return index;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isSameKeyboard(KeyboardItem other) {
        return equals(other);
    }

    public boolean matches(KeyboardItem other) {
        return equals(other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KeyboardItem)) {
            return false;
        }
        KeyboardItem other = (KeyboardItem) o;
        // A null name falls back to comparing resourceId; with a name set, resourceId is ignored.
        // Passing null fails the instanceof check and gives false.
        return modeId == other.modeId && inputType == other.inputType
                && (name == null ? other.name == null && resourceId == other.resourceId
                        : name.equals(other.name))
                && (locale == null ? other.locale == null : locale.equals(other.locale));
    }

    @Override
    public int hashCode() {
        // Mirrors equals by seeding with resourceId only when name is null. For name null,
        // resourceId 5, modeId 1, inputType 0 and no locale: 5*31+1=156, 156*31+0=4836,
        // 4836*31+0=149916.
        int result = name != null ? name.hashCode() : resourceId;
        result = 31 * result + modeId;
        result = 31 * result + inputType;
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        return result;
    }
}
