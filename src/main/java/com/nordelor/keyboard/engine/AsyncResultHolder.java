package com.nordelor.keyboard.engine;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Hands a result computed on another thread to a thread that waits for it a limited time.
 */
public class AsyncResultHolder<E> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private E result;

    public void set(E result) {
        this.result = result;
        latch.countDown();
    }

    /**
     * The result, or defaultValue when none came within timeoutMillis.
     */
    public E get(E defaultValue, long timeoutMillis) {
        try {
            return latch.await(timeoutMillis, TimeUnit.MILLISECONDS) ? result : defaultValue;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return defaultValue;
        }
    }
}
