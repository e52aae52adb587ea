package com.nordelor.keyboard.base;

import android.app.Activity;

/** The parent of the app's plain (non-AppCompat) screens. */
public class BaseActivity extends Activity {
}
