/*
 * Checks under Robolectric that the package's launch intent targets MainActivity. An intent from
 * createIntent with the setting tab must open on a visible SettingFragment. Clicking the store tab
 * must make a PersonalFragment the visible page, with a five-page view pager.
 */
package com.nordelor.keyboard.new_store.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.new_store.ui.personal.PersonalFragment;
import com.nordelor.keyboard.new_store.ui.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens on the tab its intent names, and its tabs switch the page shown. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTheAskedTabAndSwitchesToTheStore() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(context, MainActivity.TAB_SETTING, 0)).setup().get();
        assertTrue(shown(activity) instanceof SettingFragment);

        activity.findViewById(R.id.main_tab_store).performClick();
        Fragment store = shown(activity);
        assertTrue(store instanceof PersonalFragment);
        // The store tab's page is checked through its pager: five pages, the same count
        // PersonalActivityTest expects.
        ViewPager pages = store.getView().findViewById(R.id.view_pager);
        assertEquals(5, pages.getAdapter().getCount());
    }

    /**
     * Returns the first fragment the manager reports as visible, or null when none is. A null
     * makes the instanceof assertions fail rather than throw.
     */
    private static Fragment shown(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
