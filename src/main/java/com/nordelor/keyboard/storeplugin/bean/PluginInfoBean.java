package com.nordelor.keyboard.storeplugin.bean;

/**
 * A plugin on the local plugins page: the installed package with its name, install time and
 * state, and what the store says of it (title, preview, download, whether an update exists).
 */
public class PluginInfoBean {

    public int id;
    public int mapId;
    public String packageName;
    public String name;
    public String title;
    public String preview;
    public String shareContent;
    public String installTime;
    public String updateDate;
    public String downUrl;
    public int downType;
    public boolean enabled;
    public boolean hasUpdate;
}
