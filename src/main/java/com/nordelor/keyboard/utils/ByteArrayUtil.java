/*
 * Treats a null array and a zero-length array alike as empty.
 */
package com.nordelor.keyboard.utils;

/** Null-safe byte array checks. */
public final class ByteArrayUtil {

    private ByteArrayUtil() {
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }
}
