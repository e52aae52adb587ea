/*
 * Drives Chinese composition for the keyboard. Key, candidate, assist and space events change
 * inputState2; refreshResult then runs a synchronous CandidateManager search that replaces
 * currentResult, and sendResult posts a snapshot of it to uiHandler as message 4097. Text reaches
 * the editor either through commitText, which applies smart-mode mapping and simplified
 * conversion, or directly through commitHandler for raw text and key events. processCommands
 * dispatches queued InputMessage objects to these handlers in list order. setEditorConnection must
 * run before anything commits, and currentResult must be set (by switchLanguage or a refresh)
 * before most handlers run, because they read both without null checks; onFinishInput clears
 * currentResult again.
 */
package com.nordelor.keyboard.input.inputmethod.session;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.engine.UsedForTesting;
import com.nordelor.keyboard.input.BaseInputHandler;
import com.nordelor.keyboard.input.CharacterMapper;
import com.nordelor.keyboard.input.TextConverter;
import com.nordelor.keyboard.input.controller.ComposeCallback;
import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;
import com.nordelor.keyboard.input.text.CandidateListData;
import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.input.text.NewCandidates;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.keyboardmanage.datamanage.message.InputMessage;
import com.nordelor.keyboard.statistics.StatisticSender;
import com.nordelor.keyboard.ui.CandidateView;
import com.facilems.FtInput.CnFtcSyllableft;
import com.facilems.FtInput.FtKeymap;
import com.facilems.FtInput.FtKeymapinfo;

import java.util.List;

public class ChineseInputHandler extends BaseInputHandler {

    /**
     * The composition state that each search reads; it is reset whenever a composition is
     * committed or abandoned.
     */
    protected CompositionState inputState2;
    protected CandidateManager candidateManager;
    protected PendingAction pendingAction;
    /**
     * The latest search result; the selection and commit handlers index into its items, assists
     * and symbols.
     */
    private CandidateResult currentResult;
    /**
     * Keymaps stored by onKeymapsLoaded and read only when a language is applied.
     */
    private FtKeymap[] keymaps;
    private EditorConnection commitHandler;

    public static long lastInputTime = 0;

    public ChineseInputHandler(ComposeCallback view, CoolInput inputMethod, Handler handler) {
        super(view, inputMethod, handler);
        this.inputState2 = new CompositionState(view.getContext());
        this.candidateManager = new CandidateManager(view.getContext());
    }

    @Override
    public void onKeyInput(int letterCode, char unicodeChar, int[] keyCodes, List<String> phrases, int mode, int index) {
        if(!this.inputState2.isActive() || this.inputState2.isRawMode() || this.inputState2.isLocked()) {
            this.inputState2.reset();
            this.candidateManager.reset();
        }

        if(this.inputState2.getCompositionLength() >= 59) {
            sendErrorMessage();
        } else if(phrases == null) {
            commitChar((char)letterCode);
            clearAndRefresh();
        } else {
            this.inputState2.updateCandidate(letterCode, mode, index);
            refreshResult();

            boolean smartMode = imeService.getSettings().isSmartMode();
            sendResult(currentResult, smartMode);
        }
    }

    @Override
    public void commitText(String text, int j, int index) {
        String suffix;

        if(text.length() == 1) {
            char ch = text.charAt(0);

            if(ch == '\n') {
                commitComposing();
                return;
            }

            if(ch == ' ') {
                recordSpaceUsage();
                handleEnter();
                return;
            }

            if(ch == '\uFF82') {
                handleDakuten();
                return;
            }

            if(ch == '\uFFFB') {
                handleDelete();
                return;
            }
        }

        if(this.inputState2.isRawMode() || this.inputState2.isLocked()) {
            suffix = null;
        } else {
            suffix = this.composeWithCandidate(this.currentResult.selectedIndex);
        }

        // The candidate text goes into commitWithPrefix's prefix slot, so it is committed ahead of
        // text.
        commitWithPrefix(text, suffix);
        clearAndRefresh();
    }

    /**
     * Joins the first selectedCandidateLength characters of composing with the text of the item at
     * index. Either part is skipped when it does not apply, so the result may be empty. Example:
     * composing "ab'cd", selectedCandidateLength 2 and item text "X" give "abX".
     */
    private String composeWithCandidate(int index) {
        String baseText = "";

        if(!TextUtils.isEmpty(this.currentResult.composing) &&
                this.currentResult.composing.length() >= this.currentResult.selectedCandidateLength) {
            baseText = this.currentResult.composing.substring(0, this.currentResult.selectedCandidateLength);
        }

        if(this.currentResult.items != null && this.currentResult.items.size() > index &&
                !TextUtils.isEmpty(this.currentResult.items.get(index).canitem)) {
            baseText += this.currentResult.items.get(index).canitem;
        }

        return baseText;
    }

    /**
     * Refreshes and posts only when a pending action exists and reports ready; otherwise
     * currentResult is left as it is.
     */
    private void syncCandidates() {
        if(this.pendingAction == null) {
           return;
        }

        PendingAction task = this.pendingAction;
        if(task.isReady()) {
            refreshResult();
            boolean smartMode = imeService.getSettings().isSmartMode();
            sendResult(this.currentResult, smartMode);
        }
    }

    /**
     * When a composition is in progress, commits the selected candidate ahead of ch; a letter is
     * uppercased when the case mode is not 0.
     */
    private void commitChar(char ch) {
        String prefix = "";
        int caps = imeService.getSettings().getCaseMode();

        if(this.inputState2.isActive() && !this.inputState2.isRawMode() && !this.inputState2.isLocked()) {
            prefix = this.composeWithCandidate(this.currentResult.selectedIndex);
        }

        if(Character.isLetter(ch) && caps != 0) {
            commitText(prefix + String.valueOf(Character.toUpperCase(ch)));
        } else {
            commitText(prefix + String.valueOf(ch));
        }
    }

    /**
     * With a composition, drops the last input character and searches again; otherwise forwards a
     * delete key to the editor.
     */
    private int handleDelete() {
        if(this.inputState2.hasComposition()) {
            String input = this.inputState2.getInput();
            this.inputState2.setInput(input.substring(0, input.length() - 1));
            refreshResult();
            boolean smartMode = imeService.getSettings().isSmartMode();
            sendResult(this.currentResult, smartMode);
        } else {
            commitHandler.sendKey(KeyEvent.KEYCODE_DEL);
        }

        return 0;
    }

    @Override
    public void onArrowKey(int index) {
        // An index outside the candidate list is ignored.
        if(index < 0 || this.currentResult.items == null || this.currentResult.items.size() <= index || index > this.currentResult.items.size()) {
            return;
        }

        this.currentResult.selectedIndex = index;
        if(currentResult.hasMore == 0) {
            return;
        }

        if(this.inputState2.isRawMode()) {
            return;
        }

        int totalCount = this.currentResult.count;
        int size = this.currentResult.items.size();

        if(this.currentResult.count - index >= this.inputState2.getPageSize()) {
            return;
        }

        this.inputState2.requestMore();
        this.inputState2.setLimit(this.currentResult.totalCount + this.inputState2.getPageSize());
        refreshResult();
        this.inputState2.clearSelection();

        if(this.currentResult.count <= totalCount) {
            return;
        }

        // The search reset selectedIndex to 0, so the chosen index is restored here.
        this.currentResult.selectedIndex = index;

        NewCandidates message = new NewCandidates();
        message.candidates = this.currentResult.items.subList(size, this.currentResult.items.size());
        sendCandidateMessage(message);
    }

    /**
     * Ends the input and searches again with the committed text as the new input. If that yields
     * no candidates, it shows the custom list while input is active, or clears otherwise.
     */
    private void commitAndRefresh(String text) {
        this.inputState2.finishInput();
        this.inputState2.setInput(text);
        refreshResult();

        if(currentResult.items == null || currentResult.items.size() <= 0) {
            if(imeService.isInputActive()) {
                showCustomCandidates();
            } else {
                clearAndRefresh();
            }

        } else {
            boolean smartMode = imeService.getSettings().isSmartMode();
            sendResult(currentResult, smartMode);
        }
    }

    /**
     * Handles the space path and always returns 0. In raw mode without fuzzy input, it shows the
     * custom list or sends a space. With fuzzy input, commit action 2 commits the selected
     * candidate and searches on it, while action 1 commits it and then shows the custom list or
     * clears. Outside raw mode, a selected symbol item (index -1) is committed as is. Other
     * candidates are chosen through the engine only in spelling, sentence or symbol states; in any
     * other state a space key is sent. With no candidates, the composing text is committed, or a
     * space when it is empty.
     */
    private int handleEnter() {
        syncCandidates();

        if(this.inputState2.isRawMode()) {
            if(!imeService.getSettings().isFuzzy()) {
                if(imeService.isInputActive()) {
                    showCustomCandidates();
                } else {
                    commitHandler.sendKey(KeyEvent.KEYCODE_SPACE);
                    clearAndRefresh();
                }

                return 0;
            }

            if(imeService.getSettings().getCommitAction() == 2 &&
                    this.currentResult.items != null &&
                    this.currentResult.items.size() > this.currentResult.selectedIndex) {
                String canitem = this.currentResult.items.get(this.currentResult.selectedIndex).canitem;
                commitText(canitem);
                commitAndRefresh(canitem);
                return 0;
            }

            if(imeService.getSettings().getCommitAction() == 1 &&
                    this.currentResult.items != null &&
                    this.currentResult.items.size() > this.currentResult.selectedIndex) {
                String canitem = this.currentResult.items.get(this.currentResult.selectedIndex).canitem;
                commitText(canitem);

                if(imeService.isInputActive()) {
                    showCustomCandidates();
                } else {
                    clearAndRefresh();
                }

                return 0;
            }

            if(imeService.isInputActive()) {
                showCustomCandidates();
            } else {
                commitHandler.sendKey(KeyEvent.KEYCODE_SPACE);
                clearAndRefresh();
            }

            return 0;
        }

        if(this.currentResult.items != null && this.currentResult.items.size() > 0) {
            if(this.currentResult.items.get(this.currentResult.selectedIndex).index == -1) {
                commitText(this.currentResult.items.get(this.currentResult.selectedIndex).canitem);
                clearAndRefresh();
                return 0;
            }

            if(!this.inputState2.isSpelling() &&
                    !this.inputState2.isSentence() &&
                    !this.inputState2.isSymbolMode() &&
                    !this.inputState2.isSymbolPage()) {
                commitHandler.sendKey(KeyEvent.KEYCODE_SPACE);
            } else {
                // The engine index is passed, not the list position, because fillCandidates
                // inserts symbol items between engine candidates.
                this.inputState2.selectIndex(this.currentResult.items.get(this.currentResult.selectedIndex).index);
                this.refreshResult();

                // Once the engine reports the input finished, the composing text holds the whole
                // selection and is committed. Commit action 0 then shows the custom list or
                // clears; any other action searches on the committed text.
                if(this.currentResult.finished) {
                    String composing = "";
                    if(this.currentResult.composing != null) {
                        composing = this.currentResult.composing;
                    }

                    commitText(composing);
                    if (imeService.getSettings().getCommitAction()
                            == 0) {
                        if(imeService.isInputActive()) {
                            showCustomCandidates();
                        } else {
                            clearAndRefresh();
                        }
                        return 0;
                    } else {
                        commitAndRefresh(composing);
                    }
                }
                boolean smartMode = imeService.getSettings().isSmartMode();
                sendResult(this.currentResult, smartMode);
            }

            return 0;
        }

        String composing = this.currentResult.composing;
        if(TextUtils.isEmpty(composing)) {
            commitHandler.sendKey(KeyEvent.KEYCODE_SPACE);
        } else {
            commitText(composing);
        }

        clearAndRefresh();
        return 0;
    }

    @Override
    protected void handleDakuten() {
        if(!this.inputState2.isActive()) {
            sendFinishMessage();
        } else if(this.inputState2.isRawMode()) {
            sendFinishMessage();
        } else if(this.inputState2.isKeyValid('\'')) {
            sendFinishMessage();
        } else {
            this.inputState2.updateCandidate('\'', -1, -1);
            this.refreshResult();
            sendResult(this.currentResult, imeService.getSettings().isSmartMode());
        }
    }

    /**
     * In smart mode the text is mapped through CharacterMapper, keeping the original when the
     * mapping is null. The simplified setting then converts it with TextConverter before it is
     * committed.
     */
    private void commitText(String text) {
        boolean smartMode = imeService.getSettings().isSmartMode();
        String costStr;

        if(smartMode) {
            costStr = CharacterMapper.map(text);
        } else {
            costStr = text;
        }

        if(costStr != null) {
            text = costStr;
        }

        boolean simplified = imeService.getSettings().isSimplified();
        if(simplified) {
            text = TextConverter.convert(text);
        }

        this.commitHandler.commitText(text, 1);
    }

    /**
     * Every caller passes currentResult, so the pause state set here lands on the object being
     * snapshotted.
     */
    private void sendResult(CandidateResult result, boolean smartMode) {
        result.pauseState = this.paused;
        Message message = new Message();
        message.what = 4097;
        message.obj = this.currentResult.snapshot(smartMode);
        sendMessage(message);
    }

    /**
     * Posts the shared empty result from refresh itself, not a snapshot.
     */
    private void sendInitialResult() {
        this.currentResult = this.candidateManager.refresh();
        Message message = obtainMessage(4097);
        message.obj = this.currentResult;
        sendMessage(message);
    }

    private void sendUpdate() {
        Message message = obtainMessage(4102);
        sendMessage(message);
    }

    /**
     * Posts the assist labels as message 4112.
     */
    private void sendAssistUpdate() {
        Message message = obtainMessage(4112);
        CandidateListData data = new CandidateListData();
        data.words = currentResult.assists;
        message.obj = data;
        sendMessage(message);
    }

    private void sendCandidateMessage(NewCandidates message) {
        Message nativeMessage = obtainMessage(4104);
        nativeMessage.obj = message;
        sendMessage(nativeMessage);
    }

    /**
     * Enters symbol mode and posts the language pack's fixed candidates built by
     * buildCustomResult.
     */
    private void showCustomCandidates() {
        this.inputState2.reset();
        this.inputState2.enterSymbolMode();
        this.currentResult = this.candidateManager.buildCustomResult();
        sendResult(this.currentResult, false);
    }

    /**
     * Clears the engine search and the composition state, then posts the empty result; this is the
     * common last step after a commit.
     */
    private void clearAndRefresh() {
        this.candidateManager.reset();
        this.inputState2.reset();
        this.currentResult = this.candidateManager.refresh();
        sendResult(this.currentResult, false);
    }

    /**
     * Ends a pause started by onDetach and clears the selection in the composition state.
     */
    private void clearPendingFlag() {
        this.paused = 0;
        this.inputState2.clearSelection();
    }

    private Message obtainMessage(int what) {
        Message message;
        message = uiHandler.obtainMessage();
        message.what = what;
        return message;
    }

    private void sendMessage(Message message) {
        uiHandler.sendMessage(message);
    }

    /**
     * Commits the composing text with its apostrophe separators removed, or sends an enter key
     * when nothing is composed, then clears.
     */
    protected int commitComposing() {
        if(!TextUtils.isEmpty(this.currentResult.composing)) {
            commitText(this.currentResult.composing.replaceAll("'", ""));
        } else {
            this.commitHandler.sendKey(KeyEvent.KEYCODE_ENTER);
        }

        this.clearAndRefresh();
        return 0;
    }

    @Override
    public void onCandidateLongPress(CandidateView.CandidateSelection select) {
        syncCandidates();
        int index = select.index;

        if(index < 0 || this.currentResult.items == null || index >= this.currentResult.items.size()) {
            return;
        }

        if(this.inputState2.isLocked()) {
            this.commitText(this.currentResult.items.get(index).canitem);
            if(paused == 1) {
                paused = 0;
                showCustomCandidates();
            }

            return;
        }

        if (this.inputState2.isRawMode()) {

            clearPendingFlag();
            String canitem = this.currentResult.items.get(index).canitem;
            commitText(canitem);

            if (imeService.getSettings().getCommitAction()
                    == 2) {
                this.commitAndRefresh(canitem);
            } else if (imeService.isInputActive()) {
                this.showCustomCandidates();
            } else {
                this.clearAndRefresh();
            }

            return;
        }

        if (this.currentResult.items.get(index).index == -1) {
            this.commitText(this.currentResult.items.get(index).canitem);
            this.paused = 0;
            this.clearAndRefresh();
        } else {
            this.inputState2.selectIndex(this.currentResult.items.get(index).index);
            this.refreshResult();

            if (this.currentResult.finished) {
                this.clearPendingFlag();
                String composing = "";
                if (this.currentResult.composing != null) {
                    composing = this.currentResult.composing;
                }

                this.commitText(composing);

                if (imeService.getSettings().getCommitAction() == 0) {
                    if (imeService.isInputActive()) {
                        this.showCustomCandidates();
                    } else {
                        this.clearAndRefresh();
                    }
                } else {
                    this.commitAndRefresh(composing);
                }
            } else {
                boolean smartMode = imeService.getSettings().isSmartMode();
                this.sendResult(this.currentResult, smartMode);
            }
        }
    }

    @Override
    public void onLanguageChanged() {
        this.clearPendingFlag();
        boolean smartMode = imeService.getSettings().isSmartMode();
        sendResult(this.currentResult, smartMode);
    }

    @Override
    public void onDetach() {
        paused = 1;
        if(this.inputState2.isLocked()) {
            return;
        }
        if(this.currentResult.finished) {
            return;
        }
        this.inputState2.prepareNext();
        if(this.currentResult.totalCount >= this.inputState2.getMaxCount()) {
            sendFinishMessage();
        } else {
            if(!this.inputState2.isRawMode()) {
                this.inputState2.requestMore();
            }
            this.refreshResult();
            boolean smartMode = imeService.getSettings().isSmartMode();
            sendResult(this.currentResult, smartMode);
        }
    }

    @Override
    public void onCandidateFocused(int index3) {
        syncCandidates();

        if(this.currentResult == null || this.currentResult.assists == null || this.currentResult.assists.size() <= 0 || this.currentResult.assists.size() <= index3) {
            return;
        }

        if(this.paused == 1 && this.inputState2.isLocked()) {
            this.paused = 0;
            if(this.currentResult.items != null && this.currentResult.items.size() > index3) {
                commitText(this.currentResult.items.get(index3).canitem);
            }
            clearAndRefresh();
            return;
        }

        if(this.currentResult.symbols != null && this.currentResult.symbols.size() > 0 && this.currentResult.symbols.size() > index3) {
            if(this.paused == 1) {
                this.paused = 0;
            }

            String string = null;
            if (!this.inputState2.isRawMode() && !this.inputState2.isLocked()) {
                string = this.composeWithCandidate(this.currentResult.selectedIndex);
            }

            this.commitWithPrefix(this.currentResult.symbols.get(index3), string);
            clearAndRefresh();
        } else {
            this.inputState2.setPageIndex(index3);
            this.refreshResult();
            boolean smartMode = imeService.getSettings().isSmartMode();
            sendResult(this.currentResult, smartMode);
        }
    }

    /**
     * A three-character text with a space in the middle is a pair that wraps the prefix: "( )"
     * with "ab" commits "(ab)". With no prefix, the two outer characters are committed and a
     * left-arrow key puts the cursor between them. Other text is committed after the prefix
     * through commitText; without a prefix, it skips commitText's mapping and conversion. Null or
     * empty text commits nothing.
     */
    protected void commitWithPrefix(String text, String prefix) {
        if(text == null || text.length() <= 0) {
            return;
        }

        if(text.length() == 3 && text.charAt(1) == 32) {
            if (prefix != null && prefix.length() > 0) {
                commitText(String.valueOf(text.charAt(0)) + prefix + text.charAt(2));
            } else {
                commitText("" + text.charAt(0) + text.charAt(2));
                this.commitHandler.sendKey(KeyEvent.KEYCODE_DPAD_LEFT);
            }
        } else {
            if(prefix != null && prefix.length() > 0) {
                this.commitText(prefix + text);
            } else {
                this.commitHandler.commitText(text, 1);
            }
        }
    }

    public boolean isSessionActive() {
        return imeService.isSessionActive();
    }

    /**
     * CandidateManager.search calls the callback before returning, so currentResult has been
     * replaced by the time this method returns. A null result would fall back to the shared empty
     * result.
     */
    public void refreshResult() {
        if (pendingAction != null) {
            pendingAction.cancel();
        }

        search(new ResultCallback() {
            @Override
            public void onResult(CandidateResult result) {
                if (result == null) {
                    result = candidateManager.refresh();
                }
                currentResult = result;
            }
        });
    }

    /**
     * The smart-mode setting is passed as the convert flag, so CharacterMapper is applied to
     * candidates only in smart mode.
     */
    public void search(ResultCallback callback) {
        candidateManager.search(inputState2, imeService.getSettings().isFuzzy(),
                imeService.getSettings().isSmartMode(), callback);
    }

    @Override
    public int switchLanguage(LanguagePackContext langPack, LanguagePackContext backupLangPack) {
        this.usingCustomLayout = imeService.isCustomLayout();
        clearSymbols();
        this.candidateManager.setCustomCandidates(langPack.leftmenu_symbols);
        applyLanguage(langPack, backupLangPack, imeService.getSettings().getSyllables());
        sendInitialResult();
        return 0;
    }

    public void clearSymbols() {
        this.candidateManager.loadSymbols();
    }

    @Override
    public void resetSession(boolean checkEmpty) {
        if(checkEmpty && !this.inputState2.isEmptyInput()) {
            return;
        }

        this.candidateManager.reset();
        this.inputState2.reset();
        this.currentResult = this.candidateManager.refresh();

        if(isUsingCustomLayout()) {
            sendAssistUpdate();
        }

        sendUpdate();
    }

    @Override
    public int onSaveState() {
        writeUserDictionaries();
        if(this.pendingAction != null) {
            this.pendingAction.save();
        }
        this.candidateManager.close();
        this.inputState2.reset();
        return 0;
    }

    @Override
    public void onFinishInput() {
        onSaveState();
        if (pendingAction != null) {
            pendingAction.release();
            pendingAction = null;
        }
        this.currentResult = null;
    }

    @Override
    public void writeUserDictionaries() {
        this.candidateManager.flushCache();
    }

    @Override
    public void onKeymapsLoaded(FtKeymap[] keymap) {
        this.keymaps = keymap;
    }

    @Override
    public void setEditorConnection(EditorConnection commitHandler) {
        this.commitHandler = commitHandler;
    }

    /**
     * Without loaded keymaps no keymap info is built, and setLanguage skips it; with a custom
     * layout, the info's flag is set to 0.
     */
    private void applyLanguage(LanguagePackContext langPack, LanguagePackContext backup, CnFtcSyllableft[] syllablefts) {
        FtKeymapinfo keymapinfo = null;

        if(this.keymaps != null) {
            keymapinfo = new FtKeymapinfo(1, this.keymaps);
            if(usingCustomLayout) {
                keymapinfo.flag = 0;
            }
        }

        this.candidateManager.setLanguage(langPack, keymapinfo);
        this.candidateManager.setSyllables(syllablefts);
    }

    public void onFunctionKeyMapped() {
        this.candidateManager.onContactSwitchChanged();
    }

    @Override
    public boolean isCommitEnabled() {
        if(this.inputState2.isRawMode()) {
            return true;
        }
        return !this.inputState2.isActive();
    }

    @Override
    public boolean usesHandwriting() {
        return imeService.getSettings().isHandwriting();
    }

    @Override
    public boolean supportsPrediction() {
        return false;
    }

    @Override
    public int getInputState() {
        return inputState2.getStateCode();
    }

    @Override
    public void processCommands(List<InputMessage> list) {
        int count = list.size();

        for (int i = 0; i < count; i++) {
            InputMessage command = list.get(i);
            int type = command.getType();
            Object payload = command.getPayload();

            switch (type) {
                case 0: {
                    KeyInfo keyInfo = (KeyInfo) payload;

                    onKeyInput(
                            keyInfo.keyChar,
                            keyInfo.keyCode,
                            null,
                            keyInfo.alternatives,
                            keyInfo.x,
                            keyInfo.y);
                    break;
                }
                case 1: {
                    int index = (Integer) payload;
                    onCandidateFocused(index);
                    break;
                }
                case 4: {
                    CandidateView.CandidateSelection callback = (CandidateView.CandidateSelection) payload;
                    recordCandidateStat(callback);
                    onCandidateLongPress(callback);
                    break;
                }
                case 5: {
                    int index = (Integer) payload;
                    onArrowKey(index);
                    break;
                }
                case 6: {
                    String text = (String) payload;
                    commitText(text, 0, 0);
                    break;
                }
                case 7:
                    clearAndRefresh();
                    break;
                case 9:
                    onDetach();
                    break;
                case 11:
                    onLanguageChanged();
                    break;
                case 13:
                    resetSession((Boolean) payload);
                    break;
                case 14:
                    getStatusCode();
                    break;
                default:
                    break;
            }
        }
    }

    @UsedForTesting
    void sendFinishMessage() {
        sendMessage(obtainMessage(8191));
    }

    @UsedForTesting
    void sendErrorMessage() {
        sendMessage(obtainMessage(8190));
    }

    @Override
    protected boolean shouldDisableSuggestions() {
        return !imeService.getSettings().isDisabledKey()
                || !StatisticSender.getInstance()
                .isEnabled(479);
    }

    @Override
    public int getStatusCode() {
        syncCandidates();

        if(!this.inputState2.isRawMode() && !this.inputState2.isLocked()) {
            commitText(this.composeWithCandidate(this.currentResult.selectedIndex));
        }

        clearAndRefresh();
        return 0;
    }

    @Override
    protected int onDelete() {
        return 0;
    }

    @Override
    protected void refreshCandidates() {

    }

    @Override
    protected int sendKeyCode(int keyCode, int count) {
        return 0;
    }

    @Override
    protected int handleStatus(int status, Object value) {
        return 0;
    }

    @Override
    protected int handleKeyList(List<KeyInfo> keys) {
        return 0;
    }

    @Override
    protected int onCandidateChosen(int index) {
        return 0;
    }

    @Override
    protected void resetState() {
    }

    @Override
    protected int commitCandidate(int index) {
        return 0;
    }

    @Override
    protected int handleInputText(String text) {
        return 0;
    }

    @Override
    protected int onCandidateSelected(int index) {
        return 0;
    }

    @Override
    protected int selectCandidate(int keyCode) {
        return 0;
    }

    @Override
    protected int onEnter() {
        return 0;
    }

    @Override
    protected int handleSpace() {
        return 0;
    }

    @Override
    protected void onHide() {

    }

    @Override
    protected void onRelease() {

    }

}
