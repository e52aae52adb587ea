package com.nordelor.keyboard.preferences.view;

/**
 * The settings block shown above a language list (the language pages keep a field for it).
 */
public class LanguageListAdapter2 {
}
