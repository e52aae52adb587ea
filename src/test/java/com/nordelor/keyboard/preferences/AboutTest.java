/*
 * Drives the about settings page. The software-update row's summary must read 1.00, and the
 * privacy-policy row must start an ACTION_VIEW intent for the statement page. The about-us row
 * must start an activity that, built from the recorded intent, shows the same version.
 */
package com.nordelor.keyboard.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** About: the version shown, the legal pages opened in the browser, and about us with the version. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void versionLegalLinksAndAboutUs() {
        Application app = RuntimeEnvironment.getApplication();
        KeyboardSettingAboutActivity page = Robolectric.buildActivity(KeyboardSettingAboutActivity.class).setup().get();
        TextView summary = page.findViewById(R.id.preference_about_sofewareupdate).findViewById(R.id.summary);
        assertEquals("1.00", summary.getText().toString());

        page.findViewById(R.id.preference_about_privacy_policy).performClick();
        Intent legal = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, legal.getAction());
        assertEquals("http://docs.example/keyboard/statement.html", legal.getDataString());

        // Advancing the main looper a second before the click keeps it clear of the page's guard
        // against quick repeat taps, as the tap helper in ArcMenuGestureSwitchTest does.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.findViewById(R.id.preference_about_aboutus).performClick();
        // A further 300 ms lets the about-us row start its page after the press, so the intent is
        // recorded before it is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent aboutUs = shadowOf(app).getNextStartedActivity();
        KeyboardSettingAboutUsActivity us = Robolectric.buildActivity(KeyboardSettingAboutUsActivity.class, aboutUs).setup().get();
        assertEquals("1.00", ((TextView) us.findViewById(R.id.version_name)).getText().toString());
    }
}
