package com.nordelor.keyboard.new_store.ui.money;

import android.app.Activity;

/**
 * Host view for the money screen: loading and refresh, back handling, and access to its Activity.
 */
public interface MoneyView {

    void showLoading();

    void refresh();

    boolean onBackPressed();

    Activity getActivity2();
}
