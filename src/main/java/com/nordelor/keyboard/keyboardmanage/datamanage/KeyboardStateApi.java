package com.nordelor.keyboard.keyboardmanage.datamanage;

import android.content.res.Configuration;

import com.nordelor.keyboard.BaseKeyboardController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages of the keyboard and the state of the current one, as the keyboard controller
 * reads them.
 */
public interface KeyboardStateApi {

    /**
     * The languages offered by the picker and the current one.
     */
    class KeyboardSelection {
        public int selectedIndex;
        public ArrayList<CharSequence> displayNames;
    }

    String getCurrentName();
    Locale getCurrentLocale();
    LanguagePackContext getCurrentLanguagePackContext();
    KeyboardLanguage getCurrentKeyboard();
    void setCurrentFlag(boolean flag);
    int getCurrentLayout();
    LanguagePackContext getDefaultLanguagePackContext();
    String getCurrentFileName();
    int getCurrentInputTypeId();
    CharSequence[] getDomainNames();
    boolean removeEnglishKeyboard();
    void restoreSavedKeyboard();
    boolean isCurrentPlainEnglish();
    boolean restoreEnglishKeyboard();
    boolean selectFirstEnglish();
    boolean hasCurrentFlag (int layoutType);
    int getCurrentLayoutType();
    int getCurrentInputType();
    int getKeyboardCount();
    void setCurrentBooleanFlag(boolean flag);
    void setCurrentInputType(int subKeyboardIndex);
    boolean hasMultipleLayouts();
    KeyboardLanguage getDefaultKeyboard();
    String getCurrentKeyboardId();
    void removeHandwriteKeyboard();
    void setCurrentLayout(int layoutType, int inputType, boolean useDefaultSubKeyboard);
    void refresh();
    boolean hasMultipleOptions(int index);
    ArrayList<String> getSubKeyboardNames(KeyboardLanguage currentKeyboard);
    KeyboardLanguage getKeyboardAt(int index);
    void setListener(BaseKeyboardController listener);
    void initialize();
    void ensureNonEmpty();
    boolean isCurrentShiftable();
    boolean removeLastIfHandwrite(boolean needsReset);
    void selectNextKeyboard();
    int getCurrentIndex();
    boolean isHandwriteSelected();
    boolean isCurrentFlagSet();
    KeyboardSelection getKeyboardSelection();
    void setCurrentIndex(int index, boolean fromSaved, boolean isActive);
    List<SubKeyboard.SubkeyboardType> getSubkeyboardTypes(boolean recentUsed, boolean doubleHandle);
    List<KeyboardItem> getKeyboardItems(BaseKeyboardController listener, boolean doubleHandle);
    void onConfigurationChanged(Configuration newConfig);
    void release();

    // ---- what the keyboard controller reads of the current layout ----

    Locale getLocale();

    /** The layout shown: the current layout file, or its shifted variant. */
    String getLayoutName();

    void setLayoutName(String layoutName);

    /** The type name of the current layout, for example qwerty. */
    String getKeyboardName();

    /** The key of the current layout in KeyboardDefine. */
    String getDefineKey();

    /** The layout category of the current layout, for example 0x2000 for ITU. */
    int getInputType();

    /** The input subtype of the current layout, for example 0x400 for handwriting. */
    int getInputFlags();

    int getKeyboardFlags();

    /** 1 when the space bar shares its row with the language key. */
    int getKeyboardMode();

    KeyboardLanguage getLanguageSession();

    LanguagePackContext getLanguagePackContext();

    LanguagePackContext getKeyboardConfig();

    boolean isKeymapEnabled();

    boolean isLayoutSwitchNeeded(int shiftState);

    void refreshLayout();

    void resetKeyboardState();

    boolean isAutoFillSupported();

    void updateAutoFill();

    void applyAutoFill();
}
