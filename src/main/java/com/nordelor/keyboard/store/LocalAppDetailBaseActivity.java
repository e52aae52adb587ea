package com.nordelor.keyboard.store;

import android.support.v4.app.FragmentActivity;

/**
 * The base of the old store's screen: a fragment activity (the store pages are support
 * fragments) with no action bar of its own, as the screen draws its own title bar.
 */
public abstract class LocalAppDetailBaseActivity extends FragmentActivity {
}
