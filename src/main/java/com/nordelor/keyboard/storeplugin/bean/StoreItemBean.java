package com.nordelor.keyboard.storeplugin.bean;

import java.io.Serializable;

/**
 * One entry of a store category. Its type says what it holds: 1 and 2 a module (a store page),
 * 3 an outside app, 4 and 8 an app-type item (theme, font, art), 12 a sticker pack; the banner,
 * ad, topic and key tone parts are set for the entries shown in those places.
 */
public class StoreItemBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The store page a module entry leads to. */
    public static class ModuleInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private int moduleId;
        private String moduleName;

        public int getModuleId() {
            return moduleId;
        }

        public String getModuleName() {
            return moduleName;
        }
    }

    private int type;
    private int sourceType;
    private int position;
    private int duration;
    private String preview;
    private String bannerPreview;
    private String bannerUrl;
    private String iconUrl;
    private String detail;
    private AppInfoBean appInfo;
    private StickerInfoBean stickerInfo;
    private ModuleInfo moduleInfo;
    private BannerInfoBean bannerInfo;
    private BannerInfoBean adInfo;
    private TopicInfoBean topicInfo;
    private KeyToneInfoBean keyToneInfo;
    private ItemActionBean action;
    private GifClassifyBean gifClassify;

    public int getType() {
        return type;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    public String getPreview() {
        return preview;
    }

    public String getBannerPreview() {
        return bannerPreview;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDetail() {
        return detail;
    }

    public AppInfoBean getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfoBean appInfo) {
        this.appInfo = appInfo;
    }

    public StickerInfoBean getStickerInfo() {
        return stickerInfo;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public BannerInfoBean getBannerInfo() {
        return bannerInfo;
    }

    public BannerInfoBean getAdInfo() {
        return adInfo;
    }

    public TopicInfoBean getTopicInfo() {
        return topicInfo;
    }

    public KeyToneInfoBean getKeyToneInfo() {
        return keyToneInfo;
    }

    public void setKeyToneInfo(KeyToneInfoBean keyToneInfo) {
        this.keyToneInfo = keyToneInfo;
    }

    public ItemActionBean getAction() {
        return action;
    }

    /** The GIF category this entry stands for on the store's GIF page. */
    public GifClassifyBean toGifClassify() {
        return gifClassify != null ? gifClassify : new GifClassifyBean();
    }
}
