package com.nordelor.keyboard.storeplugin.view;

import android.view.View;

/**
 * A page of a store tab pager (and the content that page shows): loaded when its tab is selected
 * (startLoading; setDelayMillis delays the first load), stopped when left, enabled or not while
 * the pager refreshes, reloaded, scrolled to a package. A store page's host reaches the list inside
 * (getContentView) and tells it of changed item states (notifyDataChanged, refreshStatus).
 */
public interface CategoryListener {

    View getView();

    default View getContentView() {
        return getView();
    }

    default void startLoading() {
    }

    default void stopLoading() {
    }

    default void setContentEnabled(boolean enabled) {
    }

    default void reloadContent() {
    }

    default void setDelayMillis(int delayMillis) {
    }

    default void scrollToPackage(String packageName) {
    }

    default void refreshStatus() {
    }

    default void notifyDataChanged() {
    }

    default void refresh(boolean force) {
    }

    default void onPageEnter() {
    }

    default void onPageLeave() {
    }

    default void startBannerScroll() {
    }

    default void stopBannerScroll() {
    }

    default void setSourceStatPage(String sourceStatPage) {
    }

    default void setItemHeaderAdWidth(int itemHeaderAdWidth) {
    }

    default void onItemStateChanged(int position, String pkgName) {
    }
}
