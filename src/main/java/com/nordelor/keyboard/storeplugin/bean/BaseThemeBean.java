package com.nordelor.keyboard.storeplugin.bean;

/** A theme of the theme list: its package and whether it is built into the app. */
public class BaseThemeBean {

    private String packageName;
    private boolean internalTheme;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isInternalTheme() {
        return internalTheme;
    }

    public void setIsInternalTheme(boolean internalTheme) {
        this.internalTheme = internalTheme;
    }
}
