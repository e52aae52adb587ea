/*
 * Plain bean describing one sticker entry: text fields for title, URL, id, summary and tag, plus
 * icon and cover bitmaps. Each field has a getter and setter, and there is no other logic.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.graphics.Bitmap;

public class FaceStickerInfo {
    private String title;
    private String url;
    /**
     * Holds the Bitmap reference as given; the setters store the passed object without copying it.
     */
    private Bitmap icon;
    private String id;
    private String summary;
    private Bitmap cover;
    private String tag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getCover() {
        return cover;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
