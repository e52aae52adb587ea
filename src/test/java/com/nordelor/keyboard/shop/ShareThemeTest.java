/*
 * Opens the local theme list (shop type 101) after activating the keyboard, long-presses the first
 * theme row, picks share in the list dialog, and checks the result. The chooser intent must wrap
 * an ACTION_SEND whose text names the default theme and ends with a fixed link. Themes load off
 * the main thread, so the test alternates idling the main looper with short sleeps until a
 * ListView with rows beyond its header is found. The list is then measured and laid out by hand so
 * its rows exist as children. findList is a depth-first search over the decor view.
 */
package com.nordelor.keyboard.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.lezhuan.luckykeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sharing a theme: a long press on a theme of "mine" offers share; share sends the theme's text through the chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class ShareThemeTest {

    @Test
    public void theDefaultThemeIsSharedWithItsShortLink() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivateController.activate(context);
        Intent start = new Intent(context, LocalAppDetailActivity.class)
                .putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 101);
        LocalAppDetailActivity activity = Robolectric.buildActivity(LocalAppDetailActivity.class, start).setup().get();

        // the local themes load off the main thread: wait for the list of "mine"
        ListView list = null;
        // Up to 500 rounds with a 10 ms sleep each, about five seconds of wall clock. A found list
        // is discarded unless its adapter has more items than header views, that is, at least one
        // theme.
        for (int i = 0; i < 500 && list == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = findList(activity.getWindow().getDecorView());
            if (list == null || list.getAdapter() == null || list.getAdapter().getCount() <= list.getHeaderViewsCount()) {
                list = null;
                Thread.sleep(10);
            }
        }
        assertNotNull(list);
        // A ListView creates row children only when laid out. Measuring and laying it out at 720
        // by 1280 makes getChildAt return real rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        // the first theme (the built-in one) is in the first row below the list's header
        View theme = ((ViewGroup) list.getChildAt(list.getHeaderViewsCount())).findViewById(0);
        // performLongClick returns true only if a listener handled the press.
        assertTrue(theme.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is spelled exactly as the activity registers the dialog; any other spelling
        // returns null.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("ListDialogFragement");
        dialog.getView().findViewById(R.id.theme_local_share).performClick();

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("https://dwz.cn/hTzK2fsT "));
        // The theme name is read from the string resource, so the check follows the current
        // locale.
        assertTrue(text, text.contains(context.getString(R.string.theme_name_default)));
    }

    /**
     * Returns the first ListView found depth-first, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
