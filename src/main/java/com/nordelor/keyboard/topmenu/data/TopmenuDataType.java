package com.nordelor.keyboard.topmenu.data;

/**
 * Kinds of top menu items: an ordinary item, an ad item (red point kept per ad position) and an
 * item whose tap keeps the menu open.
 */
public class TopmenuDataType {
    public static final int NOMAL = 0;
    public static final int ADV_CM = 1;
    public static final int NO_CLOSED = 2;
}
