/*
 * Reports the result of a download; onError falls back to onFailure by default.
 */
package com.nordelor.keyboard.gif.datamanager;

public interface DownloadCallback<T> {
    void onSuccess(T result);

    void onFailure(String message);

    default void onError(String message) {
        onFailure(message);
    }
}
