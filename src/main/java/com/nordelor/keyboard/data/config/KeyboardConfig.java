package com.nordelor.keyboard.data.config;

import android.os.SystemClock;

/**
 * A trace of the keyboard's state for debugging: the screens report where the user is
 * (page and state codes), and the service keeps a snapshot of the moment of each life-cycle step.
 */
public class KeyboardConfig {

    public String debugInfo;
    public int currentCategoryId;
    public int activityState;
    public int fontPageState;
    public int pageState;
    public int state;
    public int currentPage;
    public int stateCode;
    public int scene;
    public int shopPageState;
    public int visibleState;
    public int traceStatus;
    public int keyCounter;
    public String lastPackageName;

    public String onCreateState;
    public String initState;
    public String bindState;
    public String startInputState;
    public String createInputViewState;
    public String createCandidatesState;
    public String startInputViewState;
    public String startCandidatesState;
    public String windowShownState;
    public String windowHiddenState;
    public String hideWindowState;
    public String finishInputViewState;
    public String finishInputState;
    public String unbindInputState;
    public String unbindState;
    public String destroyState;
    public String keyDownState;
    public String keyUpState;
    public String configState;
    public String fullscreenState;
    public String extractState;
    public String updateSelectionState;
    public String completionsState;
    public String insetsState;
    public String startCommandState;
    public String rebindState;

    /** A snapshot of now: the uptime and the page and state codes that the screens reported. */
    public String capture() {
        return "t=" + SystemClock.uptimeMillis()
                + " page=" + currentPage + " pageState=" + pageState + " state=" + state
                + " stateCode=" + stateCode + " scene=" + scene + " shop=" + shopPageState
                + " font=" + fontPageState + " activity=" + activityState
                + " visible=" + visibleState + " trace=" + traceStatus
                + " category=" + currentCategoryId + " keys=" + keyCounter
                + " pkg=" + lastPackageName;
    }

    /** Clears the trace, as at the start of the service. */
    public void reset() {
        KeyboardConfig clean = new KeyboardConfig();
        for (java.lang.reflect.Field f : KeyboardConfig.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                try {
                    f.set(this, f.get(clean));
                } catch (IllegalAccessException e) {
                    // public fields of this class: not reached
                }
            }
        }
    }
}
