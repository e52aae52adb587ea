package com.sylario.coolkeyboard.base.mvp;

/**
 * A view with loading and error states; a view that has no such state keeps the defaults.
 */
public interface BaseView extends IView {

    default void showLoading() {
    }

    default void hideLoading() {
    }

    default void showError(String msg) {
    }
}
