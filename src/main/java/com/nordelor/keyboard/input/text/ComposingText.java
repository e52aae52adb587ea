package com.nordelor.keyboard.input.text;

/**
 * The text being composed (message 4098), with the offsets of its segments and a flag a character.
 */
public class ComposingText {
    public String text;
    public int[] segmentOffsets;
    public int[] flags;
}
