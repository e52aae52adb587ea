package com.nordelor.keyboard.debug.trace;

import android.os.SystemClock;

/**
 * When each life-cycle callback of the keyboard service last ran (uptime milliseconds, 0 for
 * never), for reading in a debugger or a crash report.
 */
public class KeyboardConfig {
    public long bindState;
    public long completionsState;
    public long configState;
    public long createCandidatesState;
    public long createInputViewState;
    public long destroyState;
    public long extractState;
    public long finishInputState;
    public long finishInputViewState;
    public long fullscreenState;
    public long hideWindowState;
    public long initState;
    public long insetsState;
    public long keyDownState;
    public long keyUpState;
    public long onCreateState;
    public long rebindState;
    public long startCandidatesState;
    public long startCommandState;
    public long startInputState;
    public long startInputViewState;
    public long unbindInputState;
    public long unbindState;
    public long updateSelectionState;
    public long windowHiddenState;
    public long windowShownState;
    public String lastPackageName;
    /** Keys typed since the input mode was last set, wrapping after 30. */
    public int keyCounter;

    /** Where the user is in the app's screens, as they report it (0 when they are left). */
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

    public long capture() {
        return SystemClock.uptimeMillis();
    }

    public void reset() {
        bindState = 0;
        completionsState = 0;
        configState = 0;
        createCandidatesState = 0;
        createInputViewState = 0;
        destroyState = 0;
        extractState = 0;
        finishInputState = 0;
        finishInputViewState = 0;
        fullscreenState = 0;
        hideWindowState = 0;
        initState = 0;
        insetsState = 0;
        keyDownState = 0;
        keyUpState = 0;
        onCreateState = 0;
        rebindState = 0;
        startCandidatesState = 0;
        startCommandState = 0;
        startInputState = 0;
        startInputViewState = 0;
        unbindInputState = 0;
        unbindState = 0;
        updateSelectionState = 0;
        windowHiddenState = 0;
        windowShownState = 0;
        lastPackageName = null;
        keyCounter = 0;
    }
}
