/*
 * Treats a null object array the same as an empty one.
 */
package com.nordelor.keyboard.common.util;

/** Array helpers. */
public class ArrayUtil {

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
