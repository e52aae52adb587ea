package com.nordelor.keyboard.topmenu.data;

import android.graphics.drawable.Drawable;

/**
 * One entry of the top menu: its fixed id (1 theme, 2 face, 4 edit, 6 settings, 10 greetings,
 * 12 URL, 13 clipboard, 14 sylario, 15 typing task), its title and icon, and its state (red
 * point, switcher on/off, visibility).
 */
public class TopmenuItem {
    private long id;
    private String title;
    private String label;
    private Drawable icon;
    private Drawable labelIcon;
    private String key = "";
    private int type = TopmenuDataType.NOMAL;
    private int position;
    private String url;
    private String tag;
    private boolean redPoint;
    private boolean on;
    private boolean switcher;
    private boolean notFold;
    private boolean visible = true;
    private int animationType = -1;

    public TopmenuItem(long id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    /**
     * A placeholder that takes a slot but shows nothing when visible is false.
     */
    public TopmenuItem(boolean visible) {
        this.visible = visible;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The address of a picture label that a button loads in place of its icon; the built-in items
     * have none and show their icon.
     */
    public String getLabel() {
        return label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getLabelIcon() {
        return labelIcon != null ? labelIcon : icon;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public boolean hasRedPoint() {
        return redPoint;
    }

    public void setRedPoint(boolean redPoint) {
        this.redPoint = redPoint;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean hasSwitcher() {
        return switcher;
    }

    public void setSwitcher(boolean switcher) {
        this.switcher = switcher;
    }

    public boolean hasNotFold() {
        return notFold;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getAnimationType() {
        return animationType;
    }
}
