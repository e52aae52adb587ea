/*
 * Runs Latin typing work on one background HandlerThread, which the first call needing the handler
 * creates, so any post, request or key call after quit starts a fresh thread. Each request travels
 * as a Message whose what picks the branch in handleMessage: plain runnables, suggestion lookups
 * handed to the input method with their callback, or key infos passed to inputMethod.setKeyInfo.
 * The paused flag is volatile because pause and start run on the caller's thread while
 * handleMessage reads it on the worker.
 */
package com.nordelor.keyboard.input.inputmethod.latin;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.nordelor.keyboard.input.text.KeyInfo;

/**
 * The thread Latin typing looks suggestions up on, so the dictionary never blocks the keys: loads
 * of a language, suggestion requests (what 1, 2) and keys handed on from the input engine.
 */
public class TaskRunner implements Handler.Callback {
    static final int TASK_RUN = 0;
    static final int TASK_SUGGESTIONS = 1;
    static final int TASK_RESTART_SUGGESTIONS = 2;
    static final int TASK_KEY = 3;
    static final int TASK_KEY_ALTERNATE = 4;

    private final LatinInputMethod inputMethod;
    private HandlerThread thread;
    private Handler handler;
    private volatile boolean paused;

    public TaskRunner(LatinInputMethod inputMethod) {
        this.inputMethod = inputMethod;
    }

    /**
     * Synchronized so two callers cannot each build a thread, and quit takes the same lock, so it
     * clears the handler this method made.
     */
    private synchronized Handler handler() {
        if (handler == null) {
            thread = new HandlerThread("LatinSuggestions");
            thread.start();
            handler = new Handler(thread.getLooper(), this);
        }
        return handler;
    }

    public void start() {
        paused = false;
        handler();
    }

    /** Keeps the queued tasks but runs no suggestion request until start. */
    public void pause() {
        paused = true;
    }

    public synchronized void quit() {
        if (thread != null) {
            // Queued messages are dropped before quitSafely, so nothing waiting runs after quit,
            // and nulling both fields lets the next handler() call build a new thread.
            handler.removeCallbacksAndMessages(null);
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    public void post(Runnable task) {
        // Every runnable shares what TASK_RUN, so cancelTasks drops all of them at once without
        // touching suggestion or key messages.
        handler().sendMessage(Message.obtain(handler(), TASK_RUN, task));
    }

    public void cancelTasks() {
        handler().removeMessages(TASK_RUN);
    }

    public void removeTasks(int what) {
        handler().removeMessages(what);
    }

    public boolean hasPendingTasks() {
        Handler h = handler();
        return h.hasMessages(TASK_SUGGESTIONS) || h.hasMessages(TASK_RESTART_SUGGESTIONS);
    }

    /**
     * Looks the suggestions up on the thread, the newest request replacing a waiting one of the
     * same kind; the callback gets them on the thread.
     */
    public void requestSuggestions(int what, int composingMaxLength, SuggestionProvider.Callback callback) {
        Handler h = handler();
        // Removing first keeps at most one waiting request per what; three quick requests leave
        // only the last callback queued, and the two removed are never called.
        h.removeMessages(what);
        h.sendMessage(Message.obtain(h, what, composingMaxLength, 0, callback));
    }

    public void postKeyInfo(KeyInfo key, int delay) {
        Handler h = handler();
        // Negative delays are clamped to 0.
        h.sendMessageDelayed(Message.obtain(h, TASK_KEY, key), Math.max(0, delay));
    }

    public void postKeyInfoAlternate(KeyInfo key, int delay) {
        Handler h = handler();
        h.sendMessageDelayed(Message.obtain(h, TASK_KEY_ALTERNATE, key), Math.max(0, delay));
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case TASK_RUN:
                ((Runnable) msg.obj).run();
                return true;
            case TASK_SUGGESTIONS:
            case TASK_RESTART_SUGGESTIONS:
                SuggestionProvider.Callback callback = (SuggestionProvider.Callback) msg.obj;
                // A paused request is still answered, with SuggestedWords.EMPTY, so each callback
                // that reaches the thread gets one result.
                if (paused) {
                    callback.onResult(SuggestedWords.EMPTY);
                } else {
                    inputMethod.getSuggestedWords(msg.arg1, 18, callback);
                }
                return true;
            case TASK_KEY:
            case TASK_KEY_ALTERNATE:
                // Both key kinds end in the same call; only their what differs, so removeTasks can
                // drop one kind alone.
                inputMethod.setKeyInfo((KeyInfo) msg.obj);
                return true;
            default:
                return false;
        }
    }
}
