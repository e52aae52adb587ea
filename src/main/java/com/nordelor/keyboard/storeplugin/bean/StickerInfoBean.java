/*
 * Holds one sticker pack as the store describes it: its package, the store's map id, name,
 * pictures, banner, developer, download link, price, label type, position and whether it is
 * animated. Gson fills its private fields by name from the server's JSON when a StoreItemBean
 * holding a sticker entry is parsed. With no setters, that parse is the only way the values are
 * set.
 */
package com.nordelor.keyboard.storeplugin.bean;

import java.io.Serializable;
import java.util.List;

/** A sticker pack of the store: package, pictures (still and animated), banner, price. */
public class StickerInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pkgName;
    private int mapId;
    private String name;
    private String preview;
    private String banner;
    private String developer;
    private String downUrl;
    private String price;
    private int labelType;
    private int position;
    private boolean animated;
    /**
     * Neither list has an initial value, so each is null, not empty, when the JSON has no such
     * array.
     */
    private List<String> images;
    private List<String> animatedImages;

    public String getPkgName() {
        return pkgName;
    }

    public int getMapId() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public String getBanner() {
        return banner;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getPrice() {
        return price;
    }

    public int getLabelType() {
        return labelType;
    }

    public int getPosition() {
        return position;
    }

    public boolean isAnimated() {
        return animated;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getAnimatedImages() {
        return animatedImages;
    }
}
