package com.nordelor.keyboard.ramclear.common;

import java.util.Random;

/**
 * The random source of the clean animation.
 */
public class RandomUtil {

    public static final Random RANDOM = new Random();
}
