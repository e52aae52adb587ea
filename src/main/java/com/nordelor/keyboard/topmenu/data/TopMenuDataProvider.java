/*
 * Builds the ordered list of entries for the keyboard's top quick-function menu. getItems empties
 * one shared list and refills it through the add methods. Each add method fetches an entry from a
 * cache keyed by title string resource, refreshes its red-point or switch state from
 * RedPointController, AppPreferences or a feature controller, and appends it. Cached entries
 * survive between calls, so titles and icons are resolved once until refreshItemTitles or
 * clearCache runs. getInstance keeps one process-wide provider built on the application context.
 */
package com.nordelor.keyboard.topmenu.data;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.nordelor.keyboard.ad.AdSwitch;
import com.nordelor.keyboard.sylario.SylarioController;
import com.nordelor.keyboard.sylario.source.SylarioRepository;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.netprofit.typetask.TypeTaskController;
import com.nordelor.keyboard.ui.RedPointController;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/** 顶部快捷功能菜单数据提供者 */
public class TopMenuDataProvider {
    /**
     * Reused across calls: getItems clears and refills this same list, so a list returned earlier
     * changes on the next call.
     */
    private List<TopmenuItem> items;
    private static TopMenuDataProvider instance;
    private Context context;
    private Resources resources;
    /**
     * Keyed by the title string resource id, not the menu id; refreshItemTitles relies on that to
     * reload each title from its key.
     */
    private SparseArray<TopmenuItem> itemCache;

    public TopMenuDataProvider(Context context) {
        this.context = context;
        this.items = new ArrayList<TopmenuItem>(8);
        resources = this.context.getResources();
        itemCache = new SparseArray<TopmenuItem>(8);
    }

    /**
     * The application context is stored so the singleton does not hold the caller's context; any
     * context passed after the first call is ignored.
     */
    public synchronized static TopMenuDataProvider getInstance(Context context) {
        if (instance == null) {
            instance = new TopMenuDataProvider(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * withoutNetProfit selects the shorter load, which leaves out the rewards entry and the
     * placeholder. The returned reference is the items field itself.
     */
    public List<TopmenuItem> getItems(boolean withoutNetProfit) {
        if (items == null) {
            items = new ArrayList<TopmenuItem>(8);
        } else {
            items.clear();
        }
        if (withoutNetProfit) {
            loadItemsWithoutNetProfit();
        } else {
            loadItems();
        }
        return items;
    }

    /** 加载菜单项 */
    private void loadItems() {
        // The order here is the display order: theme, sylario, rewards when "net_profit_switch"
        // reads true, face, edit, placeholder, clipboard, settings. That gives eight entries with
        // the switch on and seven with it off.
        addThemeItem();
        addSylarioItem();

        // 增加Rewards菜单
        if (AdSwitch.readSwitch("net_profit_switch")) {
            addTypeItem();
        }

        addFaceItem();
        addEditItem();
        addPlaceholderItem();
        addClipboardItem();
        addSettingItem();
    }

    private void addSylarioItem() {
        TopmenuItem sylarioItem = getOrCreateItem(
                14L,
                R.string.topmenu_sylario,
                "tab_group_sylario");
        sylarioItem.setSwitcher(true);
        sylarioItem.setOn(false);
        // The switch is reset to off first and then turned on only when all three conditions
        // hold; a null controller leaves it off.
        SylarioController sylarioController = SylarioController.getInstance();
        if(sylarioController != null
                && sylarioController.isQqApp()
                && SylarioRepository.isSylarioEnabled()){
            sylarioItem.setOn(true);
        }
        items.add(sylarioItem);
    }

    private void addTypeItem() {
        TopmenuItem typeItem = getOrCreateItem(
                15L,
                R.string.topmenu_type,
                "tab_group_type");
        typeItem.setSwitcher(true);
        // The switch follows the stored typing-task switch on every load.
        typeItem.setOn(TypeTaskController.Companion.isTypeFunctionOpen());
        items.add(typeItem);
    }

    /** 加载菜单项， 不加载赚钱菜单 */
    private void loadItemsWithoutNetProfit() {
        // Same order as loadItems without the rewards and placeholder entries, giving six entries.
        addThemeItem();
        addSylarioItem();
        addFaceItem();
        addEditItem();
        addClipboardItem();
        addSettingItem();
    }

    /** 显示红点 */
    public boolean hasRedPoint() {
        // Returns true as soon as one red point is shown, checking ids 2, 4, 6 and 9 and then the
        // theme; the remaining checks are skipped after the first hit.
        boolean redPoint = false;
        if(RedPointController.isRedPointShown(2L)) {
            redPoint = true;
        } else if (RedPointController.isRedPointShown(4L)) {
            redPoint = true;
        } else if (RedPointController.isRedPointShown(6L)) {
            redPoint = true;
        } else if (RedPointController.isRedPointShown(9L)) {
            redPoint = true;
        } else if (RedPointController.isThemeRedPointShown()) {
            redPoint = true;
        }
        return redPoint;
    }

    /**
     * The id is used only when the entry is first created. A cached entry comes back with whatever
     * id, title and icon it already has, so title and icon are resolved once per cache entry.
     */
    private TopmenuItem getOrCreateItem(long id, int titleId, String iconName) {
        if(itemCache == null){
            itemCache = new SparseArray<TopmenuItem>(8);
        }

        TopmenuItem item = itemCache.get(titleId);
        if(item == null){
            item = new TopmenuItem(
                    id,
                    resources.getString(titleId),
                    ResourceUtils.getDrawableByName(context, iconName));
            // append is tuned for keys larger than all existing ones and otherwise behaves like
            // put.
            itemCache.append(titleId, item);
        }
        return item;
    }

    /**
     * Reloads each cached title from its key, so titles follow changed resources such as a new
     * locale without rebuilding the entries. Entries not yet created are untouched.
     */
    public void refreshItemTitles() {
        if(itemCache != null){
            final int size = itemCache.size();
            for(int i = 0; i < size; ++i){
                int key = itemCache.keyAt(i);
                TopmenuItem item = itemCache.get(key);
                if(item != null){
                    item.setTitle(resources.getString(key));
                }
            }
        }
    }

    /**
     * After clearing, the next getItems builds new item objects, and red point and switch states are
     * set again from scratch.
     */
    public void clearCache() {
        if(itemCache != null){
            itemCache.clear();
        }
    }

    /** 添加主题菜单项 */
    private void addThemeItem() {
        // The red point is read and applied on every load, so a cached entry picks up the current
        // state each time.
        boolean themeRedPoint = RedPointController.isThemeRedPointShown();
        TopmenuItem themeItem = getOrCreateItem(
                1L,
                R.string.topmenu_theme,
                "icon_topmenu_theme");
        themeItem.setRedPoint(themeRedPoint);
        items.add(themeItem);
    }

    /** 添加表情菜单项 */
    private void addFaceItem() {
        boolean faceRedPoint = RedPointController.isRedPointShown(2L);

        TopmenuItem faceItem = getOrCreateItem(
                2L,
                R.string.topmenu_face,
                "icon_topmenu_face");
        faceItem.setRedPoint(faceRedPoint);
        items.add(faceItem);
    }

    /** 添加设置菜单项 */
    private void addSettingItem() {
        boolean settingRedPoint = RedPointController.isRedPointShown(6L);
        TopmenuItem settingItem = getOrCreateItem(
                6L,
                R.string.topmenu_setting,
                "icon_topmenu_more");
        // The entry is created with id 6, so this branch runs only when its id was changed after
        // creation; it then restores the key, id, title and icon.
        if (6L != settingItem.getId()) {
            settingItem.setKey("");
            settingItem.setId(6L);
            settingItem.setTitle(resources.getString(R.string.topmenu_setting));
            settingItem.setIcon(ResourceUtils.getDrawableByName(context, "icon_topmenu_more"));
        }
        settingItem.setRedPoint(settingRedPoint);
        items.add(settingItem);
    }

    /** 剪切板菜单项 */
    private void addClipboardItem() {
        final AppPreferences preferences = AppPreferences.getInstance();
        // Read from preferences under key "13" rather than RedPointController, defaulting to true,
        // so the red point shows until that preference is stored as false.
        final boolean clipboardRedPoint = preferences.getBoolean("13", true);
        final TopmenuItem clipboardItem = getOrCreateItem(
                13L,
                R.string.topmenu_clipboard,
                "icon_topmenu_clipboard");
        if (13L != clipboardItem.getId()) {
            clipboardItem.setKey("");
            clipboardItem.setId(13L);
            clipboardItem.setTitle(resources.getString(R.string.topmenu_clipboard));
            clipboardItem.setIcon(ResourceUtils.getDrawableByName(context, "icon_topmenu_clipboard"));
        }
        clipboardItem.setRedPoint(clipboardRedPoint);
        // Visibility is forced on at each load.
        clipboardItem.setVisible(true);
        items.add(clipboardItem);
    }

    /** 添加编辑菜单项 */
    private void addEditItem() {
        boolean editRedPoint = RedPointController.isRedPointShown(4L);
        TopmenuItem editItem = getOrCreateItem(
                4L,
                R.string.topmenu_edit,
                "icon_topmenu_edit");
        editItem.setRedPoint(editRedPoint);
        items.add(editItem);
    }


    /** 添加占位菜单项 */
    private void addPlaceholderItem() {
        // Not cached: a fresh entry built with false is added on each load.
        TopmenuItem placeholderItem = new TopmenuItem(false);
        items.add(placeholderItem);
    }
}
