package com.nordelor.keyboard;

/**
 * Build-wide switches of the keyboard.
 */
public class AppFlags {
    public static final boolean DEBUG = false;
    /** Shows the candidates view even while the input view is hidden. */
    public static boolean candidatesEnabled = false;
    /** Shows candidates even when the candidate bar is turned off. */
    public static boolean forceCandidates = false;
    /** Symbols typed on the Japanese keyboard are full width. */
    public static boolean fullWidthSymbols = true;
    /** Punctuation typed in Chinese sessions is full width. */
    public static boolean fullWidthPunctuation = true;
}
