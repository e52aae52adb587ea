package com.nordelor.keyboard.preferences;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the pages that guide the user to enable and choose the keyboard.
 */
public abstract class ActiveKeyboardFragmentActivity extends FragmentActivity {
}
