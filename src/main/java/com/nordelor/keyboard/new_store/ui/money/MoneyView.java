package com.nordelor.keyboard.new_store.ui.money;

import android.app.Activity;

/**
 * Host of a coin task's ad: shows its loading view while the ad loads (showLoading) and hides it
 * again (refresh), and gives the Activity to show the ad in.
 */
public interface MoneyView {

    void showLoading();

    void refresh();

    Activity getActivity2();
}
