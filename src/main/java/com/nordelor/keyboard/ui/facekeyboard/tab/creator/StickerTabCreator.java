package com.nordelor.keyboard.ui.facekeyboard.tab.creator;

import android.content.Context;

import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.ui.facekeyboard.FaceDataItem2;
import com.nordelor.keyboard.ui.facekeyboard.FaceDataManager;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataManager;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerInfo;
import com.nordelor.keyboard.ui.facekeyboard.TabGroupItem;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per sticker pack found (FaceStickerDataManager.loadStickers), its icons from the pack's
 * own context, then one download page per recommended pack (getOnlineStickers) neither installed
 * nor turned down; no pack, no group.
 */
public class StickerTabCreator extends TabCreator {

    private final FaceDataManager dataManager;

    public StickerTabCreator(FaceDataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public int addTabs(Context context, int groupIndex, List<TabItem> tabs, List<TabGroupItem> groups) {
        if (!FaceStickerDataManager.isStickerSupported()) {
            return 0;
        }
        List<TabItem> pages = new ArrayList<>();
        List<FaceDataItem2> stickers = dataManager.getStickers(context);
        if (stickers != null) {
            for (FaceDataItem2 sticker : stickers) {
                // type and width hold the pack's tab icons, height its entrance id, selected
                // whether it has GIFs (FaceStickerDataManager.getStickerBase).
                // Its page index is the pack's entrance id: 112 is a pack not yet downloaded
                // (StickerLayout); entrance 112 finds an installed page by package name (cacheKey).
                TabItem item = new TabItem(sticker.context, sticker.height, sticker.type, sticker.width, sticker.height,
                        TabItem.TabType.STICKER, sticker.selected);
                item.setCacheKey(sticker.name);
                pages.add(item);
            }
        }
        FaceStickerDataManager stickerManager = dataManager.getStickerManager();
        List<FaceStickerInfo> online = stickerManager == null ? null : stickerManager.getOnlineStickers();
        if (online != null) {
            for (FaceStickerInfo info : online) {
                // The title holds the package and the url its download (FaceStickerDataManager.onResponse).
                if (stickerManager.getZipManager().isPackageAvailable(info.getTitle()) || AppPreferences.getInstance()
                        .getBooleanOrDefault(stickerManager.getCancelKey(info.getTitle()), false)) {
                    continue;
                }
                // Page 112: the pack's cover as banner over the download and cancel buttons (StickerLayout).
                TabItem item = new TabItem(context, 112, info.getIcon(), info.getCover(), 112, TabItem.TabType.STICKER);
                item.setCacheKey(info.getTitle());
                item.setPressedKey(info.getUrl());
                pages.add(item);
            }
        }
        return addGroup(new TabGroupItem(16, TabGroupItem.TabGroupType.STICKER, R.drawable.foot_tab_sticker, 0),
                pages, tabs, groups);
    }
}
