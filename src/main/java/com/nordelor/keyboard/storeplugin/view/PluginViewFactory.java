/*
 * Picks the page view for a plugin category by its type and style, and feeds it the package list
 * and category. Type 1 with style 1 gets the tab layout, and type 2 with style 1 gets the
 * header-list layout. Every other pair, or a null category or package list, gets the empty-view
 * layout.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.view.LayoutInflater;

import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.lezhuan.luckykeyboard.R;

public class PluginViewFactory {

    /**
     * 根据传入类型，生成对应的列表类型 view
     *
     * @param inflater
     * @param category
     * @param packageList
     * @return
     */
    public static PageLifecycleView createPluginView(LayoutInflater inflater, PluginCategory category, PluginPackageList packageList) {
        if ((category == null) || (packageList == null)) {
            return (PageLifecycleView) inflater.inflate(R.layout.play_emptyview_layout, null);
        }

        PageLifecycleView view = null;

        int categoryType = category.getType();
        int categoryStyle = category.getStyle();

        // Any other pair leaves view null; for example, type 2 with style 3 falls through to the
        // empty layout below.
        switch (categoryType) {
            case 1:
                if (categoryStyle == 1) {
                    view = (PageLifecycleView) inflater.inflate(R.layout.plugin_tabview_layout, null);
                }
                break;

            case 2:

                if (categoryStyle == 1) {
                    view = (PageLifecycleView) inflater.inflate(R.layout.plugin_header_listview_layout, null);
                }
                break;

            default:
                // do nothing
                break;

        }

        // The empty layout is returned without setTabBean or setTabInfo, so it never receives the
        // data.
        if (view == null) {
            view = (PageLifecycleView) inflater.inflate(R.layout.play_emptyview_layout, null);
        } else {
            view.setTabBean(packageList);
            view.setTabInfo(category);
        }

        return view;
    }
}
