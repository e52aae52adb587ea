/*
 * Holds, as a single shared instance, the keyboard layout that hit tests type on. loadKeyboard
 * copies the view, settings, language packs and locale from the running input method service.
 * configure first does the same, then switches to the test app's context and builds a new themed
 * layout for the requested language and size. Both paths end in rebuildKeys, which turns the
 * layout's keys into the engine's FtKeymap array and into KeyInfo maps keyed by character. getKey
 * and getKeyAny look keys up in those maps, so they return null until one of the load methods has
 * run.
 */
package com.nordelor.keyboard.test.hittest;

import android.content.Context;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.engine.JniUtils;
import com.nordelor.keyboard.engine.latin.ProximityInfo;
import com.nordelor.keyboard.input.text.KeyInfo;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardTypeManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguagePackContext;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.setting.KeyboardSettings;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.ui.KeyboardLayout;
import com.nordelor.keyboard.ui.frame.DrawingContext;
import com.nordelor.keyboard.ui.frame.Key2;
import com.facilems.FtInput.FtKeymap;
import com.facilems.FtInput.FtKeymapinfo;
import com.lezhuan.luckykeyboard.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class KeyboardSession {

    static {
        // Loads the native engine library when the class is first used, before any FtKeymap work
        // starts.
        JniUtils.loadNativeLibrary();
    }

    private static KeyboardSession instance;

    /**
     * Created on first call; every later caller shares the same layout, maps and language.
     */
    public static KeyboardSession getInstance() {
        if(instance == null)
            instance = new KeyboardSession();

        return instance;
    }

    private KeyboardSession() {
    }

    private LanguagePackContext primaryPack;
    private LanguagePackContext secondaryPack;
    /**
     * Keyed only by each key's first code; rebuildKeys clears it on every rebuild.
     */
    private Map<Character, KeyInfo> keyByChar = new HashMap<Character, KeyInfo>();
    /**
     * Also holds every letter or non-ASCII character in a key's label, pointing at the same
     * KeyInfo.
     */
    private Map<Character, KeyInfo> keyByCharAll = new HashMap<Character, KeyInfo>();
    private KeyboardLayout keyboardView;
    private KeyboardSettings settings;
    private Context context;

    private String language;

    private FtKeymap[] keymaps;
    private FtKeymapinfo keymapInfo;
    /**
     * True for the compact layout; it decides which layout xml configure loads and the keymap info
     * flag.
     */
    private boolean simpleMode;
    private KeyboardStateManager dataManager;

    /**
     * Subclass that can set the protected proximityInfo, so configure can pass in outside
     * proximity data.
     */
    public class ThemedKeyboardView extends KeyboardLayout{

        public ThemedKeyboardView(ThemeResourceLoader loader, int xmlId, int modeId, int keyboardMode, Context context, boolean bDebug) {
            super(loader, xmlId, modeId, keyboardMode, context, bDebug);
        }

        public void setProximityInfo(ProximityInfo proximityInfo) {
            this.proximityInfo = proximityInfo;
        }
    }

    // 从Key2创建原始KeyInfo
    public KeyInfo createKey(FtKeymap[] keymaps, int origkey, int keyCode, int[] codes, int x, int y) {
        KeyInfo key = null;

        // Codes from 0xE000 upward index the keymaps array by their offset; for example, keyCode
        // 0xE003 takes keymaps[3], and its symbols become the key's valid strings.
        int simulate = keyCode - 0xE000;
        if(keyCode != -1 && simulate >= 0 && keymaps != null && simulate < keymaps.length) {
            FtKeymap keymap = keymaps[simulate];
            LinkedList<String> validChars = new LinkedList<String>();

            for(int v : keymap.symbols) {
                validChars.add(String.valueOf((char)v));
            }

            // The codes list ends at the first -1: {97, 65, -1} gives chars 'a','A'. If the list
            // starts with -1, length is 0 and charCodes stays null.
            char[] charCodes = null;
            if(codes != null) {
                int length = codes.length;
                for(int i = 0; i < length; i++) {
                    if(codes[i] == -1) {
                        length = i;
                        break;
                    }
                }

                if(length > 0) {
                    charCodes = new char[length];

                    for(int i = 0; i < length; i++) {
                        charCodes[i] = (char)codes[i];
                    }
                }
            }

            key = new KeyInfo((char)keyCode, (char)origkey, validChars, charCodes, x, y);
        }
        else {
            // A key outside the keymaps range uses its original code for both codes and has no
            // valid-character list.
            key = new KeyInfo((char)origkey, (char)origkey, null, x, y);
        }

        return key;
    }

    // 根据原始键盘按键数据重建整个键盘按键数据
    private void rebuildKeys() {
        // Needs keyboardView and settings to be set, which both load methods do before calling it.
        List<Key2> keys = this.keyboardView.getKeys();

        // 创建原始键盘数据结构(FtKeymap)
        this.keymaps = this.keyboardView.buildKeymaps(settings.isDebugDisabled());
        // 创建原始键盘配置数据结构(FtKeymapinfo)
        this.keymapInfo = new FtKeymapinfo(1, keymaps);
        // Only the compact layout gets flag 0; otherwise the flag keeps the value set by
        // FtKeymapinfo's constructor.
        if(simpleMode) {
            keymapInfo.flag = 0;
        }

        keyByChar.clear();

        for(Key2 key : keys) {
            // Only KeyboardKey entries have a main code; other keys, and keys whose main code is
            // -1, stay at -1 and are not mapped.
            int simulate = -1;
            if (key instanceof KeyboardLayout.KeyboardKey) {
                simulate = ((KeyboardLayout.KeyboardKey)key).getMainCode();
            }

            // 虚拟按键，丢弃
            if(simulate == -1) continue;

            int origkey = key.codes[0];
            // Each key's centre becomes its touch point, using integer division: x=10 and width=35
            // give 27.
            KeyInfo newKey = this.createKey(keymaps, origkey, simulate, key.codes, key.x + key.width/2, key.y + key.height/2);
            keyByChar.put((char) origkey, newKey);
            keyByCharAll.put((char) origkey, newKey);

            if (key.label != null) {
                for (int i = 0; i < key.label.length(); i++) {
                    char ch = key.label.charAt(i);
                    // Digits and ASCII punctuation in labels are not added, so they are found only
                    // by the key's first code.
                    if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch > 127) keyByCharAll.put(ch, newKey);
                }
            }
        }
    }

    public boolean hasKeyboard() {
        CoolKeyboard coolKb = CoolKeyboardApplication.getInstance().getCoolKeyboard();
        return coolKb != null;
    }

    // 加载键盘
    public boolean loadKeyboard() throws Exception {
        // Throws when the input method service is not running, because the layout and settings
        // come from its live instance.
        CoolKeyboard coolKb = CoolKeyboardApplication.getInstance().getCoolKeyboard();
        if(coolKb == null)
            throw new Exception("输入法服务没有开启.");

        this.keyboardView = (KeyboardLayout)coolKb.getFrameView();
        // The session's mode follows the live view's compact flag; configure later replaces it
        // with its own argument.
        this.simpleMode = keyboardView.isCompactMode();

        this.settings = coolKb.getSettings();
        this.context  = coolKb.getContext();
        this.dataManager = KeyboardStateManager.getInstance(context);

        // 初始化键盘配置数据结构
        this.primaryPack = dataManager.getCurrentLanguagePackContext().clone();
        this.secondaryPack = dataManager.getDefaultLanguagePackContext().clone();

        this.language = dataManager.getCurrentLocale().getLanguage();
        this.rebuildKeys();

        return true;
    }

    /**
     * Always runs loadKeyboard first, so the service must be running even when a new layout is
     * built. The live keyboard's language is used only for the Chinese check below.
     */
    public boolean configure(Context testContext, String languageTag, boolean simple, ProximityInfo pinfo) throws Exception {
        this.loadKeyboard(); // 加载当前键盘

        // From here on, theme, resources and layout ids are resolved from the test app's context.
        this.context  = testContext; // 切换上下文到测试App

        // Per the message: Latin tests use the keyboard's key coordinates, so a Chinese keyboard
        // cannot stand in for another language.
        if(!TextUtils.isEmpty(this.language) && "zh".equals(this.language) && !"zh".equals(languageTag))
            throw new Exception("error: 当前键盘是中文，测试的语言不是，无法测试（Latin测试需要用到键盘的坐标信息，测试键盘类型需要和当前键盘类型一致）");

        String language = languageTag;
        int keyboardState = 0;

        this.language = language;
        // Sets the mode from the argument and discards the compact flag read from the live view.
        this.simpleMode = simple;
        // === 以上代码初始化键盘配置全局变量，读取键盘布局KeyboardLayout，创建原始键盘按键数据
        // === 接下来代码初始化键盘布局 KeyboardLayout
        int themeId = R.string.KEY_DEFAULT_Theme;
        String packName = "theme_phone";
        String defaultTheme = context.getString(LayoutModeManager.getCurrent().getStringRes(themeId));
        String skinPackName = LayoutModeManager.getCurrent().getPrefKey("SkinPackName");

        // The skin stored under that key is used when present; otherwise the layout mode's default
        // theme is used.
        defaultTheme = ThemeSettings.getString2(context, skinPackName, packName, defaultTheme);

        // 载入皮肤和布局xml
        ThemeResourceLoader resouceLoader = new ThemeResourceLoader(defaultTheme, context);
        int keyboardLayoutId = 0;
        // Chooses the small or large layout name for the language; getIdentifier returns 0 when no
        // xml with that name exists in the package.
        if (simpleMode) {
            String smallKeyLayout = KeyLayouts.smallLayoutName(this.language);
            keyboardState = 8192;
            keyboardLayoutId = context.getResources().getIdentifier(smallKeyLayout, "xml", context.getPackageName());
        } else {
            String largeKeyLayout = KeyLayouts.largeLayoutName(this.language);
            keyboardState = 12288;
            keyboardLayoutId = context.getResources().getIdentifier(largeKeyLayout, "xml", context.getPackageName());
        }

        // 载入原始按键数据
        settings = new KeyboardSettings(context);
        // These settings are created fresh for the test context rather than taken from the live
        // keyboard's settings.
        settings.setFantasyEnabled(true);

        // The keyboard state chosen above goes in as the keyboard mode, and R.id.mode_normal as
        // the mode id.
        keyboardView = new ThemedKeyboardView(
                resouceLoader,
                keyboardLayoutId,
                R.id.mode_normal,
                keyboardState,
                context,
                settings.isDebugDisabled());

        // With null, the new view keeps the proximity info it builds for itself.
        if(pinfo != null) {
            ((ThemedKeyboardView)keyboardView).setProximityInfo(pinfo);
        }

        // Rebuilds the maps from the new view, replacing those read from the live keyboard.
        this.rebuildKeys();
        return true;
    }

    public KeyInfo getKey(char code) {
        KeyInfo key = null;
        if(this.keyByChar.containsKey(code)) {
            key = this.keyByChar.get(code);
        }

        return key;
    }

    /**
     * Also finds keys by a letter or non-ASCII character in their label, not just by their first
     * code.
     */
    public KeyInfo getKeyAny(char code) {
        KeyInfo key = null;
        if(this.keyByCharAll.containsKey(code)) {
            key = this.keyByCharAll.get(code);
        }
        return key;
    }

    public boolean isSimpleMode() {
        return this.simpleMode;
    }

    public Map<Character, KeyInfo> getKeyMap() {
        return this.keyByChar;
    }

    public LanguagePackContext getPrimaryPack() {
        return this.primaryPack;
    }

    public LanguagePackContext getSecondaryPack() {
        return this.secondaryPack;
    }

    /**
     * Returns null before any keyboard has been loaded.
     */
    public ProximityInfo getProximityInfo() {
        if(this.keyboardView != null) {
            return this.keyboardView.getProximityInfo();
        }

        return null;
    }

    public DrawingContext getKeyboardView() {
        return this.keyboardView;
    }

    public KeyboardSettings getSettings() {
        return this.settings;
    }

    /**
     * Gets the manager from the current context when no load method has set it yet.
     */
    public int getPackId() {
        if(this.dataManager == null) {
            this.dataManager = KeyboardStateManager.getInstance(this.context);
        }

        return this.dataManager.getCurrentInputTypeId();
    }

    // 定制字符到系统原生键盘码的转换
    public int translateKey(int key) {
        return KeyboardTypeManager.getKeyboardSubtype(key);
    }

    public String getLanguage2() {
        return this.language;
    }

    public FtKeymap[] getKeymaps() {
        return this.keymaps;
    }

}
