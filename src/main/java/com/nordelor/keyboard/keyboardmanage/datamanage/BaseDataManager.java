package com.nordelor.keyboard.keyboardmanage.datamanage;

/**
 * Base of the keyboard's data holders that are filled from the preferences.
 */
public class BaseDataManager {
}
