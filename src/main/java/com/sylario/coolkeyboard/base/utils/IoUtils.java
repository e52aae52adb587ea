/*
 * Closes any Closeable and swallows its IOException, so finally blocks can release streams without
 * replacing the method's result. Null is ignored.
 */
package com.sylario.coolkeyboard.base.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing streams without throwing.
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
