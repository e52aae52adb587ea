/*
 * Keeps a static table that maps resource-name strings to the app's own R.drawable ids.
 * loadDrawableIds fills the table once, guarded by a flag, and getDrawableId reads it, returning 0
 * for any name that is not present. Until loadDrawableIds has run, every lookup returns 0.
 * ThemeResourceLoader's constructor calls it, so the table is filled as soon as any loader is
 * built. Because the map is public and mutable, other code can also add or replace entries
 * directly.
 */
package com.nordelor.keyboard.theme;

import com.lezhuan.luckykeyboard.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 资源名称到内置drawable资源id的映射表
 */
public class ThemeDrawableMap {

    /**
     * Each key is a bare resource name and each value is the matching generated id. As a HashMap
     * it holds one id per name, so a later put for the same name replaces the earlier value.
     */
    public static Map<String, Integer> drawableIds = new HashMap<String, Integer>();

    /**
     * Returns the id stored for key, or 0 when the map is null, the key is absent, or
     * loadDrawableIds has not run yet. For example, after loading, "left_add" yields
     * R.drawable.left_add, while "pad_left_add" yields 0 because no such entry is put. A null key
     * also yields 0, since loadDrawableIds never puts a null key.
     */
    public static int getDrawableId(String key) {
        // drawableIds is public and not final, so this guard covers the case where it has been
        // reassigned to null.
        if (drawableIds != null) {
            Integer id = drawableIds.get(key);
            // Unboxing happens only after the null check, because unboxing a missing entry would
            // throw NullPointerException.
            if (id != null) {
                return id;
            }
        }
        // 0 is never a valid generated Android resource id, so callers can read it as "not found".
        return 0;
    }

    /**
     * Set by the first loadDrawableIds call. Nothing in this class resets it, so the table is
     * built at most once while the class stays loaded.
     */
    private static boolean loaded = false;

    /**
     * Fills drawableIds with a fixed list of name/id pairs. Every call after the first returns
     * immediately without touching the map.
     */
    public static void loadDrawableIds() {
        if (loaded) {
            return;
        }
        // The flag is raised before the puts, so any later call skips the whole block.
        loaded = true;

        // Each key is spelled exactly like the R.drawable field it maps to, so a caller can use
        // the resource's own name as the lookup string.
        drawableIds.put("eff_plate_5_bg", R.drawable.eff_plate_5_bg);
        drawableIds.put("eff_plate_5_highlight_0", R.drawable.eff_plate_5_highlight_0);
        drawableIds.put("eff_plate_4_highlight_1", R.drawable.eff_plate_4_highlight_1);
        drawableIds.put("eff_plate_4_highlight_2", R.drawable.eff_plate_4_highlight_2);
        drawableIds.put("eff_plate_4_highlight_3", R.drawable.eff_plate_4_highlight_3);
        drawableIds.put("eff_plate_4_highlight_4", R.drawable.eff_plate_4_highlight_4);
        drawableIds.put("eff_plate_5_highlight_1", R.drawable.eff_plate_5_highlight_1);
        drawableIds.put("eff_plate_5_highlight_2", R.drawable.eff_plate_5_highlight_2);
        drawableIds.put("eff_plate_5_highlight_3", R.drawable.eff_plate_5_highlight_3);
        drawableIds.put("eff_plate_5_highlight_4", R.drawable.eff_plate_5_highlight_4);
        drawableIds.put("eff_plate_5_highlight_5", R.drawable.eff_plate_5_highlight_5);
        drawableIds.put("list_selector_background_pressed", R.drawable.list_selector_background_pressed);
        drawableIds.put("keyboard_suggest_updown_divider", R.drawable.keyboard_suggest_updown_divider);
        drawableIds.put("itu_btn_keyboard_key_normal", R.drawable.itu_btn_keyboard_key_normal);
        drawableIds.put("itu_btn_keyboard_key_pressed", R.drawable.itu_btn_keyboard_key_pressed);
        drawableIds.put("left_add", R.drawable.left_add);
        drawableIds.put("itu_paging_lock", R.drawable.itu_paging_lock);
        drawableIds.put("itu_paging_unlock", R.drawable.itu_paging_unlock);
        drawableIds.put("eff_sector_bg", R.drawable.eff_sector_bg);
        drawableIds.put("eff_sector_bg_shadow", R.drawable.eff_sector_bg_shadow);
        drawableIds.put("eff_sector_part", R.drawable.eff_sector_part);
        drawableIds.put("eff_sector_part_shadow", R.drawable.eff_sector_part_shadow);
        drawableIds.put("quickentry_theme", R.drawable.quickentry_theme);
        drawableIds.put("quickentry_search", R.drawable.quickentry_search);
        drawableIds.put("candidate_spread_out", R.drawable.candidate_spread_out);
        drawableIds.put("sym_keyboard_shift_locked", R.drawable.sym_keyboard_shift_locked);
        drawableIds.put("sym_keyboard_mic", R.drawable.sym_keyboard_mic);
        drawableIds.put("sym_keyboard_search", R.drawable.sym_keyboard_search);
        drawableIds.put("sym_keyboard_return", R.drawable.sym_keyboard_return);
        drawableIds.put("quickentry_normal_btn", R.drawable.quickentry_normal_btn);
        drawableIds.put("quickentry_light_btn", R.drawable.quickentry_light_btn);
        drawableIds.put("quickentry_normal_cornerbtn", R.drawable.quickentry_normal_cornerbtn);
        drawableIds.put("quickentry_light_cornerbtn", R.drawable.quickentry_light_cornerbtn);
        drawableIds.put("topmenu_voice", R.drawable.topmenu_voice);
        drawableIds.put("topmenu_edit", R.drawable.topmenu_edit);
        drawableIds.put("quickentry_face", R.drawable.quickentry_face);
        drawableIds.put("topmenu_temphandwrite", R.drawable.topmenu_temphandwrite);
        drawableIds.put("quickentry_record", R.drawable.quickentry_record);
        drawableIds.put("topmenu_voice_high", R.drawable.topmenu_voice_high);
        drawableIds.put("topmenu_edit_high", R.drawable.topmenu_edit_high);
        drawableIds.put("topmenu_temphandwrite_high", R.drawable.topmenu_temphandwrite_high);
        drawableIds.put("quickentry_record_high", R.drawable.quickentry_record_high);
        drawableIds.put("quickentry_face_high", R.drawable.quickentry_face_high);
        drawableIds.put("quickentry_theme_high", R.drawable.quickentry_theme_high);
        drawableIds.put("keyboard_popup_panel_background", R.drawable.keyboard_popup_panel_background);
        drawableIds.put("ic_suggest_strip_scroll_left_arrow", R.drawable.ic_suggest_strip_scroll_left_arrow);
        drawableIds.put("ic_suggest_strip_scroll_right_arrow", R.drawable.ic_suggest_strip_scroll_right_arrow);
        drawableIds.put("candidate_left_arrow_zi", R.drawable.candidate_left_arrow_zi);
        drawableIds.put("candidate_left_arrow_ci", R.drawable.candidate_left_arrow_ci);
        drawableIds.put("keyboard_suggest_strip", R.drawable.keyboard_suggest_strip);
        drawableIds.put("topmenu_little_btn_bg", R.drawable.topmenu_little_btn_bg);
        drawableIds.put("topmenu_logo", R.drawable.topmenu_logo);
        drawableIds.put("topmenu_logo_high", R.drawable.topmenu_logo_high);
        drawableIds.put("topmenu_keyboard_hide", R.drawable.topmenu_keyboard_hide);
        drawableIds.put("topmenu_keyboard_hide_high", R.drawable.topmenu_keyboard_hide_high);
        drawableIds.put("ok_cancel", R.drawable.ok_cancel);
        drawableIds.put("voice_ime_background", R.drawable.voice_ime_background);
        drawableIds.put("background", R.drawable.background);
        drawableIds.put("handwrite_background", R.drawable.handwrite_background);
        drawableIds.put("key_zone", R.drawable.key_zone);
        drawableIds.put("candidate_table_return", R.drawable.candidate_table_return);
        drawableIds.put("background", R.drawable.background);
        drawableIds.put("btn_keyboard_key_pressed", R.drawable.btn_keyboard_key_pressed);
        drawableIds.put("btn_keyboard_key_normal", R.drawable.btn_keyboard_key_normal);
        drawableIds.put("btn_keyboard_key_func_normal", R.drawable.btn_keyboard_key_func_normal);
        drawableIds.put("btn_keyboard_key_func_pressed", R.drawable.btn_keyboard_key_func_pressed);
        drawableIds.put("eff_plate_4_bg", R.drawable.eff_plate_4_bg);
        drawableIds.put("eff_plate_5_highlight_0", R.drawable.eff_plate_5_highlight_0);
        drawableIds.put("zoom_in_shadow", R.drawable.zoom_in_shadow);
        drawableIds.put("zoom_in", R.drawable.zoom_in);
        drawableIds.put("sym_keyboard_space", R.drawable.sym_keyboard_space);
        drawableIds.put("keyboard_t9_icon", R.drawable.keyboard_t9_icon);
        drawableIds.put("quickentry_voice_selector", R.drawable.quickentry_voice_selector);
        drawableIds.put("quickentry_edit_selector", R.drawable.quickentry_edit_selector);
        drawableIds.put("quickentry_face_selector", R.drawable.quickentry_face_selector);
        drawableIds.put("quickentry_temphandwrite_selector", R.drawable.quickentry_temphandwrite_selector);
        drawableIds.put("quickentry_record_selector", R.drawable.quickentry_record_selector);
        drawableIds.put("quickentry_theme_selector", R.drawable.quickentry_theme_selector);
        drawableIds.put("quickentry_search_selector", R.drawable.quickentry_search_selector);
        drawableIds.put("btn_keyboard_key", R.drawable.btn_keyboard_key);
        drawableIds.put("itu_btn_keyboard_key", R.drawable.itu_btn_keyboard_key);
        drawableIds.put("keyboard_key_feedback", R.drawable.keyboard_key_feedback);
        drawableIds.put("ic_suggest_scroll_background", R.drawable.ic_suggest_scroll_background);
        drawableIds.put("topmenu_center_bg", R.drawable.topmenu_center_bg);
        drawableIds.put("topmenu_left_bg", R.drawable.topmenu_left_bg);
        drawableIds.put("topmenu_right_bg", R.drawable.topmenu_right_bg);
    }

}
