/*
 * Tests the portrait edit page from choosing a part to saving it. A local broadcast receiver
 * counts "action_avatar_change" broadcasts. The page opens for a boy and loads the portrait zip's
 * info with face "1". The test lays out the face list until it shows both choices, taps the
 * second, then saves and waits for the page to finish. It checks the three scene emoji, the
 * portrait PNG, the saved part values, exactly one broadcast, the keyboard adapter's count and the
 * personal centre being started.
 */
package com.nordelor.keyboard.avataremoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.avataremoji.data.AvatarDataSource;
import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.avataremoji.portrait.PortraitActivity;
import com.nordelor.keyboard.avataremoji.portrait.files.PortraitFiles;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.ui.facekeyboard.AvatarEmojiAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/** The edit page changes the portrait and makes the avatar's emoji, which the keyboard panel lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortraitEditTest {

    @Test
    public void choosingAPartAndSavingWritesTheSceneEmojiAndTellsThePanel() throws Exception {
        AvatarFixtures.writePortraitZip();
        Context context = RuntimeEnvironment.getApplication();
        final AtomicInteger changes = new AtomicInteger();
        // Registered before the page starts, so the broadcast sent on save is counted.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                changes.incrementAndGet();
            }
        }, new IntentFilter("action_avatar_change"));

        Intent start = new Intent(context, PortraitActivity.class).putExtra("gender", "boy");
        final PortraitActivity activity = Robolectric.buildActivity(PortraitActivity.class, start).setup().get();
        AvatarFixtures.waitFor(() -> activity.getPortraitInfo() != null, 10000);
        // Face "1" is the portrait's face before any change.
        assertEquals("1", activity.getPortraitInfo().get("face"));

        // the face tab (the first) lists the zip's two faces; the user taps the second
        final RecyclerView faces = activity.findViewById(R.id.viewpager).findViewById(R.id.recycle);
        // Robolectric does not lay out the list by itself, so each pass measures it and lays it
        // out at exactly 720 x 600. Its children only appear once the adapter's data has arrived.
        AvatarFixtures.waitFor(() -> {
            faces.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            faces.layout(0, 0, 720, 600);
            return faces.getChildCount() == 2;
        }, 10000);
        // The second face's reProtrait view is the one that takes the tap.
        faces.getChildAt(1).findViewById(R.id.reProtrait).performClick();
        // The choice is applied at once, before anything is saved.
        assertEquals("2", activity.getPortraitInfo().get("face"));

        activity.findViewById(R.id.save_container).performClick();
        // Saving makes the emoji in the background and then finishes the page; up to 60 seconds
        // are allowed.
        AvatarFixtures.waitFor(activity::isFinishing, 60000);

        // The avatar's folder name is read back from the saved preference.
        String avatar = GeneralPreferences.getInstance().getPortraitAvatarName();
        File emoji = new File(AvatarPaths.AVATAR_DIR, avatar);
        for (String id : new String[]{"01", "02", "03"}) {
            assertTrue(id, new File(emoji, "basic/" + id + ".png").length() > 0);
        }
        assertTrue(new File(PortraitFiles.getPngPath(context, avatar)).length() > 0);
        assertEquals("2", AvatarDataSource.getSavedPortraitInfo().get("face"));
        // Exactly one change broadcast is expected for one save.
        assertEquals(1, changes.get());
        // the keyboard's avatar panel lists the new emoji
        assertEquals(3, new AvatarEmojiAdapter(context, emoji.getAbsolutePath(), 4).getCount());
        // then the personal centre opens on its avatar page, above the main page
        java.util.List<String> started = new java.util.ArrayList<>();
        // getNextStartedActivity removes each Intent it returns and gives null once none are left,
        // so this loop collects every started activity in order.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        // The order is not checked: it is enough that PersonalActivity was started.
        assertTrue(started.toString(), started.contains("com.nordelor.keyboard.new_store.ui.personal.PersonalActivity"));
    }
}
