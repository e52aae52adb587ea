/*
 * Static helpers that allocate two-int arrays and read them as x at index 0 and y at index 1, for
 * on-screen locations and offsets of the keyboard views.
 */
package com.nordelor.keyboard.keyboard.internal;

/**
 * Coordinate arrays of the keyboard views: {x, y}.
 */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    public static int[] newCoordinates() {
        return new int[2];
    }

    public static int[] newLocationArray() {
        return new int[2];
    }

    public static int getOffsetX(int[] coordinates) {
        return coordinates[0];
    }

    public static int getOffsetY(int[] coordinates) {
        return coordinates[1];
    }
}
