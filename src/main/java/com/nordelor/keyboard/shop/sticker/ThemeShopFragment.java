package com.nordelor.keyboard.shop.sticker;

public class ThemeShopFragment extends BaseShopFragment {
}
