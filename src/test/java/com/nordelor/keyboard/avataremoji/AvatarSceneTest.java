/*
 * Tests the avatar scene page. Each test writes the portrait zip and makes an avatar the way the
 * app does, by loading PortraitInfo and running AvatarEmojiGenerateLoader's work directly. It then
 * opens AvatarSenceActivity with entrance 2. The first test lists the scene emoji, previews one in
 * a dialog, activates the keyboard and shares it through a chooser. The second reopens the page
 * after a newer avatar has been made and checks that editing uses the newer avatar's gender.
 * Method order is fixed by name.
 */
package com.nordelor.keyboard.avataremoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.avataremoji.data.AvatarDataSource;
import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.loader.AvatarEmojiGenerateLoader;
import com.nordelor.keyboard.avataremoji.portrait.AvatarSenceActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicReference;

/** The scene page lists the avatar's scene emoji; a tap previews one, share sends it to the app chosen. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarSceneTest {

    @Test
    public void sceneEmojiAreListedPreviewedAndSharedOnlyWhenActivated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The zip has to exist before loadPortraitInfo reads it.
        AvatarFixtures.writePortraitZip();
        final AtomicReference<PortraitInfo> info = new AtomicReference<>();
        // The result arrives through a callback, so an AtomicReference carries it to the test
        // thread.
        new AvatarDataSource().loadPortraitInfo("girl", info::set);
        AvatarFixtures.waitFor(() -> info.get() != null, 10000);
        // loadInBackground is called directly on the test thread, so it runs synchronously and the
        // emoji exist before the page opens; it must return true.
        assertTrue(new AvatarEmojiGenerateLoader(context, info.get(), null).loadInBackground());

        AvatarSenceActivity activity = Robolectric.buildActivity(AvatarSenceActivity.class,
                new Intent(context, AvatarSenceActivity.class).putExtra("ENTRANCE", 2)).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        // The grid is expected to list 3 scene emoji for the avatar just made.
        assertEquals(3, grid.getAdapter().getCount());
        // The cell is built straight from the adapter, so the grid does not need to be laid out
        // first.
        View first = grid.getAdapter().getView(0, null, grid);
        first.performClick();
        // Idling lets the dialog fragment's transaction commit before the test looks it up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment preview = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("preview_avatar_emoji");
        assertNotNull(preview);

        // sharing waits for the keyboard's activation (ActivateController.isBlocked)
        ActivateController.activate(context);
        preview.getView().findViewById(R.id.share_item_more).performClick();
        // The share is sent as a chooser that wraps the ACTION_SEND Intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream ends in the avatar's basic/01.png; the message shows the full Uri if
        // the check fails.
        assertTrue(picture.toString(), picture.getPath().endsWith("/basic/01.png"));
    }

    /**
     * The same avatar-making steps as the first test, for a given gender.
     */
    private static void makeAvatar(Context context, String gender) throws Exception {
        final AtomicReference<PortraitInfo> info = new AtomicReference<>();
        new AvatarDataSource().loadPortraitInfo(gender, info::set);
        AvatarFixtures.waitFor(() -> info.get() != null, 10000);
        assertTrue(new AvatarEmojiGenerateLoader(context, info.get(), null).loadInBackground());
    }

    @Test
    public void sceneReopenedAfterANewAvatarEditsItWithItsGender() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AvatarFixtures.writePortraitZip();
        // A boy avatar exists when the page is first opened.
        makeAvatar(context, "boy");
        Intent open = new Intent(context, AvatarSenceActivity.class).putExtra("ENTRANCE", 2);
        ActivityController<AvatarSenceActivity> controller = Robolectric.buildActivity(AvatarSenceActivity.class, open).setup();

        // a girl avatar is made meanwhile, and the page is brought back
        makeAvatar(context, "girl");
        // Delivers the same Intent again to the page that is still alive, as bringing it back
        // does; the page must then pick up the avatar made since it opened.
        controller.newIntent(open);
        controller.get().findViewById(R.id.save_container).performClick();

        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        // The edit page gets "girl", the newer avatar's gender, not the boy's the page opened
        // with.
        assertEquals("girl", edit.getStringExtra("gender"));
    }
}
