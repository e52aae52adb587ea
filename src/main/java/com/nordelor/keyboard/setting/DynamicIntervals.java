package com.nordelor.keyboard.setting;

/**
 * Switch intervals of a rotating keyboard background, in milliseconds: five minutes, one hour and
 * six hours (the three choices of the dynamic background setting view).
 */
public class DynamicIntervals {
    public static final float[] times = {5 * 60 * 1000F, 60 * 60 * 1000F, 6 * 60 * 60 * 1000F};
}
