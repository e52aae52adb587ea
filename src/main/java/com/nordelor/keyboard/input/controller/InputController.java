/*
 * Routes keyboard events to the current language input handler and holds per-keyboard state that
 * the handlers query back through this object. switchLanguagePack picks or reuses a handler, loads
 * key maps and assist symbols, and sets the routing mode. If the handler reports itself Latin,
 * events call it directly. Otherwise they become numbered InputMessage objects queued on a
 * MessageWorker, and a list of such messages passed to onCandidatesChanged goes to the handler's
 * processCommands. Handlers post Android messages to a shared Handler that relays them to the
 * keyboard manager; most delegating methods assume switchLanguagePack has already run.
 */
package com.nordelor.keyboard.input.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.KeyboardSession;
import com.nordelor.keyboard.engine.CoolInput;
import com.nordelor.keyboard.engine.core.CoolInputManager;
import com.nordelor.keyboard.input.BaseInputHandler;
import com.nordelor.keyboard.input.CandidateSession;
import com.nordelor.keyboard.input.CnComposer;
import com.nordelor.keyboard.input.ComposingInputHandler;
import com.nordelor.keyboard.input.DirectCandidateSession;
import com.nordelor.keyboard.input.EnglishInputHandler;
import com.nordelor.keyboard.input.HandwriteInput;
import com.nordelor.keyboard.input.JapaneseInputHandler;
import com.nordelor.keyboard.input.KoreanInputMethod;
import com.nordelor.keyboard.input.StrokeInput;
import com.nordelor.keyboard.input.ZhuyinInputHandler;
import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;
import com.nordelor.keyboard.input.inputmethod.latin.GestureData;
import com.nordelor.keyboard.input.inputmethod.latin.LatinInputHandler;
import com.nordelor.keyboard.input.inputmethod.latin.LatinInputMethod;
import com.nordelor.keyboard.input.inputmethod.latin.RawInputHandler;
import com.nordelor.keyboard.input.inputmethod.latin.TypingSettings;
import com.nordelor.keyboard.input.inputmethod.session.ChineseInputHandler;
import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardTypeManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.keyboardmanage.datamanage.SubKeyboard;
import com.nordelor.keyboard.keyboardmanage.datamanage.message.InputMessage;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.setting.KeyboardSettings;
import com.nordelor.keyboard.ui.CandidateView;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.facilems.FtInput.CandidateItemInfo;
import com.facilems.FtInput.CnFtcSyllableft;
import com.facilems.FtInput.FtKeymap;
import com.facilems.FtInput.FtKeymapinfo;
import com.lezhuan.luckykeyboard.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class InputController implements Handler.Callback,
        InputListener, ComposeCallback, MessageWorker.Callback {
    /**
     * Handler chosen by the last switchLanguagePack; null until then, and several delegating
     * methods below dereference it without a check.
     */
    private BaseInputHandler currentInput;
    /**
     * Shared engine from CoolInputManager, handed to most handlers when they are built;
     * setLanguagePacks and setSyllables do nothing once release has set it to null.
     */
    public CoolInput engine;
    private CoolKeyboard keyboard;
    /**
     * Worker that receives InputMessage objects whenever usesNativeEngine is false; started in the
     * constructor and stopped in release.
     */
    private MessageWorker dispatcher;
    /**
     * Given to handlers so they can post messages; handleMessage relays what arrives to listener.
     */
    private Handler handler;
    /**
     * One-shot flag consumed and cleared by the next setLanguagePacks call.
     */
    private boolean switchingLanguage = false;
    /**
     * Copied from handlesCandidateClicks on each switch; chooses the composer class and suppresses
     * mode changes and message lists.
     */
    private boolean compactMode = false;
    /** The keyboard being switched to is a 9-key (ITU) layout, whose keys carry key maps. */
    private boolean customLayout = false;
    /**
     * Handlers keyed either by language code (61, 53, 130) or by keyboard subtype shifted right 8
     * bits; weak references let an unused handler be collected, after which it is rebuilt on
     * demand.
     */
    private SparseArray<WeakReference<BaseInputHandler>> inputCache = new SparseArray<>();
    /**
     * True when the current handler is Latin, so most events call it directly instead of going
     * through the worker.
     */
    private boolean usesNativeEngine = false;
    private MessageListener listener;
    /**
     * Editor connection given to each handler; rebuilt by updateComposer only when its mode no
     * longer fits compactMode.
     */
    private EditorConnection composer;
    /**
     * Key maps of the active keyboard, indexed by mapped key code minus 0xE000.
     */
    private FtKeymap[] keymaps;
    private ArrayList<InputMethod.AssistSymbol> assistSymbols;
    /**
     * Bit mask changed by addFlag, removeFlag and toggleFlag and zeroed by reset and clear.
     */
    private int stateFlags;

    public InputController(CoolKeyboard keyboard) {
        this.keyboard = keyboard;
        // new Handler(this) binds to the constructing thread's Looper, so construction must run on
        // a thread that has one; its messages arrive in handleMessage.
        this.handler = new Handler(this);
        this.keyboard.getKeyboardManager().setInputController(this);
        // The keyboard manager also serves as the listener that receives relayed handler messages.
        this.listener = this.keyboard.getKeyboardManager();
        this.engine = CoolInputManager.getInstance(getContext()).getCurrentInput();
        this.dispatcher = new MessageWorker(this);
        // The worker starts here so routed events can be queued right away; release quits it.
        this.dispatcher.start();
    }

    public BaseInputHandler currentInput() {
        return currentInput;
    }

    public void refreshAssistSymbols(boolean update, boolean force) {
        // Chinese handlers only have their symbols cleared; the cached list is neither loaded nor
        // pushed to them.
        if (currentInput instanceof ChineseInputHandler) {
            ((ChineseInputHandler) currentInput).clearSymbols();
        } else {
            // Reloads from the SymCustomCh preference, with the default resource as fallback, when
            // forced or when no usable list is cached, so an empty saved list causes a reload on
            // every call.
            if (force || assistSymbols == null || assistSymbols.size() == 0) {
                assistSymbols = PreferenceHelper.loadAssistSymbols(keyboard.getContext(), "SymCustomCh", R.string.KEY_DEFAULT_DefineSymCh);
            }
            // Symbols reach the handler only when update is set and the handler is recognizing.
            if (update && currentInput != null && currentInput.isRecognizing()) {
                currentInput.setAssistSymbols(assistSymbols);
            }
        }
    }

    @Override
    public ArrayList<InputMethod.AssistSymbol> getAssistSymbols() {
        // Without a cached list, each call loads a fresh list and does not store it; only
        // refreshAssistSymbols fills the cache.
        if (assistSymbols == null) {
            return PreferenceHelper.loadAssistSymbols(keyboard.getContext(), "SymCustomCh", R.string.KEY_DEFAULT_DefineSymCh);
        }
        return assistSymbols;
    }

    /**
     * 切换输入法
     */
    public void switchLanguagePack(LanguagePackContext oldContext, LanguagePackContext newContext, int keyboardType, FtKeymap[] ftKeymap) {
        // Drops messages queued on the shared Handler so nothing posted before the switch is
        // delivered after it.
        handler.removeCallbacksAndMessages(null);
        keymaps = ftKeymap;
        if (currentInput != null) {
            // Lets the outgoing handler save its state before currentInput is replaced.
            currentInput.onSaveState();
        }
        // Looks up or builds the handler from the keyboard type and the old context's language
        // code, as done in createInputEngine.
        currentInput = createInputEngine(keyboardType, oldContext.language_code);
        refreshAssistSymbols(true, false);
        currentInput.onKeymapsLoaded(keymaps);
        // The handlers read isCustomLayout() in switchLanguage, so it is set from the new keyboard type first.
        customLayout = KeyboardTypeManager.getKeyboardCategory(keyboardType) == 0x2000;
        currentInput.switchLanguage(oldContext, newContext);
        // These flags come from the new handler after switchLanguage, and updateComposer reads
        // compactMode, so this order must hold.
        compactMode = currentInput.handlesCandidateClicks();
        usesNativeEngine = currentInput.isLatinMethod();
        updateComposer();
        // The handler may get the previous composer instance when its mode still fits.
        currentInput.setEditorConnection(composer);
    }

    public boolean usesNativeEngine() {
        return usesNativeEngine;
    }

    private boolean updateComposer() {
        boolean isCompact = isCompactLayout();
        // Example: compact layout with a composer whose isCompactMode is false and isStandardMode
        // is true gives true on both tests, so a LatinInputHandler replaces it.
        boolean shouldReinit = (composer == null || (composer.isCompactMode() != isCompact && composer.isStandardMode() == isCompact));
        if (shouldReinit) {
            if (isCompact) {
                composer = new LatinInputHandler(keyboard, 1);
            } else {
                composer = new EditorConnection(keyboard, 2);
            }
        }
        // Returns whether a new composer was built.
        return shouldReinit;
    }

    public void onKeyInput(int primaryCode, int mappedCode, int[] otherKeyCodes, int fingermask, int twoKeyStyle) {
        FtKeymap keymap = null;
        char c = (char) mappedCode;
        LinkedList<String> keyMaps = null;
        // -1 marks a key without a mapped code, leaving keymap and keyMaps null.
        if (mappedCode != -1) {
            // Example: mappedCode 0xE003 gives idx 3, which selects keymaps[3] only if the array
            // has at least four entries; any code out of range leaves keymap null.
            int idx = mappedCode - 57344;
            // keymap codes start at 0xE000
            if (idx >= 0 && keymaps != null && idx < keymaps.length) {
                keymap = keymaps[idx];
                keyMaps = keymap.mKeyMapStrings;
            }
        }
        if (usesNativeEngine) {
            // Native handlers get the mapped char only when a key map was found, otherwise the
            // primary code.
            char keyChar = keymap != null ? (char) mappedCode : (char) primaryCode;
            currentInput.onKeyInput(primaryCode, keyChar, otherKeyCodes, keyMaps, fingermask, twoKeyStyle);
        } else {
            final KeyInfo keyInfo;
            if (keymap != null) {
                char[] mu = null;
                // Copies otherKeyCodes up to the first -1 as chars; {97, 98, -1, 99} gives count 2
                // and mu {'a', 'b'}, while a leading -1 or an empty array leaves mu null.
                if (otherKeyCodes != null) {
                    int count = 0;
                    int len = otherKeyCodes.length;
                    for (int j = 0; j < len; j++) {
                        if (otherKeyCodes[j] == -1) {
                            break;
                        }
                        count++;
                    }
                    if (count > 0) {
                        mu = new char[count];
                        for (int j = 0; j < count; j++) {
                            mu[j] = (char) otherKeyCodes[j];
                        }
                    }
                }
                keyInfo = new KeyInfo(c, (char) primaryCode, keyMaps, mu, fingermask, twoKeyStyle);
            } else {
                // Without a key map the primary code fills both char slots and no alternates are
                // passed.
                keyInfo = new KeyInfo((char) primaryCode, (char) primaryCode, null, fingermask, twoKeyStyle);
            }
            // other engines are fed through the worker thread
            dispatcher.enqueue(new InputMessage(0, keyInfo));
        }
    }

    @Override
    public void onKeyPress(int k) {
        // Same split as the other routed events: a direct call on the native path, otherwise
        // message type 1 on the worker.
        if (usesNativeEngine) {
            currentInput.onKey(k, null);
        } else {
            dispatcher.enqueue(new InputMessage(1, k));
        }
    }

    public void onCandidateClick(CandidateView.CandidateSelection candidateSelection) {
        if (usesNativeEngine) {
            currentInput.onCandidateSelected(candidateSelection);
        } else {
            dispatcher.enqueue(new InputMessage(4, candidateSelection));
        }
    }

    @Override
    public void onKeyRelease(int k) {
        // Queued on both paths, and the key code is not carried in the message.
        dispatcher.enqueue(new InputMessage(3, null));
    }

    public void onModeChange(int mode) {
        // Mode changes are dropped entirely for compact or native handlers.
        if (compactMode || usesNativeEngine) {
            return;
        }
        dispatcher.enqueue(new InputMessage(2, mode));
    }

    public boolean isPredicting() {
        return currentInput != null && currentInput.isPhantomSpace();
    }

    public boolean isAutoCapital() {
        // Returns true when no handler exists yet.
        return currentInput == null || currentInput.supportsPrediction();
    }

    public String getInputLayoutName() {
        // Falls back to the name T9 before any handler is chosen.
        return currentInput != null ? currentInput.getModeName() : "T9";
    }

    public int getLayoutType() {
        return currentInput != null ? currentInput.getInputState() : 0;
    }

    public void setAutoCompleteEnabled(boolean useSubKeyboard) {
        if (usesNativeEngine) {
            currentInput.resetSession(useSubKeyboard);
        } else {
            dispatcher.enqueue(new InputMessage(13, useSubKeyboard));
        }
    }

    public void commitText(String s) {
        if (usesNativeEngine) {
            currentInput.commitText(s, -1, -1);
        } else {
            dispatcher.enqueue(new InputMessage(6, s));
        }
    }

    @Override
    public void onFunctionKey(int keyCode) {
        if (usesNativeEngine) {
            currentInput.onArrowKey(keyCode);
        } else {
            dispatcher.enqueue(new InputMessage(5, keyCode));
        }
    }

    @Override
    public boolean isActive() {
        // Answers the same as isInputActive.
        return isInputActive();
    }

    @Override
    public boolean hasPendingComposing() {
        return isComposing();
    }

    @Override
    public boolean isComposing() {
        // Composing only when the handler returns non-null, non-empty text; hasPendingComposing
        // answers the same.
        String composing = currentInput != null ? currentInput.getComposingText() : null;
        return composing != null && composing.length() > 0;
    }

    @Override
    public void addFlag(int mask) {
        stateFlags |= mask;
    }

    @Override
    public void removeFlag(int mask) {
        // Clears only the bits set in mask; the other bits keep their values.
        stateFlags &= ~mask;
    }

    @Override
    public void toggleFlag(int mask) {
        // Example: stateFlags 0b0101 toggled with mask 0b0011 becomes 0b0110.
        stateFlags ^= mask;
    }

    @Override
    public int getState() {
        return stateFlags;
    }

    @Override
    public void reset() {
        stateFlags = 0;
    }

    @Override
    public void clear() {
        // Unlike reset, clear also drops the composition, through the direct or the queued path.
        stateFlags = 0;
        if (currentInput != null) {
            clearComposition();
        }
    }

    public void clearComposition() {
        if (usesNativeEngine) {
            currentInput.clearComposing();
        } else {
            dispatcher.enqueue(new InputMessage(7, 0));
        }
    }

    public void setCandidateMode(int mode) {
        if (usesNativeEngine) {
            currentInput.onPreCandidateSelected(mode);
        } else {
            // The flick setting is applied at once on the calling thread, before the mode is
            // queued; the cast assumes a handler reporting language code 53 is a
            // JapaneseInputHandler, the class createInputEngine builds for that code, and throws
            // ClassCastException otherwise.
            if (getSubKeyboardType() == 53) {
                ((JapaneseInputHandler) currentInput).setFlickEnabled(mode == 1);
            }
            dispatcher.enqueue(new InputMessage(12, mode));
        }
    }

    public void sendRawCodes(short[] keyCodes) {
        // Raw codes are always queued, even on the native path.
        dispatcher.enqueue(new InputMessage(8, keyCodes));
    }


    @Override
    public void onWordStart() {
        if (usesNativeEngine) {
            currentInput.onDetach();
        } else {
            dispatcher.enqueue(new InputMessage(9, null));
        }
    }

    @Override
    public void onWordEnd() {
        if (usesNativeEngine) {
            currentInput.onLanguageChanged();
        } else {
            dispatcher.enqueue(new InputMessage(11, null));
        }
    }

    @Override
    public int getLayoutId() {
        // Returns the handler's pending count, or 1 when there is no handler.
        return currentInput != null ? currentInput.getPendingCount() : 1;
    }

    public int getSymbolState() {
        // Returns the handler's candidate mode, or 1 when there is no handler.
        return currentInput != null ? currentInput.getCandidateMode() : 1;
    }

    public int getSubKeyboardType() {
        // Returns the handler's language code, or 0 without one; setCandidateMode tests this
        // value.
        return currentInput != null ? currentInput.getLanguageCode() : 0;
    }

    public void release() {
        if (handler != null) {
            // Queued Handler messages are dropped before the worker stops and the listener is
            // cleared.
            handler.removeCallbacksAndMessages(null);
        }
        if (dispatcher != null) {
            dispatcher.quit();
        }
        if (currentInput != null) {
            currentInput.onFinishInput();
        }
        if (inputCache != null) {
            // inputCache becomes null, so createInputEngine would fail and no switchLanguagePack
            // may follow release.
            inputCache.clear();
            inputCache = null;
        }
        engine = null;
        if (assistSymbols != null) {
            assistSymbols.clear();
            assistSymbols = null;
        }
        keymaps = null;
        handler = null;
        listener = null;
    }

    @Override
    public boolean isRecorrectionEnabled() {
        // Returns true when there is no handler.
        return currentInput == null || currentInput.canRestartSuggestions();
    }

    public boolean hasPendingWord() {
        return currentInput != null && currentInput.isSuggesting();
    }

    public boolean hasInlineCompletion() {
        return currentInput != null && currentInput.isAutoCorrecting();
    }

    @Override
    public void setLanguagePacks(LanguagePackContext current, LanguagePackContext second) {
        // The switching flag is read and cleared first, so a true value from setLanguageSwitching
        // affects exactly one SwitchLang call.
        boolean switchFlag = switchingLanguage;
        setLanguageSwitching(false);
        if (engine != null) {
            engine.SwitchLang(current, second, switchFlag);

            // Key maps are reapplied to the current handler after the engine has switched.
            refreshKeymapInfo();
            // For language code 135 the syllable table is rebuilt from settings and handed to the
            // engine.
            if (current.language_code == 135) {
                setSyllables(getSettings().buildSyllables());
            }
        }
    }

    private void refreshKeymapInfo() {
        if (keymaps != null && currentInput != null) {
            // Wraps the whole key map array in one FtKeymapinfo; skipped when no key maps were
            // loaded or no handler exists.
            FtKeymapinfo ftKeymapinfo = new FtKeymapinfo(1, keymaps);
            currentInput.applyKeymap(ftKeymapinfo, 1);
        }
    }

    public void setLanguageSwitching(boolean flag) {
        switchingLanguage = flag;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Messages reach the keyboard manager only while a listener is set and the worker is
        // active; returning true marks each message handled, so the Handler's own handleMessage
        // does not run.
        if (listener != null && dispatcher.isActive()) {
            listener.onMessage(message);
        }
        return true;
    }

    @Override
    public boolean isInputActive() {
        // True only when a handler exists and uses handwriting.
        return currentInput != null && currentInput.usesHandwriting();
    }

    @Override
    public Context getContext() {
        return keyboard.getContext();
    }

    @Override
    public KeyboardSettings getSettings() {
        return keyboard.getSettings();
    }

    @Override
    public boolean isPredictionEnabled() {
        return keyboard.shouldShowCandidates();
    }

    @Override
    public void sendKeyChar(char c) {
        keyboard.sendKeyChar(c);
    }

    @Override
    public ArrayList<CandidateItemInfo> getAssociations(String s, int i) {
        return keyboard.getSuggestions(s, i);
    }

    @Override
    public KeyboardSession getSettingsManager() {
        return keyboard.getHost();
    }

    @Override
    public boolean isInputViewShown() {
        return keyboard.isInputViewShown();
    }

    public void setSyllables(CnFtcSyllableft[] cnFtcSyllableftArr) {
        // Ignored when no engine is held; the second argument is passed as 0.
        if (engine != null) {
            engine.SetSyllableft(cnFtcSyllableftArr, 0);
        }
    }

    @Override
    public DrawingContext getDrawingContext() {
        return keyboard.getDrawingContext();
    }

    public boolean isCompactLayout() {
        return compactMode;
    }

    @Override
    public boolean isCustomLayout() {
        return customLayout;
    }

    @Override
    public boolean isItuKeyboard() {
        // Password fields never count as ITU; otherwise only the first entry of
        // getKeyboardTypes(false) is checked, so that list must not be empty.
        if (isPasswordField()) {
            return false;
        }
        SubKeyboard.SubkeyboardType mode = keyboard.getKeyboardTypes(false).get(0);
        return mode == SubKeyboard.SubkeyboardType.ITU;
    }

    public void resetPredictor() {
        if (currentInput != null) {
            currentInput.writeUserDictionaries();
        }
    }

    @Override
    public KeyboardManager getKeyboardManager() {
        return keyboard.getKeyboardManager();
    }

    @Override
    public int getInputMode() {
        return keyboard.getInputState();
    }

    @Override
    public boolean isShiftLocked() {
        return keyboard.getKeyboardManager().isCapsLocked();
    }

    @Override
    public boolean isSymbolMode() {
        return keyboard.getKeyboardManager().isSymbolMode();
    }

    @Override
    public boolean isPasswordField() {
        return keyboard.isPasswordInput();
    }

    @Override
    public EditorConnection getInputConnection() {
        return composer;
    }

    @Override
    public EditorInfo getCurrentEditorInfo() {
        return keyboard.getCurrentInputEditorInfo();
    }

    @Override
    public boolean isFullscreenMode() {
        return keyboard.isFullscreenMode();
    }

    @Override
    public void setComposing(boolean flag) {
        // Forwards the flag to the keyboard's symbol mode.
        keyboard.setSymbolMode(flag);
    }

    /**
     * This and several methods below dereference currentInput without a null check, so they need a
     * completed switchLanguagePack.
     */
    public void flushComposition() {
        currentInput.onFocus();
    }

    public void acceptSuggestion(GestureData gestureData) {
        currentInput.onKeyboardChanged(gestureData);
    }

    public void resetSuggestions() {
        currentInput.onBlur();
    }

    public void rejectSuggestion(GestureData gestureData) {
        currentInput.onKeyboardClosed(gestureData);
    }

    public void onStartInput(EditorInfo info, boolean restarting) {
        currentInput.onStartInput(info, restarting);
    }

    public void onStartInputView(EditorInfo info, boolean finishingInput) {
        currentInput.onStartInputView(info, finishingInput);
    }

    public void clearUndoHistory() {
        currentInput.onAttach();
    }

    public TypingSettings getSuggestionList() {
        return currentInput.getTypingSettings();
    }

    public boolean hasSuggestions() {
        return currentInput.isAutoCommit();
    }

    @Override
    public boolean isKeyStatEnabled() {
        return keyboard.canShowQuickInput();
    }

    public void onSuspend() {
        if (currentInput instanceof ChineseInputHandler) {
            ((ChineseInputHandler) currentInput).onFunctionKeyMapped();
        }
    }

    public boolean canUndo() {
        // Returns true when there is no handler.
        return currentInput != null ? currentInput.canShowCandidates() : true;
    }

    public void setComposingEnabled(boolean isPredicting) {
        currentInput.onFinishInputView(isPredicting);
    }

    public void onSelectionChanged(int oldStart, int oldEnd, int newStart, int newEnd, int cx, int cy) {
        if (currentInput != null) {
            currentInput.onUpdateSelection(oldStart, oldEnd, newStart, newEnd, cx, cy);
        }
    }

    public void setPredictedText(int keyCode, String text) {
        currentInput.onExtraText(keyCode, text);
    }

    public void onConfigChange(Configuration configuration) {
        if (currentInput != null) {
            currentInput.onConfigurationChanged(configuration);
        }
    }

    @Override
    public boolean isSessionActive() {
        return keyboard.isSpecialMode();
    }

    @Override
    public boolean isStopped() {
        return keyboard.isHidden();
    }

    public boolean restoreComposition() {
        // Returns true when there is no handler.
        return currentInput != null ? currentInput.isAlphabetic() : true;
    }

    @Override
    public void onCandidatesChanged(List<InputMessage> list) {
        // Lists are ignored for password inputs, for LatinInputMethod handlers and in compact
        // mode; otherwise a non-null handler processes them.
        if (keyboard.isPasswordInput()) {
            return;
        }
        if ((currentInput instanceof LatinInputMethod) || compactMode) {
            return;
        }
        if (currentInput != null) {
            currentInput.processCommands(list);
        }
    }

    public void setAssistSymbols(List<InputMethod.AssistSymbol> symbolList) {
        currentInput.onAssistSymbols(symbolList);
    }

    public void updateComposingState() {
        // The native path calls getStatusCode directly; the other path queues message type 14.
        if (usesNativeEngine) {
            currentInput.getStatusCode();
        } else {
            dispatcher.enqueue(new InputMessage(14, 0));
        }
    }

    /**
     * Counts zero bits below the lowest set bit by shifting right until bit 0 is set, so 0x0F00
     * gives 8; count must be non-zero, since shifting 0 never sets bit 0 and the loop would not
     * end.
     */
    private int countTrailingZeros(int count) {
        int shift = 0;
        while (true) {
            if ((count & 1) != 0) {
                break;
            }
            shift++;
            count = count >> 1;
        }
        return shift;
    }

    private BaseInputHandler createInputEngine(int subKeyboardType, int languageCode) {
        BaseInputHandler engine = null;
        // Language codes 61, 53 and 130 select a handler by language alone, ignore the keyboard
        // type and are cached under that code.
        if (languageCode == 61
                || languageCode == 53
                || languageCode == 130) {
            // A cached reference whose handler was collected falls through to building a new one.
            WeakReference<BaseInputHandler> reference = inputCache.get(languageCode);
            if (reference != null) {
                engine = reference.get();
                if (engine != null) {
                    return engine;
                }
            }
            if (languageCode == 61) {
                engine = new KoreanInputMethod(this, this.engine, handler);
            } else if (languageCode == 53) {
                engine = new JapaneseInputHandler(this, this.engine, handler);
            } else if (languageCode == 130) {
                // The raw handler is built without the shared engine or Handler, like the Latin
                // default below.
                engine = new RawInputHandler(this, null, null);
            }
            if (engine != null) {
                inputCache.put(languageCode, new WeakReference(engine));
                return engine;
            }
        }
        // Other languages choose by keyboard subtype, cached under the subtype shifted right by
        // the trailing zeros of 0x0F00, which is 8; subtype 768 (0x300) gives key 3, and a miss
        // builds a CnComposer.
        int subtype = KeyboardTypeManager.getKeyboardSubtype(subKeyboardType);
        int shift = countTrailingZeros(0x0F00);
        int code = subtype >> shift;
        WeakReference<BaseInputHandler> reference = inputCache.get(code);
        if (reference != null) {
            engine = reference.get();
            if (engine != null) {
                return engine;
            }
        }
        // Only the exact subtype values listed build a specific handler; any other value, such as
        // 0, builds a LatinInputMethod, cached under its own shifted key.
        switch (subtype) {
            case 256:
                engine = new ComposingInputHandler(this, this.engine, handler);
                break;
            case 512:
                engine = new CandidateSession(this, this.engine, handler);
                break;
            case 768:
                engine = new CnComposer(this, this.engine, handler);
                break;
            case 1024:
                engine = new HandwriteInput(this, this.engine, handler);
                break;
            case 1280:
                engine = new EnglishInputHandler(this, this.engine, handler);
                break;
            case 1536:
                engine = new StrokeInput(this, this.engine, handler);
                break;
            case 1792:
                engine = new DirectCandidateSession(this, this.engine, handler);
                break;
            case 2048:
                engine = new ZhuyinInputHandler(this, this.engine, handler);
                break;
            default:
                engine = new LatinInputMethod(this, null, null);
                break;
        }
        // Replaces any collected entry stored under the same key.
        inputCache.put(code, new WeakReference(engine));
        return engine;
    }

    /**
     * Receives the messages handleMessage relays; the keyboard manager fills this role here.
     */
    public interface MessageListener {
        void onMessage(Message message);
    }
}
