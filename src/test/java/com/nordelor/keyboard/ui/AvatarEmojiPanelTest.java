/*
 * Covers the DIY page of the face panel for two cases: with avatar pictures present and with none.
 * The first test writes three small PNGs under the avatar folder named "me" and stores that name
 * as the portrait avatar. It then opens the page and checks that the grid lists three items, and
 * that a tap on the second sends an ACTION_SEND intent whose stream URI ends with that item's file
 * name. The second test opens the page with no avatar set, so the empty view shows and its button
 * starts the personal centre activity. openDiyPage is shared by both and finds the page through
 * the face manager's tab groups and the pager's children.
 */
package com.nordelor.keyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.AvatarFixtures;
import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.ui.facekeyboard.FaceKeyboardManager;
import com.nordelor.keyboard.ui.facekeyboard.TabGroupItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The avatar emoji page of the face panel (the DIY foot tab) shows the avatar's
 * pictures, and a tap on one hands the picture to the editor's app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class AvatarEmojiPanelTest {

    @Test
    public void avatarPictureTappedIsSentToTheEditorsApp() throws Exception {
        // The folder name must match the avatar name set below, or the page finds no pictures.
        File dir = new File(AvatarPaths.AVATAR_DIR, "me");
        dir.mkdirs();
        for (String name : new String[]{"smile.png", "wave.png", "cry.png"}) {
            // Three 16 by 16 yellow images; their count is what the grid adapter must report.
            Files.write(new File(dir, name).toPath(), AvatarFixtures.png(16, 16, Color.YELLOW));
        }
        GeneralPreferences.getInstance().setPortraitAvatarName("me");

        EngineKeyboard k = new EngineKeyboard();
        GridView grid = openDiyPage(k).findViewById(R.id.facekeyboard_gridview);

        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        // The second cell is tapped, and its adapter item at index 1 is compared with the sent URI
        // below.
        grid.getChildAt(1).performClick();
        k.settle();

        Intent sent = shadowOf(k.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(k.app.getPackageName(), sent.getPackage());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The adapter's items are file paths as strings; only the file name is compared with the
        // URI's last segment.
        String shown = new File((String) grid.getAdapter().getItem(1)).getName();
        assertEquals(shown, uri.getLastPathSegment());
    }

    @Test
    public void withoutAvatarTheButtonOpensThePersonalCentre() {
        EngineKeyboard k = new EngineKeyboard();
        View page = openDiyPage(k);
        // No avatar name or files are set up here, so the page falls back to its empty view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
        page.findViewById(com.google.android.gms.R.id.button).performClick();
        Intent started = shadowOf(k.app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.nordelor.keyboard.new_store.ui.personal.PersonalActivity", started.getComponent().getClassName());
    }

    /** The top menu's face item, then the DIY tab of the panel's foot; returns the page shown (avatar emoji). */
    static View openDiyPage(EngineKeyboard k) {
        k.show();
        // Shows the keyboard, switches it to the face panel and lays it out, so the panel's foot
        // tabs exist as views.
        k.keyboard.getKeyboardManager().toggleKeyboard();
        k.layout();
        FaceKeyboardManager face = k.keyboard.getKeyboardManager().getFaceKeyboardManager();
        List<TabGroupItem> groups = face.getTabGroups(k.app);
        ViewGroup foot = k.view(com.nordelor.keyboard.ui.facekeyboard.FacekeyboardFootTab.class).findViewById(R.id.foot_tab_container);
        // The foot's children follow the order of the tab groups, so index i of the DIY group is
        // the index of the child to click.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).tabGroupType == TabGroupItem.TabGroupType.DIY) {
                foot.getChildAt(i).performClick();
            }
        }
        k.layout();
        FaceViewPager pager = k.view(FaceViewPager.class);
        // The pager can hold pages besides the shown one; the avatar page is the first child that
        // has an empty_view, whether that view is visible or not.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.findViewById(R.id.empty_view) != null) {
                return child;
            }
        }
        // No pager child carried an empty_view, so the DIY page never opened.
        throw new AssertionError("no avatar page shown");
    }
}
