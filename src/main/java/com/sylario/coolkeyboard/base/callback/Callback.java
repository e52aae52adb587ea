package com.sylario.coolkeyboard.base.callback;

/**
 * Receives loaded items, or the failure to load them.
 */
public interface Callback<T> {

    void onImagesLoaded(T result);

    void onError();
}
