package com.nordelor.keyboard.shop.sticker;

import com.nordelor.keyboard.shop.ShopFragmentNavigator;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;

/** The store screen that hosts the store pages: its title bar and its page navigator. */
public interface ShopCallback {

    PluginTitleBar getTitleBar();

    ShopFragmentNavigator getShopController();

    void setTitle(CharSequence title);
}
