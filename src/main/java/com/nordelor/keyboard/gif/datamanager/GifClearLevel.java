package com.nordelor.keyboard.gif.datamanager;

/**
 * How much of Glide's memory cache to give back.
 */
public enum GifClearLevel {
    HALF,
    ALL
}
