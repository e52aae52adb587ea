/*
 * Turns one JSON page of the GIF service into GifItems, which are appended to an ArrayList.
 * parseJson walks the data array, picks each entry's preview and original renditions and fills one
 * GifItem per usable entry. The list is Serializable, so GifPageStore can write whole pages to its
 * file store.
 */
package com.nordelor.keyboard.gif.datamanager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of GIFs, parsed from the GIF service's answer:
 * {"data":[{"images":{"fixed_height_small":{"url"},"original":{"url","mp4"}}}]}.
 */
public class GifList implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<GifItem> items = new ArrayList<>();

    public ArrayList<GifItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<GifItem> items) {
        this.items = items;
    }

    /**
     * Appends to the current items without clearing them, so parsing twice doubles the list. A
     * missing data array or images object throws JSONException.
     */
    public void parseJson(String json) throws JSONException {
        JSONArray data = new JSONObject(json).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject images = data.getJSONObject(i).getJSONObject("images");
            JSONObject original = images.optJSONObject("original");
            JSONObject preview = images.optJSONObject("fixed_height_small");
            // The small preview falls back to the original, and an entry with neither is skipped.
            // Without an original, gifUrl stays null, so getGifUrl returns the preview url.
            if (preview == null) {
                preview = original;
            }
            if (preview == null) {
                continue;
            }
            GifItem item = new GifItem();
            item.setUrl(preview.optString("url", null));
            if (original != null) {
                item.setGifUrl(original.optString("url", null));
                item.setVideoUrl(original.optString("mp4", null));
            }
            items.add(item);
        }
    }
}
