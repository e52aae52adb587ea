package com.cs.bd.luckydog.core.http.bean;

/**
 * A bean that keeps the server time of the response it came in.
 */
public interface Timestamped {
    void setTimeMillis(long timeMillis);
}
