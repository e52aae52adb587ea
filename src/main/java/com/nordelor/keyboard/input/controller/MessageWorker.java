/*
 * Runs one daemon thread that drains a shared list of input messages. enqueue adds a message under
 * the list's lock and wakes the thread. run copies everything waiting into a batch, clears the
 * list and calls the callback outside the lock, so new messages can be queued during the callback.
 * The busy flag, guarded by the same lock, lets waitUntilIdle also wait for the batch in progress.
 * quit stops the loop and drops whatever is still queued.
 */
package com.nordelor.keyboard.input.controller;

import com.nordelor.keyboard.keyboardmanage.datamanage.message.InputMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The input handlers' thread: input messages are queued from the main thread and handed to the
 * callback in order, as a batch of all the messages waiting at that time.
 */
public class MessageWorker extends Thread {

    public interface Callback {
        void onCandidatesChanged(List<InputMessage> list);
    }

    private final Callback callback;
    private final ArrayList<InputMessage> queue = new ArrayList<InputMessage>();
    private volatile boolean active;

    public MessageWorker(Callback callback) {
        super("InputMessageWorker");
        this.callback = callback;
        setDaemon(true);
    }

    @Override
    public synchronized void start() {
        // Set before the thread starts so that run does not see false and return at once. Messages
        // enqueued before start are dropped.
        active = true;
        super.start();
    }

    public void enqueue(InputMessage message) {
        synchronized (queue) {
            if (!active) {
                return;
            }
            queue.add(message);
            queue.notifyAll();
        }
    }

    /** True while messages are still taken and handed on. */
    public boolean isActive() {
        return active;
    }

    /** Waits until every queued message has been handed to the callback. */
    public void waitUntilIdle(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (queue) {
            // Ends when the queue is empty and no batch is running, when the worker quits, or at
            // the deadline. For example, with 200 ms the wait returns by then even while a batch
            // is still running.
            while (active && (!queue.isEmpty() || busy) && System.currentTimeMillis() < end) {
                try {
                    queue.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so the caller still sees it.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private boolean busy;

    public void quit() {
        synchronized (queue) {
            active = false;
            queue.clear();
            queue.notifyAll();
        }
    }

    @Override
    public void run() {
        while (true) {
            List<InputMessage> batch;
            synchronized (queue) {
                while (active && queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!active) {
                    return;
                }
                batch = new ArrayList<InputMessage>(queue);
                queue.clear();
                busy = true;
            }
            try {
                callback.onCandidatesChanged(batch);
            } finally {
                synchronized (queue) {
                    busy = false;
                    queue.notifyAll();
                }
            }
        }
    }
}
