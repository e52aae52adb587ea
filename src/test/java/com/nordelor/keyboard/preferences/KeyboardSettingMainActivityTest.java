/*
 * Checks the settings home screen under Robolectric. The first test requires each listed entry to
 * be visible and to start the expected activity when clicked, then builds that activity through
 * setup with the started intent to be sure it comes up. The second test expects the banner
 * container to hold exactly one view whose text matches "Ad" after the first idle, expects a theme
 * screen opened from home to show its own banner container, and expects the close view to empty
 * and hide the home banner. Started intents are read from the shadowed application, and each read
 * takes the oldest intent not yet read.
 */
package com.nordelor.keyboard.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.store.aging.AgingActivity;
import com.nordelor.keyboard.avataremoji.portrait.PortraitSelectActivity;
import com.nordelor.keyboard.test.view.KeyboardSettingTestActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Every entry of the settings home opens its screen, and each screen comes up; the home shows its banner. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingMainActivityTest {

    @Test
    public void everyEntryOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyboardSettingMainActivity home = Robolectric.buildActivity(KeyboardSettingMainActivity.class).setup().get();
        // Each row pairs a view id with the activity class it must start. Several rows expect
        // LocalAppDetailActivity; the test compares only the class name, not the extras that tell
        // those screens apart.
        Object[][] entries = {
                {R.id.setting_theme_setting, LocalAppDetailActivity.class},
                {R.id.setting_custom_background, LocalAppDetailActivity.class},
                {R.id.setting_avatar_emoji, PortraitSelectActivity.class},
                {R.id.setting_aging, AgingActivity.class},
                {R.id.setting_sticker, LocalAppDetailActivity.class},
                {R.id.setting_font, MainActivity.class},
                {R.id.setting_keytone, LocalAppDetailActivity.class},
                {R.id.setting_emoji, KeyboardSettingEmojiStyleActivity.class},
                {R.id.setting_language_selected, KeyboardSettingLanguageActivity.class},
                {R.id.setting_foreignsetting, KeyboardSettingForeignLanguageActivity.class},
                {R.id.setting_displayssetting, KeyboardSettingDisplayActivity.class},
                {R.id.setting_keyeffect, KeyboardSettingKeyEffectActivity.class},
                {R.id.setting_dictionarymanag, KeyboardSettingDictionaryActivity.class},
                {R.id.setting_feedback, FeedBackActivity.class},
                {R.id.setting_about, KeyboardSettingAboutActivity.class},
                {R.id.testUnit, KeyboardSettingTestActivity.class},
        };
        // a phone: the pad-mode entry is for pads only
        assertEquals(View.GONE, home.findViewById(R.id.setting_padmode).getVisibility());
        for (Object[] entry : entries) {
            View item = home.findViewById((Integer) entry[0]);
            // The resource entry name of the id is the assertion message, so a failure names the
            // entry that broke.
            String name = app.getResources().getResourceEntryName((Integer) entry[0]);
            assertEquals(name, View.VISIBLE, item.getVisibility());
            item.performClick();
            // 600 ms of virtual time lets a launch that the click posts with a delay happen before
            // the intent is read.
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            // If an earlier click started more than one activity, the extra intent would still be
            // queued and would be read here instead.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(name, started);
            assertEquals(name, ((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) entry[1];
            // setup runs create, start and resume with the intent home built. Any exception thrown
            // while the screen comes up fails the test at this entry.
            Robolectric.buildActivity(screen, started).setup();
        }
    }

    @Test
    public void theBannerIsRequestedOnOpeningShownAndClosed() {
        KeyboardSettingMainActivity home = Robolectric.buildActivity(KeyboardSettingMainActivity.class).setup().get();
        // One idle lets work posted during setup, such as filling the banner, run before the
        // container is inspected.
        ShadowLooper.idleMainLooper();
        ViewGroup banner = home.findViewById(R.id.setting_banner_ad_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ArrayList<View> ad = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so
        // exactly one such view must be in the banner.
        banner.findViewsWithText(ad, "Ad", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, ad.size());
        // the theme screen opened from it requests and shows one too
        home.findViewById(R.id.setting_theme_setting).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The intent is the one the theme entry's click just started.
        LocalAppDetailActivity themes = Robolectric.buildActivity(LocalAppDetailActivity.class,
                shadowOf(home.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, themes.findViewById(R.id.setting_banner_ad_container).getVisibility());

        banner.findViewById(R.id.ad_close_view).performClick();
        ShadowLooper.idleMainLooper();
        // Closing must do more than hide the container: its children must also be removed, so the
        // count drops to 0.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }
}
