package com.nordelor.keyboard.base;

import android.support.v7.app.AppCompatActivity;

/** The parent of the app's AppCompat screens. */
public class BaseAppCompatActivity extends AppCompatActivity {
}
