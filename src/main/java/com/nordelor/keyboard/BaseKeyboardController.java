/*
 * Decides which keyboard layout the input view shows, builds it and keeps the on-screen views in
 * step with it. Fixed KeyboardItem descriptions (symbols, phone, edit, digit, itu symbols) are
 * made once; getOrCreateView turns any item into a KeyboardLayout, caches it under a soft
 * reference and builds it with the resource locale briefly switched to the item's locale.
 * setTextMode and the toggle methods pick an item through selectKeyboard and either rebind the
 * cached layout or take the full switchKeyboard path, which also rebuilds keymaps and hands them
 * to KeyboardManager. setupViews must run after inputViewFrame is set and before any theme,
 * background or configuration call, since those use the views it creates. Settings and theme
 * callbacks then push changes into the views until destroy releases them.
 */
package com.nordelor.keyboard;

import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateRootView;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;

import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardDefine;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardItem;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateApi;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardTypeManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.keyboardmanage.datamanage.TextMode;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.setting.BaseKeyboardSettings;
import com.nordelor.keyboard.setting.KeyboardSettings;
import com.nordelor.keyboard.theme.ThemeManager;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.ui.HandWritePanel;
import com.nordelor.keyboard.ui.KeyboardLayout;
import com.nordelor.keyboard.ui.LeftMenuController;
import com.nordelor.keyboard.ui.MainKeyboardView;
import com.nordelor.keyboard.ui.MoreKeysKeyboardView;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.SymbolsPanel;
import com.nordelor.keyboard.ui.frame.AnimationCache;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.nordelor.keyboard.ui.frame.InputViewBackgroundFrameLayout;
import com.nordelor.keyboard.ui.frame.KeyboardFrame;
import com.facilems.FtInput.FtKeymap;
import com.lezhuan.luckykeyboard.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the listener for layout settings, skin loads and the more keys popup; each
 * callback forwards the new value to the keyboard views.
 */
public abstract class BaseKeyboardController implements BaseKeyboardSettings.BaseSettingsListener,
        ThemeManager.SkinListener, MoreKeysKeyboardView.MoreKeysVisibilityListener {
    /**
     * Both arrays hold four entries; smileyResIds starts as this array and can be replaced through
     * setSmileyResIds.
     */
    public static final int[] popupSmileyResIds = { R.xml.popup_smileys0, R.xml.popup_smileys1,
            R.xml.popup_smileys2, R.xml.popup_smileys3,
           };
    public static final String[] smileyTexts = { ":)", ":-)", ":^)", ":o)",
            };
    /**
     * Static, so a call to setSmileyResIds on any instance changes the value every instance sees.
     */
    public static int[] smileyResIds = popupSmileyResIds;
    protected String activeLayoutName = null;
    /**
     * Built once in createKeyboards, except pinnedKeyboard and secondaryKeyboard, which
     * assignPinnedKeyboard fills from the current keyboard.
     */
    protected KeyboardItem phoneKeyboard, secondaryKeyboard, symbolsShiftKeyboard;
    protected KeyboardItem pinnedKeyboard, symbolsKeyboard, digitKeyboard;
    protected KeyboardItem ituSymbolsKeyboard;
    protected KeyboardItem editKeyboard;
    /**
     * After setupViews, primaryKeyboardView and mainKeyboardView point at the same view;
     * showKeyboardView binds layouts to primaryKeyboardView.
     */
    protected MainKeyboardView primaryKeyboardView, mainKeyboardView, ituKeyboardView;
    protected View mainKeyboardLayout, ituKeyboardLayout;
    private SymbolsPanel suggestionPanel;
    private LeftMenuController candidateBar;
    private HandWritePanel moreKeysPanel;

    protected KeyboardSettings inputSettings;

    protected KeyboardManager keyboardManager;
    protected ThemeResourceLoader theme;
    /**
     * Soft references let the garbage collector drop built layouts under memory pressure, and
     * getOrCreateView then rebuilds them. A freshly made KeyboardItem finds a cached layout only
     * if KeyboardItem's equals and hashCode match it to the stored key.
     */
    protected Map<KeyboardItem, SoftReference<KeyboardLayout>> cachedKeyboards;
    protected KeyboardItem currentKeyboard;
    private TextMode textMode;
    /**
     * Saved by setTextMode so the toggle methods can call it again with the same flags.
     */
    private int textFlags;
    protected InputViewBackgroundFrameLayout inputViewFrame;
    protected int modeNormalId;
    protected int modeEmailId;
    protected int modeUrlId;
    /**
     * Set by selectKeyboard: URL and web modes use modeUrlId, email uses modeEmailId, everything
     * else modeNormalId.
     */
    private int currentModeId;
    protected BaseKeyboardSettings layoutSettings;
    protected float shadowRadius;
    protected int shadowColor;
    protected Context context;
    protected Context appContext;
    /**
     * Passed to the suggestion panel by updateSuggestionPanel; showVariation sets it and
     * toggleSymbolKeyboard clears it.
     */
    boolean capsActive;
    protected KeyboardStateApi mKeyboardSettings;

    /**
     * While true, switchKeyboard skips building and applying keymaps; toggleSymbolKeyboard sets it
     * only around its own switchKeyboard call.
     */
    private boolean skipKeymapUpdate;

    /**
     * Mirrors the toggle state last set for mode -128 through setComposingState, so setShiftState
     * can carry it over to a newly shown layout.
     */
    private boolean symbolLocked;

    /**
     * 构造函数
     * @param km
     * @throws NameNotFoundException
     */
    public BaseKeyboardController(KeyboardManager km) throws PackageManager.NameNotFoundException {
        currentModeId = modeNormalId;
        currentInput = "";
        currentKeyboard = null;
        textMode = TextMode.MODE_TEXT;
        capsActive = false;
        skipKeymapUpdate = false;
        // keyboardManager has to be assigned first, since theme, context and both settings objects
        // are all read from it.
        this.keyboardManager = km;
        this.theme = keyboardManager.getThemeManager();
        context = keyboardManager.getContext();
        inputSettings = keyboardManager.getSettings();
        mKeyboardSettings = keyboardManager.getLanguageDataManager();
        appContext = context;
        // The mode ids come from generated resource ids and are read before createKeyboards, which
        // passes modeNormalId to every fixed item.
        modeNormalId = R.id.mode_normal;
        modeEmailId = R.id.mode_email;
        modeUrlId = R.id.mode_url;
        currentModeId = modeNormalId;
        // createKeyboards needs appContext and modeNormalId, so it can only run after both are
        // assigned above.
        createKeyboards();
        // Until the first switch, the itu symbols item counts as the current keyboard.
        currentKeyboard = ituSymbolsKeyboard;
    }

    public void setSmileyResIds(int[] smileyResIds) {
        this.smileyResIds = smileyResIds;
    }

    /**
     * Exact, case-sensitive comparison; localeStr must not be null because equals is called on it.
     * Subclasses can override it to change how isInputSupported matches names.
     */
    protected boolean textEquals(final String localeStr, final String label) {
        return localeStr.equals(label);
    }

    protected String currentInput;
    private CandidateRootView candidateRootView;

    public HandWritePanel getMoreKeysPanel() {
        return moreKeysPanel;
    }

    public LeftMenuController getCandidateBar() {
        return candidateBar;
    }

    /** The candidate bar above the keys (built by the view controller). */
    public void setCandidateRootView(CandidateRootView candidateRootView) {
        this.candidateRootView = candidateRootView;
    }

    public CandidateRootView getCandidateRootView() {
        return candidateRootView;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Must run before applyBackgroundColor, showKeyboardView or onConfigChanged, because those use
     * the panels and views created here without null checks. keyboardFrame is cast to KeyboardManager,
     * so it must also be one.
     */
    public void setupViews(final KeyboardManager service, final KeyboardFrame keyboardFrame,
            final boolean hwAcceleration) {
        // Reads from inputViewFrame, which must already be set; the class never assigns it itself.
        mainKeyboardLayout = inputViewFrame.findViewById(R.id.main_keyboard_layout);
        ituKeyboardLayout = inputViewFrame.findViewById(R.id.itu_keyboard_layout);

        // The handwriting panel, candidate bar and symbols panel are all hosted in the itu
        // keyboard layout.
        moreKeysPanel = new HandWritePanel(ituKeyboardLayout, service);
        // keyboardFrame is cast here, so passing a KeyboardFrame that is not a KeyboardManager
        // throws ClassCastException.
        candidateBar = createCandidateBar((KeyboardManager) keyboardFrame);

        // Both fields are assigned the same view; later code uses them interchangeably.
        primaryKeyboardView = mainKeyboardView = (MainKeyboardView) inputViewFrame
                .findViewById(R.id.keyboard);
        mainKeyboardView.setKeyboardActionListener(keyboardFrame);
        mainKeyboardView
                .setHardwareLayer(hwAcceleration);
        mainKeyboardView.setOnMoreKeysVisibilityListener(this);
        // The settings callbacks ignore changes while the view is null, so the current values are
        // applied here once the view exists.
        onCompositeKeyLongChanged(layoutSettings
                .getCompositeKeyLong());
        onPreviewKeyHeightChanged(layoutSettings
                .getPreviewKeyHeight());
        onPreviewKeyChanged(layoutSettings.isPreviewKey());

        ituKeyboardView = (MainKeyboardView) inputViewFrame
                .findViewById(R.id.itu_input_view);
        ituKeyboardView.setKeyboardActionListener(keyboardFrame);
        ituKeyboardView
                .setHardwareLayer(hwAcceleration);
        ituKeyboardView.setOnMoreKeysVisibilityListener(this);
        onRingInputChanged(layoutSettings.isRingInput());
        // Created last; applyBackgroundColor, showKeyboardView and onSkinLoaded all use this panel
        // without a null check.
        suggestionPanel = new SymbolsPanel(ituKeyboardLayout, service);
    }

    /**
     * Subclasses can override this to supply a different candidate bar, still built on the itu
     * layout.
     */
    protected LeftMenuController createCandidateBar(KeyboardManager listener) {
        return new LeftMenuController(ituKeyboardLayout, listener);
    }

    /**
     * The two symbols items use the short constructor; the phone, edit, digit and itu symbols
     * items pass 8192 as an extra argument and are marked full width.
     */
    protected void createKeyboards() {
        symbolsKeyboard = new KeyboardItem(this, appContext, R.xml.symbols, "symbols",
                modeNormalId, false);
        symbolsShiftKeyboard = new KeyboardItem(this, appContext, R.xml.symbols_shift,
                "symbols_shift", modeNormalId, false);
        // The cache is created here, so clearKeyboardCache and getOrCreateView work as soon as the
        // constructor has run.
        cachedKeyboards = new HashMap<KeyboardItem, SoftReference<KeyboardLayout>>();
        phoneKeyboard = new KeyboardItem(this, appContext, R.xml.itu_phone, "itu_phone",
                modeNormalId, false, 8192);
        phoneKeyboard.setFullWidth(true);
        editKeyboard = new KeyboardItem(this, getAppContext(), R.xml.itu_edit,
                "itu_edit", modeNormalId, false, 8192);
        editKeyboard.setFullWidth(true);
        digitKeyboard = new KeyboardItem(this, getAppContext(), R.xml.itu_digit,
                "itu_digit", modeNormalId, false, 8192);
        digitKeyboard.setFullWidth(true);
        ituSymbolsKeyboard = new KeyboardItem(this, getAppContext(), R.xml.itu_symbols,
                "itu_symbols", modeNormalId, false, 8192);
        ituSymbolsKeyboard.setFullWidth(true);
    }

    public MainKeyboardView getMainKeyboardView() {
        return primaryKeyboardView;
    }

    public View getInputFrame() {
        return inputViewFrame;
    }

    // 设置主题背景
    private void applyTheme(ThemeResourceLoader newTheme) {
        // Silently does nothing until setupViews has created the view and inputViewFrame is set.
        if (primaryKeyboardView == null || inputViewFrame == null) {
            return;
        }
        updateShadowSettings();
        // An animated drawable from the manager is set on the frame in addition to the background
        // below.
        if (null != keyboardManager.getGifDrawable()) {
            inputViewFrame.setGifDrawable(keyboardManager.getGifDrawable());
        }
        // Falls back to plain black when the manager supplies no background drawable.
        Drawable inputviewBg = keyboardManager.getBackgroundDrawable(false);
        if (null != inputviewBg) {
            ViewCompat.setBackground(inputViewFrame, inputviewBg);
        } else {
            inputViewFrame.setBackgroundColor(Color.BLACK);
        }
    }

    public void updateShadowSettings() {
        // Picks the landscape or portrait background preference for the current orientation; a
        // non-empty value is treated as a custom background.
        String kbBg = (Configuration.ORIENTATION_LANDSCAPE == context.getResources()
                .getConfiguration().orientation) ? PreferenceHelper
                .getLandscapeBackground(context) : PreferenceHelper
                .getPortraitBackground(context);
        int alpha = PreferenceHelper.getTransparency(context);
        applyBackgroundColor(alpha, !TextUtils.isEmpty(kbBg));
    }

    /**
     * A white shadow derived from alpha is used when there is no theme, or when alpha is non-zero
     * and there is a custom background. Otherwise the theme values are used. The division is an int division
     * before widening, so alpha 50 gives a radius of 2.0 and alpha 19 gives 0.0.
     */
    protected void applyBackgroundColor(int alpha, boolean hasBg) {
        if (theme == null || (0 != alpha && hasBg)) {
            shadowRadius = alpha / 20;
            shadowColor = Color.WHITE;
        } else {
            shadowRadius = theme.getDimension("text_Shadow_Radius");
            shadowColor = theme.getInt("text_shadow_color",
                    "default_shadow_color", true);
        }
        // Pushes the same alpha and shadow to five components, all created in setupViews, so this
        // must not run before it.
        candidateBar.applyAlpha(alpha, shadowRadius, shadowColor);
        moreKeysPanel.onPageScrolled(alpha, shadowRadius, shadowColor);
        mainKeyboardView.setKeyStyle(alpha, shadowRadius, shadowColor);
        ituKeyboardView.setKeyStyle(alpha, shadowRadius, shadowColor);
        suggestionPanel.onPageScrolled(alpha, shadowRadius, shadowColor);
    }

    public KeyboardItem getCurrentKeyboard() {
        return currentKeyboard;
    }

    public boolean switchKeyboard(boolean needFlush, boolean need2findKbd,
            int flags) {
        // Looked up before the locale switch; it may be null, and both later uses check for that.
        KeyboardDefine kbDef = KeyboardDefine.DEFINES.get(mKeyboardSettings
                .getDefineKey());
        Resources res = context.getResources();
        // oldConfig is kept to restore the resources afterwards. newConfig carries the keyboard's
        // locale, so the string arrays read in between come back in that language.
        Configuration oldConfig = new Configuration(res.getConfiguration());
        Configuration newConfig = new Configuration(res.getConfiguration());
        newConfig.locale = mKeyboardSettings.getLocale();
        res.updateConfiguration(newConfig, res.getDisplayMetrics());
        // resolveKeyboard is a subclass hook; the base version returns the item unchanged.
        KeyboardItem newKeyboard = resolveKeyboard(createKeyboardForInput());
        // The result is true when there was no keyboard before or the name changed. Case is
        // ignored, so "qwerty" replacing "QWERTY" gives false.
        boolean needUpdate2KbDisabled = (null == currentKeyboard || !newKeyboard.getName()
                .equalsIgnoreCase(currentKeyboard.getName()));
        // The symbols layouts are dropped from the cache when the locale changes, or when one of
        // them is showing, so they are rebuilt with the new locale's labels next time.
        if ((currentKeyboard != null && currentKeyboard.getLocale() != null
                && newKeyboard.getLocale() != null && !currentKeyboard.getLocale().equals(
                newKeyboard.getLocale()))
                || symbolsKeyboard == currentKeyboard
                || symbolsShiftKeyboard == currentKeyboard) {
            cachedKeyboards.remove(symbolsKeyboard);
            cachedKeyboards.remove(symbolsShiftKeyboard);
        }
        currentKeyboard = newKeyboard;
        assignPinnedKeyboard();
        // Filled only the first time it is null, using the keyboard locale set above.
        if (mKeyboardSettings.getKeyboardConfig().leftmenu_symbols == null) {
            mKeyboardSettings.getKeyboardConfig().leftmenu_symbols = res
                    .getStringArray(R.array.leftmenu_symbols);
        }
        // A hard key map is loaded only when the definition names a non-zero array resource.
        if (kbDef != null && 0 != kbDef.getHardKeyMap()) {
            mKeyboardSettings.getKeyboardConfig().hard_key_map = res
                    .getStringArray(kbDef.getHardKeyMap());
        }
        // Resources go back to their old locale before getOrCreateView, which does its own locale
        // switch for the item it builds.
        res.updateConfiguration(oldConfig, res.getDisplayMetrics());
        KeyboardLayout view = getOrCreateView(newKeyboard);

        // With needFlush false, the layout is built and configured but the view keeps showing the
        // previous one.
        if (needFlush) {
            showKeyboardView(view, flags);
        }
        // The layout's own name is written back into the settings so later name checks such as
        // isInputSupported compare against it.
        String globalKbName = view.getLayoutName();
        LanguagePackContext fc = null;
        mKeyboardSettings.setLayoutName(globalKbName);
        // fc stays null unless the split keyboard is enabled, and applyKeymaps receives it either
        // way.
        if (keyboardManager.isSplitKeyboardEnabled()) {
            mKeyboardSettings.getLanguageSession().setTargetKeyboardLayout(mKeyboardSettings.getInputType(),
                    mKeyboardSettings.getInputFlags(), true);
            fc = mKeyboardSettings.getLanguagePackContext();
        }
        // Keymaps are rebuilt from the layout with the debug flag and passed to the manager with
        // the keyboard config and name.
        if (!skipKeymapUpdate) {
            FtKeymap[] keymaps = view.buildKeymaps(inputSettings.isDebugDisabled());
            keyboardManager.applyKeymaps(mKeyboardSettings.getKeyboardConfig(), fc,
                    mKeyboardSettings.getKeyboardName(), keymaps);
        }
        applyKeyboardState(view);
        view.refreshKeys();
        return needUpdate2KbDisabled;
    }

    /**
     * Builds the item for the language's own layout from the current settings and the current mode
     * id.
     */
    protected KeyboardItem createKeyboardForInput() {
        return new KeyboardItem(resolveLayoutName(mKeyboardSettings.getLayoutName()),
                currentModeId, mKeyboardSettings.getInputType(), mKeyboardSettings.getLocale());
    }

    /**
     * Resets the frame size and the scale cache so sizes are measured again; the frame may be null
     * here.
     */
    public void resetViews() {
        if (inputViewFrame != null) {
            inputViewFrame.resetSize();
        }
        ThemeScale.resetCache();
    }

    /**
     * 不是座机键盘
     */
    public boolean isNotPhoneKeyboard() {
        if (currentKeyboard == null) {
            return false;
        }
        // With no current keyboard the answer is false, so neither isNotPhoneKeyboard nor
        // isPhoneKeyboard is true.
        return !currentKeyboard.isSameKeyboard(phoneKeyboard);
    }

    /**
     * 设置文本模式
     * @param textMode
     * @param keyboardFlags
     * @param variation
     * @param needUpdate2KbDisabled
     */
    public void setTextMode(TextMode textMode, int keyboardFlags, int variation,
            boolean needUpdate2KbDisabled) {
        // A non-zero variation, a caller that does not ask for it, a missing keyboard on either
        // side, an unchanged keyboard or one that is not the language's layout (digits, phone,
        // symbols) all just rebind the view. Only a real change of keyboard goes through the full
        // switchKeyboard path, which shows the language's layout.
        KeyboardItem oldKeyboard = currentKeyboard; // cache old keyboard
        // Assigned before selectKeyboard runs, because it reads this.textMode.
        this.textMode = textMode;
        currentKeyboard = resolveKeyboard(selectKeyboard(this.textMode, variation));
        // The flags are saved after the keyboard is chosen, but before applyKeyboardState reads
        // them.
        textFlags = keyboardFlags;
        if (variation != 0 || !needUpdate2KbDisabled || oldKeyboard == null || textMode == TextMode.MODE_DIGIT
                || textMode == TextMode.MODE_PHONE || textMode == TextMode.MODE_SYMBOLS
                || currentKeyboard == null || oldKeyboard.isSameKeyboard(currentKeyboard)) {
            // On this branch the layout is configured first and then shown with flags 0.
            KeyboardLayout view = getOrCreateView(currentKeyboard);
            applyKeyboardState(view);
            view.refreshKeys();
            showKeyboardView(view, 0);
        } else {
            // Only this branch reloads keymaps and locale arrays.
            switchKeyboard(true, true, 0);
        }
    }

    /**
     * Acts only when the keyboard flags equal 1024. The current keyboard is then filed as pinned
     * when its name equals KeyboardStateManager.handwriteKeyboardNames, otherwise as secondary.
     * currentKeyboard must be non-null.
     */
    protected void assignPinnedKeyboard() {
        if (mKeyboardSettings.getKeyboardFlags() == 1024) {
            if (currentKeyboard.getName().equals(KeyboardStateManager.handwriteKeyboardNames)) {
                pinnedKeyboard = currentKeyboard;
            } else {
                secondaryKeyboard = currentKeyboard;
            }
        }
    }

    /**
     * Shows the given keyboard layout in the main keyboard view.
     * @param view keyboard layout to be shown.
     * @param flags passed on to {@link #bindKeyboardView(KeyboardLayout, int)}
     */
    protected void showKeyboardView(KeyboardLayout view, int flags) {
        // Order matters: the layout gets keymaps and space key labels, then the subclass binds it,
        // and only after that is it set on the view.
        assignPinnedKeyboard();
        view.buildKeymaps(mKeyboardSettings.isKeymapEnabled());
        view.setSpaceLabels(context.getResources().getStringArray(R.array.email_atkey_pop_list));
        bindKeyboardView(view, flags);
        primaryKeyboardView.setKeyboard(view);
        primaryKeyboardView.setLocale(mKeyboardSettings.getLocale());
        // The symbols panel's current item is set from the view's label text size after the new
        // layout is attached.
        suggestionPanel.setCurrentItem(primaryKeyboardView.getLabelTextSize());
        // Each time a layout is shown, the action listener is set back to keyboardManager,
        // whatever setupViews passed.
        primaryKeyboardView.setKeyboardActionListener(keyboardManager);
        if (candidateBar != null) {
            candidateBar.setAdapterDirty(true);
        }
        keyboardManager.flushStatistics();
    }

    /**
     * Chooses which item to show for a text mode. A non-zero variation asks for an alternate
     * keyboard (digit, edit, phone or symbols); zero asks for the mode's normal keyboard.
     */
    private KeyboardItem selectKeyboard(TextMode mode, int variation) {
        KeyboardDefine kbDef = KeyboardDefine.DEFINES.get(mKeyboardSettings
                .getDefineKey());
        // Keyboard state is reset for every mode except password.
        if (TextMode.MODE_PWD != mode) {
            mKeyboardSettings.resetKeyboardState();
        }
        // On this path currentModeId is left as it was. Example: MODE_DIGIT with variation 3 gives
        // editKeyboard. MODE_TEXT with variation 2 gives ituSymbolsKeyboard when a pending value
        // is set or the input type is 8192, and symbolsKeyboard otherwise.
        if (variation != 0) {
            switch (mode) {
                case MODE_PHONE:// 座机键盘
                    return phoneKeyboard;
                case MODE_DIGIT:
                    if (variation == 3) {
                        return (editKeyboard);
                    } else {
                        return (digitKeyboard);
                    }
                default:
                    break;
            }
            // 如果是数字键盘
            if (variation == 1) {
                return (digitKeyboard);
            }
            if (variation == 3) {
                return (editKeyboard);
            }
            if (ituSymbolsKeyboard.getPendingValue() != null || 8192 == mKeyboardSettings.getInputType()) {
                return (ituSymbolsKeyboard);
            } else {
                return (symbolsKeyboard); // 符号数字
            }
        }
        // Reset to normal first, so only URL, web and email modes below end with a different mode
        // id.
        currentModeId = modeNormalId;
        switch (mode) {
            case MODE_PHONE:
            case MODE_DIGIT:
                return (digitKeyboard);// 数字键盘
            case MODE_SYMBOLS:
                // A new item is made on each call; whether it reuses a cached layout depends on
                // item equality.
                return new KeyboardItem(resolveLayoutName("symbols"), modeNormalId, false);
            case MODE_URL:
            case MODE_EMAIL:
            case MODE_IM:
            case MODE_WEB:
            case MODE_TEXT:
                if (TextMode.MODE_URL == mode || TextMode.MODE_WEB == mode) {
                    currentModeId = modeUrlId;
                } else if (TextMode.MODE_EMAIL == mode) {
                    currentModeId = modeEmailId; // 电子邮件模式
                }
                // The layout is refreshed before its name is read for the new item.
                mKeyboardSettings.refreshLayout();
                return new KeyboardItem(resolveLayoutName(mKeyboardSettings.getLayoutName()),
                        currentModeId, mKeyboardSettings.getInputType(), mKeyboardSettings.getLocale());
            case MODE_PWD:
                if (kbDef != null && kbDef.getPasswordJumpTo() != null
                        && "auto".equals(kbDef.getPasswordJumpTo())
                        && !mKeyboardSettings.isAutoFillSupported()) {
                    mKeyboardSettings.updateAutoFill();
                    mKeyboardSettings.applyAutoFill();
                }
                // Unlike the other language cases, the password item uses the layout name without
                // resolveLayoutName.
                return new KeyboardItem(mKeyboardSettings.getLayoutName(), currentModeId,
                        mKeyboardSettings.getInputType(), mKeyboardSettings.getLocale());

            default:// 正常流程
        }
        // Fallback for any other mode; this constructor takes no input type.
        return (new KeyboardItem(resolveLayoutName(mKeyboardSettings
                .getLayoutName()), currentModeId, mKeyboardSettings
                .getLocale()));
    }

    protected KeyboardLayout getOrCreateView(KeyboardItem item) {
        SoftReference<KeyboardLayout> vn = cachedKeyboards.get(item);
        // A cache miss and a soft reference the garbage collector has cleared are handled the same
        // way: the layout is rebuilt.
        KeyboardLayout view = (vn == null) ? null : vn.get();
        if (view == null) {
            // The resource id is looked up from the item's name every time the layout is rebuilt.
            item.setResourceId(ResourceUtils.getResourceIdByType(appContext, item.getName(), 0));
            Resources res = appContext.getResources();
            Configuration oldConfig = new Configuration(res.getConfiguration());
            Configuration newConfig = new Configuration(res.getConfiguration());
            // Locale order: the item's own locale, then the system locale if the item asks for it,
            // then the keyboard settings locale.
            newConfig.locale = item.getLocale() != null ? item.getLocale() : (item
                    .isSystemLocale() ? appContext.getResources().getConfiguration().locale
                    : mKeyboardSettings.getLocale());
            // The locale change covers only the KeyboardLayout constructor, so only its resource
            // reads use the item's locale.
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
            view = new KeyboardLayout(theme, item.getResourceId(), item.getModeId(),
                    item.getInputType(), appContext, inputSettings.isDebugDisabled());
            res.updateConfiguration(oldConfig, res.getDisplayMetrics());
            view.updateProximityInfo();
            // The active key is updated only for items flagged auto show.
            if (item.isAutoShow()) {
                view.updateActiveKey();
            }
            // Stores the new layout, replacing any cleared reference under the same key.
            cachedKeyboards.put(item, new SoftReference<KeyboardLayout>(view));
        }
        return view;
    }

    public boolean toggleSymbolKeyboard(int keyCode) {
        // The pending value is cleared on every call, so a symbol page requested earlier does not
        // stick.
        ituSymbolsKeyboard.setPendingValue(null);
        // When the language's own layout is not showing, this goes back to it. Keymaps are not
        // rebuilt, the manager is told, and false is returned.
        if (!isInputSupported()) {
            skipKeymapUpdate = true;
            switchKeyboard(true, true, 0);
            skipKeymapUpdate = false;
            keyboardManager.onLayoutKeyboardRestored();
            return false;
        }
        capsActive = false;
        // 1 selects the digit keyboard, 2 the symbols keyboard
        int variation = 2;
        // Trace: keyCode -129, -161 or -162 store the code as pending, which makes selectKeyboard
        // return ituSymbolsKeyboard. -2 with input type 8192 picks variation 1, the digit
        // keyboard. Any other code keeps variation 2.
        if (keyCode != -129) {
            switch (keyCode) {
                case -162:
                case -161:
                    ituSymbolsKeyboard.setPendingValue(keyCode);
                    break;
                default:
                    if (-2 == keyCode && 8192 == mKeyboardSettings.getInputType()) {
                        variation = 1;
                    }
                    break;
            }
        } else {
            ituSymbolsKeyboard.setPendingValue(keyCode);
        }
        keyboardManager.getCandidateController().resetCandidateSelection();
        // Passing false means setTextMode only rebinds the chosen layout and never takes the
        // switchKeyboard path.
        setTextMode(textMode, textFlags, variation, false);
        return true;
    }

    /**
     * Shows an alternate keyboard for the current mode and flags, recording caps for the
     * suggestion panel.
     */
    public void showVariation(int variation, boolean caps) {
        capsActive = caps;
        setTextMode(textMode, textFlags, variation, false);
    }

    /**
     * The is* checks compare the current item with the fixed items through isSameKeyboard and
     * return false when nothing is current.
     */
    public boolean isSymbolsKeyboard() {
        return currentKeyboard != null && (currentKeyboard.isSameKeyboard(symbolsKeyboard)
                || currentKeyboard.isSameKeyboard(symbolsShiftKeyboard));
    }

    public boolean isEditKeyboard() {
        return currentKeyboard != null && currentKeyboard.isSameKeyboard(editKeyboard);
    }

    public boolean isDigitKeyboard() {
        return currentKeyboard != null && currentKeyboard.isSameKeyboard(digitKeyboard);
    }

    /**
     * Checks the text mode, not the keyboard, so it stays true even while another keyboard is
     * shown in digit mode.
     */
    public boolean isDigitMode() {
        return textMode != null && textMode.equals(TextMode.MODE_DIGIT);
    }

    public boolean isPhoneKeyboard() {
        return currentKeyboard != null && currentKeyboard.isSameKeyboard(phoneKeyboard);
    }

    /**
     * True only when the current item's name matches the settings layout name under textEquals,
     * meaning the language's own layout is showing.
     */
    public boolean isInputSupported() {
        if (currentKeyboard == null) {
            return false;
        }
        return textEquals(currentKeyboard.getName(), mKeyboardSettings.getLayoutName());
    }

    public boolean isShiftSupported() {
        if (currentKeyboard == null) {
            return false;
        }
        // Builds and caches the layout if needed just to ask whether it has a shift key.
        return getOrCreateView(currentKeyboard).hasShiftKey();
    }

    public void setShiftState(int state) {
        if (isShiftSupported()) {
            inputSettings.setShiftState(state);
            // When the new shift state needs a different layout, an item is built from current
            // settings and given the state and the symbol lock.
            if (mKeyboardSettings.isLayoutSwitchNeeded(state)) {
                getOrCreateView(currentKeyboard);
                KeyboardItem shiftedKeyboard = new KeyboardItem(
                        resolveLayoutName(mKeyboardSettings.getLayoutName()), currentModeId,
                        mKeyboardSettings.getInputType(), mKeyboardSettings.getLocale());
                KeyboardLayout view = getOrCreateView(shiftedKeyboard);
                view.setShiftStateValue(state);
                // Re-applies the symbol lock saved by setComposingState to the layout, using mode
                // -128.
                view.setToggleEnabled(isSymbolLocked(), -128);
                // The keyboard is replaced and shown only when the new item differs; otherwise the
                // state is just set on the layout.
                if (!currentKeyboard.isSameKeyboard(shiftedKeyboard)) {
                    currentKeyboard = shiftedKeyboard;
                    // Here the layout is shown before its state is applied, so updateCursorState
                    // acts on this layout.
                    showKeyboardView(view, 0);
                    applyKeyboardState(view);
                }
            } else {
                getOrCreateView(currentKeyboard).setShiftStateValue(state);
            }
        }
    }

    public void toggleSymbolsShift(boolean invert) {
        // Swaps between the two symbols pages; any other keyboard is left alone. currentKeyboard
        // must be non-null.
        if (currentKeyboard.isSameKeyboard(symbolsKeyboard)) {
            currentKeyboard = symbolsShiftKeyboard;
            swapKeyboards(symbolsShiftKeyboard, symbolsKeyboard, invert);
        } else if (currentKeyboard.isSameKeyboard(symbolsShiftKeyboard)) {
            currentKeyboard = symbolsKeyboard;
            swapKeyboards(symbolsKeyboard, symbolsShiftKeyboard, invert);
        }
    }

    /**
     * Hook for subclasses to replace the chosen item; every keyboard choice in this class goes
     * through it.
     */
    protected KeyboardItem resolveKeyboard(KeyboardItem default_kb) {
        return default_kb;
    }

    /**
     * Shows ka in place of kb and decides how the delete key is enabled on both layouts.
     */
    private KeyboardItem swapKeyboards(KeyboardItem ka, KeyboardItem kb,
            boolean needUpdate2KbDisabled) {
        KeyboardLayout va = getOrCreateView(ka);
        KeyboardLayout vb = getOrCreateView(kb);
        boolean mkDeleteKeyEnabled = vb.isDeleteKeyEnabled();
        // Trace: if kb's delete key was enabled and invert is false, kb becomes disabled and ka
        // enabled. With invert true, kb becomes enabled and ka disabled.
        if (needUpdate2KbDisabled) {
            mkDeleteKeyEnabled = !mkDeleteKeyEnabled;
        }
        vb.setDeleteEnabled(!mkDeleteKeyEnabled);
        va.setDeleteEnabled(mkDeleteKeyEnabled);
        applyKeyboardState(va);
        showKeyboardView(va, 0);
        return ka;
    }

    public void updateCursorState() {
        // The space shift is applied only when the manager is shifted, prediction is on,
        // association is off and the mode is neither password nor URL.
        boolean isFocused = keyboardManager.isShifted() && !inputSettings.isPredictionDisabled()
                && textMode != TextMode.MODE_PWD && textMode != TextMode.MODE_URL
                && !inputSettings.isAssociationAllowed();
        // Works on whichever layout is attached to the primary view, which may differ from a
        // layout that is configured but not yet shown.
        KeyboardLayout keyboard = (KeyboardLayout) primaryKeyboardView.getKeyboard();
        if (keyboard != null) {
            keyboard.applySpaceShift(isFocused);
        }
    }

    protected void applyKeyboardState(KeyboardLayout view) {
        // Gives the enter key the current mode, flags, subclass action value and settings values,
        // then updates the cursor state.
        view.updateEnterKey(textMode, textFlags, getEnterKeyAction(),
                layoutSettings.getLaughtIndex(),
                layoutSettings.getLaughtSuggestion(), layoutSettings.getSplit0Index(),
                mKeyboardSettings.getInputType(), mKeyboardSettings.getKeyboardMode(),
                modeNormalId);
        updateCursorState();
    }

    /**
     * Value handed to the keyboard layout together with the enter key state. Subclasses may
     * override it.
     */
    protected int getEnterKeyAction() {
        return 0;
    }

    @Override
    public boolean onSkinLoaded(ThemeResourceLoader newTheme) {
        theme = newTheme;
        // Every cached layout is dropped so each one is rebuilt with the new theme's resources.
        cachedKeyboards.clear();
        if (candidateBar != null) {
            candidateBar.applyTheme(newTheme);
            candidateBar.refreshAdapter();
        }
        resetViews();
        // Measured with unspecified specs right after the size reset.
        inputViewFrame.measure(0, 0);
        if (moreKeysPanel != null) {
            moreKeysPanel.applyTheme(newTheme);
        }
        // Buffers are released before the new background is applied to the frame.
        primaryKeyboardView.releaseBuffers();
        applyTheme(newTheme);
        mainKeyboardView.setTheme(newTheme);
        ituKeyboardView.setTheme(newTheme);
        suggestionPanel.applyTheme(newTheme);
        // Returns false after applying the skin to every view.
        return false;
    }

    public void clearKeyboardCache() {
        // Checked for null because destroy calls this after releaseViews.
        if (cachedKeyboards != null) {
            cachedKeyboards.clear();
        }
    }

    protected void releaseViews() {
        // Each component is released and then nulled, so a second call does nothing.
        // primaryKeyboardView is not cleared here.
        if (candidateBar != null) {
            candidateBar.destroy();
            candidateBar = null;
        }
        if (inputViewFrame != null) {
            inputViewFrame.clearViews();
            inputViewFrame = null;
        }
        if (moreKeysPanel != null) {
            moreKeysPanel.release();
            moreKeysPanel = null;
        }
        if (mainKeyboardView != null) {
            mainKeyboardView.destroy();
            mainKeyboardView = null;
        }
        if (ituKeyboardView != null) {
            ituKeyboardView.destroy();
            ituKeyboardView = null;
        }
        if (suggestionPanel != null) {
            suggestionPanel.release();
            suggestionPanel = null;
        }
    }

    public void destroy() {
        AnimationCache.release();
        // The settings listener is detached first, so callbacks stop reaching views that are about
        // to be released.
        if (layoutSettings != null) {
            layoutSettings.setListener(null);
        }
        releaseViews();
        clearKeyboardCache();
        digitKeyboard = null;
        symbolsKeyboard = null;
        symbolsShiftKeyboard = null;
        currentKeyboard = null;
        keyboardManager = null;
        ituSymbolsKeyboard = null;
    }

    public void setCandidates(ArrayList<String> candidates) {
        // Evaluated before the null check; the footer is updated either way, but items are shown
        // only while the language's own layout is active.
        boolean isInputSession = isInputSupported();
        if (candidateBar == null) {
            return;
        }
        candidateBar.updateFooterVisibility();
        if (isInputSession) {
            candidateBar.updateItems(candidates);
        }
    }

    public void appendCandidates(ArrayList<String> candidates) {
        // Unlike setCandidates, this has no null or layout check, so candidateBar must exist.
        candidateBar.updateItems(candidates);
    }

    public void setComposingState(boolean isComposing, int mode) {
        // The toggle is set on the current layout; only mode -128 is also saved as the symbol
        // lock.
        getOrCreateView(currentKeyboard).setToggleEnabled(isComposing, mode);
        if (mode == -128) {
            symbolLocked = isComposing;
        }
    }

    public boolean isSymbolLocked() {
        return symbolLocked;
    }

    public boolean isShiftLocked() {
        // Reads the toggle from whatever layout is attached to the primary view; false before any
        // layout is set.
        if (primaryKeyboardView != null && primaryKeyboardView.getKeyboard() != null) {
            return ((KeyboardLayout) (primaryKeyboardView.getKeyboard())).isToggleOn();
        }
        return false;
    }

    public void setCandidateStyle(int style) {
        if (candidateBar == null) {
            return;
        }
        // The style value is used directly as the menu adapter's selected position.
        candidateBar.getMenuAdapter().setSelectedPosition(style);
    }

    public SymbolsPanel getSuggestionPanel() {
        return suggestionPanel;
    }

    public boolean isItuSymbolsKeyboard() {
        return currentKeyboard != null && currentKeyboard.isSameKeyboard(ituSymbolsKeyboard);
    }

    public boolean isSymbolsKeyboardActive() {
        return currentKeyboard != null && currentKeyboard.isSameKeyboard(symbolsKeyboard);
    }

    public boolean isSymbolsShiftActive() {
        return currentKeyboard != null && currentKeyboard.isSameKeyboard(symbolsShiftKeyboard);
    }

    public boolean isPinnedKeyboardActive() {
        if (pinnedKeyboard == null) {
            return false;
        }
        return currentKeyboard.isSameKeyboard(pinnedKeyboard);
    }

    protected void resetInputSession() {
        keyboardManager.refreshCandidateTable();
    }

    public void setKeyLabel(String label, int keyCode) {
        getOrCreateView(currentKeyboard).setToggleLabel(label, keyCode);
    }

    public boolean isSuggestionEnabled() {
        return layoutSettings.isEnableSwipe();
    }

    public void updateSuggestionPanel() {
        // Integer.MAX_VALUE is passed when no symbol page is pending.
        getSuggestionPanel().show(mKeyboardSettings.getLocale(), getOrCreateView(ituSymbolsKeyboard),
                primaryKeyboardView, capsActive,
                ituSymbolsKeyboard.getPendingValue() != null
                        ? ituSymbolsKeyboard.getPendingValue().intValue()
                        : Integer.MAX_VALUE);
    }

    @Override
    public void onSwitchLayoutChanged(boolean enabled) {
        AnimationCache.init(context, enabled);
    }

    @Override
    public void onCompositeKeyLongChanged(int value) {
        if (mainKeyboardView != null) {
            mainKeyboardView.setLongPressTimeout(value);
        }
    }

    @Override
    public void onPreviewKeyHeightChanged(int height) {
        if (mainKeyboardView != null) {
            mainKeyboardView.setYOffset(height);
        }
    }

    @Override
    public void onRingInputChanged(boolean enabled) {
        if (ituKeyboardView != null) {
            ituKeyboardView.setProximityCorrection(enabled);
        }
    }

    @Override
    public void onPreviewKeyChanged(boolean enabled) {
        if (mainKeyboardView != null) {
            mainKeyboardView.setPopupEnabled(enabled);
        }
    }

    /**
     * 获取输入框内容
     */
    public String getInputText() {
        return currentInput;
    }

    public DrawingContext getCurrentKeyboardView() {
        return getOrCreateView(currentKeyboard);
    }

    /**
     * Dims the input view while the more keys panel is shown.
     */
    @TargetApi(23)
    @Override
    public void onMoreKeysVisibilityChanged(final boolean isShown) {
        if (isShown) {
            // The alpha byte 0x7F makes the black overlay about half opaque; a transparent
            // drawable removes it.
            inputViewFrame.setForeground(new ColorDrawable(0x7F000000));
        } else {
            inputViewFrame.setForeground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        // Layouts are rebuilt for the new configuration; the candidate bar and symbols panel must
        // already exist.
        clearKeyboardCache();
        resetViews();
        candidateBar.onConfigurationChanged(newConfig);
        suggestionPanel.onConfigurationChanged(newConfig);
    }

    /**
     * Called by showKeyboardView after keymaps and labels are set, and before the layout is
     * attached to the view.
     */
    protected abstract void bindKeyboardView(KeyboardLayout view, int flags);

    /**
     * Hook for mapping a settings layout name to the name used to build an item; the base version
     * returns it unchanged.
     */
    public String resolveLayoutName(String layoutName) {
        return layoutName;
    }

}
