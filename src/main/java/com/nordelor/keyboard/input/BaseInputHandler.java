/*
 * Provides the shared base for input handlers and dispatches their typed input messages to
 * overridable hooks. It holds the current and secondary language packs, the engine, the service
 * callback, the UI handler and the editor sink, plus candidate and assist-symbol lists that
 * subclasses fill and read. processCommands is the main entry point: it walks a list of typed
 * messages and sends each to a hook, first batching consecutive key messages. Language switches
 * and session resets clear handler state through resetState and then report through handleStatus.
 * Saving state writes user dictionaries through the engine, and most lifecycle hooks are empty
 * defaults that subclasses override.
 */
package com.nordelor.keyboard.input;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.engine.UsedForTesting;
import com.nordelor.keyboard.input.controller.ComposeCallback;
import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;
import com.nordelor.keyboard.input.inputmethod.latin.GestureData;
import com.nordelor.keyboard.input.inputmethod.latin.TypingSettings;
import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.keyboardmanage.datamanage.message.InputMessage;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.statistics.StatisticSender;
import com.nordelor.keyboard.statistics.StatisticsEvent;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.ui.CandidateView;
import com.facilems.FtInput.CandidateItemInfo;
import com.facilems.FtInput.EnftoResultInfo;
import com.facilems.FtInput.FtKeymap;
import com.facilems.FtInput.FtKeymapinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseInputHandler {
    protected LanguagePackContext currentLangPack;
    protected LanguagePackContext secondaryLangPack;
    public int inputMode;

    protected CoolInput engine;
    protected ComposeCallback imeService;
    protected Handler uiHandler;
    protected EditorConnection inputSink;
    protected EnftoResultInfo enResult;

    protected List<Integer> candidateIndexes = new CopyOnWriteArrayList<>();

    protected boolean usingCustomLayout = false;
    protected int highlightIndex = 0;

    String lastCandidate;
    int languageCode = 0;

    protected Locale locale;
    /**
     * Set to 1 by message type 9 just before onHide and back to 0 by type 11 just before
     * onRelease; subclasses may clear it in resetState.
     */
    public int paused = 0;
    /**
     * Handler state, where 0 is idle. In that state processCommands drops candidate selections,
     * and only then does resetSession act when called from settings.
     */
    int inputState = 0;
    int pendingCount = 0;
    int pageOffset;
    int selectedIndex = -1;
    /**
     * Rebuilt from the language pack's left menu symbols on each switchLanguage. As a
     * copy-on-write list, an iterator keeps its snapshot while the list is replaced.
     */
    List<CandidateItemInfo> candidates = new CopyOnWriteArrayList<>();
    /**
     * Stays null until a subclass creates it, usually in resetState. copyCandidatesToDisplay needs
     * it non-null, while recordCandidateStat checks for null.
     */
    List<CandidateItemInfo> displayCandidates = null;
    /**
     * Kept parallel to assistSymbolValues by setAssistSymbols, so index i in both lists comes from
     * the same assist symbol entry.
     */
    List<String> assistDisplayStrs = new CopyOnWriteArrayList<>();

    /**
     * A copy of assistDisplayStrs taken by resetCandidates, so later edits to the source list do
     * not change it until the next reset.
     */
    List<String> assistDisplay = null;
    public ArrayList<String> assistSymbolValues = new ArrayList<>();
    String composingText = null;


    public BaseInputHandler(ComposeCallback imeSvc, CoolInput engine, Handler handler) {
        this.engine = null;
        this.imeService = null;
        this.imeService = imeSvc;
        this.engine = engine;
        this.uiHandler = handler;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    /**
     * With a custom layout the caller's keymap flag is cleared before the engine sees it. The
     * caller's object is changed even when no engine is set and nothing is sent.
     */
    public void applyKeymap(FtKeymapinfo keymapinfo, int keyboardLayout) {
        if (isUsingCustomLayout()) {
            keymapinfo.flag = 0;
        }
        if (engine != null) {
            engine.SetKeyMapInfo(languageCode, keymapinfo, keyboardLayout, 0);
        }
    }

    /**
     * Order matters: the language code, packs and locale are updated before the service is told,
     * then the candidates are rebuilt and the state reset, and only then are the two status calls
     * made. langCurr must not be null because its fields are read before anything else. Always
     * returns 0.
     */
    public int switchLanguage(LanguagePackContext langCurr, LanguagePackContext langSecond) {
        usingCustomLayout = imeService.isCustomLayout();
        if (languageCode != langCurr.language_code) {
            languageCode = langCurr.language_code;
        }
        currentLangPack = langCurr;
        secondaryLangPack = langSecond;
        locale = currentLangPack.getLocale();

        if (imeService != null) {
            imeService.setLanguagePacks(langCurr, langSecond);
        }
        inputState = 0;

        // A null leftmenu_symbols array leaves the previous candidate list in place instead of
        // emptying it.
        setCandidatesFromStrings(langCurr.leftmenu_symbols);
        // resetState runs before the two handleStatus calls, so both see the cleared state.
        resetState();
        handleStatus(4097, new Object());
        handleStatus(4112, (Object) null);

        return 0;
    }

    public int onSaveState() {
        writeUserDictionaries();
        return 0;
    }

    /**
     * Writes the current pack's user dictionary under the active language code. The secondary pack
     * is written under a fixed code and slot only when both a secondary pack and an enResult are
     * present. Both a current pack and an engine must be set.
     */
    public void writeUserDictionaries() {
        Context ctx = imeService.getContext();
        engine.writeUDBToFile(currentLangPack.getUDBFileName(), 1, ctx, languageCode, 1);
        if (secondaryLangPack != null && enResult != null) {
            engine.writeUDBToFile(secondaryLangPack.getUDBFileName(), 1, ctx, 25, 2);
        }
    }

    public int getLanguageCode() {
        return languageCode;
    }

    /**
     * Messages are handled strictly in list order, so a later message sees any state changes made
     * by an earlier one. Unknown types are skipped silently.
     */
    public void processCommands(List<InputMessage> messageList) {
        int size = messageList.size();
        for (int i = 0; i < size; i++) {
            InputMessage message = messageList.get(i);
            int type = message.getType();
            Object value = message.getValue();
            switch (type) {
                case 0: {
                    // Collect consecutive key messages into one batch
                    List<KeyInfo> infos = new ArrayList<>();
                    // Batching example: for types [0, 0, 6, 0], the first two key messages go to
                    // handleKeyList together, the text message follows, and the last key forms a
                    // batch of one. A key message whose label is null ends the batch. Because i is
                    // not advanced past it, it starts its own batch on the next loop pass.
                    while (true) {
                        infos.add((KeyInfo) message.getValue());
                        int next = i + 1;
                        if (next == size) {
                            break;
                        }
                        message = messageList.get(next);
                        if (message.getType() != 0 || ((KeyInfo) message.getValue()).label == null) {
                            break;
                        }
                        i = next;
                    }
                    handleKeyList(infos);
                    break;
                }
                case 1: {
                    commitCandidate(((Integer) value).intValue());
                    break;
                }
                case 2: {
                    sendKeyCode(2, ((Integer) value).intValue());
                    break;
                }
                case 3: {
                    sendKeyCode(3, 0);
                    break;
                }
                case 4: {
                    // A selection while idle or without a value is ignored, and later messages
                    // are still handled.
                    if (inputState != 0 && value != null) {
                        CandidateView.CandidateSelection sel = (CandidateView.CandidateSelection) value;
                        // Indexes below 65536 are plain candidate positions, which are recorded
                        // for statistics and then selected. Larger values go unrecorded to the int
                        // overload of onCandidateSelected.
                        if (sel.index < 65536) {
                            recordCandidateStat(sel);
                            selectCandidate(sel.index);
                            break;
                        } else {
                            onCandidateSelected(sel.index);
                            break;
                        }
                    } else {
                        break;
                    }
                }
                case 5: {
                    sendKeyCode(1, ((Integer) value).intValue());
                    break;
                }
                case 6: {
                    String text = (String) value;
                    // Only single-character strings are matched against the control characters.
                    // Longer text goes straight to handleInputText even if it begins with one of
                    // them.
                    if (text.length() == 1) {
                        switch (text.charAt(0)) {
                            case '\n':
                                onEnter();
                                break;
                            case ' ':
                                // The space statistic is recorded before handleSpace runs, so it
                                // sees the state from before the space is handled.
                                recordSpaceUsage();
                                handleSpace();
                                break;
                            case '\uff59':
                                getFallbackCode();
                                break;
                            case '\uff69':
                                onKanaKey();
                                break;
                            case '\uff6a':
                                onNextKey();
                                break;
                            case '\uff6b':
                                onPrevKey();
                                break;
                            case '\uff81':
                            case '\uff82':
                                handleDakuten();
                                break;
                            // This character routes to onDelete rather than being typed as text.
                            case 65531:
                                onDelete();
                                break;
                            default:
                                handleInputText(text);
                                break;
                        }
                    } else {
                        handleInputText(text);
                    }
                    break;
                }
                case 7: {
                    sendKeyCode(8, 0);
                    break;
                }
                case 8: {
                    onStrokes((short[]) value);
                    break;
                }
                case 9: {
                    paused = 1;
                    onHide();
                    break;
                }
                case 11: {
                    paused = 0;
                    onRelease();
                    break;
                }
                case 12: {
                    sendKeyCode(20, ((Integer) value).intValue());
                    break;
                }
                case 13: {
                    resetSession(((Boolean) value).booleanValue());
                    break;
                }
                case 14: {
                    getStatusCode();
                    break;
                }
            }
        }
    }

    /**
     * A null list only clears both lists. Null entries are skipped in both lists together, so the
     * lists stay the same length and aligned.
     */
    public void setAssistSymbols(List<InputMethod.AssistSymbol> assisSymbols) {
        assistSymbolValues.clear();
        assistDisplayStrs.clear();
        if (assisSymbols != null) {
            int i = 0;
            int size = assisSymbols.size();
            while (i < size) {
                InputMethod.AssistSymbol inputMethodAssistSymbol = assisSymbols.get(i);
                if (inputMethodAssistSymbol != null) {
                    assistDisplayStrs.add(inputMethodAssistSymbol.displayStr);
                    assistSymbolValues.add(inputMethodAssistSymbol.symbol);
                }
                i++;
            }
        }
    }

    /**
     * The assist display is filled only when the custom layout is on and there is at least one
     * display string; otherwise it becomes a new empty list.
     */
    public void resetCandidates() {
        if (isUsingCustomLayout() && assistDisplayStrs != null && assistDisplayStrs.size() > 0) {
            assistDisplay = new ArrayList<>(assistDisplayStrs);
        } else {
            assistDisplay = new ArrayList<>();
        }
    }

    /**
     * Replaces the whole candidate list and gives each entry the same fixed flags value that
     * copyCandidatesToDisplay uses. A null array returns before clearing, and an empty array
     * leaves the list empty.
     */
    private void setCandidatesFromStrings(String[] input) {
        if (input == null) {
            return;
        }
        candidates.clear();
        for (int i = 0; i < input.length; i++) {
            CandidateItemInfo info = new CandidateItemInfo();
            info.canitem = input[i];
            info.flags = 524288;
            candidates.add(info);
        }
    }

    /**
     * A normal reset always returns to idle. A reset coming from settings (fromSettings true) does
     * so only when the handler is already idle, so input in progress is not dropped. The update
     * message is posted before the two status calls.
     */
    public void resetSession(boolean fromSettings) {
        if (!fromSettings || inputState == 0) {
            inputState = 0;
            resetState();
            sendUpdateMessage();
            handleStatus(4112, (Object) null);
            handleStatus(4099, (Object) null);
        }
    }

    /**
     * Builds a new Message on each call and posts it to uiHandler, which must be set.
     */
    protected void sendUpdateMessage() {
        Message msg = new Message();
        msg.what = 4102;
        uiHandler.sendMessage(msg);
    }


    public int getInputState() {
        return inputState;
    }

    protected int getLayoutType() {
        return imeService.getSettings().getLayoutType();
    }

    protected boolean isUsingCustomLayout() {
        return usingCustomLayout;
    }

    /**
     * Counts space presses only while inputState is 1.
     */
    protected void recordSpaceUsage() {
        if (inputState == 1) {
            StatisticsManager2.getInstance().record("cli_space");
        }
    }

    /**
     * Copies only the text of each candidate and gives every copy the same fixed flags value,
     * dropping the original flags. displayCandidates must already exist, as subclasses create it
     * in resetState.
     */
    protected void copyCandidatesToDisplay() {
        if (candidates != null) {
            displayCandidates.clear();
            for (int i = 0; i < candidates.size(); i++) {
                CandidateItemInfo info = new CandidateItemInfo();
                info.canitem = candidates.get(i).canitem;
                info.flags = 524288;
                displayCandidates.add(info);
            }
        }
    }

    /**
     * Returns false, which allows statistics, only when three conditions all hold: the debug
     * setting reports disabled, the current pack has a dictionary, and the statistics switch 479
     * is enabled.
     */
    protected boolean shouldDisableSuggestions() {
        if (!imeService.getSettings().isDebugDisabled() || !currentLangPack.isHasDict() || !StatisticSender.getInstance().isEnabled(479)) {
            return true;
        }
        return false;
    }

    /**
     * States 3 and 1 each set a different operation name, and state 1 also records the highlighted
     * position counted from 1. State 4 records the chosen candidate's text, but only when key
     * statistics are on and the index is within displayCandidates. Any other state leaves the
     * operation empty, so nothing is sent.
     */
    protected void recordCandidateStat(CandidateView.CandidateSelection sel) {
        if (shouldDisableSuggestions()) {
            return;
        }
        // This local shadows the selectedIndex field; only the selection's own index is reported.
        int selectedIndex = sel.index;
        StatisticsEvent event = new StatisticsEvent();

        if (inputState == 3) {
            event.setOperation("cli_ass");
        } else if (inputState == 1) {
            event.setOperation("cli_forecast").setContent(String.valueOf(this.highlightIndex + 1));
        } else if (inputState == 4) {
            if (!imeService.isKeyStatEnabled()) {
                return;
            }
            event.setOperation("cli_keyboard_key");
            if (displayCandidates == null) {
                return;
            }
            if (selectedIndex >= displayCandidates.size() || selectedIndex < 0) {
                return;
            }

            CandidateItemInfo candidateItemInfo = displayCandidates.get(selectedIndex);
            if (candidateItemInfo == null) {
                return;
            }
            event.setContent(candidateItemInfo.canitem);
        }

        if (!TextUtils.isEmpty(event.getOperation())) {
            // Positions are reported counted from 1 and capped: index 0 gives "1", index 8 gives
            // "9", and index 9 or more gives "10". A negative index sends no position at all.
            if (selectedIndex >= 0 && selectedIndex < 9) {
                event.setPosition(String.valueOf(selectedIndex + 1));
            } else if (selectedIndex >= 9) {
                event.setPosition(String.valueOf(10));
            }
            event.setType(String.valueOf(sel.kind));
            event.setLanguage(currentLangPack.getLocalLang());
            StatisticSender.getInstance().send(event);
        }
    }

    public void setEditorConnection(EditorConnection cn) {
        inputSink = cn;
    }

    /**
     * Receives each batch of consecutive key messages that processCommands collects.
     */
    protected abstract int handleKeyList(List<KeyInfo> list);

    /**
     * Called by switchLanguage, resetSession and clearComposing, so it must work both on a fresh
     * handler and in the middle of composing.
     */
    protected abstract void resetState();

    protected abstract void onRelease();

    /**
     * Finishing input saves the user dictionaries through onSaveState.
     */
    public void onFinishInput() {
        onSaveState();
    }

    protected abstract void onHide();

    public boolean isAutoCorrecting() {
        return false;
    }

    public boolean isSuggesting() {
        return false;
    }

    /**
     * Receives text from message type 6 that is either longer than one character or is a single
     * character with no special meaning.
     */
    protected abstract int handleInputText(String input);

    public boolean supportsPrediction() {
        return true;
    }

    public String getModeName() {
        return "T9";

    }

    /**
     * Called for one of the control characters in processCommands, which ignores the result.
     */
    protected int getFallbackCode() {
        return 0;
    }

    public boolean usesHandwriting() {
        return false;
    }

    protected abstract int handleSpace();

    protected abstract void handleDakuten();

    protected void onNextKey() {
    }

    protected abstract void refreshCandidates();

    public boolean isCommitEnabled() {
        return true;
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void onLanguageChanged() {
    }

    public boolean isPhantomSpace() {
        return false;
    }

    public boolean canRestartSuggestions() {
        return true;
    }

    public void onFocus() {

    }

    public void onBlur() {

    }

    public TypingSettings getTypingSettings() {
        return null;
    }

    public boolean isAutoCommit() {
        return false;
    }

    public void onCandidateSelected(CandidateView.CandidateSelection selection) {
    }

    /**
     * Handlers that take their input on the caller's thread; the others get it through the
     * controller's worker queue (processCommands).
     */
    public boolean isLatinMethod() {
        return false;
    }

    public void onKey(int primaryCode, String tag) {
    }

    public void handleKeyInfo(KeyInfo key) {
    }

    public void handleKeyInfoAlternate(KeyInfo key) {
    }

    /**
     * Both overloads end in resetState; this base ignores the completionsOn flag.
     */
    public void clearComposing() {
        clearComposing(false);
    }

    public void clearComposing(boolean completionsOn) {
        resetState();
    }

    public boolean isAlphabetic() {
        return false;
    }

    protected void onKanaKey() {
    }

    protected void onPrevKey() {
    }

    public int getCandidateMode() {
        return 1;
    }

    public boolean handlesCandidateClicks() {
        return false;
    }

    public boolean hasPendingInput() {
        return false;
    }

    @UsedForTesting
    public String getComposingText() {
        return null;
    }

    /**
     * Receives the Integer from message type 1.
     */
    protected abstract int commitCandidate(int candidateIndex);

    /**
     * Message types 2, 3, 5, 7 and 12 all route here, each with its own fixed first argument.
     */
    protected abstract int sendKeyCode(int primaryCode, int keyEventType);

    /**
     * Receives the numeric status codes that switchLanguage, resetSession and subclasses pass
     * after changing state.
     */
    protected abstract int handleStatus(int keyCode, Object data);

    protected abstract int selectCandidate(int index);

    protected abstract int onDelete();

    protected abstract int onEnter();

    public void onKeyInput(int word, char autoCommit, int[] candidateCounts, List<String> displayCands, int score, int missingChars) {
    }

    public void onUpdateSelection(int leftDelta, int rightDelta, int type, int depth, int eventType, int writeCount) {
    }

    public boolean isRecognizing() {
        return false;
    }

    public void onExtraText(int extraText1, String extraText2) {
    }

    public boolean canShowCandidates() {
        return true;
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void onStartInput(EditorInfo attribute, boolean isInputViewShown) {
    }

    public void onCandidateLongPress(CandidateView.CandidateSelection sel) {
    }

    public void onKeyboardChanged(GestureData candidateColorScheme) {
    }

    public void onFinishInputView(boolean inputViewShown) {
    }

    public void onStartInputView(EditorInfo attribute, boolean isInputViewShown) {
    }

    public void onKeyboardClosed(GestureData candidateColorScheme) {
    }

    public void commitText(String composingText, int wordIndex, int words) {
    }

    public void onKeymapsLoaded(FtKeymap[] maps) {
    }

    protected void onStrokes(short[] points) {
    }

    /**
     * Delivers the chosen candidate's text; HandwriteInput calls it before any other selection
     * step.
     */
    protected abstract int onCandidateChosen(int index);

    /**
     * Reached from processCommands for selection indexes of 65536 and above, without any
     * statistics being recorded.
     */
    protected abstract int onCandidateSelected(int segmentId);

    public int getStatusCode() {
        return 0;
    }

    public void onAssistSymbols(List<InputMethod.AssistSymbol> list) {
    }

    public void onCandidateFocused(int page) {
    }

    public void onArrowKey(int segmentStart) {
    }

    public void onPreCandidateSelected(int position) {
    }

    void onCleanUp() {
    }

    public void onDestroy() {
    }


}
