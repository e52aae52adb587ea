package com.nordelor.keyboard.avataremoji.data;

/** Receives the result of an AvatarDataSource load, on the main thread. */
public interface AvatarDataCallback<T> {
    void onResult(T data);
}
