package com.nordelor.keyboard.input.inputmethod.latin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.EditorInfo;

/**
 * The main-thread timers of Latin typing: the suggestion strip is updated shortly after the last
 * key, a second space counts as a double space only soon after the first, and a letter picked on
 * a multi-tap key is taken once the key is left alone.
 */
public class LatinUiHandler extends Handler {
    static final int MSG_UPDATE_SUGGESTION_STRIP = 1;
    static final int MSG_SHOW_SUGGESTIONS = 2;
    static final int MSG_RESET_CACHES = 3;
    static final int MSG_DOUBLE_SPACE_PERIOD_TIMEOUT = 4;
    static final int MSG_PENDING_COMMIT = 5;
    static final int MSG_RESUME_SUGGESTIONS = 6;
    static final int MSG_RESTARTED_SUGGESTIONS = 7;

    static final long DELAY_UPDATE_SUGGESTIONS = 100;
    static final long DOUBLE_SPACE_PERIOD_TIMEOUT = 1100;
    static final long MULTI_TAP_TIMEOUT = 800;

    private LatinInputMethod inputMethod;

    public LatinUiHandler(LatinInputMethod inputMethod) {
        super(Looper.getMainLooper());
        this.inputMethod = inputMethod;
    }

    @Override
    public void handleMessage(Message msg) {
        LatinInputMethod method = inputMethod;
        if (method == null) {
            return;
        }
        switch (msg.what) {
            case MSG_UPDATE_SUGGESTION_STRIP:
                method.updateSuggestions();
                break;
            case MSG_SHOW_SUGGESTIONS:
                method.showSuggestions((SuggestedWords) msg.obj, msg.arg1 == 1);
                break;
            case MSG_RESET_CACHES:
                method.retryResetCaches(msg.arg1 == 1, msg.arg2);
                break;
            case MSG_PENDING_COMMIT:
                method.commitPendingCharacter(msg.arg1 == 1 ? 1 : 0);
                break;
            case MSG_RESUME_SUGGESTIONS:
                method.restartSuggestionsOnWordTouchedByCursor();
                break;
            case MSG_RESTARTED_SUGGESTIONS:
                Object[] pair = (Object[]) msg.obj;
                method.showRestartedSuggestions((SuggestedWords) pair[0], (String) pair[1]);
                break;
            default:
                break;
        }
    }

    public void postUpdateSuggestionStrip() {
        removeMessages(MSG_UPDATE_SUGGESTION_STRIP);
        sendEmptyMessageDelayed(MSG_UPDATE_SUGGESTION_STRIP, DELAY_UPDATE_SUGGESTIONS);
    }

    public void cancelUpdateSuggestionStrip() {
        removeMessages(MSG_UPDATE_SUGGESTION_STRIP);
    }

    public boolean hasPendingUpdateSuggestions() {
        return hasMessages(MSG_UPDATE_SUGGESTION_STRIP);
    }

    /** Shows suggestions worked out on another thread. */
    public void showSuggestions(SuggestedWords words, boolean dismissGestureFloatingPreviewText) {
        obtainMessage(MSG_SHOW_SUGGESTIONS, dismissGestureFloatingPreviewText ? 1 : 0, 0, words).sendToTarget();
    }

    public void onRestartedSuggestions(SuggestedWords words, String typedWord) {
        obtainMessage(MSG_RESTARTED_SUGGESTIONS, new Object[]{words, typedWord}).sendToTarget();
    }

    public void postResetCaches(boolean tryResumeSuggestions, int remainingTries) {
        removeMessages(MSG_RESET_CACHES);
        sendMessage(obtainMessage(MSG_RESET_CACHES, tryResumeSuggestions ? 1 : 0, remainingTries));
    }

    public void postResumeSuggestions() {
        removeMessages(MSG_RESUME_SUGGESTIONS);
        sendEmptyMessageDelayed(MSG_RESUME_SUGGESTIONS, DELAY_UPDATE_SUGGESTIONS);
    }

    public void startDoubleSpacePeriodTimer() {
        removeMessages(MSG_DOUBLE_SPACE_PERIOD_TIMEOUT);
        sendEmptyMessageDelayed(MSG_DOUBLE_SPACE_PERIOD_TIMEOUT, DOUBLE_SPACE_PERIOD_TIMEOUT);
    }

    public void cancelDoubleSpacePeriodTimer() {
        removeMessages(MSG_DOUBLE_SPACE_PERIOD_TIMEOUT);
    }

    /** True while the timer of the first space runs. */
    public boolean isAcceptingDoubleSpaces() {
        return hasMessages(MSG_DOUBLE_SPACE_PERIOD_TIMEOUT);
    }

    /** The multi-tap letter is taken after a while unless the key is tapped again. */
    public void postUpdateCandidates(int autoCapsFlags) {
        removeMessages(MSG_PENDING_COMMIT);
        sendMessageDelayed(obtainMessage(MSG_PENDING_COMMIT, autoCapsFlags, 0), MULTI_TAP_TIMEOUT);
    }

    public boolean hasPendingCommit() {
        return hasMessages(MSG_PENDING_COMMIT);
    }

    public void cancelPendingCommit() {
        removeMessages(MSG_PENDING_COMMIT);
    }

    public void onBackspace() {
        cancelDoubleSpacePeriodTimer();
    }

    public void onStartInput(EditorInfo attribute, boolean restarting) {
    }

    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        cancelUpdateSuggestionStrip();
        inputMethod.onStartInputInternal(attribute, restarting);
    }

    public void onFinishInputView(boolean finishingInput) {
        cancelUpdateSuggestionStrip();
        cancelDoubleSpacePeriodTimer();
    }

    public void onLanguageChanged() {
        cancelUpdateSuggestionStrip();
        cancelPendingCommit();
    }

    public void onOrientationChanged() {
        cancelDoubleSpacePeriodTimer();
    }

    /**
     * Drops what is waiting (the input method saves its state; the controller may take the same
     * one up again at once, from its cache, on a layout switch).
     */
    public void stop() {
        removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
        inputMethod = null;
    }
}
