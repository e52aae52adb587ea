// Stands in for com.base.http.HttpCallback of the maker's com.base HTTP library, which no registry serves; the work is done by okhttp.
package com.base.http;

/** The outcome of an {@link com.base.http.task.HttpTask}. */
public interface HttpCallback<T> {
    void onSuccess(T data);

    void onError(Exception e);
}
