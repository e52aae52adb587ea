/*
 * Calls StoreInitializer.share for a theme named "Blue" and reads back the intent it started. That
 * intent must be an ACTION_SEND whose subject is the name and whose text holds both the name and
 * the theme package's Play store link.
 */
package com.nordelor.keyboard.store.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing a theme as the local themes page does: a text with the theme's Play link. */
@RunWith(RobolectricTestRunner.class)
public class StoreInitializerTest {

    @Test
    public void shareThemeSendsItsNameAndPlayLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The activity is a plain Activity, so the started intent can be read from its shadow.
        StoreInitializer.share(activity, 1, "Blue", "com.lezhuan.luckykeyboard.theme.blue", null, false);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Blue", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Blue"));
        // The link is built from the package name argument, appended as the id query parameter.
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.lezhuan.luckykeyboard.theme.blue"));
    }
}
