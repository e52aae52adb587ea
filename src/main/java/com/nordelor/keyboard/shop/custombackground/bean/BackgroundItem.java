package com.nordelor.keyboard.shop.custombackground.bean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * An online keyboard background: its pictures for portrait and landscape, its preview and label.
 */
public class BackgroundItem {

    private int id;
    private String name;
    private String portraitUrl;
    private String landscapeUrl;
    private String previewUrl;
    private int tagType;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getLandscapeUrl() {
        return landscapeUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getTagType() {
        return tagType;
    }

    /**
     * The backgrounds of a store category in the form the server sent it (PluginCategory's json
     * data): each item's "background" object. Anything else gives an empty list.
     */
    public static List<BackgroundItem> parseList(Object categoryJson) {
        List<BackgroundItem> list = new ArrayList<BackgroundItem>();
        if (!(categoryJson instanceof JsonObject)) {
            return list;
        }
        JsonElement items = ((JsonObject) categoryJson).get("items");
        if (items == null || !items.isJsonArray()) {
            return list;
        }
        Gson gson = new Gson();
        for (JsonElement item : (JsonArray) items) {
            JsonElement background = item.isJsonObject() ? item.getAsJsonObject().get("background") : null;
            if (background != null && background.isJsonObject()) {
                try {
                    list.add(gson.fromJson(background, BackgroundItem.class));
                } catch (JsonParseException e) {
                    // a malformed entry is left out
                }
            }
        }
        return list;
    }
}
