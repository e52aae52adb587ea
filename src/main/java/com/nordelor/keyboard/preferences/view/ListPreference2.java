/*
 * Holds the arrays of a list preference row, which are stored and returned as given, along with a
 * title and a default value. Setters exist only for entries, values, keys, default value and
 * title. Labels, extra texts and icons are protected fields that stay null until a subclass fills
 * them.
 */
package com.nordelor.keyboard.preferences.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The entries of a list preference row: the texts shown, the values stored, optional keys,
 * labels, extra texts and icons, and the row's title and default value.
 */
public abstract class ListPreference2 {

    protected CharSequence[] entries;
    protected CharSequence[] entryValues;
    protected String[] entryKeys;
    protected String[] entryLabels;
    protected CharSequence[] extraTexts;
    protected Drawable[] iconDrawables;
    protected int[] iconIds;
    /**
     * The indicator is visible unless a subclass changes this, since there is no setter.
     */
    protected int indicatorVisibility = View.VISIBLE;
    protected String titleText;
    protected String defaultValue;

    public void setEntryTexts(CharSequence[] texts) {
        entries = texts;
    }

    public void setEntryValues(CharSequence[] values) {
        entryValues = values;
    }

    public void setEntryKeys(String[] keys) {
        entryKeys = keys;
    }

    public void setDefaultValue(String value) {
        defaultValue = value;
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public String[] getEntryLabels() {
        return entryLabels;
    }

    public CharSequence[] getExtraTexts() {
        return extraTexts;
    }

    public Drawable[] getIconDrawables() {
        return iconDrawables;
    }

    public int[] getIconIds() {
        return iconIds;
    }

    public int getIndicatorVisibility() {
        return indicatorVisibility;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String title) {
        titleText = title;
    }
}
