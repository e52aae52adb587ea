package com.nordelor.keyboard.helper;

/**
 * The settings home's helper. The settings home keeps a field of it and calls nothing on it, so
 * it has no members.
 */
public class SettingHelper {
}
