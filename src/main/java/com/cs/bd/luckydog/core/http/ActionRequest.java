package com.cs.bd.luckydog.core.http;

/**
 * One request that an action runs.
 */
public interface ActionRequest<T> {
    T execute() throws Exception;
}
