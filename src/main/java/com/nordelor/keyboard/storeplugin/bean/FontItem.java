package com.nordelor.keyboard.storeplugin.bean;

import com.nordelor.keyboard.preferences.view.TTFPack;

/**
 * A font of the font pages: a font on this phone (its TTFPack: system, built in, or a font pack's
 * asset) or an online font of the store (its download and preview), with the name and source
 * shown for it.
 */
public class FontItem {

    private TTFPack pack;
    private boolean online;
    private String packageName;
    private String name;
    private String source;
    private String previewUrl;
    private String downloadUrl;
    private int mapId;
    private int position;

    public TTFPack getTTFPack() {
        return pack;
    }

    public void setPack(TTFPack pack) {
        this.pack = pack;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
