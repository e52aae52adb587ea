/*
 * Runs an Android input method service that passes each platform lifecycle callback to three
 * collaborators built in onCreate: a KeyboardManager for views, panels and candidates, an
 * InputController for composition, suggestions and commits to the editor, and a FantasyTextManager
 * for notifications, contacts and locale. Before doing its work, almost every callback stores a
 * capture into the static stateTrace and returns early once the destroyed flag is set. Work that
 * needs the views is deferred: ensureInitialized runs keyboardManager.onInputStart once, on
 * whichever comes first of onInitializeInterface, onCreateInputView, onCreateCandidatesView or a
 * non-back key down. The service binds CoolKeyboardServer while input is bound and unbinds it when
 * input is unbound. onDestroy nulls every collaborator, so later calls depend on the isDestroyed
 * guards.
 */
package com.nordelor.keyboard;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.inputmethodservice.AbstractInputMethodService;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.IBinder;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputMethodSession;

import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.base.FantasyTextManager;
import com.nordelor.keyboard.base.receiver.callback.ReceiverCallback;
import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.common.util.HardwareAccelUtil;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.debug.trace.KeyboardConfig;
import com.nordelor.keyboard.engine.JniUtils;
import com.nordelor.keyboard.engine.latin.DictionaryDecayBroadcastReciever;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.input.BaseInputHandler;
import com.nordelor.keyboard.input.ComposingInputHandler;
import com.nordelor.keyboard.input.HandwriteInput;
import com.nordelor.keyboard.input.JapaneseInputHandler;
import com.nordelor.keyboard.input.KoreanInputMethod;
import com.nordelor.keyboard.input.controller.InputController;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.input.helper.UnFoldUtils;
import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;
import com.nordelor.keyboard.input.inputmethod.latin.GestureData;
import com.nordelor.keyboard.input.inputmethod.latin.TypingSettings;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.keyboardmanage.datamanage.SubKeyboard;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateParent;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.ramclear.RamClearCallback;
import com.nordelor.keyboard.ramclear.RamCleanManager;
import com.nordelor.keyboard.setting.KeyboardSettings;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.ui.CandidateView;
import com.nordelor.keyboard.ui.KeyBoardBackgroundView;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.facilems.FtInput.CandidateItemInfo;
import com.facilems.FtInput.CnFtcSyllableft;
import com.facilems.FtInput.FtKeymap;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the KeyboardHost for the keyboard views, the ReceiverCallback for system and download
 * broadcasts, the RAM-clear listener while the window shows, and the listener for settings
 * changes. The collaborators exist only between onCreate and onDestroy, and most public methods
 * dereference them without checks, so those methods need that window.
 */
public class CoolKeyboard extends InputMethodService implements ReceiverCallback, KeyboardHost, RamClearCallback,
        KeyboardSettings.KeyboardSettingsCallback {

    private static final String TAG = "CoolKeyboard";
    private static final boolean DEBUG = !DebugLog.isEnabled();
    /**
     * Shared by every instance because it is static. The constructor resets it, each callback
     * writes its own capture slot, and keyCounter counts handleTouch calls.
     */
    public static KeyboardConfig stateTrace = new KeyboardConfig();
    /**
     * Written on every onUpdateSelection and read by shouldShowCandidates; because it is static,
     * its value outlives a single service instance.
     */
    public static boolean inSpecialSelection = false;

    private FantasyTextManager baseController;
    private KeyboardManager keyboardManager;
    private InputController inputController;
    private KeyboardSession host;
    private CoolKeyboardServer server;
    private ServiceConnection serviceConnection;
    /**
     * Stays true until ensureInitialized has run. While it is true, onReceive drops every
     * broadcast and onConfigurationChanged skips reconfiguring the manager and reloading the
     * language.
     */
    private boolean needsInit = true;
    private boolean windowShown;
    /**
     * Set to true on each orientation change; in this class it goes back to false only through
     * setExtractOverride.
     */
    private boolean extractViewOverride;
    private int orientation;
    /**
     * The "UNKNOWN" sentinel is restored in onFinishInput, so between fields it never holds the
     * previous editor's package.
     */
    private String currentPackageName = "UNKNOWN";
    private SuggestionListener suggestionListener = null;
    private boolean destroyed = false;
    /**
     * Evaluated once during construction, before onCreate. The same value is passed to
     * KeyboardManager and saved to preferences, so both always agree.
     */
    private final boolean hardwareAccelerated = HardwareAccelUtil.isHardwareAccelerationEnabled(this);

    private boolean serviceBound = false;

    static {
        // Runs when the class loads, before any instance exists, so the native engine library is
        // present before onCreate builds the controllers.
        JniUtils.loadNativeLibrary();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public CoolKeyboard() {
        super();
        this.setTheme(R.style.BaseInputMethodTheme);
        stateTrace.reset();
    }

    @Override
    public void onCreate() {
        if (DEBUG) {
            DebugLog.log(TAG, "onCreate");
        }
        // Records the create capture and clears the destroyed flag before super.onCreate, so the
        // guards see a live service even while the platform is still setting up.
        stateTrace.onCreateState = stateTrace.capture();
        markCreated();
        CoolKeyboardApplication.getInstance().setCoolKeyboard(this);
        // Used only to log how long onCreate takes, measured from here to the end of the method.
        long startTime = System.currentTimeMillis();
        super.onCreate();
        if (PreferenceHelper.isFirstUse(this)) {
            PreferenceHelper.setNotFirstUse(this);
        }
        ThemeScale.updateForConfiguration(getResources().getConfiguration());
        KeyboardSettings.initFirstRun(getApplicationContext());
        createServiceConnection();
        // settings comes from the session and must be assigned before anything reads it;
        // refreshBase, updateCandidateState, onUpdateSelection and others dereference it without a
        // null check.
        host = new KeyboardSession(this);
        settings = host.getKeyboardSettings();
        settings.setListener(this);
        keyboardManager = new KeyboardManager(this, hardwareAccelerated);
        inputController = new InputController(this);
        // Stored so onConfigurationChanged can compare the old and new orientation, and so
        // onEvaluateFullscreenMode can decide without a Configuration argument.
        orientation = getResources().getConfiguration().orientation;
        baseController = new FantasyTextManager(this);
        baseController.setListener(this);
        // 启动键盘定时衰减
        DictionaryDecayBroadcastReciever.setUpIntervalAlarmForDictionaryDecaying(this);
        // 记录硬件加速
        AppPreferences.getInstance().setBooleanSafe("key_is_open_hardware_acceleration", hardwareAccelerated);
        if (DEBUG) {
            DebugLog.log(TAG, "服务启动时间: " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Sends hide requests through the keyboard manager while it exists. Before onCreate and after
     * releaseResources the manager is null, so the request goes straight to the platform.
     */
    @Override
    public void requestHideSelf(int flags) {
        if (keyboardManager != null) {
            keyboardManager.requestHide(flags);
        } else {
            hideSelf(flags);
        }
    }

    /**
     * Calls the platform implementation directly and skips the override above, so it always hides
     * without going through the manager.
     */
    public void hideSelf(int flags) {
        super.requestHideSelf(flags);
    }

    @Override
    public void onInitializeInterface() {
        if (DEBUG) {
            DebugLog.log(TAG, "onInitializeInterface");
        }
        super.onInitializeInterface();
        if (isDestroyed()) {
            return;
        }
        stateTrace.initState = stateTrace.capture();
        // The first of the deferred-initialization triggers; the hard-keyboard state is then read
        // from the now-initialized manager.
        ensureInitialized();
        keyboardManager.updateHardKeyboardState();
    }

    @Override
    public void onBindInput() {
        super.onBindInput();
        if (DEBUG) {
            DebugLog.log(TAG, "onBindInput");
        }
        if (isDestroyed()) {
            return;
        }
        stateTrace.bindState = stateTrace.capture();
        // Starts the keyboard server, then binds to it. serviceBound takes the return value of
        // bindService, and onUnbindInput relies on it to decide whether to unbind.
        PreferenceHelper.startKeyboardServer(this);
        bindKeyboardServer();
    }

    @Override
    public void onStartInput(final EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        if (isDestroyed()) {
            return;
        }
        stateTrace.startInputState = stateTrace.capture();

        if (DEBUG) {
            DebugLog.log(TAG, "onStartInput :" + (attribute.inputType & InputType.TYPE_MASK_CLASS) + " restarting:" + restarting + " attribute.packageName = " + attribute.packageName);
        }

        UnFoldUtils.checkInputField(attribute);
        keyboardManager.getViewManager().getCandidateView().getWindowToken();
        // Set before inputController.onStartInput runs, so getCurrentPackageName already reports
        // the new editor while the controllers react to it.
        currentPackageName = attribute.packageName;
        inputController.onStartInput(attribute, restarting);
        stateTrace.lastPackageName = currentPackageName;
        keyboardManager.onStartInputField(attribute, restarting);
    }

    @Override
    public AbstractInputMethodService.AbstractInputMethodImpl onCreateInputMethodInterface() {
        // Replaces the platform implementation with one that ignores null sessions.
        return new CoolInputMethodImpl();
    }

    @Override
    public View onCreateInputView() {
        if (DEBUG) {
            DebugLog.log(TAG, "onCreateInputView");
        }
        if (isDestroyed()) {
            return null;
        }
        stateTrace.createInputViewState = stateTrace.capture();
        ensureInitialized();
        View parent = keyboardManager.getInputView();
        // The "create" tag marks this view as freshly built. When the platform passes it to
        // setInputView, isCreatedView consumes the tag and the view is wrapped in a new background
        // view.
        parent.setTag("create");
        return parent;
    }

    @Override
    public View onCreateCandidatesView() {
        if (DEBUG) {
            DebugLog.log(TAG, "onCreateCandidatesView");
        }
        if (isDestroyed()) {
            return null;
        }
        stateTrace.createCandidatesState = stateTrace.capture();
        ensureInitialized();
        // The candidate strip is shown only if candidates are enabled globally or the input view
        // is up, and the field has an input type, and the keyboard is shown. For example, with
        // candidates disabled and the input view hidden, it stays hidden whatever the field.
        if (AppFlags.candidatesEnabled || isInputViewShown()) {
            if (isNoInputType() || keyboardManager != null && !keyboardManager.isKeyboardShown()) {
                setCandidatesViewShown(false);
            } else {
                setCandidatesViewShown(true);
            }
        } else {
            setCandidatesViewShown(false);
        }
        CandidateParent faceCandidateParent = getCandidateParent();
        // Detaches the strip from any earlier container before returning it, because the platform
        // adds the returned view to its own frame and Android refuses a child that already has a
        // parent.
        ResourceUtils.removeFromParent(faceCandidateParent);
        return faceCandidateParent;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        if (isDestroyed()) {
            return;
        }
        stateTrace.startInputViewState = stateTrace.capture();
        if (DEBUG) {
            DebugLog.log(TAG, "onStartInputView");
        }
        // The controller sees the new field before the manager, and the notification is refreshed
        // after both.
        inputController.onStartInputView(info, restarting);
        keyboardManager.onStartInput(info, restarting);
        refreshBase();

        // The transparent overlay is hidden whenever the window is or would be fullscreen, and
        // shown otherwise.
        if (isFullscreenMode() || onEvaluateFullscreenMode()) {
            keyboardManager.getViewManager().getTransparentView().hide();
        } else {
            keyboardManager.getViewManager().getTransparentView().show();
        }
        keyboardManager.getViewManager().getCandidateRootView().refreshLayout();
    }

    @Override
    public void onStartCandidatesView(EditorInfo info, boolean restarting) {
        if (DEBUG) {
            DebugLog.log(TAG, "onStartCandidatesView");
        }
        super.onStartCandidatesView(info, restarting);
        if (isDestroyed()) {
            return;
        }
        // Refreshes the top menu and reapplies the skin each time the candidates view starts.
        keyboardManager.refreshTopMenu();
        stateTrace.startCandidatesState = stateTrace.capture();
        keyboardManager.onSkinUpdated();
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        if (isDestroyed()) {
            return;
        }
        if (keyboardManager != null) {
            // Prepares the manager's window before windowShown becomes true and the showing flag
            // is saved to preferences.
            keyboardManager.prepareWindow();
        }
        PreferenceHelper.setKeyboardShowing(getApplicationContext(), true);
        windowShown = true;
        stateTrace.windowShownState = stateTrace.capture();

        if (DEBUG) {
            DebugLog.log(TAG, "onWindowShown");
        }

        // Auto switching and suggestions are turned on each time the window shows; hideWindow
        // turns auto switching off again.
        KeyboardStateManager.getInstance(getApplicationContext()).setAutoSwitch(true);
        KeyboardStateManager.getInstance(getApplicationContext()).setSuggestionEnabled(true);
        if (keyboardManager != null) {
            keyboardManager.showLanguagePicker();
            keyboardManager.updateVisibility(false, true);
        }
        // The service listens for RAM-clear events only from the moment a window has been shown.
        RamCleanManager.getInstance().setKeyboardListener(this);
    }

    @Override
    public void showWindow(boolean showInput) {
        super.showWindow(showInput);
        if (keyboardManager != null) {
            // Runs after the platform has shown the window, so the manager may open its choose
            // dialog over the keyboard.
            keyboardManager.showChooseDialogIfNeeded();
        }
    }

    @Override
    public void onWindowHidden() {
        if (DEBUG) {
            DebugLog.log(TAG, "onWindowHidden");
        }
        super.onWindowHidden();
        if (isDestroyed()) {
            return;
        }
        windowShown = false;
        stateTrace.windowHiddenState = stateTrace.capture();
        if (keyboardManager != null) {
            // Logs a statistic only when the window hides while the candidate strip is still
            // visible, before the manager tears its state down.
            if (keyboardManager.isCandidateVisible()) {
                StatisticsManager2.getInstance().record("search_cand_using");
            }
            keyboardManager.onWindowHidden();
        }
    }

    @Override
    public void hideWindow() {
        if (DEBUG) {
            DebugLog.log("hideWindow", "hideWindow");
        }
        super.hideWindow();
        if (isDestroyed()) {
            return;
        }
        stateTrace.hideWindowState = stateTrace.capture();
        // Mirrors onWindowShown: suggestions are disabled, the candidate strip is hidden and auto
        // switching is cleared.
        setSuggestionsEnabled(false);
        setCandidatesViewShown(false);
        if (keyboardManager != null) {
            keyboardManager.hideWindow();
        }
        KeyboardStateManager.getInstance(getApplicationContext()).setAutoSwitch(false);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        if (DEBUG) {
            DebugLog.log(TAG, "onFinishInputView");
        }
        super.onFinishInputView(finishingInput);
        if (isDestroyed()) {
            return;
        }
        stateTrace.finishInputViewState = stateTrace.capture();
        // Takes the finishingInput flag itself as the new composing-enabled value.
        inputController.setComposingEnabled(finishingInput);
        keyboardManager.onFinishInputView(finishingInput);
        updateCandidateState();
        // Suggestions are disabled only when the whole input is finishing, not when only the view
        // hides; the predictor is reset in both cases.
        if (finishingInput) {
            setSuggestionsEnabled(false);
        }
        if (inputController != null) {
            inputController.resetPredictor();
        }
    }

    @Override
    public void onFinishInput() {
        if (DEBUG) {
            DebugLog.log(TAG, "onFinishInput");
        }
        super.onFinishInput();
        if (isDestroyed()) {
            return;
        }
        stateTrace.finishInputState = stateTrace.capture();
        setSuggestionsEnabled(false);
        setCandidatesViewShown(false);
        // Undo history is cleared so nothing carries over to the next field, and the package name
        // falls back to its sentinel.
        inputController.clearUndoHistory();
        keyboardManager.onInputViewHidden();
        currentPackageName = "UNKNOWN";
    }

    @Override
    public void onUnbindInput() {
        if (DEBUG) {
            DebugLog.log(TAG, "onUnbindInput");
        }
        super.onUnbindInput();
        stateTrace.unbindInputState = stateTrace.capture();
        // Has no destroyed guard; unbindKeyboardServer does nothing when no bind is recorded.
        unbindKeyboardServer();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DEBUG) {
            DebugLog.log(TAG, "onUnbind");
        }
        stateTrace.unbindState = stateTrace.capture();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (DEBUG) {
            DebugLog.log(TAG, "onDestroy");
        }
        // The flag is set first so that callbacks fired during super.onDestroy return early;
        // releaseResources runs last, after the platform teardown.
        markDestroyed();
        stateTrace.destroyState = stateTrace.capture();
        CoolKeyboardApplication.getInstance().setCoolKeyboard(null);
        super.onDestroy();
        releaseResources();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no editor or a TYPE_NULL field, the event is reported as not handled, without
        // asking the manager or the platform.
        if (isNoInputType()) {
            return false;
        }
        if (isDestroyed()) {
            return super.onKeyDown(keyCode, event);
        }
        stateTrace.keyDownState = stateTrace.capture();
        // The back key does not trigger deferred initialization; any other key does, before the
        // manager is asked to handle it.
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            ensureInitialized();
        }
        if (keyboardManager.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (DEBUG) {
            DebugLog.log(TAG, "onKeyUp-----keyCode: " + keyCode);
        }
        if (isNoInputType()) {
            return false;
        }
        if (isDestroyed()) {
            return super.onKeyUp(keyCode, event);
        }
        stateTrace.keyUpState = stateTrace.capture();

        // Unlike onKeyDown, this does not initialize first, so it relies on the manager already
        // existing.
        if (keyboardManager.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (DEBUG) {
            DebugLog.log(TAG, "onConfigurationChanged");
        }
        if (isDestroyed()) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        stateTrace.configState = stateTrace.capture();
        // Compares the previous orientation with the new one. On a rotation it sets the extract
        // override and hides the RAM-clear bar, then refreshes the stored orientation from the
        // resources.
        if (orientation != newConfig.orientation) {
            setExtractOverride(true);
            RamCleanManager.getInstance().hideBar();
        }

        orientation = getResources().getConfiguration().orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            StatisticsManager2.getInstance().record("screen02");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            StatisticsManager2.getInstance().record("screen01");
        }
        ThemeScale.onConfigChanged(getContext(), newConfig);
        // The top-menu state is committed only when the locale really changed and both
        // collaborators exist.
        if (baseController != null && baseController.isLocaleChanged(newConfig) && keyboardManager != null) {
            keyboardManager.commitTopMenuState();
        }
        // Reconfiguring the manager and reloading the language happen only after deferred
        // initialization has run.
        if (!needsInit) {
            if (keyboardManager != null) {
                keyboardManager.onConfigChanged(newConfig);
            }
            reloadLanguage();
        }
        if (inputController != null) {
            inputController.onConfigChange(newConfig);
        }
        // The platform sees the change only after the manager and controller have adjusted; screen
        // metrics are refreshed last.
        super.onConfigurationChanged(newConfig);
        ScreenUtil.updateScreenInfo(this);
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        if (DEBUG) {
            DebugLog.log(TAG, "onEvaluateFullscreenMode");
        }
        if (isDestroyed()) {
            return super.onEvaluateFullscreenMode();
        }

        stateTrace.fullscreenState = stateTrace.capture();
        // Uses the stored orientation. In portrait the window is fullscreen unless the left-hand
        // layout is active, in landscape unless the right-hand layout is active. For example,
        // portrait without the left-hand layout returns true. Any other orientation falls back to
        // the platform.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return !keyboardManager.isLeftHandLayout();

        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return !keyboardManager.isRightHandLayout();
        }
        return super.onEvaluateFullscreenMode();
    }

    @Override
    public void setExtractViewShown(boolean shown) {
        if (DEBUG) {
            DebugLog.log(TAG, "setExtractViewShown");
        }
        stateTrace.extractState = stateTrace.capture();
        // Whenever the fullscreen evaluation returns true, the extract view is shown even if the
        // caller asked to hide it.
        if (onEvaluateFullscreenMode()) {
            shown = true;
        }
        stateTrace.extractState = stateTrace.capture();
        super.setExtractViewShown(shown);
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        if (DEBUG) {
            DebugLog.log(TAG, "onUpdateSelection");
        }
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        if (isDestroyed()) {
            return;
        }
        stateTrace.updateSelectionState = stateTrace.capture();
        if (DEBUG) {
            DebugLog.log(TAG, "oldSelStart=" + oldSelStart + ", oldSelEnd=" + oldSelEnd + ", newSelStart=" + newSelStart + ", newSelEnd=" + newSelEnd + ", composingSpanStart=" + candidatesStart + ", candidatesEnd=" + candidatesEnd);
        }
        // True only when the cursor is collapsed at 1, the composing span is 0..1, and the cursor
        // was previously collapsed at 0 or 2. For example, old 0/0 and new 1/1 with span 0..1 sets
        // it; old 3/3 does not.
        if (newSelStart == 1 && newSelEnd == 1 && candidatesStart == 0 && candidatesEnd == 1 && ((oldSelStart == 0 && oldSelEnd == 0) || (oldSelStart == 2 && oldSelEnd == 2))) {
            inSpecialSelection = true;
        } else {
            inSpecialSelection = false;
        }
        inputController.onSelectionChanged(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // With the cursor at the start, no composing span (-1) and no emoji panel, the candidate
        // strip is hidden.
        if (newSelStart == 0 && newSelEnd == 0 && candidatesStart == -1 && !keyboardManager.isEmojiShown()) {
            keyboardManager.setCandidatesVisible(false);
        }
        refreshCandidateSource();
        // The cursor moved away from the composing span: drop the pending composition
        if (!isKeyboardInputMode()
                && !isEditMode()
                && (!keyboardManager.isComposingEmpty() || !settings.isPredictionEnabled() && 1 == getKeyboardType())
                && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)
                && !isPredicting()) {
            // Reached when neither the Korean nor the handwriting handler is active, something is
            // composing (or prediction is off on keyboard type 1), the cursor is not collapsed at
            // the span end, and no prediction is running. For example, composing span 3..5 and
            // cursor moved to 1. The composing text is then committed in either branch.
            if (isInputViewShown()) {
                keyboardManager.setCandidatesVisible(false);
                keyboardManager.clearComposing();
            } else {
                setSuggestionsEnabled(false);
            }
            getInputConnection().commitComposing();
        }
        // Passed to the manager last, after any pending composition has been committed.
        keyboardManager.updateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        if (DEBUG) {
            DebugLog.log(TAG, "onDisplayCompletions");
        }
        if (isDestroyed()) {
            return;
        }
        stateTrace.completionsState = stateTrace.capture();
        // Completions are shown only when the setting allows them and the keyboard type is 0 or 3;
        // otherwise they are ignored.
        if (settings.isCompletionEnabled()) {
            if (getKeyboardType() == 0 || getKeyboardType() == 3) {
                keyboardManager.displayCompletions(completions);
            }
        }
    }

    /**
     * Returns the controller's symbol state, or 1 when there is no controller, before onCreate or
     * after release.
     */
    public int getInputState() {
        if (inputController != null) {
            return inputController.getSymbolState();
        }
        return 1;
    }

    /**
     * When notifications are enabled, the FantasyTextManager notification is cancelled;
     * refreshBase shows it again.
     */
    public void updateCandidateState() {
        if (!settings.isNotificationEnabled()) {
            return;
        }
        if (baseController != null) {
            baseController.cancelNotification();
        }
    }

    /**
     * Returns the input controller's layout name.
     */
    public String getComposingText() {
        return inputController.getInputLayoutName();
    }

    /**
     * Returns the controller's sub-keyboard type.
     */
    public int getCursorPosition() {
        return inputController.getSubKeyboardType();
    }

    /**
     * Only in compact layouts is the manager's override reapplied, using whether the controller
     * can currently undo.
     */
    public void refreshCandidateSource() {
        if (isCompactLayout()) {
            keyboardManager.applyOverride(inputController.canUndo());
        }
    }

    public void setSuggestionsEnabled(boolean enabled) {
        inputController.setAutoCompleteEnabled(enabled);
    }

    /**
     * Sets the editor connection to mode 1, then sends one DEL down/up pair per unit of gap. A gap
     * of 3 sends three deletes, and a gap of 0 or less sends none. Nothing happens when there is
     * no connection.
     */
    public void deleteBackward(int gap) {
        EditorConnection editor = getInputConnection();
        if (editor != null) {
            editor.setMode(1);
            for (int i = 0; i < gap; i++) {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            }
        }
    }

    @Override
    public void sendKeyChar(char src) {
        EditorConnection editor = getInputConnection();
        switch (src) {
            case '\n':
                // A newline first tries the editor's default action and sends an ENTER key press
                // only if no action ran.
                if (!sendDefaultEditorAction(true)) {
                    InputConnectionUtils.sendKeyPress(editor, KeyEvent.KEYCODE_ENTER);
                }
                break;
            default:
                // Digits are sent as key presses. The Android digit key codes run in sequence from
                // KEYCODE_0, so '7' becomes 7 + KEYCODE_0 (7) = 14, which is KEYCODE_7.
                if (src >= '0' && src <= '9') {
                    InputConnectionUtils.sendKeyPress(editor, src - '0' + KeyEvent.KEYCODE_0);
                } else {
                    // Any other character is committed inside a batch edit, with the cursor placed
                    // after it.
                    editor.beginBatchEdit();
                    editor.commitText(String.valueOf(src), 1);
                    editor.endBatchEdit();
                }
                break;
        }
    }

    public List<SubKeyboard.SubkeyboardType> getKeyboardTypes(boolean keyboardType) {
        return keyboardManager.getKeyboardTypes(keyboardType);
    }

    public void setLanguagePack(LanguagePackContext langPackContext, LanguagePackContext langPackContext1, int defaultSymbol, FtKeymap[] ftKeymap) {
        if (DEBUG) {
            DebugLog.log(TAG, "langPackContext= " + langPackContext.getFtDBFileName() + " LC_CC=" + langPackContext.getLocalLang());
        }
        // The controller switches packs first; refreshCandidateSource then reapplies the
        // compact-layout override for the new state.
        inputController.switchLanguagePack(langPackContext, langPackContext1, defaultSymbol, ftKeymap);
        refreshCandidateSource();
    }

    /**
     * Returns the controller's auto-capital state.
     */
    public boolean isCandidatesReady() {
        return inputController.isAutoCapital();
    }

    public void syncSettings() {
        inputController.setComposingEnabled(settings.isComposingEnabled());
    }

    public void setInputMode(int candMode) {
        // Changing the candidate mode restarts the touch counter used by handleTouch.
        stateTrace.keyCounter = 0;
        inputController.setCandidateMode(candMode);
    }

    public void handleTouch(int primaryCode, int touchX, int[] codes, int event, int ambiguousPrimaryCode) {
        // Any open sticker closes first. The counter runs 0, 1, ..., 30 and then wraps to 0, and
        // only after that is the key forwarded to the controller.
        keyboardManager.onStickerClosed();
        if (stateTrace.keyCounter >= 30) {
            stateTrace.keyCounter = 0;
        } else {
            stateTrace.keyCounter++;
        }
        inputController.onKeyInput(primaryCode, touchX, codes, event, ambiguousPrimaryCode);
    }

    public void setCandidateListener(CandidateView.CandidateSelection listener) {
        inputController.onCandidateClick(listener);
    }

    public void setBaseMode(int baseMode) {
        if (baseController != null) {
            // Passes the mode to FantasyTextManager as a contact index, and does nothing after
            // release.
            baseController.applyContactIndex(baseMode);
        }
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        stateTrace.insetsState = stateTrace.capture();
        super.onComputeInsets(outInsets);
        // Outside fullscreen, the content top inset is moved up to the visible top inset, so the
        // application is laid out against the visible part of the keyboard window.
        if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    public void setComposingState(boolean state, boolean flag) {
        // Forwards both flags to the controller's assist-symbol refresh.
        inputController.refreshAssistSymbols(state, flag);
    }

    public void setSyllables(CnFtcSyllableft[] cnFtcSyllableft) {
        inputController.setSyllables(cnFtcSyllableft);
    }

    public boolean isKeyboardReady() {
        // Reports whether the manager has detected a hardware keyboard.
        return keyboardManager.hasHardwareKeyboard();
    }

    public void handleKeyText(int keyCode, String keyText) {
        // Routing order: while composing, the key code goes to the controller; while editing, to
        // the key popup's action; otherwise the key text is committed as is.
        if (keyboardManager.isComposing()) {
            inputController.onKeyPress(keyCode);
        } else if (keyboardManager.isEditing()) {
            keyboardManager.getKeyPopup().dispatchAction(keyCode);
        } else {
            inputController.commitText(keyText);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stateTrace.startCommandState = stateTrace.capture();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        stateTrace.rebindState = stateTrace.capture();
        super.onRebind(intent);
    }

    public void clearComposing() {
        inputController.clearComposition();
    }

    public void flushBase() {
        if (baseController != null) {
            baseController.flushInput();
        }
    }

    public void setShortCodes(short[] table) {
        // Passes the short table to the controller as raw codes.
        inputController.sendRawCodes(table);
    }

    public boolean isComposing() {
        // Returns false rather than failing when the controller is gone, and otherwise reports
        // whether a word is pending.
        if (inputController == null) {
            return false;
        }
        return inputController.hasPendingWord();
    }

    public boolean isLearning() {
        // Reports whether the controller holds an inline completion.
        return inputController.hasInlineCompletion();
    }

    public String getCurrentPackageName() {
        return currentPackageName;
    }

    public boolean isInitPending() {
        return needsInit;
    }

    @Override
    public void setInputView(View view) {
        // Ignores null views and calls made after destroy. The given view always becomes the
        // background's header and the manager's input view. Only a freshly created view, or the
        // first view when no background exists yet, causes a new input_bg background to be
        // inflated and handed to the platform.
        if (view != null && !isDestroyed()) {
            KeyboardViewController viewController = keyboardManager.getViewManager();
            if (shouldReplaceInputView(view)) {
                KeyBoardBackgroundView keyBoardBackgroundView = (KeyBoardBackgroundView) View.inflate(getContext(), R.layout.input_bg, null);
                viewController.setVideoBackground(keyBoardBackgroundView);
                super.setInputView(keyBoardBackgroundView);
            }
            viewController.getVideoBackground().setHeaderView(view);
            keyboardManager.setInputView(view);
        }
    }

    private boolean shouldReplaceInputView(View inputView) {
        // isCreatedView is evaluated first, so its tag is consumed even when the background is
        // missing.
        return isCreatedView(inputView) || keyboardManager.getViewManager().getVideoBackground() == null;
    }

    // The "create" tag is consumed on the first check; a view that already has a parent is not replaced
    private boolean isCreatedView(View view) {
        // Views without a String tag keep their tag and return false. Any String tag is cleared:
        // "create" on a detached view gives true, and any other text gives false.
        if (view == null || !(view.getTag() instanceof String)) {
            return false;
        }
        String tag = (String) view.getTag();
        view.setTag(null);
        boolean isCreateTag = "create".equals(tag);
        if (isCreateTag && view.getParent() != null) {
            return false;
        }
        return isCreateTag;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void onExtractedTextClicked() {
        super.onExtractedTextClicked();
        if (isDestroyed()) {
            return;
        }
        // After a tap on the extracted text, the candidate strip follows whether the keyboard
        // itself is shown.
        if (keyboardManager != null && isInputViewShown()) {
            setCandidatesViewShown(keyboardManager.isKeyboardShown());
        }
    }

    public boolean isNoInputType() {
        // True when there is no editor info or the field's input type is TYPE_NULL; the key
        // handlers then decline every event.
        return getCurrentInputEditorInfo() == null || getCurrentInputEditorInfo().inputType == InputType.TYPE_NULL;
    }

    public boolean isSuggestionActive() {
        // Null-safe; reports whether the controller is predicting.
        if (inputController == null) {
            return false;
        }
        return inputController.isPredicting();
    }

    public KeyboardSettings getSettings() {
        return settings;
    }

    public void setAutoCorrect(boolean correcting) {
        if (inputController != null) {
            // Passes the flag to the controller as its language-switching state.
            inputController.setLanguageSwitching(correcting);
        }
    }

    public void replaceInputView(View symbols) {
        if (symbols == null) {
            return;
        }
        // The view is detached from its current parent first, because setInputView adds it under
        // the background view's header.
        ViewParent viewParent = symbols.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) viewParent;
            viewGroup.removeView(symbols);
        }
        setInputView(symbols);
        // Makes the platform re-check whether the input view should be shown after the swap.
        updateInputViewShown();
    }

    public void commitText(String text) {
        if (inputController != null) {
            inputController.commitText(text);
        }
    }

    public int getKeyboardType() {
        if (inputController != null) {
            // Returns the controller's layout type, or 0 when there is no controller.
            // onDisplayCompletions and onUpdateSelection compare it to fixed values.
            return inputController.getLayoutType();
        }
        return 0;
    }

    public void updateCandidateVisibility(boolean visible) {
        // Cases in order: keyboard hidden gives a hidden strip, visible gives a shown strip, and
        // an extract view makes the strip follow the input view. Otherwise the visibility is left
        // unchanged.
        if (keyboardManager != null && !keyboardManager.isKeyboardShown()) {
            setCandidatesViewShown(false);
        } else if (visible) {
            setCandidatesViewShown(true);
        } else if (isExtractViewShown()) {
            setCandidatesViewShown(isInputViewShown());
        }
    }

    public boolean isSplitMode() {
        BaseInputHandler currentInput = inputController.currentInput();
        // True when the current handler's inputMode is 1; having no handler counts as mode 0.
        return 1 == (currentInput != null ? currentInput.inputMode : 0);
    }

    public boolean isKeyboardInputMode() {
        BaseInputHandler currentInput = inputController.currentInput();
        // This and the three checks below report which BaseInputHandler subclass the controller is
        // currently using.
        return currentInput != null && currentInput instanceof KoreanInputMethod;
    }

    public boolean isSpecialInputMode() {
        BaseInputHandler currentInput = inputController.currentInput();
        return currentInput != null && currentInput instanceof ComposingInputHandler;
    }

    public boolean isTouchMode() {
        BaseInputHandler currentInput = inputController.currentInput();
        return currentInput != null && currentInput instanceof JapaneseInputHandler;
    }

    public BaseInputHandler getCurrentInputHandler() {
        return inputController.currentInput();
    }

    public boolean isEditMode() {
        BaseInputHandler currentInput = inputController.currentInput();
        return currentInput != null && currentInput instanceof HandwriteInput;
    }

    /**
     * Stored and reported only while the handwriting handler is active. Otherwise writes are
     * ignored and reads return false, while a stored value is kept until the next write.
     */
    private boolean pendingFlag = false;

    public void setPendingFlag(boolean flag) {
        if (isEditMode()) {
            pendingFlag = flag;
        }
    }

    public boolean getPendingFlag() {
        if (isEditMode()) {
            return pendingFlag;
        }
        return false;
    }

    /**
     * Assigned in onCreate from the session, and never released in releaseResources.
     */
    private KeyboardSettings settings;

    public boolean shouldShowCandidates() {
        // Candidates are suppressed during the special single-character selection even when the
        // setting enables them.
        return !inSpecialSelection && settings.isCandidateEnabled();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Drops null intents, intents with no action, every broadcast after destroy, and every
        // broadcast before deferred initialization.
        if (intent == null) {
            return;
        }
        if (isDestroyed() || needsInit) {
            return;
        }
        String action = intent.getAction();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (action == null) {
            return;
        }
        if (DEBUG) {
            DebugLog.log(TAG, "onReceiver:" + action);
        }

        if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)) {
            keyboardManager.onFaceShown();
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            if (keyboardManager != null) {
                keyboardManager.refreshCandidateVisibility();
            }
        } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
            if (inputController != null) {
                inputController.resetPredictor();
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)
                || action.equals(Intent.ACTION_PACKAGE_REMOVED)
                || action.equals("action_hi_zip_download")
                || action.equals("action_hi_zip_delete")) {
            // The package or file name is the intent's data string with its first eight characters
            // removed.
            final String packageName = intent.getDataString().substring(8);
            // The two zip actions also pass the zip file name to the manager; all four actions
            // then reach onPackageEvent, together with the replacing extra.
            if (action.equals("action_hi_zip_download") || action.equals("action_hi_zip_delete")) {
                String hiZipName = intent.getStringExtra("extra_hi_zip_file_name");
                keyboardManager.onZipEvent(this, action, packageName, hiZipName);
            }
            keyboardManager.onPackageEvent(this, action, packageName, replacing);
        } else if (TextUtils.equals("action_download_zip_language_finished", action) || TextUtils.equals("action_notifi_language_dir_or_deletee_zip", action)) {
            // Both language-file actions make the manager rescan with a null argument.
            keyboardManager.onLanguageFilesChanged(context, null);
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            String packageName = intent.getDataString().substring(8);
            keyboardManager.onPackageReplaced(packageName);
        } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // A connectivity change only refreshes the shared connectivity monitor.
            ConnectivityMonitor.getInstance().refresh();
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the service itself.
        return getApplicationContext();
    }

    @Override
    public KeyboardSession getHost() {
        return host;
    }

    public ArrayList<CandidateItemInfo> getSuggestions(String s, int recentSize) {
        // Searches FantasyTextManager's contacts with the query and a recent-size limit.
        return baseController.searchContacts(s, recentSize);
    }

    public boolean isInputActive() {
        return inputController.isInputActive();
    }

    public KeyboardManager getKeyboardManager() {
        return keyboardManager;
    }

    @Override
    public CandidateParent getCandidateParent() {
        if (keyboardManager != null) {
            // Returns null before the manager exists or after release, like getKeyboardController
            // below.
            return keyboardManager.getFaceCandidateParent();
        }
        return null;
    }

    @Override
    public KeyboardViewController getKeyboardController() {
        if (keyboardManager != null) {
            return keyboardManager.getViewManager();
        }
        return null;
    }

    private void releaseResources() {
        // Each collaborator is released and then nulled, keyboard manager first; statistics are
        // switched off. Dropping the connection means a later unbindKeyboardServer clears its flag
        // without calling unbindService.
        if (keyboardManager != null) {
            keyboardManager.release();
            keyboardManager = null;
        }
        StatisticsManager2.getInstance().setEnabled(false);
        if (baseController != null) {
            baseController.release();
            baseController = null;
        }
        if (inputController != null) {
            inputController.release();
            inputController = null;
        }
        if (host != null) {
            host.release();
            host = null;
        }
        serviceConnection = null;
    }

    private void refreshBase() {
        // The counterpart of updateCandidateState: when notifications are enabled, the
        // notification is shown again.
        if (!settings.isNotificationEnabled()) {
            return;
        }
        baseController.showNotification();
    }

    private void ensureInitialized() {
        // One-shot. The flag is cleared only after onInputStart returns, so a failure there leaves
        // initialization to be retried on the next trigger.
        if (needsInit) {
            keyboardManager.onInputStart();
            needsInit = false;
        }
    }

    private void markCreated() {
        destroyed = false;
    }

    private void markDestroyed() {
        destroyed = true;
    }

    private void reloadLanguage() {
        // The manager is told whether a reload is pending, the locale is updated only when it
        // changed, and the manager's window-shown handling always runs afterwards.
        boolean localeChanged = baseController.checkLocaleChanged();
        keyboardManager.setPendingReload(localeChanged);
        if (localeChanged) {
            baseController.updateLocale();
        }
        keyboardManager.onWindowShown();
    }

    private void createServiceConnection() {
        // Created once in onCreate. The server reference is stored only when the binder is this
        // service's LocalBinder, but serviceBound becomes true on any connection.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof CoolKeyboardServer.LocalBinder) {
                    CoolKeyboard.this.server = ((CoolKeyboardServer.LocalBinder) service).getService();
                }
                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                CoolKeyboard.this.server = null;
                serviceBound = false;
            }
        };
    }

    private void bindKeyboardServer() {
        try {
            // The flag takes the result of bindService; if binding throws, the trace is printed
            // and the flag keeps its earlier value.
            serviceBound = bindService(new Intent(getApplicationContext(), CoolKeyboardServer.class), serviceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unbindKeyboardServer() {
        // Skipped when no bind is recorded. Otherwise the flag is cleared even when the connection
        // is already gone or unbindService throws.
        if (!serviceBound) {
            return;
        }

        if (serviceConnection != null) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        serviceBound = false;
    }

    public boolean isWindowShown() {
        return windowShown;
    }

    public void refreshBaseState() {
        if (baseController != null) {
            baseController.resetInput();
        }
    }

    @Override
    public void onUpdateExtractedText(int token, ExtractedText text) {
        if (text != null && text.text != null) {
            // Hands the platform a new SpannableStringBuilder built from the editor's text, rather
            // than the original text object.
            text.text = new SpannableStringBuilder(text.text);
        }
        super.onUpdateExtractedText(token, text);
    }

    public void setExtractOverride(boolean extractOverride) {
        this.extractViewOverride = extractOverride;
    }

    public boolean isExtractOverride() {
        return extractViewOverride;
    }

    public DrawingContext getFrameView() {
        // Returns the keyboard view's current view, or null when there is no keyboard view.
        return keyboardManager.getKeyboardView() != null ? keyboardManager.getKeyboardView().getCurrentKeyboardView() : null;
    }

    public EditorConnection getInputConnection() {
        return inputController.getInputConnection();
    }

    public void setSymbolMode(boolean symbolMode) {
        // Applies the manager's override directly with the given flag, without the compact-layout
        // check that refreshCandidateSource makes.
        keyboardManager.applyOverride(symbolMode);
    }

    public void resetState() {
        inputController.flushComposition();
    }

    public void updateGesture(GestureData data) {
        // Passes the gesture data to the controller's acceptSuggestion.
        inputController.acceptSuggestion(data);
    }

    public void commitGesture(GestureData data) {
        // The controller rejects the suggestion first; the registered listener, if any, then
        // receives the same data.
        inputController.rejectSuggestion(data);
        if (suggestionListener != null) {
            suggestionListener.onSuggestion(data);
        }
    }

    public void flushInput() {
        inputController.resetSuggestions();
    }

    public void inputText(int keyCode, String text) {
        // Stores the text as the controller's predicted text for the key code.
        inputController.setPredictedText(keyCode, text);
    }

    public TypingSettings getDictionary() {
        return inputController.getSuggestionList();
    }

    public boolean hasSuggestions() {
        return inputController.hasSuggestions();
    }

    public boolean canShowQuickInput() {
        // Quick input needs a supported device, the setting enabled and T9 mode, with no face
        // panel, emoji, face keyboard or symbol mode showing and input not disabled; any one
        // failing gives false.
        return DeviceUtils.isSupported()
                && settings.isQuickInputEnabled()
                && !keyboardManager.isFacePanelOpen()
                && keyboardManager.isT9Mode()
                && !keyboardManager.isEmojiShown()
                && !keyboardManager.isFaceKeyboardShown()
                && !keyboardManager.isSymbolMode()
                && !keyboardManager.isInputDisabled();
    }

    public boolean isCompactLayout() {
        return inputController.isCompactLayout();
    }

    public boolean isPredicting() {
        return inputController.usesNativeEngine();
    }

    public void clearSuggestions() {
        inputController.onSuspend();
    }

    /** The layout of the keyboard view shown, with its keys and proximity info. */
    public DrawingContext getDrawingContext() {
        return keyboardManager.getKeyboardView() != null ? keyboardManager.getKeyboardView().getCurrentKeyboardView() : null;
    }

    public boolean isPasswordInput() {
        EditorInfo info = getCurrentInputEditorInfo();
        if (info == null) {
            return false;
        }
        // The mask keeps only class and variation bits, so flags such as multi-line do not stop a
        // match. For example, text class with the password variation plus a flag still returns
        // true. A missing editor info returns false.
        int variation = info.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public boolean isSpecialMode() {
        return keyboardManager.isComposing();
    }

    public boolean isHidden() {
        // Returns whether the floating view is shown.
        return keyboardManager.isFloatingShown();
    }

    public void setSuggestionListener(SuggestionListener listener) {
        this.suggestionListener = listener;
    }

    public void resetSession() {
        inputController.restoreComposition();
    }

    public void setAssistSymbols(List<InputMethod.AssistSymbol> assistSymbols) {
        inputController.setAssistSymbols(assistSymbols);
    }

    // ---- KeyboardSettings.KeyboardSettingsCallback: the settings the keyboard hands on ----

    @Override
    public void onHeightChanged() {
    }

    /**
     * This and the other empty callbacks leave those settings changes to other listeners; only the
     * syllable and symbol callbacks act here.
     */
    @Override
    public void onDoubleEngineChanged() {
    }

    @Override
    public void onFileNamesChanged() {
    }

    @Override
    public void onSyllablesChanged(CnFtcSyllableft[] syllables) {
        // New syllables go straight to the input controller.
        setSyllables(syllables);
    }

    @Override
    public void onContactsImported() {
    }

    @Override
    public void onFantasyStyleChanged(String keyLayoutMode) {
    }

    /** The Chinese left column was customized: the input reloads it. */
    @Override
    public void onDefinedSymbolsChanged() {
        // Passes true for both flags of refreshAssistSymbols.
        setComposingState(true, true);
    }

    /** The Latin left column was customized. */
    @Override
    public void onAssistSymbolsChanged(List<InputMethod.AssistSymbol> symbols) {
        setAssistSymbols(symbols);
    }

    /**
     * Called from commitGesture with the gesture data, after the controller has rejected the
     * suggestion.
     */
    public interface SuggestionListener {
        void onSuggestion(GestureData data);
    }

    /**
     * Behaves like the platform implementation, except that setSessionEnabled ignores null
     * sessions.
     */
    public class CoolInputMethodImpl extends InputMethodImpl {

        public CoolInputMethodImpl() {
            super();
        }

        @Override
        public void setSessionEnabled(InputMethodSession session, boolean enabled) {
            if (session == null) {
                return;
            }
            super.setSessionEnabled(session, enabled);
        }
    }
}
