/*
 * Opens the face panel and works on the keyboard window's decor view. Clicking the third foot tab
 * must move the view pager to the first page of the third group that FaceKeyboardManager reports.
 * The add-more button must start PersonalActivity with its page extra set.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.new_store.ui.personal.PersonalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A foot tab of the face panel shows its group's first page; "add more" opens the
 * personal centre at its sticker page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class FootTabTest {

    @Test
    public void footTabShowsItsGroupAndAddMoreOpensThePersonalCentre() {
        EngineKeyboard k = new EngineKeyboard();
        k.openFacePanel();
        View window = k.keyboard.getWindow().getWindow().getDecorView();
        ViewPager pager = (ViewPager) window.findViewById(R.id.facekeyboard_viewpager);
        FaceKeyboardManager panel = k.keyboard.getKeyboardManager().getFaceKeyboardManager();

        ((ViewGroup) window.findViewById(R.id.foot_tab_container)).getChildAt(2).performClick();
        // settle() lets the pager finish moving before its current item is compared.
        k.settle();
        assertEquals(panel.getTabGroups(k.app).get(2).firstPosition, pager.getCurrentItem());

        window.findViewById(R.id.facekeyboard_addmore).performClick();
        Intent started = shadowOf(k.app).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), started.getComponent().getClassName());
        // -1 is only the default for a missing extra, so this also fails if key_to_page was never
        // put.
        assertEquals(4, started.getIntExtra("key_to_page", -1));
    }
}
