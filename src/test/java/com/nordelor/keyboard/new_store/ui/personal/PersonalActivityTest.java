/*
 * Calls PersonalActivity's companion startAtPage from a plain host activity, takes the intent
 * Robolectric recorded as started, and builds PersonalActivity from it. The PersonalFragment in
 * the container must then show its five-page pager on page 3, and the adapter's item at that
 * position must be a CustomBackgroundHomeFragment.
 */
package com.nordelor.keyboard.new_store.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.new_store.ui.personal.child.background.CustomBackgroundHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** startAtPage opens the personal centre on the asked tab (here the backgrounds). */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    @Test
    public void startAtPageOpensThatTab() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument, 3, is the page index the pager is later expected to show; the second
        // is passed as 0.
        PersonalActivity.Companion.startAtPage(host, 0, 3);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), started.getComponent().getClassName());

        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class, started).setup().get();
        PersonalFragment fragment = (PersonalFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.recommend_fl_container);
        ViewPager pager = fragment.getView().findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(3) instanceof CustomBackgroundHomeFragment);
    }
}
