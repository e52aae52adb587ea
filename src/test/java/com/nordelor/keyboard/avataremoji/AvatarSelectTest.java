/*
 * Tests the select page with the portrait zip in place. The test waits for the six famous avatars
 * to be listed and taps the fifth. It then waits for the result list and checks the chosen
 * avatar's name, id and gender in AvatarDataSource, a non-empty emoji file in the avatar's folder,
 * the result list's item count and the hidden edit button.
 */
package com.nordelor.keyboard.avataremoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.avataremoji.data.AvatarDataSource;
import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.avataremoji.portrait.PortraitSelectActivity;
import com.nordelor.keyboard.frame.GeneralPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The avatar pages of the personal centre: a famous avatar chosen on the select page, its emoji on the result page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarSelectTest {

    @Test
    public void famousAvatarChosenMakesItsEmojiAndShowsTheResultPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The portrait zip must be in place before the page loads.
        AvatarFixtures.writePortraitZip();
        final PortraitSelectActivity activity = Robolectric.buildActivity(PortraitSelectActivity.class,
                new Intent(context, PortraitSelectActivity.class).putExtra("ENTRANCE", 2)).setup().get();
        final RecyclerView famous = activity.findViewById(R.id.famous_list);
        // Waits until the adapter is set and exactly six famous entries are laid out.
        AvatarFixtures.waitFor(() -> famous.getAdapter() != null && famous.getChildCount() == 6, 10000);

        // the fifth is Swift
        famous.getChildAt(4).performClick();
        // The result list may not exist until the result page is inflated, hence the null check.
        // The 60 second limit covers making the emoji in the background.
        AvatarFixtures.waitFor(() -> activity.findViewById(R.id.recycle_view) != null
                && activity.findViewById(R.id.recycle_view).isShown(), 60000);

        // Static state kept by AvatarDataSource holds the chosen avatar's name, id and gender.
        assertEquals("Swift", AvatarDataSource.getFamousAvatarName());
        assertEquals("swift", AvatarDataSource.getFamousId());
        assertEquals("girl", AvatarDataSource.getGender());
        String avatar = GeneralPreferences.getInstance().getPortraitAvatarName();
        // The avatar's folder name comes from the saved preference, and its basic/02.png must be
        // non-empty.
        assertTrue(new File(AvatarPaths.AVATAR_DIR, avatar + "/basic/02.png").length() > 0);
        RecyclerView result = activity.findViewById(R.id.recycle_view);
        // the header and the three emoji
        assertEquals(4, result.getAdapter().getItemCount());
        // a famous avatar is not edited
        assertEquals(View.GONE, activity.findViewById(R.id.edit).getVisibility());
    }
}
