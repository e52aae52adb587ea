/*
 * Walks the keyboard setup guide through its two steps under Robolectric, standing in for the
 * user's actions in system settings by changing what the shadowed InputMethodManager and
 * Settings.Secure report. The guide is started with an ACTIVATE_FROM extra, given window focus,
 * and the main looper is advanced by virtual time so delayed work runs. Step one expects the
 * input-method settings screen to be launched. After a pause and stop, the enabled list is changed
 * and the guide is expected to start itself again. Step two sets the default input method and
 * re-delivers that intent, after which the guide should finish and mark the app activated and past
 * first use.
 */
package com.nordelor.keyboard.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The setup guide sends the user to the input-method settings, sees the keyboard enabled, then chosen, and closes. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardEnableGKActivityTest {

    @Test
    public void guideFollowsEnablingAndChoosingTheKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<KeyboardEnableGKActivity> controller = Robolectric.buildActivity(KeyboardEnableGKActivity.class,
                new Intent(app, KeyboardEnableGKActivity.class).putExtra("ACTIVATE_FROM", 1)).setup();
        KeyboardEnableGKActivity guide = controller.get();
        controller.windowFocusChanged(true);
        // Three virtual seconds let any delayed work that follows the focus change run. Clearing
        // the started intents afterwards means the next read sees only what the step-one click
        // starts.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        shadowOf(app).clearNextStartedActivities();

        // step 1: the system's keyboard list
        guide.findViewById(R.id.select_button_step1).performClick();
        // The click's launch may be posted with a delay, so 600 ms of looper time passes before
        // the next started intent is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // the user enables the keyboard there: the guide's polling brings it back
        controller.pause().stop();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The entry names this app's package and the CoolKeyboard service class, the same pair
        // that is written below as package/class into DEFAULT_INPUT_METHOD.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(app.getPackageName(), CoolKeyboard.class.getName(), "Keyboard", null)));
        // 300 ms of looper time is all the guide gets to notice the enabled keyboard. If its check
        // runs less often than that, getNextStartedActivity returns null and the next line throws.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(KeyboardEnableGKActivity.class.getName(), back.getComponent().getClassName());

        // step 2: the user chooses it as the default keyboard; back in focus, the guide closes
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + CoolKeyboard.class.getName());
        // The relaunch intent is delivered with newIntent, then restart and resume bring the guide
        // back to the foreground before focus returns.
        controller.newIntent(back).restart().resume();
        controller.windowFocusChanged(true);
        assertTrue(guide.isFinishing());
        assertTrue(ActivateController.isActivated());
        assertFalse(PreferenceHelper.isFirstUse(app));
    }
}
