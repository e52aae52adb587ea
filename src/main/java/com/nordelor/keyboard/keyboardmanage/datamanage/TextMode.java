package com.nordelor.keyboard.keyboardmanage.datamanage;

/**
 * The kind of text the current field takes; it picks the keyboard shown for it.
 */
public enum TextMode {
    MODE_TEXT, MODE_SYMBOLS, MODE_PHONE, MODE_URL, MODE_EMAIL, MODE_IM, MODE_WEB, MODE_DIGIT, MODE_PWD
}
