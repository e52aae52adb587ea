/*
 * Sends test-run messages to logcat under HitTestRunner.TAG and forwards task events to an
 * optional TestCallback, tagging each with the task number, task count and sample last given to
 * setTask. Until setTask is called they carry task 0 of 0 and an empty sample. log reaches only
 * logcat and progress only the callback, so without a callback progress goes nowhere.
 */
package com.nordelor.keyboard.test.hittest;

import android.util.Log;

/**
 * Log of a test run: messages go to logcat and, task by task, to the screen's TestCallback.
 */
public class Logger {
    public interface TestCallback {
        void onTaskStart(int task, int taskCount, String sample);

        void onTaskFinish(int task, int taskCount, String sample);

        void onProgress(int task, int taskCount, String sample, int current, int sampleCount);

        void onError(int task, int taskCount, String sample, String message);

        void onTaskResult(int task, int taskCount, String sample, String result);
    }

    private TestCallback callback;
    private int task;
    private int taskCount;
    private String sample = "";

    public void setCallback(TestCallback callback) {
        this.callback = callback;
    }

    /** The task (1-based) of taskCount that the next messages belong to. */
    public void setTask(int task, int taskCount, String sample) {
        this.task = task;
        this.taskCount = taskCount;
        // A null sample is stored as "", so logcat lines and callback arguments never carry null
        // for it.
        this.sample = sample == null ? "" : sample;
    }

    public void begin() {
        Log.d(HitTestRunner.TAG, "begin " + task + "/" + taskCount + " " + sample);
        if (callback != null) {
            callback.onTaskStart(task, taskCount, sample);
        }
    }

    public void end() {
        Log.d(HitTestRunner.TAG, "end " + task + "/" + taskCount + " " + sample);
        if (callback != null) {
            callback.onTaskFinish(task, taskCount, sample);
        }
    }

    public void progress(int current, int count) {
        if (callback != null) {
            callback.onProgress(task, taskCount, sample, current, count);
        }
    }

    public void log(String message) {
        // String.valueOf prints a null message as "null" instead of failing.
        Log.d(HitTestRunner.TAG, String.valueOf(message));
    }

    public void error(String message) {
        Log.e(HitTestRunner.TAG, String.valueOf(message));
        if (callback != null) {
            // The callback gets the String.valueOf form, so a null message arrives as "null".
            callback.onError(task, taskCount, sample, String.valueOf(message));
        }
    }

    public void result(String message) {
        Log.d(HitTestRunner.TAG, String.valueOf(message));
        if (callback != null) {
            // Unlike error, the callback receives the message as given, possibly null, while
            // logcat gets its String.valueOf form.
            callback.onTaskResult(task, taskCount, sample, message);
        }
    }
}
