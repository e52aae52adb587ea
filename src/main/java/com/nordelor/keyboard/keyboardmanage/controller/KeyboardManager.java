/*
 * Ties the input method service to its keyboard views, candidate bar, panels, language data and
 * theme. The constructor builds the helper controllers once. getInputView builds the keyboard
 * controller and its frame on first use, and onStartInput then sets them up for each field from
 * its EditorInfo. Keys arrive through the KeyboardFrame callbacks, where keyboard switches and
 * edit-pad codes are taken out, and reach the service as text or touches; the input controller's
 * messages come back through onMessage into the candidate controller and the shift state. Once
 * release has set the released flag, keys, press feedback and messages are ignored.
 */
package com.nordelor.keyboard.keyboardmanage.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.nordelor.keyboard.AppFlags;
import com.nordelor.keyboard.BaseKeyboardController;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.KeyboardSession;
import com.nordelor.keyboard.clipboard.ClipboardPanelController;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.netprofit.typetask.TypeTaskController;
import com.nordelor.keyboard.statistic.InitStatistic;
import com.nordelor.keyboard.sylario.SylarioController;
import com.nordelor.keyboard.input.BaseInputHandler;
import com.nordelor.keyboard.input.EditActionHandler;
import com.nordelor.keyboard.input.controller.InputController;
import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;
import com.nordelor.keyboard.input.inputmethod.latin.GestureData;
import com.nordelor.keyboard.input.inputmethod.latin.LatinInputMethod;
import com.nordelor.keyboard.input.text.CandidateList;
import com.nordelor.keyboard.input.text.CandidateListData;
import com.nordelor.keyboard.input.text.ComposingText;
import com.nordelor.keyboard.input.text.NewCandidates;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardItem;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateApi;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.keyboardmanage.datamanage.SubKeyboard;
import com.nordelor.keyboard.keyboardmanage.datamanage.TextMode;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateParent;
import com.nordelor.keyboard.keyboardmanage.viewmanage.LanguageSelector;
import com.nordelor.keyboard.layout.DefaultLayoutDimens;
import com.nordelor.keyboard.layout.FlipKeyboard;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.setting.KeyboardSettings;
import com.nordelor.keyboard.sound.KeySoundPlayer;
import com.nordelor.keyboard.theme.ThemeManager;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.preferences.KeyboardSettingMainActivity;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.topmenu.TopmenuPopupwindow;
import com.nordelor.keyboard.topmenu.data.TopMenuDataProvider;
import com.nordelor.keyboard.ui.CandidateView;
import com.nordelor.keyboard.ui.FaceKeyboardLayout1;
import com.nordelor.keyboard.ui.LeftMenuController;
import com.nordelor.keyboard.ui.facekeyboard.FaceKeyboardManager;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.keyboard.ui.frame.Key2;
import com.nordelor.keyboard.ui.frame.KeyboardFrame;
import com.facilems.FtInput.FtKeymap;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The hub of the keyboard service: it owns the keyboard views (through the keyboard controller and
 * the view controller), the candidate bar, the language data and the theme, receives the keys of
 * the keyboard views and hands them to the input controller.
 */
public class KeyboardManager implements KeyboardFrame, LanguageSelector.SelectionListener,
        GreetingsController.CommitListener, ClipboardPanelController.Host, InputController.MessageListener {
    /**
     * Log tag of recordStatistic's debug output.
     */
    private static final String TAG = "KeyboardManager";

    /** Content types an editor may accept from the panels. */
    public enum MimeType {
        /**
         * Each constant holds the MIME string that isMimeTypeSupported compares with the editor's
         * contentMimeTypes.
         */
        GIF("image/gif"), PNG("image/png"), JPG("image/jpeg");

        public final String type;

        MimeType(String type) {
            this.type = type;
        }
    }

    /**
     * The service itself: getInputMethodService returns it, and the context and session are taken
     * from it.
     */
    private final CoolKeyboard coolKeyboard;
    /**
     * Handed to the keyboard controller when getInputView sets up its views.
     */
    private final boolean hardwareAccelerated;
    private final Context context;
    private KeyboardSession session;
    private KeyboardSettings settings;
    private KeyboardStateManager languageData;
    private ThemeManager themeManager;
    private KeyboardViewController viewController;
    private CandidateController candidateController;
    private ComposingSpanner composingSpanner;
    private GreetingsController greetingsController;
    private LanguageController languageController;
    private BaseKeyboardController keyboardController;
    private EditActionHandler editActionHandler;
    private InputController inputController;
    private ClipboardPanelController clipboardController;
    private TypeTaskController netProfitTask;
    private FaceKeyboardManager faceKeyboardManager;
    private KeySoundPlayer soundPlayer;
    private boolean faceShown;

    /**
     * The frame of the keys, built once by getInputView. The clipboard and face panels replace it
     * in the window, and closeClipboard and backToKeyboard put it back; release clears it.
     */
    private View inputView;
    /** The field the input view was last started on (the panels read it to commit content). */
    public EditorInfo editorInfo;
    /**
     * True from a start of input or a window show until the view is hidden;
     * updateHardKeyboardState and updateVisibility also set it.
     */
    private boolean keyboardShown;
    private boolean candidatesEnabled = true;
    /**
     * Together with hasCandidates it decides isCandidateViewShown; refreshCandidateVisibility
     * hands it to the service.
     */
    private boolean candidatesVisible;
    private boolean hasCandidates;
    private boolean pendingCandidates;
    /**
     * Set when language files change and consumed by the next onWindowShown, which then reloads
     * the keyboard once.
     */
    private boolean pendingReload;
    private boolean handWriteWaiting;
    /**
     * shiftPressed and capsLocked feed isShifted; in resetInputState a locked caps wins over a
     * pressed shift.
     */
    private boolean shiftPressed;
    private boolean capsLocked;
    private boolean repeatEnabled = true;
    private boolean batchInput;
    /**
     * Set by release and checked first by onCodeInput, onKeyPress and onMessage, so nothing
     * reaches the torn-down parts.
     */
    private boolean released;
    private int keyboardMode;
    private int inputMode;
    private int entranceType;
    private int candidateIndex = -1;
    private int symbolGroupIndex;
    private ArrayList<String> symbolLabels;
    private ArrayList<String> words;
    private GestureData pendingGesture;
    private boolean touchPressed;
    private int lastPressedCode;

    public KeyboardManager(CoolKeyboard coolKeyboard, boolean hardwareAccelerated) {
        this.coolKeyboard = coolKeyboard;
        this.hardwareAccelerated = hardwareAccelerated;
        this.context = coolKeyboard.getContext();
        // The session comes from the service before the settings, which are read from it.
        this.session = coolKeyboard.getHost();
        this.settings = session.getKeyboardSettings();
        this.languageData = KeyboardStateManager.getInstance(context);
        this.themeManager = new ThemeManager(this);
        // The view controller exists before the theme listener below is added, since the listener
        // calls into it.
        this.viewController = new KeyboardViewController(this);
        // A theme picked while the keyboard runs (SkinSettings -> ThemeManager) redraws its views.
        this.themeManager.addListener(new ThemeManager.SkinListener() {
            public boolean onSkinLoaded(ThemeResourceLoader theme) {
                viewController.applyTheme(theme);
                // The listener's answer is the keyboard controller's, and false while getInputView
                // has not yet built one.
                return keyboardController != null && keyboardController.onSkinLoaded(theme);
            }

            public boolean onSkinUnloaded(ThemeResourceLoader theme) {
                return viewController.refreshTheme(theme);
            }
        });
        this.candidateController = new CandidateController(this);
        this.composingSpanner = new ComposingSpanner(this);
        this.greetingsController = new GreetingsController();
        this.languageController = new LanguageController();
        this.editActionHandler = new EditActionHandler(this);
        // Copies are kept from the keyboard's start, not from the clipboard panel's first opening.
        this.clipboardController = new ClipboardPanelController(context, this);
        this.soundPlayer = new KeySoundPlayer(context, session);
        // The sound set named in the session's accessory settings is loaded now; when no name is
        // set, no set is loaded here.
        String soundType = session.obtainAccessorySettings(soundPlayer).soundType;
        if (soundType != null) {
            soundPlayer.loadSoundSet(soundType);
        }
    }

    // ---- the parts ----

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context.getApplicationContext();
    }

    public CoolKeyboard getCoolKeyboard() {
        return coolKeyboard;
    }

    public boolean hasCoolKeyboard() {
        // False when there is no service object, or when the service reports that it is destroyed.
        return coolKeyboard != null && !coolKeyboard.isDestroyed();
    }

    public InputMethodService getInputMethodService() {
        return coolKeyboard;
    }

    public KeyboardSession getSoftKeyboardSettings() {
        return session;
    }

    public KeyboardSettings getSettings() {
        return settings;
    }

    public KeyboardStateApi getLanguageDataManager() {
        return languageData;
    }

    public ThemeResourceLoader getThemeManager() {
        // The theme resource loader that the ThemeManager currently wraps; the views and the top
        // menu draw with it.
        return themeManager.getSkinWrapper();
    }

    public ThemeManager getSkinManager() {
        return themeManager;
    }

    public Typeface getThemeTypeface() {
        return themeManager.getTypeface();
    }

    /**
     * getViewManager, getViewController, getComposingViewController and getDialogManager all
     * return the one view controller, so state set through one is seen through the others.
     */
    public KeyboardViewController getViewManager() {
        return viewController;
    }

    public KeyboardViewController getViewController() {
        return viewController;
    }

    public KeyboardViewController getComposingViewController() {
        return viewController;
    }

    public KeyboardViewController getDialogManager() {
        return viewController;
    }

    /**
     * getCandidateController and getCandidateManager return the same controller.
     */
    public CandidateController getCandidateController() {
        return candidateController;
    }

    public CandidateController getCandidateManager() {
        return candidateController;
    }

    public ComposingSpanner getComposingSpanner() {
        return composingSpanner;
    }

    public ClipboardPanelController getClipboardController() {
        return clipboardController;
    }

    /** A copy was kept: the candidate bar's paste bar offers it. */
    @Override
    public void pasteClipboard() {
        candidateController.pasteClipboard();
    }

    /** Puts the clipboard panel in place of the keys (closeClipboard puts the keys back). */
    public void showClipboard() {
        // Only the service's window content is swapped; inputView is kept so it can be restored.
        coolKeyboard.replaceInputView(getClipboardController().getView());
    }

    /** The typing task of the coin rewards: its progress bar above the candidates. */
    public TypeTaskController getNetProfitTask() {
        // Built on first use and then kept. onStartInput, onFinishInputView, onConfigChanged and
        // onCodeInput all go through this getter, so none of them sees null.
        if (netProfitTask == null) {
            netProfitTask = new TypeTaskController(this);
        }
        return netProfitTask;
    }

    @Override
    public void closeClipboard() {
        // The frame above the candidate bar is closed first. Without a built input view, nothing
        // is put back.
        hideAboveBar();
        if (inputView != null) {
            coolKeyboard.replaceInputView(inputView);
        }
    }

    /** The emoji, sticker and GIF panel, made on first use. */
    public FaceKeyboardManager getFaceKeyboardManager() {
        // Created once; every later call returns the same manager.
        if (faceKeyboardManager == null) {
            faceKeyboardManager = new FaceKeyboardManager(this);
            // The panel's foot tabs lie in the candidate area, under the panel.
            faceKeyboardManager.setFootTab(viewController.getFaceFootTab());
        }
        return faceKeyboardManager;
    }

    /** Puts the face panel's layout in place of the keys (backToKeyboard puts the keys back). */
    public void showFaceLayout(FaceKeyboardLayout1 layout) {
        // faceShown is set before the swap, so isEmojiShown and toggleKeyboard see the panel as
        // open.
        faceShown = true;
        coolKeyboard.replaceInputView(layout);
    }

    public void backToKeyboard() {
        // Restores only the key frame; faceShown stays set until onEmojiClosed clears it.
        if (inputView != null) {
            coolKeyboard.replaceInputView(inputView);
        }
    }

    /** The face panel has closed (FaceKeyboardManager.closeFaceKeyboard). */
    public void onEmojiClosed() {
        // faceKeyboardManager is used here without a null check, so this may only follow
        // getFaceKeyboardManager.
        faceShown = false;
        // nothing of the panel (its foot tabs) stays over the candidate bar
        faceKeyboardManager.setVisible(false);
    }

    /** The long-press preview of a sticker or GIF over the pressed cell. */
    public void sendToView(View v, Context context, int drawable, boolean isGif) {
        viewController.showSticker(v, context, drawable, isGif);
    }

    /** The "tell friends" cell of the sticker panel commits the share text to the field. */
    public void shareStickerLink() {
        // The share text is a string resource, committed to the field like typed text.
        coolKeyboard.commitText(context.getString(R.string.sticker_share_text));
    }

    /** The dimensions of the current layout mode (the pad's when the pad layout is on). */
    public DefaultLayoutDimens getLayoutConfig() {
        return LayoutModeManager.getCurrent();
    }

    public SylarioController getSylarioManager() {
        return SylarioController.getInstance();
    }

    /** The language data; refreshing it reads the languages and their settings again. */
    public KeyboardStateManager getUiManager() {
        return languageData;
    }

    public ArrayList<com.nordelor.keyboard.InputMethod.InputMethod.AssistSymbol> getAssistSymbols() {
        // Null until setInputController has run.
        return inputController != null ? inputController.getAssistSymbols() : null;
    }

    public void setKeyboardMode(int mode) {
        this.keyboardMode = mode;
    }

    public LeftMenuController getLeftMenuController() {
        // Null until getInputView has built the keyboard controller.
        return keyboardController != null ? keyboardController.getCandidateBar() : null;
    }

    public BaseKeyboardController getKeyboardView() {
        return keyboardController;
    }

    public EditActionHandler getKeyPopup() {
        return editActionHandler;
    }

    public void setInputController(InputController inputController) {
        // The candidate controller is given the same controller, so both read one input state.
        this.inputController = inputController;
        if (candidateController != null) {
            candidateController.setInputState(inputController);
        }
    }

    public InputController getInputController2() {
        return inputController;
    }

    public EditorConnection getInputConnectionWrapper() {
        // getInputConnectionWrapper gives the service's EditorConnection;
        // getCurrentInputConnection gives the platform's raw InputConnection.
        return coolKeyboard.getInputConnection();
    }

    public InputConnection getCurrentInputConnection() {
        return coolKeyboard.getCurrentInputConnection();
    }

    public String getPackageName() {
        return coolKeyboard.getCurrentPackageName();
    }

    public int getInputType() {
        // 0 when no field has started yet; isNoInputType treats 0 as a field that takes no input.
        return editorInfo != null ? editorInfo.inputType : 0;
    }

    public CandidateParent getFaceCandidateParent() {
        return viewController.getCandidateParent();
    }

    public View getCandidateContainer() {
        return viewController.getCandidateRootView();
    }

    // ---- views ----

    /**
     * Builds the keyboard views on first use: the keyboard controller inflates the input frame,
     * binds the keyboard views to this manager and switches to the current language's layout.
     */
    public View getInputView() {
        // Runs once. The controller gets this manager in two roles, then the current skin, and
        // switches its layout; only after that is its frame read and handed to the view
        // controller. Calls after the first only return the kept frame.
        if (inputView == null) {
            ensureKeyboardController();
            keyboardController.setupViews(this, this, hardwareAccelerated);
            keyboardController.onSkinLoaded(getThemeManager());
            keyboardController.switchKeyboard(true, true, 0);
            inputView = keyboardController.getInputFrame();
            viewController.setInputView(inputView);
        }
        return inputView;
    }

    public void setInputView(View view) {
        // Replaces the frame that the panels return to; the keyboard controller is left as it is.
        this.inputView = view;
        viewController.setInputView(view);
    }

    private void ensureKeyboardController() {
        // Creates the FlipKeyboard once and registers it as the language data's listener. A
        // NameNotFoundException from its constructor becomes an unchecked IllegalStateException,
        // so callers need no throws clause.
        if (keyboardController == null) {
            try {
                keyboardController = new FlipKeyboard(this);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            languageData.setListener(keyboardController);
        }
    }

    public void reloadKeyboard() {
        // The controller's cached keyboards are cleared before the switch, so a changed language
        // or file is read again. Before getInputView has built the controller this does nothing.
        if (keyboardController != null) {
            keyboardController.clearKeyboardCache();
            keyboardController.switchKeyboard(true, true, 0);
        }
    }

    public void resetToMainKeyboard() {
        // -2 is one of the switch codes of isKeyboardSwitchCode; it is sent only while the shown
        // keyboard does not take input.
        if (keyboardController != null && !keyboardController.isInputSupported()) {
            keyboardController.toggleSymbolKeyboard(-2);
        }
    }

    public Drawable getBackgroundDrawable(boolean blurred) {
        // blurred picks the view controller's blurred bottom background, otherwise its plain one;
        // getKeyboardDrawable does the same with the top backgrounds.
        return blurred ? viewController.getBlurredBottomBackground() : viewController.getBottomBackground();
    }

    public Drawable getKeyboardBackground(boolean blurred) {
        return getBackgroundDrawable(blurred);
    }

    public Drawable getKeyboardDrawable(boolean blurred) {
        return blurred ? viewController.getBlurredTopBackground() : viewController.getTopBackground();
    }

    public Drawable getPopupBackground(boolean blurred) {
        return getKeyboardDrawable(blurred);
    }

    public GifDrawable getGifDrawable() {
        return viewController.getGifBackground();
    }

    /**
     * The keymaps of a new layout go to the engine with the language pack of the layout.
     */
    public void applyKeymaps(Object keyboardConfig, LanguagePackContext languagePack, String keyboardName, FtKeymap[] keymaps) {
        // A given language pack wins, otherwise the current language's pack is used. With neither,
        // the keymaps are not applied. The pack goes to the service twice, together with the
        // current layout.
        LanguagePackContext pack = languagePack != null ? languagePack : languageData.getCurrentLanguagePackContext();
        if (pack != null) {
            coolKeyboard.setLanguagePack(pack, pack, languageData.getCurrentLayout(), keymaps);
        }
    }

    // ---- the service's life cycle ----

    public void onInputStart() {
        // The language data is initialized before the views are built, since the first layout
        // switch in getInputView takes the current language.
        languageData.initialize();
        // The current settings are reported once the keyboards they name are loaded.
        InitStatistic.sendAll();
        getInputView();
        // The candidate controller is initialized only after the views exist.
        candidateController.initialize();
        // the skin was loaded before the bar had its controller
        viewController.refreshTheme(getThemeManager());
    }

    public void updateHardKeyboardState() {
        Configuration config = context.getResources().getConfiguration();
        // True when the device has no hardware keys or its hardware keyboard is hidden; a
        // connected, open hardware keyboard makes it false.
        keyboardShown = config.keyboard == Configuration.KEYBOARD_NOKEYS
                || config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
    }

    public boolean hasHardwareKeyboard() {
        // True only when keys are reported and the hardware keyboard is explicitly not hidden; an
        // undefined hidden state counts as no keyboard.
        Configuration config = context.getResources().getConfiguration();
        return config.keyboard != Configuration.KEYBOARD_NOKEYS
                && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }

    public HardKeyboardState getHardKeyboardState() {
        // A snapshot: later configuration changes do not reach an instance already handed out.
        return new HardKeyboardState(hasHardwareKeyboard());
    }

    public static class HardKeyboardState {
        private final boolean connected;

        public HardKeyboardState(boolean connected) {
            this.connected = connected;
        }

        public boolean isConnected() {
            return connected;
        }
    }

    public void onStartInputField(EditorInfo info, boolean restarting) {
        // Only records the field; the layout is chosen in onStartInput.
        this.editorInfo = info;
    }

    /**
     * The input view starts on a field: the layout for the field's type is chosen and the
     * candidate bar is reset.
     */
    public void onStartInput(EditorInfo info, boolean restarting) {
        // editorInfo is set first because textModeOf and the isNoInputType check in
        // showCandidateBar read it.
        this.editorInfo = info;
        getInputView();
        viewController.ensureComposingPopup();
        keyboardShown = true;
        // The text mode comes from the field's input type through textModeOf; restarting is passed
        // inverted.
        keyboardController.setTextMode(textModeOf(info), info.imeOptions, 0, !restarting);
        candidateController.resetInput();
        candidateController.attachRootView();
        showCandidateBar();
        getNetProfitTask().refreshVisibility();
        // getInputView is called here only for its window token and returns the frame already
        // built above.
        getSylarioManager().onStartInput(context, info, getInputView().getWindowToken(), viewController.getCandidateParent());
    }

    /**
     * The candidate bar above the keys, on each start of the input view as onCreateCandidatesView
     * shows it (enabled again after the last field's selection ended), its centre button naming
     * the language. Outside fullscreen the window's top area around it takes its visibility (the
     * platform sets that area only when the fullscreen mode changes).
     */
    private void showCandidateBar() {
        // Enabling comes first, so the candidate controller accepts candidates before the bar is
        // refreshed and shown.
        setCandidatesEnabled(true);
        refreshTopMenu();
        // The bar shows when the app flag allows candidates or the input view is already shown,
        // and never for a field of input type 0 or when no field has started.
        coolKeyboard.updateCandidateVisibility((AppFlags.candidatesEnabled || coolKeyboard.isInputViewShown()) && !isNoInputType());
        // frame is the candidate parent's parent, and its own parent, the top area, copies frame's
        // visibility; in fullscreen the top area is left as it is.
        View frame = (View) viewController.getCandidateParent().getParent();
        if (frame != null && frame.getParent() instanceof View && !coolKeyboard.isFullscreenMode()) {
            ((View) frame.getParent()).setVisibility(frame.getVisibility());
        }
    }

    /**
     * The kind of text a field takes, from its input type.
     */
    static TextMode textModeOf(EditorInfo info) {
        // Example: a password field has TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, 0x01 |
        // 0x80 = 0x81. The class mask gives TEXT and the variation mask gives PASSWORD, so
        // MODE_PWD is returned.
        int type = info.inputType;
        int variation = type & InputType.TYPE_MASK_VARIATION;
        switch (type & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            // Date and time fields get the digit mode as numbers do.
            case InputType.TYPE_CLASS_DATETIME:
                return TextMode.MODE_DIGIT;
            case InputType.TYPE_CLASS_PHONE:
                return TextMode.MODE_PHONE;
            case InputType.TYPE_CLASS_TEXT:
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    return TextMode.MODE_PWD;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    return TextMode.MODE_EMAIL;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                    return TextMode.MODE_URL;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT) {
                    return TextMode.MODE_WEB;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
                    return TextMode.MODE_IM;
                }
                // Any other text variation, for example a person's name or plain text, gets
                // MODE_TEXT.
                return TextMode.MODE_TEXT;
            default:
                // Every other class, including 0 (no class), also gets MODE_TEXT.
                return TextMode.MODE_TEXT;
        }
    }

    public void onFinishInputView(boolean finishingInput) {
        // When the view finishes, the popups close, the edit pad's selection stops and the typing
        // task hears that typing has finished.
        viewController.hideComposingPopup(true);
        viewController.dismissTopmenuPopup();
        editActionHandler.stopSelection();
        getNetProfitTask().onTypeFinished();
    }

    public void onInputViewHidden() {
        // The candidates are dismissed along with the view, so none remain for the next showing.
        keyboardShown = false;
        candidateController.dismissCandidates();
    }

    public void prepareWindow() {
        // The background is updated first, then the view behind the keys is refreshed.
        viewController.updateBackgroundOnShow();
        // the theme's video or GIF behind the keys, else its picture
        viewController.refreshBackgroundView();
    }

    public void onWindowShown() {
        keyboardShown = true;
        // The flag is cleared before the reload, so the reload asked for while hidden runs once.
        if (pendingReload) {
            pendingReload = false;
            reloadKeyboard();
        }
    }

    public void onWindowHidden() {
        // On hide, the dialog, any voice recording and the composing popup are all closed.
        viewController.dismissDialog();
        viewController.stopRecording();
        viewController.hideComposingPopup(true);
    }

    public void hideWindow() {
        viewController.dismissTopmenuPopup();
        viewController.dismissStickerPopup();
    }

    public void requestHide(int flags) {
        coolKeyboard.hideSelf(flags);
    }

    public void setPendingReload(boolean pendingReload) {
        this.pendingReload = pendingReload;
    }

    public void onConfigChanged(Configuration newConfig) {
        // Each part gets the new configuration in turn; the keyboard controller last, and only if
        // it has been built.
        viewController.onConfigurationChanged(newConfig);
        languageController.onConfigurationChanged(newConfig);
        languageData.onConfigurationChanged(newConfig);
        getNetProfitTask().onConfigChanged(newConfig);
        if (keyboardController != null) {
            keyboardController.onConfigChanged(newConfig);
        }
    }

    public void onSkinUpdated() {
        ThemeResourceLoader theme = getThemeManager();
        // With no loaded theme nothing is refreshed.
        if (theme != null) {
            viewController.refreshTheme(theme);
            if (keyboardController != null) {
                keyboardController.onSkinLoaded(theme);
            }
        }
    }

    public void refreshTopMenu() {
        viewController.refreshCandidateRoot();
    }

    public void commitTopMenuState() {
        viewController.dismissTopmenuPopup();
    }

    public void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                int candidatesStart, int candidatesEnd) {
        // The selection offsets are not read; any change only makes the keyboard controller update
        // its cursor state.
        if (keyboardController != null) {
            keyboardController.updateCursorState();
        }
    }

    public void updateVisibility(boolean candidates, boolean keyboard) {
        // Hiding the candidates goes through setCandidatesVisible, so the candidate view is hidden
        // at once.
        setCandidatesVisible(candidates);
        keyboardShown = keyboard;
    }

    public void onFaceShown() {
        viewController.onRefresh();
    }

    public void refreshCandidateVisibility() {
        coolKeyboard.updateCandidateVisibility(candidatesVisible);
    }

    public void onPackageEvent(CoolKeyboard keyboard, String action, String packageName, boolean replacing) {
        // The theme is reset only when its package is removed for good rather than replaced; the
        // keyboards are refreshed on every package event.
        if (!replacing && themeManager.isRemovalAction(context, action, packageName)) {
            themeManager.resetSkinIfRemoved(context);
            onSkinUpdated();
        }
        languageData.refreshKeyboards();
    }

    /** A package file was downloaded or deleted; a sticker pack's also reaches the face panel. */
    public void onZipEvent(CoolKeyboard keyboard, String action, String packageName, String zipName) {
        languageData.refreshKeyboards();
        // Only files whose name ends with the sticker package suffix reach the face panel, and
        // only once that panel has been created.
        if (faceKeyboardManager != null && zipName != null
                && zipName.endsWith(ZipManager.getInstance().getPackageManager(ZipManager.TYPE_STICKER).getSuffix())) {
            faceKeyboardManager.onStickerPackageChanged(packageName, action);
        }
    }

    public void onPackageReplaced(String packageName) {
        themeManager.reloadSkin(context);
        onSkinUpdated();
    }

    public void onLanguageFilesChanged(Context context, String language) {
        languageData.refreshKeyboards();
        // The keyboard itself is reloaded on the next onWindowShown, not now.
        pendingReload = true;
    }

    public void release() {
        // released is set first, so keys and messages arriving during the teardown are dropped.
        // The keyboard controller and inputView are cleared; the other parts are released but stay
        // referenced.
        released = true;
        composingSpanner.release();
        candidateController.destroy();
        greetingsController.releaseGreetings();
        editActionHandler.release();
        clipboardController.release();
        if (keyboardController != null) {
            keyboardController.destroy();
            keyboardController = null;
        }
        viewController.destroy();
        themeManager.releaseSkin();
        languageData.release();
        soundPlayer.release();
        inputView = null;
    }

    // ---- keys ----

    @Override
    public void onCodeInput(int primaryCode, int[] keyCodes, int mainCode, int flags, int x, int y, Key2 key) {
        // Nothing is handled after release.
        if (released) {
            return;
        }
        // The switch codes change the keyboard shown and are never typed.
        if (keyboardController != null && isKeyboardSwitchCode(primaryCode)) {
            keyboardController.toggleSymbolKeyboard(primaryCode);
            return;
        }
        // The edit pad's action codes (-133..-148) go to its EditActionHandler.
        if (isEditing() && primaryCode <= -133 && primaryCode >= -148) {
            // The edit-pad code goes to the service with no text; other codes on the edit pad fall
            // through to sendToInput.
            coolKeyboard.handleKeyText(primaryCode, null);
            return;
        }
        // Only typed codes reach the typing task, because switches and edit-pad codes return
        // before this line.
        sendToInput(primaryCode, mainCode, keyCodes, flags);
        getNetProfitTask().onKeyInput(primaryCode);
    }

    private void sendToInput(int primaryCode, int mainCode, int[] keyCodes, int flags) {
        // Delete goes to the input as its text '\uFFFB' ((char) -5), which every handler takes as delete; the
        // queued handlers take enter and space as text too (onEnter, handleSpace), Latin takes them as keys.
        if (primaryCode == -5 || (primaryCode == 10 || primaryCode == 32) && !inputController.usesNativeEngine()) {
            // Example: space (32) with a queued handler commits " ", and enter (10) commits "\n".
            // For enter and space, inputController is read without a null check, so
            // setInputController must have run before these keys arrive.
            coolKeyboard.commitText(String.valueOf((char) primaryCode));
        } else {
            // All other codes, and enter and space with the native engine, go as touches with
            // their main code, neighbour codes and flags.
            coolKeyboard.handleTouch(primaryCode, mainCode, keyCodes, flags, 0);
        }
    }

    private boolean isKeyboardSwitchCode(int code) {
        // Exactly these four codes switch the keyboard; every other code is input.
        return code == -2 || code == -129 || code == -161 || code == -162;
    }

    @Override
    public void onTextInput(CharSequence text) {
        // Null text is ignored.
        if (text != null) {
            coolKeyboard.commitText(text.toString());
        }
    }

    @Override
    public void onPressKey(int code) {
        // The code is recorded before the feedback; the handler then gets the code with no key
        // event.
        this.lastPressedCode = code;
        onKeyPress(code);
        // The input handler starts each key there (Latin: the delete count, the double-space timer, a multi-tap letter).
        BaseInputHandler handler = getInputHandler();
        if (handler != null) {
            handler.onKey(code, null);
        }
    }

    @Override
    public void onReleaseKey(Key2 key) {
        // Nothing is forwarded before setInputController has run or for a null key; otherwise the
        // release goes on with the key's primary code.
        if (inputController != null && key != null) {
            inputController.onKeyRelease(key.getPrimaryCode());
        }
    }

    /** The feedback of a press (a key's code, or -1 for the panels' buttons): vibration and key sound. */
    public void onKeyPress(int keyCode) {
        if (released) {
            return;
        }
        // Vibration comes before the sound; each is decided by the code.
        soundPlayer.vibrateIfEnabled(keyCode);
        soundPlayer.playKeySound(keyCode);
    }

    public void sendKeyCode(int keyCode) {
        // Takes the same path as a tapped key, with keyCode as both codes, no neighbours and no
        // flags, so delete, enter and space are committed as text as in sendToInput.
        sendToInput(keyCode, keyCode, null, 0);
    }

    public void dispatchKeyboardKey(char c) {
        // Sends a single character through the service as a key, while commitSymbol commits text.
        coolKeyboard.sendKeyChar(c);
    }

    public void commitSymbol(String symbol) {
        coolKeyboard.commitText(symbol);
    }

    /** After the top menu's edit item: the pad shown takes the field's enter action, so its keys are redrawn. */
    public void sendEnterAction() {
        // Only a redraw of the main keyboard view, and only if both the controller and its view
        // exist.
        if (keyboardController != null && keyboardController.getMainKeyboardView() != null) {
            keyboardController.getMainKeyboardView().invalidate();
        }
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is taken only while the top menu popup shows. hideWindow closes it and the sticker
        // popup, and true marks the event as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPopupShowing()) {
            hideWindow();
            return true;
        }
        return false;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // Key-ups are always left to the service.
        return false;
    }

    @Override
    public void onStartBatchInput() {
        // batchInput is true from a gesture's start or update until it ends, is cancelled or the
        // sliding input finishes. Updates go to the service as they come; only the end commits the
        // gesture.
        batchInput = true;
    }

    @Override
    public void onUpdateBatchInput(GestureData data) {
        batchInput = true;
        coolKeyboard.updateGesture(data);
    }

    @Override
    public void onEndBatchInput(GestureData data) {
        batchInput = false;
        coolKeyboard.commitGesture(data);
    }

    @Override
    public void onCancelBatchInput() {
        batchInput = false;
    }

    @Override
    public void onCancelInput() {
        viewController.hideComposingPopup(true);
    }

    @Override
    public void onFinishSlidingInput() {
        batchInput = false;
    }

    @Override
    public void onShiftChanged(boolean shifted) {
        // Kept for isShifted and for the shift state that resetInputState sets.
        this.shiftPressed = shifted;
    }

    /** A reset of the shift state: true when the keyboard could take it. */
    @Override
    public boolean resetInputState(boolean caps) {
        // capsLocked is stored even when the keyboard has no shift key, in which case false is
        // returned. Otherwise caps gives state 2, a pressed shift 1, and neither 0; for example
        // caps false with shiftPressed true sets 1.
        capsLocked = caps;
        if (keyboardController != null && keyboardController.isShiftSupported()) {
            keyboardController.setShiftState(caps ? 2 : shiftPressed ? 1 : 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean resetComposing(boolean clear) {
        // Clears only when asked and while text is composing; the return tells whether it cleared.
        if (clear && isComposing()) {
            clearComposing();
            return true;
        }
        return false;
    }

    @Override
    public boolean isCandidateViewShown() {
        // Needs both the bar's visibility and a candidate list.
        return candidatesVisible && hasCandidates;
    }

    @Override
    public boolean isHandwritingMode() {
        return isHandWriteMode();
    }

    @Override
    public boolean isShiftLocked() {
        return capsLocked;
    }

    @Override
    public int getInputMode() {
        return inputMode;
    }

    @Override
    public BaseInputHandler getInputHandler() {
        return inputController != null ? inputController.currentInput() : null;
    }

    @Override
    public boolean allowsSwipe() {
        // Read from the session's current settings on each call, so a settings change applies at
        // the next swipe.
        return session.getCurrentSettings().isEnableSwipe();
    }

    /** A swipe over the space bar or a fling over the left menu goes to the next language. */
    @Override
    public boolean slideForward(boolean inverted) {
        // inverted flips the step: slideForward and flingRight move +1, and slideBack and
        // flingLeft -1, unless inverted.
        return switchLanguage(inverted ? -1 : 1);
    }

    @Override
    public boolean slideBack(boolean inverted) {
        return switchLanguage(inverted ? 1 : -1);
    }

    @Override
    public boolean flingLeft(boolean inverted) {
        return switchLanguage(inverted ? 1 : -1);
    }

    @Override
    public boolean flingRight(boolean inverted) {
        return switchLanguage(inverted ? -1 : 1);
    }

    private boolean switchLanguage(int step) {
        int count = languageData.getKeyboardCount();
        // With fewer than two keyboards no switch happens and false is returned.
        if (count < 2) {
            return false;
        }
        // Adding count keeps the sum non-negative before the modulo. With 3 keyboards, index 0 and
        // step -1 give (0 - 1 + 3) % 3 = 2, the last one; index 2 and step +1 give (2 + 1 + 3) % 3
        // = 0.
        int index = (languageData.getCurrentIndex() + step + count) % count;
        // Both flags are true here, while onLanguageSelected passes false as the first.
        languageData.setCurrentIndex(index, true, true);
        // The new language's keyboard is built again from cleared caches.
        reloadKeyboard();
        return true;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.touchPressed = pressed;
    }

    @Override
    public void refreshFrame() {
        // Only a redraw, and only if the controller and its main view exist.
        if (keyboardController != null && keyboardController.getMainKeyboardView() != null) {
            keyboardController.getMainKeyboardView().invalidate();
        }
    }

    @Override
    public boolean isReady() {
        // True once getInputView has built both parts, and false again after release.
        return keyboardController != null && inputView != null;
    }

    public boolean isShifted() {
        // Either a pressed shift or a locked caps counts as shifted.
        return shiftPressed || capsLocked;
    }

    public boolean isCapsLocked() {
        return capsLocked;
    }

    @Override
    public boolean isAlternateCodeDisabled() {
        // Alternate codes are disabled unless shift or caps lock is on.
        return !isShifted();
    }

    // ---- what the input handlers report ----

    /**
     * The results of the input handler: 4097 a candidate list, 4098 the composing text, 4099 and
     * 4100 the cursor moved (the shift key follows the caps mode), 4102 the candidate view's state,
     * 4104 more candidates, 4112 the candidates before any key, 0x1fff no candidates.
     */
    @Override
    public void onMessage(Message message) {
        // Messages arriving after release are dropped.
        if (released) {
            return;
        }
        switch (message.what) {
            case 4097:
                // Every case checks the type of the object and ignores a wrong or null one, except
                // 4112, where anything that is not a CandidateListData clears the words.
                if (message.obj instanceof CandidateList) {
                    candidateController.onInputUpdate((CandidateList) message.obj);
                    // The list's text is also reported to the controller of getSylarioManager as
                    // the current keyword.
                    getSylarioManager().onKeywordChanged(((CandidateList) message.obj).text);
                }
                break;
            case 4098:
                if (message.obj instanceof ComposingText) {
                    candidateController.setComposingText((ComposingText) message.obj);
                }
                break;
            case 4099:
            case 4100:
                // Both cursor messages recompute the shift key from the caps mode.
                updateShiftState();
                break;
            case 4102:
                candidateController.refreshCandidateView();
                break;
            case 4104:
                if (message.obj instanceof NewCandidates) {
                    candidateController.setCandidateList(((NewCandidates) message.obj).candidates);
                }
                break;
            case 4112:
                if (message.obj instanceof CandidateListData) {
                    CandidateListData data = (CandidateListData) message.obj;
                    // The words are copied into a new list, so later changes to the message's list
                    // do not reach the keyboard controller; null words become null.
                    setWords(data.words != null ? new ArrayList<String>(data.words) : null);
                } else {
                    setWords(null);
                }
                break;
            case 0x1fff:
                // With no candidates, the candidate controller dismisses its view.
                candidateController.dismissCandidates();
                break;
            default:
                break;
        }
    }

    /** The shift key shows the caps mode the editor asks for at the cursor. */
    private void updateShiftState() {
        BaseInputHandler handler = getInputHandler();
        // Skipped while caps lock is on, so an auto-caps update never turns a locked caps off;
        // only a Latin handler reports a caps mode.
        if (keyboardController == null || !(handler instanceof LatinInputMethod) || capsLocked) {
            return;
        }
        LatinInputMethod latin = (LatinInputMethod) handler;
        // Without typing settings the caps state is 0, so the shift key goes off.
        int caps = latin.getTypingSettings() != null ? latin.getCurrentAutoCapsState(latin.getTypingSettings()) : 0;
        shiftPressed = caps != 0;
        if (keyboardController.isShiftSupported()) {
            // shiftPressed is updated even when the keyboard has no shift key, so isShifted stays
            // correct.
            keyboardController.setShiftState(shiftPressed ? 1 : 0);
        }
    }

    // ---- candidates and composing ----

    public void setCandidatesEnabled(boolean enabled) {
        candidatesEnabled = enabled;
        // The flag and the candidate controller are set together.
        candidateController.setCandidateEnabled(enabled);
    }

    public boolean isCandidateBarEnabled() {
        // Also needs the user's setting, while isCandidateAllowed needs a field with an input type
        // instead.
        return candidatesEnabled && settings.isCandidateEnabled();
    }

    public boolean isCandidateAllowed() {
        return candidatesEnabled && !isNoInputType();
    }

    private boolean isNoInputType() {
        // A field that has not started counts as having no input type.
        return editorInfo == null || editorInfo.inputType == 0;
    }

    public void setCandidatesVisible(boolean visible) {
        candidatesVisible = visible;
        // Hiding hides the candidate view at once; showing only records the flag, which
        // refreshCandidateVisibility hands to the service.
        if (!visible) {
            candidateController.hideCandidateView();
        }
    }

    public boolean isCandidateVisible() {
        return candidateController.isCandidateVisible();
    }

    public boolean isCandidateMode() {
        return hasCandidates;
    }

    public void setHasCandidates(boolean hasCandidates) {
        this.hasCandidates = hasCandidates;
    }

    public void setPendingCandidates(boolean pending) {
        this.pendingCandidates = pending;
    }

    public void setWords(ArrayList<String> words) {
        // May be null; the keyboard controller gets it as it is, once it has been built.
        this.words = words;
        if (keyboardController != null) {
            keyboardController.setCandidates(words);
        }
    }

    public void displayCompletions(CompletionInfo[] completions) {
        // Null arrays, null entries and entries without text are skipped. An empty list, never
        // null, is passed on, so earlier words are always replaced.
        ArrayList<String> list = new ArrayList<String>();
        if (completions != null) {
            for (CompletionInfo info : completions) {
                if (info != null && info.getText() != null) {
                    list.add(info.getText().toString());
                }
            }
        }
        setWords(list);
    }

    public void onCandidateSelected(CandidateView.CandidateSelection candidate, CharSequence word) {
        // The selection is handed to the service as its candidate listener.
        coolKeyboard.setCandidateListener(candidate);
    }

    public void setCandidateIndex(int index) {
        this.candidateIndex = index;
    }

    public void refreshCandidateTable() {
        candidateController.refreshCandidateLayout();
    }

    public void applyOverride(boolean override) {
        // The override is passed as the suppressed state, with false as the second argument.
        candidateController.setSuppressed(override, false);
    }

    public boolean isComposing() {
        return coolKeyboard.isComposing();
    }

    public boolean isComposingEmpty() {
        return getComposingLength() == 0;
    }

    public int getComposingLength() {
        EditorConnection connection = coolKeyboard.getInputConnection();
        // 0 also when the service has no connection.
        return connection != null ? connection.getComposingLength() : 0;
    }

    /** Composing text goes to the keyboard's popup unless the setting says "shown in the input box". */
    public boolean isComposingInView() {
        // Any other value, including null, puts the composing text in the keyboard's popup.
        return !"显示在输入框中".equals(settings.getComposingLocation());
    }

    public void clearComposing() {
        // The service clears the composing text first, and then its popup is hidden.
        coolKeyboard.clearComposing();
        viewController.hideComposingPopup(false);
    }

    public String getComposingSpelling() {
        return getCurrentLayoutName();
    }

    public void setInputMode(int mode) {
        // The mode is kept here for getInputMode and is also sent to the service.
        this.inputMode = mode;
        coolKeyboard.setInputMode(mode);
    }

    /** A button of the candidate bar (CandidateRootView.onClick), by its view id. */
    public void setKeyboardOption(int option) {
        // Ids not listed here do nothing.
        if (option == R.id.topmenu_logo_btn) {
            toggleTopmenu();
        } else if (option == R.id.topmenu_left_btn) {
            // The left and right buttons each hold an entry type, read at the time of the click
            // and passed to openQuickEntry.
            openQuickEntry(viewController.getCandidateRootView().getLeftType());
        } else if (option == R.id.topmenu_right_btn) {
            openQuickEntry(viewController.getCandidateRootView().getRightType());
        } else if (option == R.id.topmenu_center_btn) {
            openLanguagePicker();
        } else if (option == R.id.topmenu_hidekeyboard_btn) {
            // Hides the keyboard through the service with no flags.
            coolKeyboard.requestHideSelf(0);
        } else if (option == R.id.greetings_back_btn) {
            hideAboveBar();
        } else if (option == R.id.topmenu_message_center_tip) {
            // the message centre gives its place back to the menu items
            viewController.getCandidateRootView().setMenuShown(true);
        }
    }

    /** The entry a quick-entry button holds (QuickEntryPopupwindow): 0 the edit panel, 1 the face panel, 2 the themes. */
    private void openQuickEntry(int entry) {
        // Any entry other than 0 and 1 opens the themes: switchMode(1, 4) starts the store page
        // with shop type 1 from entrance 4.
        if (entry == 0) {
            switchPanel(false);
            // The pad is shown first, then its keys are redrawn.
            sendEnterAction();
        } else if (entry == 1) {
            toggleKeyboard();
        } else {
            switchMode(1, 4);
        }
    }

    /** The candidate bar's logo: the top menu panel over the keys, or closed again. */
    private void toggleTopmenu() {
        TopmenuPopupwindow popup = viewController.getTopmenuPopup();
        // A second tap while it shows dismisses it, with true passed on.
        if (popup.isShowing()) {
            popup.dismiss(true);
            return;
        }
        // Each opening gives the popup this manager, the current theme and a fresh item list, then
        // shows it with the candidate bar and the input view.
        popup.setKeyboardManager(this);
        popup.setThemeLoader(getThemeManager());
        popup.setMenuItems(TopMenuDataProvider.getInstance(context).getItems(false));
        popup.show(viewController.getCandidateRootView(), getInputView());
    }

    // ---- modes and panels ----

    public String getCurrentLayoutName() {
        KeyboardStateApi data = languageData;
        // The layout name comes from the language data on each call, so it follows the latest
        // switch.
        return data.getLayoutName();
    }

    public String getCurrentLanguage() {
        return languageData.getCurrentName();
    }

    public String getCurrentLanguageName() {
        // The display name is derived from the current language's file name.
        return KeyboardStateManager.getKeyboardDisplayName(languageData.getCurrentFileName());
    }

    public int getLayoutMode() {
        return languageData.getCurrentLayoutType();
    }

    public List<SubKeyboard.SubkeyboardType> getKeyboardTypes(boolean recentUsed) {
        return languageData.getSubkeyboardTypes(recentUsed, false);
    }

    public List<SubKeyboard.SubkeyboardType> getSubKeyboards(boolean recentUsed) {
        return getKeyboardTypes(recentUsed);
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /** As the service's isKeyboardReady: a hardware keyboard is on (the candidate bar then takes no taps). */
    public boolean isKeyboardReady() {
        return coolKeyboard.isKeyboardReady();
    }

    public boolean isMainKeyboardShown() {
        // True only while the keyboard controller exists and its shown keyboard takes input.
        return keyboardController != null && keyboardController.isInputSupported();
    }

    public boolean isPopupKeyboardShown() {
        return keyboardController != null && keyboardController.isPinnedKeyboardActive();
    }

    public boolean isSymbolMode() {
        return keyboardController != null && keyboardController.isSymbolsKeyboardActive();
    }

    public boolean isSymbolShowing() {
        return keyboardController != null && keyboardController.isItuSymbolsKeyboard();
    }

    public boolean isNumberMode() {
        return keyboardController != null && keyboardController.isDigitKeyboard();
    }

    public boolean isNumericMode() {
        return keyboardController != null && keyboardController.isDigitMode();
    }

    public boolean isEditing() {
        return keyboardController != null && keyboardController.isEditKeyboard();
    }

    public boolean isT9Mode() {
        // Layout type 0 with input type 1; the language picker and the greetings get the negation
        // of this.
        return getLayoutMode() == 0 && languageData.getCurrentInputType() == 1;
    }

    public boolean isEnglishMode() {
        return languageData.isCurrentPlainEnglish();
    }

    public boolean isHandWriteMode() {
        return languageData.isCurrentHandwrite();
    }

    public boolean isHandwriteOn() {
        return isHandWriteMode();
    }

    public void setHandWriteWaiting(boolean waiting) {
        this.handWriteWaiting = waiting;
    }

    public void onHandWriteStroke(short[] stroke) {
        coolKeyboard.setShortCodes(stroke);
    }

    public boolean isVoiceOn() {
        // Voice counts as on whenever the view controller holds a recorder.
        return viewController.getRecorder() != null;
    }

    public boolean isNormalMode() {
        // keyboardMode starts at 0 and changes only through setKeyboardMode.
        return keyboardMode == 0;
    }

    public boolean isSplitMode() {
        return coolKeyboard.isSplitMode();
    }

    public boolean isSplitKeyboardEnabled() {
        return languageData.hasMultipleLayouts();
    }

    /** No handedness is set: in portrait the field's app stays above the keys, landscape is fullscreen. */
    public boolean isLeftHandLayout() {
        return true;
    }

    public boolean isRightHandLayout() {
        return false;
    }

    public boolean isSpaceSwitched() {
        // Space switching needs more than one keyboard, the same bound that switchLanguage uses.
        return languageData.getKeyboardCount() > 1;
    }

    public boolean isPredictionEnabled() {
        return settings.isPredictionEnabled();
    }

    public boolean isFullscreenMode() {
        return coolKeyboard.isFullscreenMode();
    }

    public boolean isInputDisabled() {
        return isNoInputType();
    }

    public boolean isPopupShowing() {
        // False when the view controller has no top menu popup yet.
        return viewController.getTopmenuPopup() != null && viewController.getTopmenuPopup().isShowing();
    }

    public boolean isSettingShowing() {
        return isPopupShowing();
    }

    public boolean isFloatingShown() {
        // False when no composing popup has been made yet.
        return viewController.getComposingPopup() != null && viewController.getComposingPopup().isShowing();
    }

    public boolean isEmojiShown() {
        // faceShown is set by showFaceLayout and cleared by onEmojiClosed; the four face getters
        // all read it.
        return faceShown;
    }

    public boolean isEmojiShowing() {
        return isEmojiShown();
    }

    public boolean isFaceKeyboardShown() {
        return isEmojiShown();
    }

    public boolean isFacePanelOpen() {
        return isEmojiShown();
    }

    public boolean isMimeTypeSupported(MimeType mimeType) {
        if (editorInfo == null || editorInfo.contentMimeTypes == null) {
            return false;
        }
        for (String type : editorInfo.contentMimeTypes) {
            if (TextUtils.equals(type, mimeType.type) || "image/*".equals(type) || "*/*".equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** The top menu's theme item: the store's page of the shop type, opened from the entrance. */
    public void switchMode(int mode, int panel) {
        // The shop type and the entrance go to the store page as extras.
        startScreen(new Intent(context, LocalAppDetailActivity.class)
                .putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, mode).putExtra("entrances_id", panel));
    }

    /** The top menu's settings item: the settings screen, opened from the entrance. */
    public void switchPanel(int panel) {
        // The entrance goes to the settings screen as an extra; the boolean overload below shows
        // the edit pad instead.
        startScreen(new Intent(context, KeyboardSettingMainActivity.class).putExtra("entrances_id", panel));
    }

    private void startScreen(Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is added because the platform requires it when an activity is
        // started from a context that is not an activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The top menu's edit item: the edit pad (variation 3 of the keyboard), shifted or not. */
    public void switchPanel(boolean caps) {
        if (keyboardController != null) {
            // Variation 3 is shown only once the keyboard controller exists.
            keyboardController.showVariation(3, caps);
        }
    }

    /** The top menu's face item: opens the face panel, or closes it back to the keys. */
    public void toggleKeyboard() {
        // When the panel is open, the key frame is put back first and then the face manager closes
        // the panel.
        if (faceShown) {
            backToKeyboard();
            closeFacePanel();
        } else {
            // Otherwise the face manager, created if needed, opens the panel with false.
            getFaceKeyboardManager().showFaceKeyboard(false);
        }
    }

    public void closeFacePanel() {
        // Only an open panel is closed.
        if (faceShown) {
            getFaceKeyboardManager().closeFaceKeyboard();
        }
    }

    public void onStickerClosed() {
        viewController.dismissStickerPopup();
    }

    public void showFloatingPanel() {
        viewController.ensureComposingPopup();
    }

    public void showChooseDialogIfNeeded() {
    }

    /** On the first show after install, the language picker. */
    public void showLanguagePicker() {
        // The flag is cleared before the picker opens, so the picker appears at most once after
        // install.
        if (GeneralPreferences.getInstance().isFirstTimeAfterInstall()) {
            GeneralPreferences.getInstance().setFirstTimeAfterInstall(false);
            openLanguagePicker();
        }
    }

    /**
     * The language picker lists the languages and the current language's layouts; a pick switches
     * the keyboard to it.
     */
    private void openLanguagePicker() {
        // ensureKeyboardController makes the controller exist before items are read from it; the
        // picker reports back through this manager's onLanguageSelected, onLayoutSelected and
        // onMoreClicked.
        KeyboardStateApi.KeyboardSelection selection = languageData.getKeyboardSelection();
        ensureKeyboardController();
        List<KeyboardItem> types = languageData.getKeyboardItems(keyboardController, false);
        LanguageSelector selector = languageController.showLanguageSelector(selection, types,
                !isT9Mode(), this);
        showAboveBar(selector);
    }

    /**
     * A view (the language picker, the greetings) in the frame above the candidate bar: the transparent view
     * above the keyboard gives up its height, as for the RAM bar in that frame, so the keys stay whole.
     */
    private void showAboveBar(View view) {
        viewController.getCandidateParent().showGreetings(view);
        // measure(0, 0) is UNSPECIFIED in both directions, so the measured height is the view's
        // own height, which the transparent view then gives up.
        view.measure(0, 0);
        setAboveBarHeight(view.getMeasuredHeight());
    }

    /** Closes the frame above the candidate bar and the greetings' bar, and gives the space back. */
    private void hideAboveBar() {
        viewController.getCandidateParent().hideGreetings();
        viewController.getCandidateRootView().setGreetingsBar(false, null);
        // A height of 0 gives the full space back.
        setAboveBarHeight(0);
    }

    private void setAboveBarHeight(int height) {
        // The offset is set and then a new layout is requested, so the keys move at once.
        viewController.getTransparentView().setTopOffset(height);
        viewController.getTransparentView().requestLayout();
    }

    @Override
    public void onMoreClicked() {
        // The picker's "more" closes it with no change of language.
        hideAboveBar();
    }

    @Override
    public void onLanguageSelected(int languageIndex) {
        // The language is stored, the frame above the bar is closed, and the keyboard is rebuilt
        // for the new choice.
        languageData.setCurrentIndex(languageIndex, false, true);
        hideAboveBar();
        reloadKeyboard();
    }

    @Override
    public void onLayoutSelected(KeyboardItem layout) {
        // The picked layout's index becomes the current input type, and the keyboard is rebuilt
        // for it.
        languageData.setCurrentInputType(layout.getIndex());
        hideAboveBar();
        reloadKeyboard();
    }

    public void showGreetings() {
        // The default greetings come from a string-array resource.
        String[] greetings = context.getResources().getStringArray(R.array.greetings_default);
        showAboveBar(greetingsController.showGreetings(greetings, !isT9Mode(), this));
        // the greetings' bar, its back button closing them, over the candidate bar while they are shown
        viewController.getCandidateRootView().setGreetingsBar(true, getKeyboardDrawable(false));
    }

    @Override
    public void onCommit(CharSequence text, int index) {
        // A picked greeting is committed as text and its frame is closed.
        coolKeyboard.commitText(text.toString());
        hideAboveBar();
    }

    public void onLeftMenuItemClick(Integer index, String text) {
        // The left menu's item is committed as a symbol; its index is not read.
        commitSymbol(text);
    }

    public void setSymbolGroupIndex(int index) {
        this.symbolGroupIndex = index;
    }

    public void setSymbolLabels(ArrayList<String> labels) {
        this.symbolLabels = labels;
    }

    public void setEntranceType(int type) {
        this.entranceType = type;
    }

    public void onLayoutKeyboardRestored() {
        // The candidate controller restores its candidates once the layout keyboard is back.
        candidateController.restoreCandidates();
    }

    public void flushStatistics() {
    }

    public void recordStatistic(String event) {
        // Logged only while debug logging is on.
        if (DebugLog.isEnabled()) {
            DebugLog.log(TAG, "statistic " + event);
        }
    }
}
