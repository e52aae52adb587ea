/*
 * Reports whether payment is disabled for a context; always answers false.
 */
package com.nordelor.keyboard.theme.pay;

import android.content.Context;

public class NoPayChecker {
    public static boolean isPayDisabled(Context context) {
        return false;
    }
}
