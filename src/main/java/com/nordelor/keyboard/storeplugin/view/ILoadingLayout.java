package com.nordelor.keyboard.storeplugin.view;

/**
 * The header of a pull-to-refresh list: its state, the height of its content and how far it is
 * pulled.
 */
public interface ILoadingLayout {

    enum State {
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING
    }

    void setState(State state);

    State getState();

    int getContentSize();

    void onPull(int scrollY);
}
