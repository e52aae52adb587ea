package com.nordelor.keyboard.ui.facekeyboard;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tab icon loads off the main thread, one at a time.
 */
public class ImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
