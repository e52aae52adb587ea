package com.nordelor.keyboard.storeplugin.view;

public interface ThemeActionListener {

    /**
     * 重置
     */
    public void onReset();

    /**
     * 数值改变
     *
     * @param bg
     * @param theme
     * @param sounds
     */
    public void onValuesChanged(int bg, int theme, int sounds);
}
