/*
 * Turns key codes, committed text and candidate taps for alphabetic languages into edits on the
 * editor connection. It keeps a word composer, the candidate lists and a space state in step with
 * those edits. Typed keys flow from onKeyInput through onCodeInput and dispatchCode into
 * handleCharacter, which grows the composing word, or handleSeparator, which commits it as a
 * focused candidate, the auto-correction or the typed word. Suggestions come from the main
 * dictionary and an optional secondary one through taskRunner. setSuggestedWords turns them into
 * candidate items, and pushCandidates sends them to the service as messages. switchLanguage must
 * run before input, because most paths dereference the typing settings it builds; ownTextChange
 * marks this class's own edits so onUpdateSelection skips the selection updates they cause.
 */
package com.nordelor.keyboard.input.inputmethod.latin;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.common.util.StringCursorUtils;
import com.nordelor.keyboard.engine.AsyncResultHolder;
import com.nordelor.keyboard.engine.CollectionUtils;
import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.engine.StringUtils;
import com.nordelor.keyboard.engine.UsedForTesting;
import com.nordelor.keyboard.engine.latin.Dictionary;
import com.nordelor.keyboard.engine.latin.utils.SuggestionSpanUtils;
import com.nordelor.keyboard.input.BaseInputHandler;
import com.nordelor.keyboard.input.controller.ComposeCallback;
import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.input.text.CandidateList;
import com.nordelor.keyboard.input.text.CandidateListData;
import com.nordelor.keyboard.input.text.FantasyTextConverter;
import com.nordelor.keyboard.input.text.Point2;
import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;
import com.nordelor.keyboard.input.inputmethod.latin.utils.ComposingTracker;
import com.nordelor.keyboard.input.inputmethod.latin.utils.ImeActionUtils;
import com.nordelor.keyboard.input.inputmethod.latin.utils.LocaleUtils;
import com.nordelor.keyboard.input.inputmethod.latin.utils.PackageInfoLoader;
import com.nordelor.keyboard.input.helper.InputConnectionUtils;
import com.nordelor.keyboard.input.helper.TextRange;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.setting.SettingsObserver;
import com.nordelor.keyboard.statistics.StatisticSender;
import com.nordelor.keyboard.test.hittest.TestMode;
import com.nordelor.keyboard.ui.CandidateView;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.nordelor.keyboard.ui.frame.Key2;
import com.facilems.FtInput.CandidateItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements PackageInfoLoader.Listener so that package info for the editor app, loaded in the
 * background when it is not cached, reaches composingTracker. composingTracker then decides
 * whether newline and backspace are sent as key events or as connection edits.
 */
public class LatinInputMethod extends BaseInputHandler implements PackageInfoLoader.Listener {

    /**
     * True whenever DebugLog is not in release mode. Every debug log below is also skipped while
     * TestMode is enabled.
     */
    private static final boolean debugLogging;

    static {
        debugLogging = !DebugLog.isReleaseMode();
    }

    /**
     * The object for handling suggestions for the secondary language.
     */
    protected SecondaryDictionary secondaryDictionary;
    /**
     * Per-language typing settings rebuilt by updateKeyboard. They are null until switchLanguage
     * runs and again after onSaveState, yet most input paths dereference them without a check.
     */
    protected TypingSettings keyboard;
    /**
     * Whether to use more than the primary dictionary for suggestions.
     */
    protected boolean multilingualEnabled;
    protected boolean hasAutoSpace;//输入空格时是否已添加了自动空格
    /**
     * Locale of the current language pack; it drives upper-casing of typed codes, the main
     * dictionary's locale and the resources used to build the typing settings.
     */
    protected Locale locale2;
    protected LanguagePackContext currentLanguagePack;
    /**
     * The previous pack is only used for multilingual input, where it is loaded into the secondary
     * dictionary.
     */
    protected LanguagePackContext previousLanguagePack;
    /**
     * The same object as the editor connection, cast in setEditorConnection; every text edit and
     * cursor query in this class goes through it.
     */
    protected LatinInputHandler latinHandler;
    /**
     * Observer registered for the current typing settings; updateKeyboard replaces it and
     * onSaveState detaches its listener.
     */
    protected SettingsObserver settingsObserver;
    /**
     * Candidate items rebuilt by setSuggestedWords from the typed suggestions; pushCandidates
     * sends a copy of them, and selectedCandidateIndex indexes into them.
     */
    ArrayList<CandidateItemInfo> candidates2;
    ArrayList<CandidateItemInfo> predictionCandidates;//预测的词汇
    /**
     * Strings for the key candidate row: the alternatives that came with the first code of a word,
     * or the keyboard's key candidates. It is null when there are none, and commitKeyCandidate
     * reads it by position.
     */
    ArrayList<String> suggestionStrings;
    /**
     * Script id derived from locale2 and passed to the word-range lookups around the cursor.
     */
    protected int localeId;
    /**
     * Set before this class edits the text, so that the next onUpdateSelection treats the change
     * as its own; that call always clears it again.
     */
    private boolean ownTextChange;
    /**
     * Backspace presses within 200 ms of each other; beyond 20, each press deletes two code
     * points.
     */
    private int consecutiveDeletes;
    private long lastKeyTime;
    /**
     * True when the last selection update reported 0..0 with no composing region; it suppresses
     * punctuation suggestions after a commit.
     */
    private boolean selectionReset;
    // 某些语言需要的一些组合字符
    private String combiningMarks;
    /**
     * Whether the current word's key candidate strings came with its first code. Backspace and
     * candidate taps then go through the composer's candidate handling instead of plain edits.
     */
    private boolean hasTypedSuggestions;
    /**
     * Language code of the current pack. Several branches compare it against fixed codes: 117 for
     * combining marks, and 5, 52, 30 and 128 for candidate reversal and cursor direction.
     */
    protected int languageCode2 = 0;
    /**
     * Copied from imeService.isCustomLayout() on every switchLanguage and returned by
     * isUsingCustomLayout. It picks between the composing-with-key-candidates path and the plain
     * composing path.
     */
    protected boolean suggestionsEnabled = false;
    /**
     * Index in candidates2 of the focused or preselected candidate, or -1; commitSelectedCandidate
     * only uses values above 1.
     */
    protected int selectedCandidateIndex = -1;
    /**
     * Last known selection bounds, both -1 when unknown. They are updated at the end of every
     * onUpdateSelection and refreshed from the text by updateSelectionTracking.
     */
    protected int lastSelectionStart = -1;
    private int lastSelectionEnd = -1;
    /**
     * Holds package info for the editor app and answers whether that app predates Jelly Bean or
     * breaks under recorrection.
     */
    private ComposingTracker composingTracker = new ComposingTracker();
    /**
     * Lets updateSuggestions run even when prediction or auto-correct is off; switchLanguage and
     * handleCharacter reset it to false.
     */
    protected boolean suggestionsPending = false;
    /**
     * Built by createComposer during field initialization, so a subclass override runs before the
     * subclass's own fields are set.
     */
    protected WordComposer wordComposer = createComposer();
    /**
     * The object for handling suggestions of the main dictionary.
     */
    protected SuggestionProvider suggestionProvider = new SuggestionProvider(imeService.getContext());
    /**
     * Result of the last commitWord. getSuggestedWords reads its committedWord as context when the
     * language has no spaces or fantasy text is on.
     */
    protected SuggestionState suggestionState = SuggestionState.NOT_A_COMPOSED_WORD;
    protected LatinUiHandler inputHandler = new LatinUiHandler(this);
    /**
     * Runs dictionary work off the input path. Loading, releasing, flushing, learning and
     * suggestion requests are all posted to it.
     */
    protected TaskRunner taskRunner = new TaskRunner(this);
    //输入的候选词
    protected SuggestedWords suggestedWords = SuggestedWords.EMPTY;
    /**
     * Typing state set to 0 (idle), 1 (composing), 2 (no composing word), 3 (punctuation list), 4
     * (restarted word) or 5 by the methods below; setSuggestedWords and getStatusCode branch on
     * it.
     */
    protected TypingState typingState = new TypingState();
    /**
     * Orientation at the last check, so onConfigurationChanged only acts when it really changes.
     */
    private int orientation;
    /**
     * Space state around the cursor. commitChosenWord sets 2 after appending a space and 4 after
     * removing it again, tryDoubleSpacePeriod sets 1, and most input paths reset it to 0 first.
     */
    protected SpaceState spaceState;

    public LatinInputMethod(ComposeCallback composeCallback, CoolInput coolInput, Handler handler) {
        super(composeCallback, coolInput, handler);
        orientation = composeCallback.getContext().getResources().getConfiguration().orientation;
        spaceState = new SpaceState();
    }

    public WordComposer createComposer() {
        return new WordComposer();
    }

    @Override
    public void setEditorConnection(EditorConnection editorConnection) {
        super.setEditorConnection(editorConnection);
        // The connection must be a LatinInputHandler, or this cast throws ClassCastException; any
        // composing text left from an earlier editor is finished at once.
        latinHandler = (LatinInputHandler) editorConnection;
        latinHandler.finishComposingText();
    }

    /**
     * Keeps the secondary dictionary in step with multilingualEnabled. It creates one once and
     * afterwards only updates its locale; when multilingual input turns off it releases the
     * dictionary and drops the reference.
     */
    private void updateSecondaryDictionary() {
        if (multilingualEnabled) {
            if (secondaryDictionary == null) {
                secondaryDictionary = new SecondaryDictionary(imeService.getContext());
            }
            secondaryDictionary.setLocale(locale2);
        } else if (secondaryDictionary != null) {
            secondaryDictionary.release();
            secondaryDictionary = null;
        }
    }

    @Override
    public int switchLanguage(LanguagePackContext currentLangPack, LanguagePackContext prevLangPack) {
        // The order matters. isMultilingualInput reads the pack fields set just above it,
        // updateSecondaryDictionary reads multilingualEnabled, and initCombiningMarks reads
        // languageCode2; setLanguagePacks then cancels queued tasks before posting the dictionary
        // loads.
        suggestionsEnabled = imeService.isCustomLayout();
        languageCode2 = currentLangPack.language_code;
        locale2 = currentLangPack.getLocale();
        currentLanguagePack = currentLangPack;
        previousLanguagePack = prevLangPack;
        multilingualEnabled = isMultilingualInput();
        suggestionProvider.setLocale(locale2);
        localeId = LocaleUtils.getScriptId(locale2);
        updateSecondaryDictionary();
        initCombiningMarks();
        setLanguagePacks(currentLangPack, prevLangPack);
        suggestionsPending = false;
        hasAutoSpace = false;
        spaceState.setState(0);
        // Rebuilding the settings after the dictionaries are queued means the new keyboard is in
        // place before the strip is cleared.
        updateKeyboard();
        updateSuggestionsView();
        return 0;
    }

    /**
     * Builds fresh TypingSettings for the current editor and input mode. When locale2 differs from
     * the resource locale, Resources are switched to locale2 for the build so the settings read
     * that language's resources.
     */
    private void updateKeyboard() {
        Resources r = imeService.getContext().getResources();
        EditorInfo editorInfo = imeService.getCurrentEditorInfo();
        InputState inputState = new InputState(editorInfo, imeService.getInputMode(), imeService.getContext()
                .getPackageName());
        Configuration localConfig = r.getConfiguration();
        if (locale2 == null) {
            closeKeyboard();
            keyboard = new TypingSettings(imeService.getContext(), this, r, inputState);
        } else {
            if (locale2.equals(localConfig.locale)) {
                closeKeyboard();
                keyboard = new TypingSettings(imeService.getContext(), this, r, inputState);
            } else {
                // The finally block restores the saved locale and pushes it back through
                // updateConfiguration even if building the settings throws. E.g., a German pack on
                // an English device builds with German resources and then returns to English.
                Locale saveLocal = localConfig.locale;
                try {
                    // Build the settings with the language's own resources
                    localConfig.locale = locale2;
                    r.updateConfiguration(localConfig, null);
                    closeKeyboard();
                    keyboard = new TypingSettings(imeService.getContext(), this, r, inputState);
                } finally {
                    localConfig.locale = saveLocal;
                    r.updateConfiguration(localConfig, null);
                }
            }

        }

        // Runs after either branch, so currentLanguagePack must already be set. Each rebuild
        // registers a new observer for the new settings object.
        keyboard.setSymbolDictionary(currentLanguagePack.leftmenu_symbols);
        keyboard.setAssistSymbols(imeService.getSettings().getAssistSymbols());
        keyboard.setEncryptMode(imeService.getSettings().getEncryptMode());
        settingsObserver = imeService.getSettingsManager().observe(keyboard);
    }

    private void closeKeyboard() {
        if (keyboard != null) {
            keyboard.release();
            keyboard = null;
        }
    }

    /**
     * True only with the setting on and two known packs of different codes. E.g., switching from
     * code 10 to code 20 enables it, while 10 to 10, or a null previous pack, does not.
     */
    private boolean isMultilingualInput() {
        boolean isDifferentLangCode = ((currentLanguagePack != null)
                && (previousLanguagePack != null) && (currentLanguagePack.language_code != previousLanguagePack.language_code));
        return imeService.getSettings().isMultilingualEnabled() && isDifferentLangCode;
    }

    private void setLanguagePacks(final LanguagePackContext currentPack, final LanguagePackContext previousPack) {
        // Queued loads for an earlier language are cancelled so they cannot land after this one.
        // The secondary load checks multilingualEnabled and the field when it runs, not when it is
        // posted.
        taskRunner.cancelTasks();
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                if (suggestionProvider != null) {
                    suggestionProvider.loadLanguage(currentPack);
                }
                if (multilingualEnabled && secondaryDictionary != null) {
                    secondaryDictionary.loadLanguage(previousPack);
                }

            }
        });
    }

    /**
     * Releases both dictionaries on taskRunner, after any work already queued there.
     */
    private void resetSuggestionState() {
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                if (suggestionProvider != null) {
                    suggestionProvider.release();
                }
                if (secondaryDictionary != null) {
                    secondaryDictionary.release();
                }

            }
        });
    }

    @Override
    public int onSaveState() {
        // Composing text is finished before the dictionary flush is queued, and the release posted
        // by resetSuggestionState is queued after that flush.
        latinHandler.finishComposingText();
        writeUserDictionaries();
        if (settingsObserver != null) {
            settingsObserver.setListener((SettingsObserver.Listener) null);
            settingsObserver = null;
        }
        // Clearing multilingualEnabled before resetSuggestionState means a queued secondary load
        // that runs later skips the secondary dictionary.
        multilingualEnabled = false;
        if (inputHandler != null) {
            inputHandler.stop();
        }
        resetSuggestionState();
        resetInputState();

        closeKeyboard();
        if (suggestionStrings != null) {
            suggestionStrings.clear();
            suggestionStrings = null;
        }
        currentLanguagePack = null;
        previousLanguagePack = null;
        combiningMarks = null;
        spaceState.setState(0);
        return 0;
    }

    @Override
    public int getLanguageCode() {
        return languageCode2;
    }

    @Override
    public void onKey(int primaryCode, String tag) {
        super.onKey(primaryCode, tag);
        final long when = SystemClock.uptimeMillis();
        // Any code other than -5, or a -5 more than 200 ms after the previous key, restarts the
        // delete count. E.g., keys at 1000 and 1150 ms keep it, while keys at 1000 and 1250 ms
        // reset it.
        if (primaryCode != -5
                || when > lastKeyTime + 200L) {
            consecutiveDeletes = 0;
        }
        lastKeyTime = when;
        // Any key other than a space cancels the double-space timer and forgets the auto space, so
        // the double-space path only stays armed across consecutive space presses.
        if (primaryCode != 32) {
            inputHandler.cancelDoubleSpacePeriodTimer();
            hasAutoSpace = false;
        }

        // In prediction state on the custom layout, the listed codes commit a pending multi-tap
        // character at once instead of waiting for the UI handler.
        if (typingState.isPredictionState() && isUsingCustomLayout()
                && (primaryCode == -1
                || primaryCode == 10
                || primaryCode == 32
                || primaryCode == 65531
                || primaryCode == -128
                || primaryCode == -129
                || primaryCode == -2
                || primaryCode == -1)
                && inputHandler.hasPendingCommit()) {
            inputHandler.cancelPendingCommit();
            commitPendingCharacter(0);
        }
    }

    @Override
    public void onKeyInput(int primaryCode, char suggestChar,
                           int[] nearByKeyCodes, List<String> allCandidates, int x, int y) {
        super.onKeyInput(primaryCode, suggestChar, nearByKeyCodes, allCandidates, x, y);
        // Keys from the keyboard enter with inputState 2; commitText uses 1 for single characters,
        // which changes how dispatchCode treats word connectors.
        onCodeInput(primaryCode, suggestChar, nearByKeyCodes, allCandidates, x, y, 2);
    }

    public void onCodeInput(int primaryCode, char suggestKeyCode, int[] nearByKeyCodes,
                            List<String> allCandidates, int x, int y, int inputState) {
        // The whole key is handled in one batch edit, so the editor sees commit, deletion and
        // cursor moves as one change.
        latinHandler.beginBatchEdit();
        int spaceState2 = spaceState.getState();
        if (primaryCode != 10) {
            // Code 65531 is routed to handleBackspace with the space state cleared; every other
            // code other than 10 goes through dispatchCode.
            if (primaryCode != 65531) {
                dispatchCode(primaryCode, x, y, spaceState2, allCandidates, suggestKeyCode, inputState);
            } else {
                spaceState.setState(0);
                handleBackspace();
            }
        } else {
            EditorInfo editorInfo = imeService.getCurrentEditorInfo();
            // Code 10 runs the editor's action when ImeActionUtils reports one. A custom label
            // (256) uses the editor's own actionId, and only the no-action value 1 inserts a
            // newline through dispatchCode.
            int actionId = ImeActionUtils.getActionId(editorInfo);
            // 256 marks a custom action label, 1 means no action
            if (256 == actionId) {
                performEditorAction(editorInfo.actionId);
            } else if (1 != actionId) {
                performEditorAction(actionId);
            } else {
                dispatchCode(10, x, y, spaceState2, allCandidates, suggestKeyCode, inputState);
            }
        }
        latinHandler.endBatchEdit();
    }

    /**
     * Routes a code to handleCharacter or handleSeparator using the keyboard's word connector and
     * separator sets. Returns what handleSeparator returns, and false for characters; the space
     * state is cleared first, so the caller's saved value is passed along.
     */
    private boolean dispatchCode(int primaryCode, int x, int y, int currentSpaceState,
                                 List<String> allCandidates, char manuKeyCode, int inputState) {
        spaceState.setState(0);
        boolean canAppend = false;
        // Code 95 from the keyboard always goes to handleCharacter, even where the keyboard lists
        // it as a connector. In state 4 the pending word is first committed without an auto space.
        if (inputState == 2 && primaryCode == 95) {
            if (currentSpaceState == 4) {
                if (wordComposer.isCursorInsideComposingWord()) {
                    handlePickSuggestion(lastSelectionStart, true);
                } else if (!commitSelectedCandidate(StringUtils.newSingleCodePointString(primaryCode), false)) {
                    commitTyped("", false);
                }
            }
            handleCharacter(primaryCode, x, y, currentSpaceState, allCandidates, manuKeyCode);
        } else if (keyboard.isWordConnector(primaryCode)
                && (x == -2 || x == -5 || inputState == 1 && !typingState.isComposingState())) {
            // A word connector counts as a separator when x is -2 or -5, the offsets passed by the
            // candidate commit paths in this class, or when it came from commitText while nothing
            // is composing.
            canAppend = handleSeparator(primaryCode, x, y, currentSpaceState);
        } else if (!keyboard.isWordSeparator(primaryCode) && Character.getType(primaryCode) != Character.OTHER_SYMBOL
                && (inputState != 1 || keyboard.isWordConnector(primaryCode))) {
            // Reached by word characters that are not of type OTHER_SYMBOL. Text from commitText
            // gets here only if it is a connector. In state 4 the pending word is committed first.
            if (currentSpaceState == 4) {
                if (wordComposer.isCursorInsideComposingWord()) {
                    handlePickSuggestion(lastSelectionStart, true);
                } else {
                    if (!commitSelectedCandidate(StringUtils.newSingleCodePointString(primaryCode), true))
                        commitTyped("", true);
                    // When that commit appended an auto space, the character is handled with state
                    // 0, so handleCharacter does not insert another space before it.
                    if (spaceState.isAutoSpace())
                        currentSpaceState = 0;
                }
            }
            handleCharacter(primaryCode, x, y, currentSpaceState, allCandidates, manuKeyCode);
        } else {
            // Everything else is treated as a separator: keyboard separators, OTHER_SYMBOL
            // characters and non-connector text from commitText.
            canAppend = handleSeparator(primaryCode, x, y, currentSpaceState);
        }

        // Set after every dispatch so that onUpdateSelection ignores the selection change caused
        // by these edits.
        ownTextChange = true;
        return canAppend;
    }

    private boolean handleSeparator(int primaryCode, int x, int y, int currentSpaceState) {
        // Starts true only for a space typed while composing on a keyboard without spaces. The
        // space is then never inserted and the word is committed with an empty separator.
        boolean isNextCharWordSeparator = (primaryCode == 32)
                && !keyboard.hasSpaces && wordComposer.isComposingWord();
        boolean canAppend;

        // A cursor inside the composing word drops the word before anything is committed.
        if (wordComposer.isCursorInsideComposingWord()) {
            handlePickSuggestion(lastSelectionStart, true);
        }
        // Commit order: a focused candidate above index 1 wins. Otherwise newline commits the
        // typed word and cancels a pending strip update, enabled correction commits the
        // auto-correction, and else the typed word is committed. canAppend is true only for the
        // auto-correction case.
        if (wordComposer.isComposingWord()) {
            boolean isSpace = keyboard.isUsuallyFollowedBySpace(primaryCode) || primaryCode == 32;
            if (!commitSelectedCandidate(StringUtils.newSingleCodePointString(primaryCode), isSpace)) {
                if (primaryCode == 10) {
                    if (inputHandler.hasPendingUpdateSuggestions())
                        inputHandler.cancelUpdateSuggestionStrip();
                    commitTyped(StringUtils.newSingleCodePointString(primaryCode), isSpace);
                    canAppend = false;
                } else if (keyboard.correctionEnabled) {
                    commitCurrentAutoCorrection(
                            isNextCharWordSeparator ? "" : StringUtils.newSingleCodePointString(primaryCode),
                            isSpace);
                    canAppend = true;
                } else {
                    commitTyped(StringUtils.newSingleCodePointString(primaryCode), isSpace);
                    canAppend = false;
                }
            } else {
                canAppend = false;
            }
            // When the commit appended an auto space, the local state becomes 2 so that a
            // following punctuation mark can swap with it. For a space, the flag also turns true
            // so the space is not typed twice.
            if (spaceState.isAutoSpace()) {
                if (primaryCode == 32) {
                    currentSpaceState = 2;
                    isNextCharWordSeparator = true;
                } else {
                    currentSpaceState = 2;
                }
            } else if (spaceState.isPhantom() && !isNextCharWordSeparator) {
                // A phantom state left from earlier is cleared unless the space itself is being
                // absorbed.
                spaceState.setState(0);
            }
        } else {
            canAppend = false;
        }
        final boolean isSpaceKey = primaryCode == 32;
        // Swapping applies only to non-space codes in state 2 that are usually followed and not
        // preceded by a space, and only if stripTrailingSpace removed one. E.g., "hello " plus ","
        // becomes "hello, " with state 2.
        final boolean swapped = !isSpaceKey && shouldSwapWithSpace(primaryCode, currentSpaceState)
                ? stripTrailingSpace() : false;
        if (!isNextCharWordSeparator) {
            if (swapped) {
                latinHandler.commitText((CharSequence) (StringUtils.newSingleCodePointString(primaryCode) + " "), 1);
                hasAutoSpace = true;
                spaceState.setState(2);
            } else if (!isSpaceKey) {
                sendCodePoint(primaryCode);
            }
        }

        // For a space, auto-caps is requested unless shift is locked or symbols show. A
        // double-space period is tried unless the keyboard skips punctuation swaps; otherwise the
        // timer is armed and the space typed.
        if (isSpaceKey) {
            if (!imeService.isShiftLocked() && !imeService.isSymbolMode()) {
                sendAutoCapsMessage();
            }
            if (!keyboard.shouldSkipPunctuationSwap() && tryDoubleSpacePeriod(hasAutoSpace)) {
                hasAutoSpace = false;
                spaceState.setState(1);
            } else {
                inputHandler.startDoubleSpacePeriodTimer();
                if (!isNextCharWordSeparator)
                    sendCodePoint(primaryCode);
            }
            // The strip is cleared at once when idle or after a double-space period; while
            // composing, punctuation or a restarted word is active, an update is posted instead.
            if (!typingState.isComposingState() && !typingState.isPunctuationState()
                    && !typingState.isRestartedState() || spaceState.isDoubleSpacePeriod()) {
                updateSuggestionsView();
            } else {
                inputHandler.postUpdateSuggestionStrip();
            }
        } else {
            // A separator that usually takes a following space keeps state 4 when it arrived in
            // state 4.
            if (currentSpaceState == 4 && keyboard.isUsuallyFollowedBySpace(primaryCode)) {
                spaceState.setState(4);
            }
            // x of -2 shows punctuation suggestions through updateSuggestionsAfterCommit; every
            // other separator clears the strip.
            if (-2 == x) {
                updateSuggestionsAfterCommit();
            } else
                updateSuggestionsView();
        }

        sendUpdateSuggestionsMessage();
        return canAppend;
    }

    /**
     * Removes the space that follows a single character before the cursor.
     *
     * @return true if the space was removed.
     */
    protected boolean stripTrailingSpace() {
        // E.g., text "a " before the cursor deletes the space and returns true. Text of one
        // character, or "ab", returns false and leaves the text unchanged.
        final CharSequence lastTwo = latinHandler.getTextBeforeCursor(2, 0);
        if (lastTwo != null && lastTwo.length() == 2 && lastTwo.charAt(1) == ' ') {
            latinHandler.deleteSurroundingText(1, 0);
            return true;
        }
        return false;
    }

    /**
     * Turns a double space after a suitable character into the sentence separator followed by a space.
     */
    private boolean tryDoubleSpacePeriod(boolean isAutoSpace) {
        // Works only when the keyboard enables it and the UI handler is accepting double spaces.
        // An auto space is deleted first and, on every failure path, typed again, so the text ends
        // as it started.
        if (keyboard.useDoubleSpacePeriod && inputHandler.isAcceptingDoubleSpaces()) {
            if (isAutoSpace) {
                latinHandler.deleteSurroundingText(1, 0);
            }
            // E.g., "ab " has length 3, ends in a space, and 'b' is checked; when it qualifies,
            // one space is removed and the sentence separator plus a space is committed, giving
            // "ab" followed by separator and space.
            final CharSequence lastThree = latinHandler.getTextBeforeCursor(3, 0);
            if (lastThree == null) {
                if (isAutoSpace) {
                    sendCodePoint(32);
                }
                return false;
            }

            final int len = lastThree.length();
            if (len >= 2 && lastThree.charAt(len - 1) == ' ') {
                // For three chars starting with a surrogate pair, the full code point at index 0
                // is tested instead of the low surrogate.
                if (TypingSettings.canBeFollowedByDoubleSpacePeriod(
                        Character.isSurrogatePair(lastThree.charAt(0), lastThree.charAt(1))
                                ? Character.codePointAt(lastThree, len - 3) : (int) lastThree.charAt(len - 2))) {
                    inputHandler.cancelDoubleSpacePeriodTimer();
                    latinHandler.deleteSurroundingText(1, 0);
                    final String punctuationSuggestion = new String(new int[]{
                            keyboard.sentenceSeparator, 32}, 0, 2);
                    latinHandler.commitText((CharSequence) punctuationSuggestion, 1);
                    return true;
                }
                if (isAutoSpace) {
                    sendCodePoint(32);
                }
                return false;
            }
            if (isAutoSpace) {
                sendCodePoint(32);
            }
            return false;
        }
        return false;
    }

    /**
     * Checks whether the given code should swap places with the space before it.
     */
    protected boolean shouldSwapWithSpace(int primaryCode, int currentSpaceState) {
        // Only state 2 can swap. A code usually preceded by a space never swaps, and one usually
        // followed by a space does; any other code returns false.
        if (currentSpaceState == 2) {
            if (keyboard.isUsuallyPrecededBySpace(primaryCode)) {
                return false;
            } else if (keyboard.isUsuallyFollowedBySpace(primaryCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one typed character either to the composing word or, when no word starts, as multi-tap
     * or plain text. Shift state, the space state passed in, the cursor position and prediction
     * settings decide which.
     */
    protected void handleCharacter(int primaryCode, int x, int y, int currentSpaceState, List<String> allCandidates,
                                   char manuKeyCode) {
        suggestionsPending = false;
        final int autoCapsFlags = this.imeService.getSettings().getShiftState();
        // Shift states 1 and 2 both upper-case the code through toUpperChar in locale2. e.g., 'a'
        // arrives as 'A' and the key alternatives are upper-cased the same way below.
        boolean isUpperCase = autoCapsFlags == 1 || autoCapsFlags == 2;
        int codePoint;
        if (isUpperCase) {
            codePoint = InputConnectionUtils.toUpperChar((char) primaryCode, locale2);
        } else {
            codePoint = primaryCode;
        }
        boolean hasWordComposing = wordComposer.isComposingWord();
        // State 4 before a non-connector turns the phantom space into a real space first.
        if (currentSpaceState == 4 && !keyboard.isWordConnector(codePoint)) {
            promotePhantomSpace();
        }
        // Typing with the cursor inside the composing word drops that word and starts over.
        if (wordComposer.isCursorInsideComposingWord()) {
            handlePickSuggestion(lastSelectionStart, true);
            hasWordComposing = false;
        }
        // A new word starts only with prediction on, a word code point, and either no word
        // character right after the cursor or a keyboard without spaces. Off the custom layout,
        // code points 39 and 45 do not start one.
        if (!hasWordComposing && isPredictionSetting() && keyboard.isWordCodePoint(codePoint)
                && (!latinHandler.isCursorFollowedByWordCharacter(!isUsingCustomLayout(), languageCode2)
                || !keyboard.hasSpaces)) {
            if (isUsingCustomLayout()) {
                hasWordComposing = true;
            } else {
                hasWordComposing = (39 != codePoint && 45 != codePoint);
            }
            resetComposingState(false);
        }
        // On the custom layout with prediction on, code point 64 also starts composing when the
        // checks above did not.
        boolean startComposing = isPredictionSetting()
                && !hasWordComposing
                && codePoint == 64
                && isUsingCustomLayout() ? true : hasWordComposing;

        // Test mode forces the composing path for every character.
        if (TestMode.isEnabled() ? true : startComposing) {
            this.imeService.setComposing(true);
            // Thai combining marks cannot start a word
            if (languageCode2 == 117
                    && !wordComposer.isComposingWord()
                    && !canStartComposing((char) codePoint)) {
                // setComposing(true) has already run when this returns, while the composer and
                // typing state stay unchanged.
                return;
            }
            typingState.setState(1);

            // The word is capped at 48 codes. A further character sends both limit messages and is
            // dropped.
            if (wordComposer.size() >= 48) {
                sendCandidateLimitMessage();
                sendComposingLimitMessage();
                return;
            }

            int newCodesSize;
            // On the custom layout, each code carries its key alternatives, which are stored with
            // the code in the composer; empty strings are kept unchanged.
            if (isUsingCustomLayout()) {
                List<String> suggestions = null;
                if (allCandidates != null) {
                    suggestions = new ArrayList<>(allCandidates.size());
                    for (int i = 0; i < allCandidates.size(); i++) {
                        String candidate = allCandidates.get(i);
                        if (isUpperCase && !TextUtils.isEmpty(candidate)) {
                            suggestions.add(candidate.toUpperCase(locale2));
                        } else {
                            suggestions.add(candidate);
                        }
                    }
                }
                wordComposer.addWithCandidates(codePoint, x, y, suggestions);
                newCodesSize = wordComposer.size();

                // The first code of a word fixes the key candidate row: its own alternatives, or
                // the keyboard's key candidates when none came with it. hasTypedSuggestions
                // records which.
                if (newCodesSize == 1) {
                    if (suggestions != null && suggestions.size() > 0) {
                        if (suggestionStrings == null) {
                            suggestionStrings = new ArrayList<>();
                        } else {
                            suggestionStrings.clear();
                        }
                        suggestionStrings.addAll(suggestions);
                        hasTypedSuggestions = true;
                    } else {
                        suggestionStrings = getSuggestionStrings();
                        hasTypedSuggestions = false;
                    }
                }
            } else {
                wordComposer.add(codePoint, x, y);
                // ß is entered as a double S in upper case
                if (primaryCode == 223 && codePoint == 83) {
                    wordComposer.add(codePoint, x, y);
                }
                newCodesSize = wordComposer.size();
            }

            // Shift state is captured at the first code only, so the composer keeps how the word
            // began.
            if (newCodesSize == 1) {
                wordComposer.setShiftState(autoCapsFlags);
            }
            // Test mode leaves the editor text alone. Otherwise the custom layout uses
            // updateComposingText and other layouts use setComposingText, both with the
            // auto-correction underline.
            if (!TestMode.isEnabled()) {
                if (isUsingCustomLayout()) {
                    latinHandler.updateComposingText(SuggestionSpanUtils.getTextWithAutoCorrectionIndicatorUnderline(
                            wordComposer.getTypedWord()), 1, false, true);
                } else {
                    latinHandler.setComposingText(SuggestionSpanUtils
                            .getTextWithAutoCorrectionIndicatorUnderline(wordComposer
                                    .getTypedWord()), 1);
                }
            }

            // Suggestions refresh through a posted strip update; shift state 1 also sends the
            // update message at once.
            inputHandler.postUpdateSuggestionStrip();
            if (autoCapsFlags == 1)
                sendUpdateSuggestionsMessage();
        } else {
            // Non-composing path: leaving symbol, direct-commit or punctuation state clears the
            // strip, then the typing state returns to 0.
            if (typingState.isSymbolState() || typingState.isDirectCommitState() || typingState.isPunctuationState())
                updateSuggestionsView();
            this.imeService.setComposing(false);
            typingState.setState(0);

            if (isUsingCustomLayout()) {
                // Multi-tap: a pending character is committed when the new key cannot extend it,
                // or when the typed word is "0". The new key is then appended and shown as
                // composing text.
                if (wordComposer.hasPendingChar()
                        && (!wordComposer.canAppendToPending(manuKeyCode)
                        || wordComposer.getTypedWord().equals("0"))) {
                    latinHandler.commitText((CharSequence) StringUtils.newSingleCodePointString(wordComposer
                            .getPendingChar()), 1);
                    if (autoCapsFlags == 1)
                        sendUpdateSuggestionsMessage();
                }
                wordComposer.appendMultiTap(manuKeyCode, codePoint);

                latinHandler.setComposingText(SuggestionSpanUtils
                        .getTextWithAutoCorrectionIndicatorUnderline(wordComposer
                                .getMultiTapText()), 1);

                inputHandler.postUpdateCandidates(autoCapsFlags);
            } else {
                // Off the custom layout the character is inserted directly, twice for the ß-to-S
                // case handled above.
                sendCodePoint(codePoint);
                if (primaryCode == 223 && codePoint == 83)
                    sendCodePoint(codePoint);
                if (autoCapsFlags == 1)
                    sendUpdateSuggestionsMessage();
            }
        }
    }

    protected void sendCodePoint(int primaryCode) {
        // Digits are sent as key events
        if (primaryCode >= '0' && primaryCode <= '9') {
            // Digit key codes are consecutive in KeyEvent, so '7' maps to KEYCODE_0 + 7, which is
            // KEYCODE_7.
            sendDownUpKeyEvents(primaryCode - '0' + KeyEvent.KEYCODE_0);
            return;
        }
        // Newline goes out as an Enter key event only for an editor app that composingTracker
        // reports as pre Jelly Bean; every other code is committed as text.
        if (10 == primaryCode && composingTracker.isBeforeJellyBean()) {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
        } else {
            latinHandler.commitText((CharSequence) StringUtils.newSingleCodePointString(primaryCode), 1);
        }
    }

    /**
     * Both events share the down time taken before the first is sent, so they read as one press;
     * the up event gets a fresh event time.
     */
    private void sendDownUpKeyEvents(int keyCodeNumber) {
        long now2 = SystemClock.uptimeMillis();
        latinHandler.sendKeyEvent(new KeyEvent(now2, now2, KeyEvent.ACTION_DOWN,
                keyCodeNumber, 0, 0, -1, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        latinHandler.sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), now2, KeyEvent.ACTION_UP,
                keyCodeNumber, 0, 0, -1, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    /**
     * A real space is inserted only when settings insert spaces automatically, the language uses
     * spaces, and the text before the cursor does not look like a URL. Otherwise nothing is
     * inserted.
     */
    public void promotePhantomSpace() {
        if (keyboard.shouldInsertSpacesAutomatically() && keyboard.hasSpaces && !latinHandler.textBeforeCursorLooksLikeUrl())
            sendCodePoint(32);
    }

    /**
     * After a commit, the keyboard's symbol list is shown as punctuation suggestions in state 3.
     * If the selection was reset, the setting is off or punctuation is already shown, the strip is
     * cleared instead.
     */
    private void updateSuggestionsAfterCommit() {
        selectedCandidateIndex = -1;
        if (!selectionReset && imeService.getSettings().isPunctuationSuggestionEnabled()
                && !typingState.isPunctuationState()) {
            typingState.setState(3);
            setSuggestedWords(keyboard.symbolDictionary);
        } else {
            updateSuggestionsView();
        }
    }

    /**
     * A pending suggestion update runs first, so the auto-correction reflects the latest input.
     * The typed word is used when there is no auto-correction, nothing is committed when both are
     * empty, and the commit uses candidate id 2.
     */
    private void commitCurrentAutoCorrection(String separatorString, boolean autoSpace) {
        if (inputHandler.hasPendingUpdateSuggestions())
            updateSuggestions();
        String typedWord = wordComposer.getAutoCorrection();
        final String composerWord = wordComposer.getTypedWord();
        if (typedWord == null) {
            typedWord = composerWord;
        }
        if (!TextUtils.isEmpty(typedWord)) {
            if (TextUtils.isEmpty(composerWord)) {
                throw new RuntimeException("We have an auto-correction but the typed word "
                        + "is empty? Impossible! I must commit suicide.");
            }
            ownTextChange = true;
            commitChosenWord(typedWord, 2, separatorString, autoSpace, false);
        }
    }

    /**
     * Drops the composing word without committing it and rebases the connection's caches on
     * cursorPosition, passing along whether a word was being composed. trimSpace only decides
     * whether the strip is cleared.
     */
    protected void handlePickSuggestion(int cursorPosition, boolean trimSpace) {
        boolean hasPriorWords = wordComposer.isComposingWord();
        resetComposingState(true);
        if (trimSpace) {
            updateSuggestionsView();
        }
        latinHandler.resetCaches(cursorPosition, hasPriorWords);
    }

    /**
     * The composer is always reset; the committed-word state is kept unless resetComposedWord is
     * set, since getSuggestedWords reads it as context.
     */
    protected void resetComposingState(boolean resetComposedWord) {
        wordComposer.reset();
        if (resetComposedWord) {
            suggestionState = SuggestionState.NOT_A_COMPOSED_WORD;
        }
    }

    /**
     * Clears all candidate state through resetInputState, then sends the now empty lists.
     */
    private void updateSuggestionsView() {
        resetInputState();
        pushCandidates();
    }

    /**
     * Rebuilds candidates2 and predictionCandidates from words according to the typing state, then
     * pushes them. States 1, 2, 4 and 5 list typed suggestions, state 3 lists punctuation, and any
     * other state clears everything.
     */
    public void setSuggestedWords(SuggestedWords words) {
        suggestedWords = words;
        if (candidates2 != null) {
            candidates2.clear();
        } else {
            candidates2 = new ArrayList<>();
        }

        if (predictionCandidates != null) {
            predictionCandidates.clear();
        } else {
            predictionCandidates = new ArrayList<>();
        }
        final int inputState = typingState.getState();
        if (debugLogging && !TestMode.isEnabled()) {
            if (suggestedWords != null)
                DebugLog.debug("LatinInputMethod", "inputState = " + inputState + " mSuggestedWords = " + suggestedWords.toString());
            else
                DebugLog.debug("LatinInputMethod", "inputState = " + inputState + " mSuggestedWords = null");

        }
        switch (inputState) {
            case 1:
            case 2:
            case 4:
            case 5: {
                // A null or empty result in these states falls back to showing the typed word
                // alone.
                if (words == null) {
                    fallbackToTypedWord();
                    return;
                }
                ArrayList<SuggestedWords.SymbolEntry> typedSuggestions = words.getTypedSuggestions();
                int size = typedSuggestions.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        SuggestedWords.SymbolEntry symbolEntry = typedSuggestions.get(i);
                        // Highlighted entries get flag 64. For languages where
                        // usesCandidateTransform holds, the text is reversed through
                        // InputConnectionUtils.reverseString.
                        CandidateItemInfo candidate = new CandidateItemInfo(
                                symbolEntry.highlighted ? 64 : 0,
                                symbolEntry.word, i);
                        candidate.isTypedWord = symbolEntry.isTypedWord();
                        if (usesCandidateTransform()) {
                            candidate.canitem = InputConnectionUtils.reverseString(candidate.canitem);
                        }
                        candidates2.add(candidate);
                    }

                    // Outside state 2, one candidate is preselected, flagged 0x100000 and stored
                    // as the auto-correction. E.g., with two entries and willAutoCorrect true,
                    // entry 1 is chosen and selectedCandidateIndex becomes 1; otherwise entry 0
                    // and index 0.
                    if (inputState != 2) {
                        if (words.willAutoCorrect() && candidates2.size() > 1) {
                            CandidateItemInfo candidate = candidates2.get(1);
                            candidate.flags = 0x100000 | candidate.flags;
                            wordComposer.setAutoCorrection(candidates2.get(1).canitem);
                            selectedCandidateIndex = 1;
                        } else {
                            CandidateItemInfo candidate = candidates2.get(0);
                            candidate.flags = 0x100000 | candidate.flags;
                            wordComposer.setAutoCorrection(candidates2.get(0).canitem);
                            selectedCandidateIndex = 0;
                        }
                    } else {
                        // State 2 keeps no auto-correction and restores the keyboard's key
                        // candidate strings.
                        suggestionStrings = getSuggestionStrings();
                        hasTypedSuggestions = false;
                        wordComposer.setAutoCorrection(null);
                    }
                    // Predictions are only collected for multilingual input in states 1 and 5;
                    // pushCandidates sends them as extra candidates.
                    if (multilingualEnabled && (inputState == 1 || inputState == 5)) {
                        ArrayList<SuggestedWords.SymbolEntry> predictSuggestions = words.getPredictions();
                        if (predictSuggestions != null) {
                            int size2 = predictSuggestions.size();
                            for (int i = 0; i < size2; i++) {
                                SuggestedWords.SymbolEntry symbolEntry = predictSuggestions.get(i);
                                int flags = symbolEntry.highlighted ? 64 : 0;
                                CandidateItemInfo candidate = new CandidateItemInfo(flags,
                                        symbolEntry.word, i);
                                predictionCandidates.add(candidate);
                            }
                        }
                    }
                    break;
                }
                fallbackToTypedWord();
                return;
            }
            // State 3 lists every entry with flag 524288 and preselects none; a null or empty list
            // clears the strip.
            case 3: {
                if (words == null) {
                    updateSuggestionsView();
                    break;
                }
                ArrayList<SuggestedWords.SymbolEntry> corrections = words.getTypedSuggestions();
                int size = corrections.size();
                if (size > 0) {
                    suggestionStrings = getSuggestionStrings();
                    for (int i = 0; i < size; i++) {
                        SuggestedWords.SymbolEntry symbolEntry = corrections.get(i);
                        CandidateItemInfo candidate = new CandidateItemInfo(524288,
                                symbolEntry.word, i);
                        candidates2.add(candidate);
                    }
                    break;
                }
                updateSuggestionsView();
                break;
            }
            default:
                resetInputState();
                break;
        }
        pushCandidates();
    }

    /**
     * Only languages 5, 52, 30 and 128 are reversed. On a high-end device they are reversed when
     * the keyboard is not mirrored, and on other devices only when it is.
     */
    private boolean usesCandidateTransform() {
        if (languageCode2 != 5 && languageCode2 != 52
                && languageCode2 != 30 && languageCode2 != 128) {
            return false;
        }
        if (AppUtils.isHighEndDevice()) {
            return !keyboard.isMirrored();
        }
        if (keyboard.isMirrored()) {
            return true;
        }
        return false;
    }

    /**
     * Commits the raw typed word with candidate id 0. Does nothing when no word is composing or
     * the typed word is empty.
     */
    private void commitTyped(String separatorString, boolean autoSpace) {
        if (!wordComposer.isComposingWord())
            return;
        final String typedWord = wordComposer.getTypedWord();
        if (typedWord.length() > 0) {
            commitChosenWord(typedWord, 0, separatorString, autoSpace, false);
        }
    }

    /**
     * Inserts a chosen word with an optional auto space, fixes up the space against the next
     * character, feeds the user history, and records the commit in the composer and
     * suggestionState.
     */
    private void commitChosenWord(String typedWord, int candidateId, String separatorString,
                                  boolean autoSpace, boolean isPrediction) {
        String actualWord;
        // Fantasy text converts a lower-cased copy, with ".com" exempt; the user history below
        // still receives the unconverted word.
        if (this.imeService.getSettings().isFantasyTextEnabled() && !".com".equals(typedWord)) {
            actualWord = FantasyTextConverter.convert(this.imeService.getContext(), this.imeService
                    .getSettings().getFantasyTextStyle(), typedWord.toLowerCase());
        } else {
            actualWord = typedWord;
        }

        // The auto space needs the caller's request, automatic spaces in the settings, a spaced
        // language and no URL before the cursor.
        boolean shouldInsertSeparator = autoSpace
                && keyboard.shouldInsertSpacesAutomatically() && keyboard.hasSpaces
                && !latinHandler.textBeforeCursorLooksLikeUrl();

        if (shouldInsertSeparator) {
            actualWord = actualWord + " ";
            spaceState.setState(2);
        }
        latinHandler.commitText((CharSequence) actualWord, 1);
        if (shouldInsertSeparator) {
            // With a space appended, the next character decides the fix-up. Before a non-letter
            // that is not usually preceded by a space and is not a newline, the appended space is
            // removed and state 4 is set; e.g., "hello" before "," leaves "hello," with state 4.
            final int nextChar = latinHandler.getCodePointAfterCursor();
            if (nextChar != -1) {
                if (nextChar == 32) {
                    // A space already follows, drop it
                    latinHandler.deleteSurroundingText(0, 1);
                } else if (!Character.isLetter(nextChar) && !keyboard.isUsuallyPrecededBySpace(nextChar)
                        && nextChar != 10) {
                    latinHandler.deleteSurroundingText(1, 0);
                    spaceState.setState(4);
                }
            }
        }

        final String prevWord;
        // Prediction picks skip the user history and pass an empty previous word to commitWord.
        if (!isPrediction)
            prevWord = addToUserHistory(typedWord);
        else
            prevWord = "";
        suggestionState = wordComposer.commitWord(candidateId, typedWord, separatorString, prevWord);

        // Shift state for the next word comes from the editor's caps mode at the new cursor.
        wordComposer.setShiftState(getCurrentAutoCapsState(keyboard));

        selectedCandidateIndex = -1;
    }

    /**
     * Commits the candidate at selectedCandidateIndex only when that index is above 1, with
     * newWord as the separator. At 0 or 1 it returns false, and the caller commits the typed word
     * or the auto-correction.
     */
    private boolean commitSelectedCandidate(String newWord, boolean autoSpace) {
        final SuggestedWords suggestedWords = this.suggestedWords;
        if (suggestedWords != null && selectedCandidateIndex > 1) {
            final String suggestionWord = suggestedWords.getWord(selectedCandidateIndex);
            if (!TextUtils.isEmpty(suggestionWord)) {
                ownTextChange = true;
                commitChosenWord(suggestionWord, 1, newWord, autoSpace, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Learns the word only when correction and word learning are both on. The previous word is
     * read now and the dictionary update runs later on taskRunner; returns that previous word, or
     * null when the word is empty, there is no provider, or learning is off.
     */
    private String addToUserHistory(String newWord) {
        if (TextUtils.isEmpty(newWord))
            return null;
        final SuggestionProvider provider = suggestionProvider;
        if (provider == null)
            return null;
        if (keyboard.correctionEnabled && keyboard.learnWords) {
            final String prevWord = latinHandler.getNthPreviousWord(keyboard.wordSeparators, 2);
            // An auto-capitalized word that is not mostly capitals is learned in lower case. E.g.,
            // "Hello" at a sentence start is stored as "hello".
            final String containPrevFull = wordComposer.wasAutoCapitalized()
                    && !wordComposer.isMostlyCaps() ? newWord.toLowerCase(locale2) : newWord;
            taskRunner.post(new Runnable() {
                @Override
                public void run() {
                    if (provider != null) {
                        provider.addToUserHistory(prevWord, containPrevFull);
                    }
                }
            });
            return prevWord;
        }
        return null;
    }

    @Override
    public void commitText(String commitText, int offsetInWindow, int candIndex) {
        super.commitText(commitText, offsetInWindow, candIndex);

        if (commitText == null)
            return;
        // One-character text goes through the key path with inputState 1, with offsetInWindow and
        // candIndex passed as x and y. Longer text is committed in one batch edit by
        // handleCommitText.
        if (commitText.length() == 1) {
            char charInput = commitText.charAt(0);

            onKey(charInput, commitText);
            onCodeInput(charInput, '\uffff', null, null, offsetInWindow, candIndex, 1);
        } else {
            onKey(-1, commitText);
            latinHandler.beginBatchEdit();
            handleCommitText(commitText, offsetInWindow, candIndex);
            latinHandler.endBatchEdit();
        }
    }

    /**
     * Deletes one step: part of the composing word, the selected range, or one or two code points
     * before the cursor. It may then reopen the word before the cursor for composing.
     */
    private void handleBackspace() {
        // In symbol and direct-commit states a backspace only clears the strip.
        if (!typingState.isSymbolState() && !typingState.isDirectCommitState()) {
            consecutiveDeletes++;
            ownTextChange = true;
            inputHandler.onBackspace();
            if (wordComposer.isCursorInsideComposingWord()) {
                handlePickSuggestion(lastSelectionStart, true);
            }
            if (wordComposer.isComposingWord()) {
                // A batch-mode word is dropped whole and remembered as the rejected suggestion.
                if (wordComposer.isBatchMode()) {
                    typingState.setState(0);
                    final String rejected = wordComposer.getTypedWord();
                    wordComposer.clear();
                    wordComposer.setRejectedBatchModeSuggestion(rejected);
                } else if (hasTypedSuggestions) {
                    // With key alternatives from the first code, the composer's backspace may keep
                    // the word and refresh the candidate strings (results 1 and 2). Any other
                    // result deletes the last code, and an emptied word falls back to the
                    // keyboard's key candidates.
                    switch (wordComposer.handleBackspace(this.imeService.getDrawingContext())) {
                        case 1:
                        case 2:
                            suggestionStrings = wordComposer.getCandidateStrings();
                            break;
                        default:
                            wordComposer.deleteLastCode();
                            if (!wordComposer.isComposingWord()) {
                                hasTypedSuggestions = false;
                                suggestionStrings = getSuggestionStrings();
                            }
                            break;
                    }
                } else {
                    wordComposer.deleteLastCode();
                }
                // The composing text is rewritten from the composer. An emptied word clears the
                // strip at once; otherwise a suggestion update is posted.
                final boolean stillComposing = wordComposer.isComposingWord();

                if (isUsingCustomLayout()) {
                    latinHandler.updateComposingText(SuggestionSpanUtils.getTextWithAutoCorrectionIndicatorUnderline(
                            wordComposer.getTypedWord()), 1, !stillComposing, true);
                } else {
                    latinHandler.setComposingText(SuggestionSpanUtils
                            .getTextWithAutoCorrectionIndicatorUnderline(wordComposer.getTypedWord()), 1);
                }

                if (!stillComposing) {
                    updateSuggestionsView();
                    sendUpdateSuggestionsMessage();
                } else {
                    inputHandler.postUpdateSuggestionStrip();
                }
            } else {
                // E.g., a selection of 3..7 moves the cursor to 7 and deletes the 4 characters
                // before it. lastSelectionEnd is set to 3 ahead of the editor's update.
                if (lastSelectionStart != lastSelectionEnd) {
                    // Delete the selected text
                    int selSize = lastSelectionEnd - lastSelectionStart;
                    latinHandler.setSelection(lastSelectionEnd, lastSelectionEnd);
                    lastSelectionEnd = lastSelectionStart;
                    latinHandler.deleteSurroundingText(selSize, 0);
                } else {
                    if (-1 == lastSelectionEnd) {
                        DebugLog.warn("LatinInputMethod",
                                "Backspace when we don't know the selection position");
                    }
                    // Deletion goes through the connection unless the editor app is pre Jelly Bean
                    // or the input type is null; those cases get DEL key events.
                    if (!composingTracker.isBeforeJellyBean() && !keyboard.inputState.isTypeNull()) {
                        int codePointBefore = latinHandler.getCodePointBeforeCursor();
                        if (codePointBefore == -1) {
                            if (debugLogging && !TestMode.isEnabled())
                                DebugLog.debug("LatinInputMethod",
                                        "\u5220\u9664---\u5149\u6807\u524d\u6ca1\u6709\u5b57\u7b26\u4e32");
                            // With nothing before the cursor the press is not counted, and no own
                            // change is expected because no text moves.
                            consecutiveDeletes--;
                            ownTextChange = false;
                            return;
                        }
                        // A supplementary code point is two chars, so deleting 2 removes it whole.
                        int charsToDeleteBeforeCursor = Character.isSupplementaryCodePoint(codePointBefore) ? 2
                                : 1;
                        latinHandler.deleteSurroundingText(charsToDeleteBeforeCursor, 0);
                        // After more than 20 counted presses, each press removes a second code
                        // point.
                        if (consecutiveDeletes > 20) {
                            // Delete faster on long presses
                            int nextCodePoint = latinHandler.getCodePointBeforeCursor();
                            if (nextCodePoint != -1) {
                                charsToDeleteBeforeCursor = Character
                                        .isSupplementaryCodePoint(nextCodePoint) ? 2 : 1;
                                latinHandler.deleteSurroundingText(charsToDeleteBeforeCursor, 0);
                            }
                        }
                    } else {
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                        if (consecutiveDeletes > 20) {
                            sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                        }
                    }
                }
                // After a plain delete, the word now before the cursor is reopened for composing
                // when recorrection and prediction are on in a spaced language.
                if (this.imeService.isRecorrectionEnabled() && isPredictionSetting()
                        && keyboard.hasSpaces) {
                    restartSuggestionsBeforeCursor();
                }
                sendUpdateSuggestionsMessage();
            }
            return;
        }
        updateSuggestionsView();
    }

    /**
     * Reopens the word before the cursor for composing. Returns false and changes nothing when
     * there is no such word.
     */
    private boolean restartSuggestionsBeforeCursor() {
        CharSequence wordToRestart = latinHandler.getWordBeforeCursor(keyboard, localeId);
        if (wordToRestart != null) {
            restartComposingWith(wordToRestart.toString());
            return true;
        }
        return false;
    }

    /**
     * The word is deleted and written back as composing text, so the visible text stays the same
     * while the word becomes the composing word. Its length is counted in chars, as
     * deleteSurroundingText expects.
     */
    private void restartComposingWith(String word) {
        wordComposer.setComposingWord(word, this.imeService.getDrawingContext(), true);
        int length = word.length();
        latinHandler.deleteSurroundingText(length, 0);
        latinHandler.setComposingText(word, 1);
        inputHandler.postUpdateSuggestionStrip();
    }

    private void performEditorAction(int actionId) {
        latinHandler.performEditorAction(actionId);
    }

    /**
     * Commits multi-character text. A pending word is committed first with the text as separator,
     * a phantom space is promoted, then the text is inserted and the cursor placed. Returns true
     * only when the auto-correction was committed.
     */
    private boolean handleCommitText(String textToCommit, int offsetInWindow, int candIndex) {
        final int currentPage = spaceState.getState();
        spaceState.setState(0);

        if (wordComposer.isCursorInsideComposingWord())
            handlePickSuggestion(lastSelectionStart, true);
        boolean useAutoCommon;

        if (wordComposer.isComposingWord() && !commitSelectedCandidate(textToCommit, false)) {
            if (keyboard.correctionEnabled) {
                commitCurrentAutoCorrection(textToCommit, false);
                useAutoCommon = true;
            } else {
                commitTyped(textToCommit, false);
                useAutoCommon = false;
            }
        } else {
            useAutoCommon = false;
        }
        // The state read before the reset decides this, so state 4 puts a real space before the
        // text.
        if (currentPage == 4) {
            promotePhantomSpace();
        }
        // A pair written as "x y" is committed as "xy" with the cursor placed between
        if (textToCommit.length() == 3 && textToCommit.charAt(1) == ' ') {
            String pair = "" + textToCommit.charAt(0) + textToCommit.charAt(2);
            ownTextChange = true;
            latinHandler.commitText((CharSequence) pair, 1);
            // Languages 5 and 52 press DPAD_RIGHT instead of DPAD_LEFT. E.g., "( )" commits "()"
            // followed by one arrow press.
            if (languageCode2 != 5 && languageCode2 != 52) {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
            } else
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
        } else {
            ownTextChange = true;
            latinHandler.commitText((CharSequence) textToCommit, 1);
            // With a cursor offset in the text, one arrow press is sent per char past offset + 1.
            // E.g., length 5 and offset 2 give 2 left presses, or 3 right presses for languages 5
            // and 52.
            int finalCursorOffset = StringCursorUtils.getCursorOffset(textToCommit);
            if (finalCursorOffset != -1) {
                if (languageCode2 != 5 && languageCode2 != 52) {
                    for (int sQLen = textToCommit.length(); sQLen > finalCursorOffset + 1; sQLen--)
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                } else {
                    for (int i = 0; i < finalCursorOffset + 1; i++) {
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                }
            }
        }

        // Offset -2 leaves the strip as it is; every other offset clears it.
        if (offsetInWindow != -2) {
            updateSuggestionsView();
        }
        return useAutoCommon;
    }

    /** A gesture ended: the word spelt by the letter keys its trail passed over is committed. */
    @Override
    public void onKeyboardClosed(GestureData gesture) {
        // Each sampled point maps to the first key under it, lower-cased. Non-letters are skipped
        // and repeats of the previous letter collapse, so a trail over h, h, e, l, l, o yields
        // "helo" for getGestureWord; a found word goes through commitText.
        final DrawingContext drawingContext = this.imeService.getDrawingContext();
        if (drawingContext == null || gesture == null) {
            return;
        }
        StringBuilder trail = new StringBuilder();
        for (int i = 0; i < gesture.getSize(); i++) {
            Key2[] keys = drawingContext.getKeysAt(gesture.getXs()[i], gesture.getYs()[i]);
            int code = keys.length > 0 ? Character.toLowerCase(keys[0].getPrimaryCode()) : -1;
            if (Character.isLetter(code) && (trail.length() == 0 || trail.charAt(trail.length() - 1) != code)) {
                trail.append((char) code);
            }
        }
        String word = suggestionProvider.getGestureWord(trail.toString());
        if (word != null) {
            commitText(word, 0, -1);
        }
    }

    /**
     * Drops the composing word, clears the strip and rebases the caches on handleKey.
     */
    private void commitComposingAndReset(final int handleKey) {
        final boolean hasWordComposing = wordComposer.isComposingWord();
        resetComposingState(true);

        updateSuggestionsView();
        latinHandler.resetCaches(handleKey, hasWordComposing);
    }

    /**
     * Sets state 5, starts the task runner and empties the strip. It then finishes a composing
     * word with an auto space: a cursor inside drops the word, a single code commits the
     * auto-correction, and a longer word commits as typed.
     */
    @Override
    public void onFocus() {
        typingState.setState(5);
        taskRunner.start();

        inputHandler.showSuggestions(SuggestedWords.getEmptyInstance(), false);
        inputHandler.cancelUpdateSuggestionStrip();
        latinHandler.beginBatchEdit();

        final TypingSettings settings = keyboard;

        if (wordComposer.isComposingWord()) {
            final int wordComposerSize = wordComposer.size();

            if (wordComposer.isCursorInsideComposingWord()) {
                commitComposingAndReset(lastSelectionStart);
            } else if (wordComposerSize <= 1) {
                commitCurrentAutoCorrection("", true);
            } else {
                commitTyped("", true);
            }

            ownTextChange = true;
        }

        // A letter, digit or usually-followed-by-space character before the cursor sets state 4.
        // The update message goes out only when the shift state already matches the caps state at
        // the cursor.
        int codePointBefore = latinHandler.getCodePointBeforeCursor();
        if (Character.isLetterOrDigit(codePointBefore) || settings.isUsuallyFollowedBySpace(codePointBefore)) {
            spaceState.setState(4);
            if (imeService.getSettings().getShiftState() == getCurrentAutoCapsState(settings)) {
                sendUpdateSuggestionsMessage();
            }
        }
        latinHandler.endBatchEdit();
        wordComposer.setShiftState(getCurrentAutoCapsState(keyboard));
    }

    /**
     * Returns 0 when auto-caps is off or no editor is attached. Otherwise the connection derives
     * the caps mode from the input type, the settings and whether a phantom space is pending.
     */
    public int getCurrentAutoCapsState(TypingSettings settings) {
        if (!imeService.getSettings().isAutoCapsEnabled()) {
            return 0;
        }
        EditorInfo editor = imeService.getCurrentEditorInfo();
        if (editor == null) {
            return 0;
        }
        final int inputType = editor.inputType;
        return latinHandler.getCursorCapsMode(inputType, settings, isPhantomSpace());
    }

    @Override
    public void handleKeyInfo(KeyInfo key) {
        // Key info is handed to taskRunner in state 5 with -1 as its second argument.
        typingState.setState(5);
        taskRunner.postKeyInfo(key, -1);
    }

    @Override
    public void onBlur() {
        // Pauses background work and empties the strip; onFocus starts the runner again.
        taskRunner.pause();
        inputHandler.showSuggestions(SuggestedWords.getEmptyInstance(), true);
    }

    @Override
    public void handleKeyInfoAlternate(KeyInfo key) {
        // Same as handleKeyInfo, through the task runner's alternate entry.
        typingState.setState(5);
        taskRunner.postKeyInfoAlternate(key, -1);
    }

    @Override
    public void onPreCandidateSelected(int position) {
        super.onPreCandidateSelected(position);
        // onKey(-1) resets the delete count, cancels the double-space timer and may commit a
        // pending multi-tap character.
        onKey(-1, (String) null);

        // With key alternatives active, selectCandidate decides. Result 1 finished the word, which
        // is committed with an auto space; result 2 changed it, so the composing text and
        // suggestions refresh; anything else commits the string at that position.
        if (hasTypedSuggestions) {
            switch (wordComposer.selectCandidate(position, imeService.getDrawingContext())) {
                case 1: {
                    final String word = wordComposer.getTypedWord();

                    commitChosenWord(word, 0, "", true, false);
                    if (spaceState.isAutoSpace()) {
                        hasAutoSpace = true;
                    }
                    resetInputState();
                    inputHandler.postUpdateSuggestionStrip();
                    break;
                }
                case 2: {
                    suggestionStrings = wordComposer.getCandidateStrings();
                    latinHandler.updateComposingText(SuggestionSpanUtils.getTextWithAutoCorrectionIndicatorUnderline(
                            wordComposer.getTypedWord()), 1, false, true);
                    updateSuggestions();
                    break;
                }
                default: {
                    commitKeyCandidate(position);
                    break;
                }
            }

        } else {
            commitKeyCandidate(position);
        }
    }

    /**
     * Out-of-range positions and empty strings are ignored. Offset -5 sends one-character word
     * connectors to handleSeparator.
     */
    private void commitKeyCandidate(int position) {
        if (position >= 0 && suggestionStrings != null && position < suggestionStrings.size()) {
            final String suggest = suggestionStrings.get(position);
            if (!TextUtils.isEmpty(suggest)) {
                commitText(suggest, -5, -5);
            }
        }
    }

    /**
     * 点击中间的候选区域直接上屏
     */
    @Override
    public void onCandidateSelected(CandidateView.CandidateSelection selection) {
        final SuggestedWords words = this.suggestedWords;
        int index = selection.index;
        SuggestedWords.SymbolEntry item;
        // Indexes from 65536 up address the prediction list, e.g., 65538 reads prediction 2. Only
        // the lower range is recorded in statistics.
        if (index < 65536) {
            recordCandidateStat(selection);
            item = words.getInfo(index);
        } else {
            item = words.getPredictionInfo(index - 65536);
        }
        // A missing entry or word clears the candidates instead of committing.
        if (item == null) {
            sendClearCandidatesMessage();
            return;
        }
        String word = item.word;
        if (word == null) {
            sendClearCandidatesMessage();
            return;
        }
        // In direct-commit state the word is inserted as plain text with offset -2.
        if (typingState.isDirectCommitState()) {
            commitText(word, -2, -2);
            return;
        }
        latinHandler.beginBatchEdit();

        // A phantom space becomes real before a word that starts with a non-separator, or with a
        // separator usually preceded by a space, except in batch mode.
        if (spaceState.isPhantom() && word.length() > 0 && !wordComposer.isBatchMode()) {
            int firstChar = Character.codePointAt(word, 0);
            if (!keyboard.isWordSeparator(firstChar) || keyboard.isUsuallyPrecededBySpace(firstChar)) {
                promotePhantomSpace();
            }
        }
        ownTextChange = true;
        // paused is sent as endIndex by pushCandidates; onDetach sets it and onAttach and
        // resetInputState clear it.
        if (paused == 1)
            paused = 0;
        // Candidate id 1. When the selection does not ask to commit, the word counts as a
        // prediction and skips the user history.
        commitChosenWord(word, 1, "", true, !selection.commit);

        if (spaceState.isAutoSpace()) {
            hasAutoSpace = true;
        }
        latinHandler.endBatchEdit();
        sendUpdateSuggestionsMessage();
        inputHandler.postUpdateSuggestionStrip();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onKey(-1, (String) null);
        // Marks the handler detached, so pushCandidates reports 1 as endIndex until onAttach or
        // resetInputState clears it.
        paused = 1;

        if (TestMode.isEnabled()) {
            sendClearCandidatesMessage();
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        paused = 0;
        pushCandidates();
    }

    /**
     * These lifecycle calls pass to the base class first and then to the UI handler.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        inputHandler.onStartInput(attribute, restarting);
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        inputHandler.onStartInputView(attribute, restarting);
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        inputHandler.onLanguageChanged();
    }

    @Override
    public void onFinishInputView(boolean restarting) {
        super.onFinishInputView(restarting);
        inputHandler.onFinishInputView(restarting);
        // Finishing the input view also queues a flush of the user dictionaries.
        writeUserDictionaries();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
                                  int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        if (debugLogging && !TestMode.isEnabled()) {
            DebugLog.warn("LatinInputMethod", "onUpdateSelection: oss=" + oldSelStart
                    + ", ose=" + oldSelEnd
                    + ", lss=" + lastSelectionStart
                    + ", lse=" + lastSelectionEnd
                    + ", nss=" + newSelStart
                    + ", nse=" + newSelEnd
                    + ", cs=" + candidatesStart
                    + ", ce=" + candidatesEnd
            );
        }

        // A selection of 0..0 with no composing region marks a reset, which keeps
        // updateSuggestionsAfterCommit from showing punctuation.
        if (newSelStart == 0 && newSelEnd == 0 && candidatesStart == -1
                && candidatesEnd == -1) {
            selectionReset = true;
        } else {
            selectionReset = false;
        }
        final boolean selectionChanged = lastSelectionStart != newSelStart
                || lastSelectionEnd != newSelEnd;
        final boolean candidateCleared = candidatesStart == -1 && candidatesEnd == -1;

        // Only react to selection changes that were not caused by this input method
        if (!ownTextChange && !latinHandler.isBelatedExpectedUpdate(oldSelStart, newSelStart)) {
            spaceState.setState(0);

            // When nothing changed and a word is composing with its region intact, the word stays.
            // Otherwise any selection range drops it, and a plain cursor move asks moveCursorBy;
            // e.g., 10 to 12 asks moveCursorBy(2) and a false result drops the word.
            boolean needInvalidate = (selectionChanged || !wordComposer.isComposingWord() || candidateCleared)
                    && ((oldSelStart != oldSelEnd || newSelStart != newSelEnd)
                    || !wordComposer.moveCursorBy(newSelStart - oldSelStart));
            if (needInvalidate) {
                handlePickSuggestion(newSelStart, false);
            } else {
                // When the word survives, only the caches move to the new cursor.
                latinHandler.resetCaches(newSelStart, false);
            }
            if (shouldRestartSuggestions()) {
                inputHandler.postResumeSuggestions();
            }
            sendUpdateSuggestionsMessage();
        }
        // Runs for every update, own or external, so ownTextChange only ever covers one update.
        ownTextChange = false;
        lastSelectionStart = newSelStart;
        lastSelectionEnd = newSelEnd;
    }

    @Override
    public void resetSession(boolean checked) {
        // A checked reset only applies in prediction state; otherwise the space state, strip and
        // key candidates are all reset.
        if (checked && !typingState.isPredictionState()) {
            return;
        }
        spaceState.setState(0);
        updateSuggestionsView();
        resetCandidates();
    }

    public boolean isInputStopped() {
        return imeService.isStopped();
    }

    /**
     * Fetches suggestions for the current input synchronously and shows them.
     */
    public void updateSuggestions() {
        inputHandler.cancelUpdateSuggestionStrip();
        // Runs only with a provider and either prediction plus auto-correct on, or a pending
        // request; otherwise the strip is cleared.
        if (suggestionProvider != null
                && (isPredictionSetting() && isSettingsEnabled() || suggestionsPending)) {
            final boolean hasWordComposing = wordComposer.isComposingWord();
            // With no word and prediction off in the settings, punctuation suggestions are shown
            // instead of asking the dictionary.
            if (!hasWordComposing && !keyboard.predictionEnabled) {
                updateSuggestionsAfterCommit();
                return;
            }
            typingState.setState(hasWordComposing ? 1 : 2);
            // The calling thread waits on the holder for up to 200 ms, or 900 ms off high-end
            // devices. On timeout EMPTY is shown and a late result is not used here.
            final AsyncResultHolder<SuggestedWords> holder = new AsyncResultHolder<>();
            requestSuggestions(-1, new SuggestionProvider.Callback() {
                @Override
                public void onResult(SuggestedWords result) {
                    holder.set(result);
                }
            });
            int getResultMillis = 200;
            if (!AppUtils.isHighEndDevice()) {
                getResultMillis = 900;
            }
            SuggestedWords sw = holder.get(null, getResultMillis);
            if (sw == null) {
                sw = SuggestedWords.EMPTY;
                if (debugLogging && !TestMode.isEnabled())
                    DebugLog.warn("LatinInputMethod", "\u8d85\u8fc7" + getResultMillis + "ms\u4e86");
            }
            setSuggestedWords(sw);
            return;
        }
        if (wordComposer.isComposingWord() && debugLogging && !TestMode.isEnabled()) {
            DebugLog.warn("LatinInputMethod",
                    "Called updateSuggestionsOrPredictions but suggestions were not requested!");
        }
        updateSuggestionsView();
    }

    private void requestSuggestions(int composingCount, final SuggestionProvider.Callback callBack) {
        taskRunner.requestSuggestions(1, composingCount,
                new SuggestionProvider.Callback() {
                    @Override
                    public void onResult(SuggestedWords result) {
                        // Every result passes through maybeRetrieveOlderSuggestions with the word
                        // typed when the result arrives, not when it was requested.
                        callBack.onResult(maybeRetrieveOlderSuggestions(
                                wordComposer.getTypedWord(), result
                        ));
                    }
                }
        );
    }

    /**
     * E.g., typed "abc" with one result and an invalid typed word reuses the previous list plus
     * the new predictions; a one-letter word, or three results, keeps the new list.
     */
    private SuggestedWords maybeRetrieveOlderSuggestions(String typedWord, SuggestedWords result) {
        if (result.size() <= 1 && typedWord.length() > 1 && !result.typedWordValid) {
            if (debugLogging && !TestMode.isEnabled())
                DebugLog.debug("LatinInputMethod",
                        "\u4f7f\u7528\u4e0a\u4e00\u6b21\u7684\u5019\u9009\u8bcd\uff1a size = " + result.size()
                                + " length = " + typedWord.length() + " valid = " + result.typedWordValid);
            return getOlderSuggestions(typedWord, result.getPredictions());
        }
        if (debugLogging && !TestMode.isEnabled())
            DebugLog.debug("LatinInputMethod",
                    "\u4f7f\u7528\u67e5\u51fa\u6765\u7684\u5019\u9009\u8bcd\uff1a size = " + result.size()
                            + " length = " + typedWord.length() + " valid = " + result.typedWordValid);
        return result;
    }

    private SuggestedWords getOlderSuggestions(String typedWord,
                                               ArrayList<SuggestedWords.SymbolEntry> previousSuggestions) {
        // Builds the typed word plus the previous suggestions, keeping the new predictions; the
        // punctuation list counts as no previous suggestions. Returns EMPTY once the service is
        // stopped.
        if (this.imeService != null && !this.imeService.isStopped()) {
            SuggestedWords previousSuggestedWords = suggestedWords;
            if (previousSuggestedWords == null
                    || previousSuggestedWords == keyboard.symbolDictionary) {
                previousSuggestedWords = SuggestedWords.EMPTY;
            }
            if (typedWord == null) {
                return previousSuggestedWords;
            }
            final ArrayList<SuggestedWords.SymbolEntry> typedWordAndPreviousSuggestions =
                    SuggestedWords.getTypedWordAndPreviousSuggestions(typedWord, previousSuggestedWords);
            return new SuggestedWords(
                    typedWordAndPreviousSuggestions, previousSuggestions, false, false, false, true,
                    false);
        }
        return SuggestedWords.EMPTY;
    }

    /**
     * Commits a multi-tap pending character if there is one and always clears it; update 1 also
     * sends the update message.
     */
    public void commitPendingCharacter(int update) {
        if (wordComposer.hasPendingChar()) {
            latinHandler.commitText((CharSequence) StringUtils
                    .newSingleCodePointString(wordComposer.getPendingChar()), 1);
            if (update == 1) {
                sendUpdateSuggestionsMessage();
            }
        }
        wordComposer.clearPendingChar();
    }

    public void sendUpdateSuggestionsMessage() {
        // Calls imeService.handleMessage directly with a new Message whose code and Point2 payload
        // are read by the service.
        Message msg = new Message();
        msg.what = 0x1003;
        msg.obj = new Point2(7, 1);
        imeService.handleMessage(msg);
    }

    private void sendComposingLimitMessage() {
        Message msg = new Message();
        msg.what = 4113;
        imeService.handleMessage(msg);
    }

    /**
     * Sends copies of the key strings, candidates and predictions, each null when empty, so
     * clearing the fields later does not change the sent list.
     */
    private void pushCandidates() {
        Message msg = new Message();
        msg.what = 4097;
        CandidateList cl = new CandidateList();
        cl.tag = null;
        if (suggestionStrings != null && suggestionStrings.size() > 0) {
            cl.words = new ArrayList<>(suggestionStrings);
        } else
            cl.words = null;
        if (candidates2 != null && candidates2.size() != 0) {
            cl.candidates = new ArrayList<>(candidates2);
        } else
            cl.candidates = null;
        if (predictionCandidates != null && predictionCandidates.size() != 0) {
            cl.extraCandidates = new ArrayList<>(predictionCandidates);
        } else
            cl.extraCandidates = null;
        cl.text = null;
        if (isUsingCustomLayout() && typingState.isComposingState()) {
            String seq = wordComposer.getTypedWord();
            int composingLength = seq.length();
            // Show the selected candidate cut to the composing length
            if (candidates2 != null && candidates2.size() > 0 && selectedCandidateIndex >= 0
                    && selectedCandidateIndex < candidates2.size()) {
                seq = candidates2.get(selectedCandidateIndex).canitem;
                if (seq.length() > composingLength)
                    seq = seq.substring(0, composingLength);
            }
            latinHandler.beginBatchEdit();
            ownTextChange = true;
            latinHandler.updateComposingText(
                    SuggestionSpanUtils.getTextWithUnderlineAndColor(seq,
                            seq.length(), wordComposer.getUnderlineColor()),
                    1, true, false);
            latinHandler.endBatchEdit();
        }
        cl.endIndex = paused;
        msg.obj = cl;
        this.imeService.handleMessage(msg);
    }

    @UsedForTesting
    void sendClearCandidatesMessage() {
        Message msg = new Message();
        msg.what = 0x1fff;
        imeService.handleMessage(msg);
    }

    @UsedForTesting
    void sendCandidateLimitMessage() {
        Message msg = new Message();
        msg.what = 0x1ffe;
        imeService.handleMessage(msg);
    }

    @Override
    public void resetCandidates() {
        // Only on the custom layout: sends a copy of the key candidate strings, or null, as the
        // key row data.
        if (isUsingCustomLayout()) {
            CandidateListData cl = new CandidateListData();
            Message msg = new Message();
            msg.what = 4112;
            if (suggestionStrings != null && suggestionStrings.size() > 0) {
                cl.words = new ArrayList<>(suggestionStrings);
            } else
                cl.words = null;
            msg.obj = cl;
            imeService.handleMessage(msg);
        }
    }

    private void fallbackToTypedWord() {
        // While composing outside batch mode the typed word is shown alone. Otherwise the
        // auto-correction is cleared and punctuation suggestions or an empty strip follow.
        if (!wordComposer.isBatchMode() && wordComposer.isComposingWord()) {
            setSuggestedWords(typedWordSuggestions(wordComposer.getTypedWord()));
        } else {
            wordComposer.setAutoCorrection(null);
            updateSuggestionsAfterCommit();
        }
    }

    /**
     * Wraps the typed word as the single user-typed entry with the highest int score; a null word
     * yields an empty list.
     */
    private SuggestedWords typedWordSuggestions(String composing) {
        ArrayList<SuggestedWords.SymbolEntry> shortCandList = CollectionUtils.newArrayList();
        if (composing != null) {
            shortCandList.add(new SuggestedWords.SymbolEntry(
                    composing,
                    Integer.MAX_VALUE,
                    0,
                    Dictionary.DICTIONARY_USER_TYPED,
                    -1,
                    -1,
                    "user_typed"
            ));
        }

        return new SuggestedWords(shortCandList, null, false, false, false, false, false);
    }

    public void setKeyInfo(KeyInfo item) {
        wordComposer.setKeyInfo(item);
    }

    /**
     * Calls back once. It returns EMPTY when the drawing context, provider or settings are
     * missing, and the typed word alone when it starts with a digit. Otherwise it returns the main
     * dictionary's words with the secondary dictionary's predictions added.
     */
    public void getSuggestedWords(int composingMaxLength, int count, SuggestionProvider.Callback callback) {
        final DrawingContext drawingContext = this.imeService.getDrawingContext();
        SuggestionProvider provider = suggestionProvider;
        TypingSettings settings = keyboard;
        if (drawingContext != null && provider != null && settings != null
                && wordComposer != null) {
            final String typedWord = wordComposer.getTypedWord();
            if (!TextUtils.isEmpty(typedWord)
                    && Character.isDigit(typedWord.codePointAt(0))) {
                callback.onResult(typedWordSuggestions(typedWord));
                return;
            }
            int[] additionalFeatures = settings.additionalFeatures;
            boolean hasSpaces = settings.hasSpaces;
            SuggestedWords secondarySuggestions = null;
            // Context word: with spaces and no fantasy text, the connection reads the 2nd previous
            // word while composing, else the 1st. Otherwise the last committed word is used, or
            // null when none was recorded.
            String prevWordsInfo = hasSpaces && !this.imeService.getSettings().isFantasyTextEnabled()
                    ? latinHandler.getNthPreviousWord(settings.wordSeparators, wordComposer.isComposingWord() ? 2 : 1)
                    : SuggestionState.NOT_A_COMPOSED_WORD == suggestionState ? null : suggestionState.committedWord;
            SuggestedWords suggestedWords = provider.getSuggestedWords(wordComposer, prevWordsInfo,
                    drawingContext.getProximityInfo(), settings.blockOffensiveWords, settings.correctionEnabled,
                    additionalFeatures, composingMaxLength, count
            );

            if (multilingualEnabled) {
                final SecondaryDictionary secondaryDictionary = this.secondaryDictionary;
                if (secondaryDictionary != null) {
                    secondarySuggestions = secondaryDictionary.getSuggestedWords(wordComposer, prevWordsInfo,
                            drawingContext.getProximityInfo(), settings.blockOffensiveWords, settings.correctionEnabled,
                            additionalFeatures, composingMaxLength, count);
                }
            }
            if (secondarySuggestions != null) {
                suggestedWords.addPredictions(secondarySuggestions.getPredictions());
            }
            callback.onResult(suggestedWords);
            return;
        }
        callback.onResult(SuggestedWords.EMPTY);
    }

    public void clearComposing(boolean completionsOn) {
        // Finishes editor composing only when a word exists, but always resets the composer and
        // the committed-word state.
        inputHandler.cancelUpdateSuggestionStrip();
        if (wordComposer.isComposingWord()) {
            latinHandler.finishComposingText();
        }
        resetComposingState(true);
    }

    public void onStartInputInternal(EditorInfo attribute, boolean restarting) {
        // Package info comes from the cache or is loaded in the background, and
        // onPackageInfoLoaded stores it later.
        super.onStartInputView(attribute, restarting);
        PackageInfo info = PackageInfoLoader.getCachedPackageInfo(attribute.packageName);
        composingTracker.setPackageInfo(info);
        if (info == null)
            new PackageInfoLoader(imeService.getContext(), this).execute(new String[]{attribute.packageName});

        boolean needsRestart = !keyboard.isSameInputType(attribute);
        // Input starts fresh when it is not a restart, or when the editor's input type differs
        // from the current settings.
        boolean forceRestart = !restarting || needsRestart;

        resetComposingState(true);
        consecutiveDeletes = 0;
        spaceState.setState(0);
        updateSuggestionsView();

        // When resetCaches fails, retries are posted, up to 5 more through retryResetCaches.
        // Otherwise suggestions resume, but only on a fresh start.
        if (!latinHandler.resetCaches(attribute.initialSelStart, false)) {
            inputHandler.postResetCaches(forceRestart, 5);
        } else if (forceRestart) {
            inputHandler.postResumeSuggestions();
        }
        // A fresh start rebuilds the keyboard, and the personalization setting is pushed to the
        // provider when correction is on.
        if (forceRestart) {
            updateKeyboard();
            if (suggestionProvider != null && keyboard.correctionEnabled) {
                suggestionProvider.setPersonalizationEnabled(keyboard.usePersonalizedDicts);
            }
        }

        // The editor's initial selection is stored, then corrected against the actual text by
        // updateSelectionTracking.
        lastSelectionStart = attribute.initialSelStart;
        lastSelectionEnd = attribute.initialSelEnd;
        updateSelectionTracking();
        inputHandler.cancelUpdateSuggestionStrip();
        inputHandler.cancelDoubleSpacePeriodTimer();
    }

    private void updateSelectionTracking() {
        // Uses up to 1024 chars before the cursor. E.g., 5 chars read with a stored start of 7
        // sets the start to 5, and a collapsed cursor moves its end to 5 too; with no text, or a
        // non-empty selection whose stored bounds match, both become -1.
        final CharSequence altBeforeCursor = latinHandler.getTextBeforeCursor(1024, 0);
        final CharSequence selectedText = latinHandler.getSelectedText(0);

        if (altBeforeCursor != null && (TextUtils.isEmpty(selectedText) || lastSelectionEnd != lastSelectionStart)) {
            int altTextLength = altBeforeCursor.length();
            if (altTextLength > lastSelectionStart
                    || altTextLength < 1024 && lastSelectionStart < 1024) {
                boolean wasCursor = lastSelectionStart == lastSelectionEnd;
                lastSelectionStart = altTextLength;
                if (wasCursor || lastSelectionStart > lastSelectionEnd) {
                    lastSelectionEnd = lastSelectionStart;
                }
            }
        } else {
            lastSelectionEnd = -1;
            lastSelectionStart = -1;
        }
    }

    @Override
    public void onPackageInfoLoaded(PackageInfo packageInfo) {
        // Ignored after the service stops, so late background results do not change the tracker.
        if (!imeService.isStopped() && composingTracker != null)
            composingTracker.setPackageInfo(packageInfo);
    }

    @Override
    protected boolean isUsingCustomLayout() {
        return suggestionsEnabled;
    }

    @Override
    public void onArrowKey(int direction) {
        super.onArrowKey(direction);
        // An arrow key commits the composing word with an auto space and clears the strip; the
        // cursor moves through the base class.
        if (wordComposer.isComposingWord() && !commitSelectedCandidate("", true)) {
            if (keyboard.correctionEnabled) {
                commitCurrentAutoCorrection("", true);
            } else
                commitTyped("", true);
        }
        ownTextChange = true;
        updateSuggestionsView();
    }

    /**
     * Clears candidates, focus, composer, delete timing, typing state and paused, and restores the
     * keyboard's key candidates. spaceState and suggestionState are left as they are.
     */
    private void resetInputState() {
        hasTypedSuggestions = false;
        selectedCandidateIndex = -1;
        if (candidates2 != null) {
            candidates2.clear();
        }
        if (predictionCandidates != null) {
            predictionCandidates.clear();
        }
        wordComposer.clear();
        suggestedWords = SuggestedWords.EMPTY;
        suggestionStrings = getSuggestionStrings();
        consecutiveDeletes = 0;
        lastKeyTime = 0L;
        typingState.setState(0);
        paused = 0;
    }

    /**
     * Returns a copy of the keyboard's key candidates on the custom layout, or null there when
     * none exist and always null elsewhere.
     */
    private ArrayList<String> getSuggestionStrings() {
        boolean customLayout = isUsingCustomLayout();
        ArrayList<String> list = null;
        if (customLayout) {
            ArrayList<String> keyCandidates = keyboard.getKeyCandidates();
            if (keyCandidates != null && keyCandidates.size() > 0) {
                list = new ArrayList<>(keyCandidates);
            }
        }
        return list;
    }

    @SuppressLint("NewApi")
    public void restartSuggestionsOnWordTouchedByCursor() {
        // A pending multi-tap commit is flushed into the text first, so the word at the cursor
        // includes it.
        if (typingState.isPredictionState() && isUsingCustomLayout() && inputHandler.hasPendingCommit()) {
            inputHandler.cancelPendingCommit();
            latinHandler.flushComposing();
        }
        // Earlier queued messages of kind 6 and tasks of kind 2 are dropped before a new restart
        // is considered.
        inputHandler.removeMessages(6);
        taskRunner.removeTasks(2);
        // The word at the cursor is reopened only with recorrection on, no fantasy text, a tracker
        // that allows it, suggestions wanted, spaces used, a collapsed known cursor, and an idle
        // task runner.
        if (imeService.isRecorrectionEnabled() && !imeService.getSettings().isFantasyTextEnabled()
                && !composingTracker.isBrokenByRecorrection() && shouldRestartSuggestions() && keyboard.hasSpaces
                && lastSelectionStart == lastSelectionEnd && lastSelectionStart >= 0 && !taskRunner.hasPendingTasks()) {
            if (!latinHandler.isCursorTouchingWord(keyboard) && !typingState.isPredictionState()) {
                handlePickSuggestion(lastSelectionEnd, true);
                return;
            }
            TextRange range = latinHandler.getWordRangeAtCursor(keyboard, localeId);
            if (range == null) {
                return;
            }
            if (range.getWordLength() <= 0) {
                handlePickSuggestion(lastSelectionEnd, true);
                return;
            }
            if (range.hasUrlSpans) {
                return;
            }
            int charsBeforeCursor = range.getLengthBeforeCursor();
            // The word must start at or after position 0; a word reported as reaching further back
            // than the cursor offset is ignored.
            if (charsBeforeCursor > lastSelectionStart) {
                return;
            }
            final String word = range.word.toString();
            if (!startsWithWordCodePoint(word, keyboard)) {
                return;
            }
            if (debugLogging && !TestMode.isEnabled()) {
                DebugLog.debug("LatinInputMethod", "restartSuggestionsOnWordTouchedByCursor");
            }
            // E.g., a cursor at 12 inside "hello" starting at 10 gives 2 chars before it,
            // composing region 10..15 and a cursor position of 2 within the word.
            typingState.setState(4);
            wordComposer.setComposingWord(word, imeService.getDrawingContext(), true);
            wordComposer.setCursorPositionWithinWord(word.codePointCount(0, charsBeforeCursor));
            latinHandler.setComposingRegion(lastSelectionStart - charsBeforeCursor,
                    lastSelectionEnd + range.getLengthAfterCursor());
            taskRunner.requestSuggestions(1, -1, new SuggestionProvider.Callback() {
                @Override
                public void onResult(SuggestedWords result) {
                    onRestartSuggestions(result, word);
                }
            });
            return;
        }
        // When no restart applies, the composing word is dropped unless prediction or direct
        // commit state is active.
        if (!typingState.isPredictionState() && !typingState.isDirectCommitState()) {
            handlePickSuggestion(lastSelectionEnd, true);
        }
    }

    private boolean startsWithWordCodePoint(String word, TypingSettings settings) {
        // Reads the first code point, so word must not be empty; its only caller first checks that
        // the word length is above 0.
        return settings.isWordCodePoint(word.codePointAt(0));
    }

    public void onRestartSuggestions(SuggestedWords words, String typedWord) {
        inputHandler.onRestartedSuggestions(words, typedWord);
    }

    public void retryResetCaches(boolean tryResumeSuggestions, int remainingTries) {
        // E.g., started with 5 tries, it reposts with 4, then 3, until resetCaches succeeds or 0
        // remains. Selection tracking is then refreshed and suggestions may resume.
        if (!latinHandler.resetCaches(lastSelectionStart, false) && remainingTries > 0) {
            inputHandler.postResetCaches(tryResumeSuggestions, remainingTries - 1);
            return;
        }
        updateSelectionTracking();
        if (tryResumeSuggestions) {
            inputHandler.postResumeSuggestions();
        }
    }

    public void showRestartedSuggestions(SuggestedWords words, String typedWord) {
        // Empty results clear the strip; otherwise the auto-correction is set before the list is
        // shown.
        if (words.isEmpty()) {
            updateSuggestionsView();
            return;
        }
        setAutoCorrectionFrom(words, typedWord);
        setSuggestedWords(words);
    }

    private boolean shouldRestartSuggestions() {
        // False until the keyboard exists; otherwise true when the settings request suggestions or
        // prediction is on.
        if (keyboard == null) {
            return false;
        }
        if (keyboard.isSuggestionsRequested()) {
            return true;
        }
        return isPredictionSetting();
    }

    protected boolean isPredictionSetting() {
        return imeService.isPredictionEnabled();
    }

    protected boolean isSettingsEnabled() {
        return imeService.getSettings().isAutoCorrectEnabled();
    }

    private void setAutoCorrectionFrom(SuggestedWords words, String typedWord) {
        if (words.isEmpty()) {
            return;
        }
        // Entry 1 is the auto-correction when the words will auto-correct; otherwise the typed
        // word is kept.
        String autoCorrection = words.willAutoCorrect() ? words.getWord(1) : typedWord;
        wordComposer.setAutoCorrection(autoCorrection);
    }

    @Override
    public void onCandidateFocused(int index) {
        super.onCandidateFocused(index);
        // Negative indexes leave the previous focus in place.
        if (index >= 0) {
            selectedCandidateIndex = index;
        }
    }

    public void showSuggestions(SuggestedWords words, boolean dismissGestureFloatingPreviewText) {
        setSuggestedWords(words);
    }

    @Override
    public TypingSettings getTypingSettings() {
        return keyboard;
    }

    @Override
    public boolean isPhantomSpace() {
        return spaceState.isPhantom();
    }

    @Override
    public int getStatusCode() {
        // Returns 1 for composing, punctuation or restarted states; otherwise 3 for symbol, 4 for
        // direct commit and 0 for anything else.
        if (!typingState.isComposingState() && !typingState.isPunctuationState() && !typingState.isRestartedState()) {
            if (typingState.isSymbolState()) {
                return 3;
            }
            if (typingState.isDirectCommitState()) {
                return 4;
            }
            return 0;
        }
        return 1;
    }

    @Override
    public void writeUserDictionaries() {
        // The flush runs later on taskRunner and skips if the provider is gone by then.
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                if (suggestionProvider != null) {
                    suggestionProvider.flush();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // onSaveState runs first, so its queued flush and release are posted before the task
        // runner quits; all references are dropped afterwards.
        onSaveState();
        if (inputHandler != null) {
            inputHandler.release();
            inputHandler = null;
        }
        if (taskRunner != null) {
            taskRunner.quit();
            taskRunner = null;
        }
        if (suggestedWords != null) {
            suggestedWords.release();
        }
        candidates2 = null;
        predictionCandidates = null;
        suggestionStrings = null;
        suggestionState = null;
        locale2 = null;
    }

    /**
     * Language 117 gets a fixed set of combining marks that canStartComposing checks; every other
     * language has none.
     */
    private void initCombiningMarks() {
        if (languageCode2 == 117) {
            combiningMarks = "\u0e38\u0e36\u0e31\u0e35\u0e49\u0e48\u0e34\u0e37\u0e39\u0e4d\u0e4a\u0e47\u0e4b\u0e4c\u0e3a";
        } else {
            combiningMarks = null;
        }
    }

    /**
     * False only for a char in combiningMarks, so with no marks every char may start a word.
     */
    private boolean canStartComposing(char c) {
        if (combiningMarks != null) {
            for (int i = 0; i < combiningMarks.length(); i++) {
                if (c == combiningMarks.charAt(i)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Applied on taskRunner after any queued loads.
     */
    public void setPersonalizationEnabled(final boolean enabled) {
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                if (suggestionProvider != null) {
                    suggestionProvider.setPersonalizationEnabled(enabled);
                }
            }
        });
    }

    /**
     * Clears the learned history on taskRunner after any queued work.
     */
    public void clearUserHistory() {
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                if (suggestionProvider != null) {
                    suggestionProvider.clearUserHistory();
                }
            }
        });
    }

    @Override
    public String getComposingText() {
        return wordComposer.getTypedWord();
    }

    public void loadUserDictionary() {
        // Does nothing before a pack is set; the file name is read now, while the load runs later
        // on taskRunner.
        if (currentLanguagePack == null) {
            return;
        }
        final String fileName = currentLanguagePack.getUDBFileName();
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                if (suggestionProvider != null) {
                    suggestionProvider.loadUserDictionary(fileName);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // On a real orientation change the typed word is committed without a space and composing
        // is finished in one batch edit.
        if (orientation != configuration.orientation) {
            orientation = configuration.orientation;
            inputHandler.onOrientationChanged();
            latinHandler.beginBatchEdit();
            commitTyped("", false);
            latinHandler.finishComposingText();
            latinHandler.endBatchEdit();
        }
    }

    @Override
    public boolean canShowCandidates() {
        // Candidates can only show while composing, showing punctuation or on a restarted word,
        // and then only if the base class also allows it.
        if (!typingState.isComposingState() && !typingState.isPunctuationState() && !typingState.isRestartedState()) {
            return false;
        }
        return super.canShowCandidates();
    }

    private void sendAutoCapsMessage() {
        Message msg = new Message();
        msg.what = 4100;
        imeService.handleMessage(msg);
    }

    @Override
    public boolean canRestartSuggestions() {
        // On the custom layout with prediction on, a restarted word can restart only when the
        // cursor is outside it. When idle, a word must touch the cursor; other cases defer to the
        // base class.
        if (isUsingCustomLayout() && isPredictionSetting()) {
            if (typingState.isRestartedState()) {
                return !wordComposer.isCursorInsideComposingWord();
            }
            if (!typingState.isComposingState() && !typingState.isPunctuationState()) {
                TextRange range = latinHandler.getWordRangeAtCursor(keyboard, localeId);
                if (range != null) {
                    return range.getWordLength() > 0;
                }
            }
        }
        return super.canRestartSuggestions();
    }

    public void setComposingSuggestion(SuggestedWords words) {
        String word;
        if (words.isEmpty()) {
            word = null;
        } else {
            word = words.getWord(0);
        }
        // Nothing happens for empty words. Otherwise a phantom space is made real, the first word
        // becomes the composing text, and state 4 is set.
        if (TextUtils.isEmpty(word)) {
            return;
        }
        latinHandler.beginBatchEdit();
        if (spaceState.isPhantom()) {
            promotePhantomSpace();
        }
        ownTextChange = true;
        wordComposer.setTypedWord(word);
        latinHandler.setComposingText(word, 1);
        latinHandler.endBatchEdit();
        spaceState.setState(4);
        sendUpdateSuggestionsMessage();
    }

    @Override
    public void onAssistSymbols(List<InputMethod.AssistSymbol> list) {
        // New assist symbols clear the strip so later lists use them; nothing happens before the
        // settings exist.
        if (keyboard != null) {
            keyboard.setAssistSymbols(list);
            updateSuggestionsView();
        }
    }

    @Override
    protected boolean shouldDisableSuggestions() {
        // Suggestions are off when auto-correct is off, the pack has no dictionary, or
        // StatisticSender reports switch 479 off. currentLanguagePack must be set.
        return !imeService.getSettings().isAutoCorrectEnabled() || !currentLanguagePack.isHasDict()
                || !StatisticSender.getInstance().isEnabled(479);
    }

    @Override
    public boolean isLatinMethod() {
        return true;
    }

    @Override
    protected int handleSpace() {
        // The overrides from here to the end return fixed values or do nothing; Latin input runs
        // through the methods above.
        return 0;
    }

    @Override
    protected void resetState() {}

    @Override
    protected void onRelease() {}

    @Override
    public boolean handlesCandidateClicks() {
        return true;
    }

    @Override
    public boolean supportsPrediction() {
        return true;
    }

    @Override
    protected int sendKeyCode(int code, int flags) {
        return 0;
    }

    @Override
    protected int handleStatus(int command, Object data) {
        return 0;
    }

    @Override
    protected int handleKeyList(List<KeyInfo> list) {
        return 0;
    }

    @Override
    protected int commitCandidate(int index) {
        return 0;
    }

    @Override
    protected void onHide() {}

    public void onIdle() {}

    @Override
    protected int selectCandidate(int count) {
        return 0;
    }

    @Override
    protected int handleInputText(String text) {
        return 0;
    }

    @Override
    protected int onCandidateChosen(int page) {
        return 0;
    }

    public void onRestartInput(EditorInfo info, boolean restarting) {}

    @Override
    protected int onCandidateSelected(int mode) {
        return 0;
    }

    @Override
    protected int onDelete() {
        return 0;
    }

    @Override
    protected int onEnter() {
        return 0;
    }

    @Override
    protected void handleDakuten() {}

    @Override
    protected void refreshCandidates() {}

    @Override
    public boolean isAlphabetic() {
        return true;
    }
}
