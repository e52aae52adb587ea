/*
 * Builds the language selector view and refreshes it with the current keyboard selection on each
 * request. The view is inflated once, and inflated anew only after onConfigurationChanged sets
 * configChanged; the old view's listener and adapter are detached first. One LanguageSelectAdapter
 * instance is kept for the controller's lifetime and refilled each time.
 */
package com.nordelor.keyboard.keyboardmanage.controller;

import android.content.res.Configuration;
import android.view.LayoutInflater;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardItem;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateApi;
import com.nordelor.keyboard.keyboardmanage.datamanage.LanguageSelectAdapter;
import com.nordelor.keyboard.keyboardmanage.viewmanage.LanguageSelector;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class LanguageController {

    private LanguageSelectAdapter languageData = new LanguageSelectAdapter();
    private boolean configChanged;
    private LanguageSelector languageSelector;

    /**
     * 展示语言选择器
     * @param selection     相关选项
     * @param types         可选语言列表
     * @param fullMode      是否处于全键盘模式
     * @param listener      触发选择监听器
     */
    public LanguageSelector showLanguageSelector(KeyboardStateApi.KeyboardSelection selection, List<KeyboardItem> types, boolean fullMode, LanguageSelector.SelectionListener listener) {
        if (this.languageSelector == null || this.configChanged) {
            if (languageSelector != null) {
                languageSelector.setListener(null);
                languageSelector.setLanguageAdapter(null, 0);
            }
            this.languageSelector = (LanguageSelector) LayoutInflater.from(CoolKeyboardApplication.getInstance().getApplicationContext()).inflate(R.layout.language_select, null);
            this.configChanged = false;
        }
        // The adapter gets the raw selected index, while the selector receives a position two
        // items earlier. showLayouts is told whether the app is in portrait.
        languageData.setSelectedIndex(selection.selectedIndex);
        languageData.updateItems(selection.displayNames, fullMode);
        languageSelector.setLanguageAdapter(languageData, clampIndex(selection.selectedIndex));
        languageSelector.setListener(listener);
        languageSelector.showLayouts(types, fullMode, CoolKeyboardApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        return languageSelector;
    }

    /**
     * Example: index 5 gives 3, and indices 0 to 2 give 0, so the result is never negative.
     */
    private int clampIndex(int index) {
        return Math.max(0, index - 2);
    }

    /**
     * 配置变化回调
     */
    public void onConfigurationChanged(Configuration configuration) {
        this.configChanged = true;
    }
}
