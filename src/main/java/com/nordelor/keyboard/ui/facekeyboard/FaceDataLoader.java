/*
 * Loads the emoji panel's pages of emoji items from XML resources, one page per category, and
 * drops items whose glyph the device cannot draw. The constructor creates eight empty pages and
 * starts a background thread that loads them all. getPage maps a tab id to a page and loads that
 * page on demand if it is still empty. Page builds run under one lock, and a shared map remembers
 * emoji content found unsupported so later builds skip it. release stops further loading.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;

import com.nordelor.keyboard.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 键盘表情面板数据加载器
 */
public class FaceDataLoader {

    private Context context;
    /**
     * Indexed 0 to 7. loadPage replaces each slot wholesale, so callers holding an old list do not
     * see later reloads.
     */
    public ArrayList<ArrayList<FaceDataItem>> pages;

    private static final int PAGE_COUNT = 8;
    /**
     * Checked only by isCategoryId; for example, 17 is a category id and 6 is not.
     */
    private static final int[] categoryIds = new int[]{1, 2, 17, 4, 18, 3, 5, 19};

    private static final String[] emojiNames = {
            "facekeyboard_emoji",
            "facekeyboard_emoji_flower",
            "facekeyboard_emoji_food",
            "facekeyboard_emoji_vehicle",
            "facekeyboard_emoji_sport",
            "facekeyboard_emoji_bell",
            "facekeyboard_emoji_number",
            "facekeyboard_emoji_flag"
    };

    private static final String[] emojiHighNames = {
            "facekeyboard_emoji_high",
            "facekeyboard_emoji_flower_high",
            "facekeyboard_emoji_food_high",
            "facekeyboard_emoji_vehicle_high",
            "facekeyboard_emoji_sport_high",
            "facekeyboard_emoji_bell_high",
            "facekeyboard_emoji_number_high",
            "facekeyboard_emoji_flag_high"
    };

    /**
     * XML resource names per page index, in the same order as the tab ids built by toTabId.
     */
    public static final String[] emojiPageNames = {
            "emoji_8_a", "emoji_8_b", "emoji_8_c", "emoji_8_d",
            "emoji_8_e", "emoji_8_f", "emoji_8_g", "emoji_8_h"};

    private Object lock = new Object();

    private boolean loaded;

    private boolean released;

    /**
     * Maps emoji content to false once its glyph check has failed. Any content present here is
     * excluded from every later page build.
     */
    private HashMap<String, Boolean> glyphSupport;

    public FaceDataLoader(Context context) {
        this.context = context;
        pages = new ArrayList<ArrayList<FaceDataItem>>();
        for (int i = 0; i < PAGE_COUNT; i++) {
            pages.add(new ArrayList<FaceDataItem>());
        }
        glyphSupport = new HashMap<String, Boolean>();
        loaded = false;
        released = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAllPages();
                // Set only after every page has been built once. From then on loadPage stops
                // running glyph checks and relies on glyphSupport alone.
                loaded = true;
            }
        }).start();
    }

    private void loadAllPages() {
        for (int i = 0; i < PAGE_COUNT; i++) {
            loadPage(i);
        }
    }

    private void loadPage(int index) {
        if (released) return;
        // Out-of-range indexes fall back to page 0 instead of failing.
        if (index < 0 || index >= PAGE_COUNT) {
            index = 0;
        }
        synchronized (lock) {
            if (pages == null) {
                return;
            }

            if (context == null) {
                return;
            }

            if (glyphSupport == null) {
                return;
            }

            ArrayList<FaceDataItem> items = new ArrayList<FaceDataItem>();
            List<FaceDataItem> fromXml = EmojiResourceLoader.getFaceItemsByXmlName(context, emojiPageNames[index]);
            for (FaceDataItem item : fromXml) {
                if (item != null) {
                    // Content already in glyphSupport was rejected before, so it is skipped
                    // without another glyph check.
                    if (glyphSupport.containsKey(item.content)) {
                        continue;
                    }
                    if (!loaded) {
                        // Only items with version 8 or above are glyph-checked, and only during
                        // the first load. On devices where supportsGlyph always returns false,
                        // every such item is dropped at that point.
                        if (item.version >= 8) {
                            if (!supportsGlyph(item.content)) {
                                glyphSupport.put(item.content, false);
                                continue;
                            }
                        }
                    }
                    items.add(item);
                }
            }
            pages.set(index, items);
        }
    }

    public ArrayList<FaceDataItem> getPage(int tabIndex) {
        // Tab ids start at 20, so tab 23 gives page 3, which loads "emoji_8_d". Ids outside 20 to
        // 27 fall back to page 0.
        int page = tabIndex - 20;
        if (page < 0 || page >= PAGE_COUNT) {
            page = 0;
        }
        if (pages.get(page) == null || pages.get(page).isEmpty()) {
            loadPage(page);
        }
        return pages.get(page);
    }

    /**
     * Empties each list in place, so the next getPage for that page sees it empty and rebuilds it.
     */
    public void clearPages() {
        for (int i = 0; i < PAGE_COUNT; i++) {
            if (pages.get(i) != null) {
                pages.get(i).clear();
            }
        }
    }

    public void release() {
        released = true;
        if (glyphSupport != null) {
            glyphSupport.clear();
        }
    }

    public static boolean isCategoryId(int index) {
        for (int i = 0; i < PAGE_COUNT; i++) {
            if (index == categoryIds[i]) {
                return true;
            }
        }
        return false;
    }

    public static boolean supportsGlyph(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        Paint paint = new Paint();
        if (DeviceUtils.supportsGlyphCheck()) {
            return paint.hasGlyph(content);
        }
        return false;
    }

    public static int toTabId(int index) {
        if (index < 0 || index >= PAGE_COUNT) {
            index = 0;
        }
        // Inverse of the mapping in getPage: index 5 gives tab id 25.
        int tabId = 20 + index;
        return tabId;
    }
}
