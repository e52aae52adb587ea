/*
 * Connects the keyboard manager, the candidate root view and the input state to drive the
 * candidate bar. onInputUpdate receives a CandidateList and hands its composing text to a
 * ComposingSpanner. It then sends the candidates through showCandidates into updateCandidates,
 * which either replaces the candidate view's list or appends to it and feeds the table container.
 * Most other methods forward to KeyboardManager, the view controller or the InputListener.
 * setInputState must run before any method that reads the input state, and initialize must attach
 * the root view before the methods that use it unchecked; destroy drops the manager, root view and
 * view controller.
 */
package com.nordelor.keyboard.keyboardmanage.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.inputmethod.InputConnection;

import com.nordelor.keyboard.AppFlags;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.clipboard.ClipboardPanelController;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.input.helper.UnFoldUtils;
import com.nordelor.keyboard.input.controller.InputListener;
import com.nordelor.keyboard.input.text.CandidateList;
import com.nordelor.keyboard.input.text.ComposingText;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardLanguage;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateRootView;
import com.nordelor.keyboard.preferences.KeyboardSettingSetMenuOpActivity;
import com.nordelor.keyboard.statistics.StatisticSender;
import com.nordelor.keyboard.statistics.StatisticsEvent;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.store.util.ClickThrottle;
import com.nordelor.keyboard.topmenu.TopmenuPopupwindow;
import com.nordelor.keyboard.ui.CandidateView;
import com.nordelor.keyboard.ui.LeftMenuController;
import com.nordelor.keyboard.ui.RedPointController;
import com.nordelor.keyboard.ui.effect.SectorEffectView;
import com.nordelor.keyboard.ui.frame.Key2;
import com.facilems.FtInput.CandidateItemInfo;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class CandidateController {
    private KeyboardManager keyboardManager;
    private ComposingSpanner spanHighlighter;
    private KeyboardViewController settings;
    private InputListener inputState;
    /**
     * Cleared by the first initialize() call, so the root view is attached and given this
     * controller only once.
     */
    private boolean needsInit = true;
    /**
     * Latching flag: a non-forced setSuppressed call can raise it but never lower it; only a
     * forced call clears it.
     */
    private boolean suppressed = false;
    /**
     * Set by onInputUpdate when the list's endIndex is 0 and a root view exists; it makes
     * updateCandidates replace the whole list and schedule a layout refresh.
     */
    private boolean resetOnUpdate;
    private CandidateRootView rootView;
    /**
     * Throttle built with a 100L interval; selectCandidate consults it and drops taps it reports
     * as fast clicks.
     */
    private ClickThrottle cache = new ClickThrottle(100L);
    private boolean ready;
    private Context context;
    private RedPointController redPoint;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this controller. Message 3 is posted 10 ms after a reset update and refreshes the
     * root view's layout; it is skipped when the root view is null.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           if (msg.what == 3 && rootView != null) {
               rootView.refreshLayout();
           }
        }
    };

    /**
     * Takes the view controller and context from the manager and creates the span helper and red
     * point controller once; the root view is attached later by initialize().
     */
    public CandidateController(KeyboardManager keyboardManager) {
        this.keyboardManager = keyboardManager;
        this.settings = keyboardManager.getViewController();
        this.spanHighlighter = new ComposingSpanner(keyboardManager);
        this.context = keyboardManager.getContext();
        initRedPointController();
    }

    public void setInputState(InputListener inputState) {
        this.inputState = inputState;
    }

    public void attachRootView() {
        rootView = settings.getCandidateRootView();
        keyboardManager.getKeyboardView().setCandidateRootView(rootView);
    }

    public void setMode(int mode) {
        keyboardManager.setInputMode(mode);
    }

    public void reloadKeyboard() {
        keyboardManager.reloadKeyboard();
    }

    /**
     * A tap the throttle flags as a fast click never reaches the keyboard manager.
     */
    public void selectCandidate(CandidateView.CandidateSelection candidate, CharSequence word) {
        if (cache.isFastClick()) {
            return;
        }
        keyboardManager.onCandidateSelected(candidate, word);
    }

    public LeftMenuController getMenu() {
        return keyboardManager.getLeftMenuController();
    }

    public boolean isShowingCandidates() {
        return rootView != null ? rootView.isShowingCandidates() : false;
    }

    public int getCandidateCount() {
        return rootView != null ? rootView.getCandidateCount() : 0;
    }

    public void updateCandidateView(boolean checked, int changeStart) {
        if (rootView != null) {
            rootView.updateCandidateView(checked, changeStart);
        }
    }

    public boolean isCandidateVisible() {
        return rootView != null ? rootView.isCandidateVisible() : false;
    }

    public TopmenuPopupwindow getTopMenuPopup() {
        return settings.getTopmenuPopup();
    }

    public void setKeyboardOption(int mode) {
        keyboardManager.setKeyboardOption(mode);
    }

    /**
     * True only when the manager allows candidates and an input state is set and active; a missing
     * input state counts as inactive.
     */
    public boolean canShowCandidate() {
        return keyboardManager.isCandidateAllowed() && isInputStateActive();
    }

    private boolean isInputStateActive() {
        return inputState != null ? inputState.isActive() : false;
    }

    public void onInputUpdate(CandidateList candidateList) {
        // With the bar disabled and no forced display, the list is ignored and any shown
        // candidates are cleared.
        if (!keyboardManager.isCandidateBarEnabled() && !AppFlags.forceCandidates) {
            dismissCandidates();
        } else {
            if (candidateList.text != null) {
                // An untagged list takes the default path, which on empty text also clears the
                // editor's composing text; a tagged list only hides the composing popup in that
                // case.
                if (candidateList.tag == null) {
                    spanHighlighter.setComposingSpansDefault(candidateList.text, candidateList.segmentOffsets);
                } else {
                    spanHighlighter.setComposingSpans(candidateList.text, candidateList.segmentOffsets, false);
                }
            }
            // An endIndex of 0 marks a fresh list, so updateCandidates will replace rather than
            // append and will schedule a layout refresh.
            if (candidateList.endIndex == 0 && rootView != null) {
                resetOnUpdate = true;
            } else {
                resetOnUpdate = false;
            }
            showCandidates((ArrayList) candidateList.candidates, (ArrayList) candidateList.extraCandidates, (ArrayList) candidateList.words);
        }
    }

    /**
     * Clears the pending-candidates flag and stores the words, then derives two display flags from
     * the first two candidates before delegating. Example: if item 0 has bit 0x100000 set,
     * isQuickTyping is true and showAllCandidates stays true. If neither item 0 nor item 1 has the
     * bit, the result is false and false. A null list, a single item, or a missing root or
     * candidate view keeps the defaults false and true.
     */
    private void showCandidates(ArrayList<CandidateItemInfo> optimus, ArrayList<CandidateItemInfo> real, ArrayList<String> words) {
        keyboardManager.setPendingCandidates(false);
        keyboardManager.setWords(words);
        boolean isQuickTyping = false;
        boolean showAllCandidates = true;
        if (rootView != null) {
            if (rootView.getCandidateView() != null) {
                if (optimus != null) {
                    if (optimus.size() > 0
                            && (optimus.get(0).flags & 0x100000) != 0) {
                        isQuickTyping = true;
                    }
                    if (optimus.size() > 1 && !isQuickTyping
                            && (optimus.get(1).flags & 0x100000) == 0) {
                        showAllCandidates = false;
                    }
                }
            }
        }
        // On this path forceUpdate is always passed as true.
        updateCandidates(optimus, showAllCandidates, isQuickTyping, true, real, words);
    }

    /**
     * Reports to the manager whether the list is non-empty, then changes the candidate view only
     * if both the root view and the candidate view exist.
     */
    public void updateCandidates(ArrayList<CandidateItemInfo> candidates, boolean updateEntireList, boolean isQuickTyping, boolean forceUpdate, ArrayList<CandidateItemInfo> real, ArrayList<String> words) {
        this.keyboardManager.setHasCandidates(candidates != null && candidates.size() > 0);
        if (this.rootView != null) {
            CandidateView candidateView = this.rootView.getCandidateView();
            if (candidateView != null) {
                boolean clearHistory = true;
                // A full replace happens on a reset, when the table is hidden, or for a null or
                // empty list. Otherwise only the tail from getCandidateStart() is appended, and
                // the table gets the whole list with its words. Example: 10 candidates with a
                // start of 4 append items 4 to 9; a start of 10 or more appends nothing.
                if (this.resetOnUpdate || !this.rootView.isTableVisible() || candidates == null || candidates.size() <= 0) {
                    candidateView.setCandidates(candidates, updateEntireList, isQuickTyping, forceUpdate, real);
                } else {
                    int candidateStart = getCandidateStart();
                    if (candidateStart < candidates.size()) {
                        // subList is a view backed by candidates, not a copy.
                        candidateView.addCandidates(candidates.subList(candidateStart, candidates.size()));
                    }
                    this.rootView.getTableContainer().setCandidates(candidates, words);
                }
                // clearHistory ends true only for a null or empty list, and it drives both the
                // empty state and the suppressed flag.
                if (candidates != null && candidates.size() != 0) {
                    clearHistory = false;
                }
                // A non-empty list latches suppressed to true. An empty list passes false, which
                // cannot lower an already raised flag because the call is not forced.
                setSuppressed(!clearHistory, false);
                this.rootView.setEmptyState(clearHistory);
                // The layout refresh is not done inline; it is posted as message 3 for the handler
                // to run about 10 ms later.
                if (this.resetOnUpdate) {
                    this.delayHandler.sendEmptyMessageDelayed(3, 10L);
                }
            }
        }
    }

    /**
     * Example: with suppressed true, setSuppressed(false, false) leaves it true, while
     * setSuppressed(false, true) clears it.
     */
    public void setSuppressed(boolean suppressed, boolean force) {
        if (force) {
            this.suppressed = suppressed;
        } else if (!this.suppressed) {
            this.suppressed = suppressed;
        }
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    /**
     * Clears shown candidates by sending null lists through showCandidates, which also resets the
     * manager's words and has-candidates flag; inputState is read without a null check, so it must
     * be set.
     */
    public void dismissCandidates() {
        if (isCandidateShown()) {
            showCandidates(null, null, null);
        }
        if (inputState.hasPendingComposing()) {
            settings.hideComposingPopup(false);
        }
    }

    private int getCandidateStart() {
        return rootView != null ? rootView.getCandidateStart() : 0;
    }

    private boolean isCandidateShown() {
        return rootView != null ? rootView.isCandidateShown() : false;
    }

    public IBinder getWindowToken() {
        if (rootView != null) {
            CandidateView candidateView = rootView.getCandidateView();
            if (candidateView != null) {
                return candidateView.getWindowToken();
            }
        }
        return null;
    }

    private void updateCandidateViewState() {
        if (rootView != null) {
            CandidateView candidateView = rootView.getCandidateView();
            if (candidateView != null) {
                candidateView.resetState();
            }
        }
    }

    public void refreshCandidateView() {
        updateCandidateViewState();
    }

    /**
     * These flag, reset and query helpers reach the input state without a null check, so
     * setInputState must have run first.
     */
    public void setStateFlag(int mask) {
        inputState.addFlag(mask);
    }

    public void clearStateFlag(int mask) {
        inputState.removeFlag(mask);
    }

    public void toggleStateFlag(int mask) {
        inputState.toggleFlag(mask);
    }

    public void resetInputState() {
        inputState.reset();
    }

    public void resetInput() {
        setMode(-1);
        inputState.clear();
    }

    public int getInputState() {
        return inputState.getState();
    }

    public void hideCandidateView() {
        if (rootView != null) {
            rootView.hideCandidateView();
        }
    }

    public boolean isComposing() {
        return inputState.isComposing();
    }

    public boolean isSoftKeyboardAllowed() {
        // A connected hardware keyboard always disallows the soft keyboard; otherwise AppUtils
        // decides from the context.
        return keyboardManager.getHardKeyboardState().isConnected() ? false : AppUtils.isShowKeyboardOnScreen(context);
    }

    /**
     * Unlike the null-checked methods here, this one uses rootView directly, as do
     * refreshCandidateLayout, setCandidateList, recycleCandidates, onMoreForecastClicked,
     * restoreCandidates and setCandidateEnabled; they need initialize() first and must not follow
     * destroy().
     */
    public void selectHeaderCandidate(int index) {
        if (rootView.getTableContainer() != null) {
            rootView.getTableContainer().setSelection(index);
        }
    }

    public void refreshCandidateLayout() {
        rootView.refreshLayout();
    }

    public void setCandidateList(List<CandidateItemInfo> candidates) {
        rootView.getCandidateView().addCandidates(candidates);
    }

    public Context getContext() {
        return keyboardManager.getContext();
    }

    public boolean isSpecialInputType() {
        int type = keyboardManager.getInputType();
        return type == 256 || type == 2048;
    }

    /**
     * True only when none of the popup, emoji, symbol or setting panels is showing.
     */
    public boolean isIdle() {
        return (keyboardManager.isPopupShowing()
                || keyboardManager.isEmojiShowing()
                || keyboardManager.isSymbolShowing()
                || keyboardManager.isSettingShowing()) ? false : true;
    }

    public int getComposingLength() {
        return keyboardManager.getComposingLength();
    }

    public int getInputType() {
        return keyboardManager.getInputType();
    }

    /**
     * Returns false rather than throwing once destroy() has cleared the manager.
     */
    public boolean isKeyboardReady() {
        return keyboardManager == null ? false : keyboardManager.isKeyboardReady();
    }

    public void setComposingText(ComposingText composingText) {
        spanHighlighter.setComposingSpansDefault(composingText.text, composingText.segmentOffsets);
    }

    public void showComposing(String text, int[] spanOffsets, boolean commitText) {
        spanHighlighter.setComposingSpans(text, spanOffsets, commitText);
    }

    public void resetCandidateSelection() {
        if (rootView != null) {
            rootView.resetCandidates();
        }
    }

    /**
     * The body runs only on the first call. attachRootView takes the root view from the view
     * controller and shares it with the keyboard view, and only then is this controller registered
     * on it.
     */
    public void initialize() {
        if (needsInit) {
            needsInit = false;
            attachRootView();
            rootView.setController(this);
        }
    }

    public Drawable getBackgroundDrawable() {
        return settings.getTopBackground();
    }

    public void recycleCandidates() {
        rootView.recycle();
    }

    /**
     * Fills five menu slots, MenuOp1 to MenuOp5, each resolved from the saved keyboards, the
     * comma-split default string, the title array and the keyboard types. Each getMenuOp result
     * carries an icon id at index 0 and a resource id at index 1. These are stored into parallel
     * arrays at the slot index and then handed to the widget.
     */
    public void initMenuOptions(Context context, SectorEffectView widget) {
        KeyboardStateManager manager = KeyboardStateManager.getInstance(CoolKeyboardApplication.getAppContext());
        ArrayList<KeyboardLanguage> keyboards = manager.loadSavedKeyboards(context);
        String[] localTypes = KeyboardSettingSetMenuOpActivity.getKeyboardTypes(keyboards, context);
        KeyboardSettingSetMenuOpActivity.initMenuOps(context, localTypes);
        String[] defaults = context.getResources().getString(R.string.KEY_DEFAULT_MenuOp).split(",");
        String[] titles = context.getResources().getStringArray(R.array.MenuDlgList_value);
        String[] resIds = new String[5];
        String[] iconResIds = new String[5];

        String[] result = KeyboardSettingSetMenuOpActivity.getMenuOp("MenuOp1", context, 0, keyboards, defaults, titles, localTypes);
        iconResIds[0] = result[0];
        resIds[0] = result[1];

        result = KeyboardSettingSetMenuOpActivity.getMenuOp("MenuOp2", context, 1, keyboards, defaults, titles, localTypes);
        iconResIds[1] = result[0];
        resIds[1] = result[1];

        result = KeyboardSettingSetMenuOpActivity.getMenuOp("MenuOp3", context, 2, keyboards, defaults, titles, localTypes);
        iconResIds[2] = result[0];
        resIds[2] = result[1];

        result = KeyboardSettingSetMenuOpActivity.getMenuOp("MenuOp4", context, 3, keyboards, defaults, titles, localTypes);
        iconResIds[3] = result[0];
        resIds[3] = result[1];

        result = KeyboardSettingSetMenuOpActivity.getMenuOp("MenuOp5", context, 4, keyboards, defaults, titles, localTypes);
        iconResIds[4] = result[0];
        resIds[4] = result[1];

        widget.setIconIds(iconResIds);
        widget.setResIds(resIds);
    }

    private void initRedPointController() {
        redPoint = new RedPointController(context, this);
    }

    public RedPointController getRedPointController() {
        return redPoint;
    }

    /**
     * Opens the extra forecast list and records a statistics event tagged with the current
     * language. The event's position is "1" when prediction is enabled and "0" otherwise.
     */
    public void onMoreForecastClicked() {
        rootView.showMoreForecast();
        StatisticSender.getInstance().send(new StatisticsEvent()
                .setOperation("cli_forecast_more")
                .setPosition(keyboardManager.isPredictionEnabled() ? "1" : "0")
                .setLanguage(keyboardManager.getCurrentLanguage()));
    }

    public void restoreCandidates() {
        rootView.restoreCandidates();
    }

    public void onInputText(String text) {
    }

    public Drawable getKeyboardDrawable() {
        return keyboardManager.getKeyboardDrawable(false);
    }

    public void setCandidateEnabled(boolean enabled) {
        this.rootView.setCandidateEnabled(enabled);
    }

    /**
     * Releases the span helper, removes every pending handler message so no delayed refresh runs,
     * and drops the manager, root view and view controller; methods that reach those must not be
     * called afterwards.
     */
    public void destroy() {
        if (this.spanHighlighter != null) {
            this.spanHighlighter.release();
        }
        this.delayHandler.removeCallbacksAndMessages(null);
        this.keyboardManager = null;
        this.rootView = null;
        this.settings = null;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void onCandidateDismissed() {
        if (rootView != null) {
            rootView.onCandidateDismissed();
        }
    }

    public boolean isCapsLocked() {
        return keyboardManager.isCapsLocked();
    }

    /**
     * Passes the slide flag to the root view together with the view controller's current candidate
     * layout state.
     */
    public void setCandidateLayout(boolean slide) {
        if (rootView != null) {
            rootView.updateCandidateView(slide, settings.getCandidateLayoutState());
        }
    }

    public boolean isSplitMode() {
        return keyboardManager.isSplitMode();
    }

    public boolean isPredictionEnabled() {
        return keyboardManager.isPredictionEnabled();
    }

    /**
     * Acts only when a root view is present. If the clipboard controller reports text, it records
     * the clipboard_bar_f000 event and shows the bar with that text; otherwise it hides the bar.
     */
    public void pasteClipboard() {
        if (rootView != null) {
            ClipboardPanelController clipboard = keyboardManager.getClipboardController();
            boolean hasClip = clipboard.hasClipText();
            String txt = clipboard.getClipText();
            if (hasClip) {
                StatisticsManager2.getInstance().record("clipboard_bar_f000");
                this.rootView.showClipboardBar(txt);
            } else if (rootView != null) {
                rootView.hideClipboardBar();
            }
        }
    }

    public void hideClipboardBar() {
        // Acts only while the bar is showing, and then also tells the clipboard controller to
        // dismiss the clip.
        if (this.rootView != null && this.rootView.isClipboardBarShowing()) {
            this.rootView.hideClipboardBar();
            keyboardManager.getClipboardController().dismissClip();
        }
    }

    public void commitText(CharSequence text) {
        // Null or empty text is skipped. The commit is wrapped in a batch edit, and a new cursor
        // position of 1 puts the cursor right after the committed text.
        if (text != null && text.length() > 0) {
            InputConnection conn = keyboardManager.getCurrentInputConnection();
            conn.beginBatchEdit();
            conn.commitText(text, 1);
            conn.endBatchEdit();
        }
    }

    public void sendText(CharSequence text) {
        UnFoldUtils.commitLongText(keyboardManager.getInputConnectionWrapper(), text);
    }

    /**
     * The gesture arguments are not read; the end of any gesture hides the clipboard bar if it is
     * attached and not locked.
     */
    public void onGestureEnd(int swipeDir, int[] gestureCodes, int gestureHistY, int gestureByX, int gestureByY, int gestureFromY, Key2 key2) {
        if (rootView != null && rootView.isClipboardBarAttached() && !rootView.isClipboardBarLocked()) {
            hideClipboardBar();
        }
    }

    public void setCandidateShown(boolean b) {
        if (rootView != null) {
            rootView.setEmptyState(b);
        }
    }
}
