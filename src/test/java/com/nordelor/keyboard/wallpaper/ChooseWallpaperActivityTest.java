package com.nordelor.keyboard.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.avataremoji.AvatarFixtures;
import com.nordelor.keyboard.frame.GeneralPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The chosen wallpaper is saved for the live wallpaper service, and the system's chooser is asked to set it; the
 * video slot (first, or second when the system's picture is kept) plays the wallpaper video.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseWallpaperActivityTest {

    @Test
    public void confirmSavesTheChoiceAndOpensTheLiveWallpaperChooser() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ChooseWallpaperActivity.class).putExtra("key_wallpaper_show_entrance", "1");
        ChooseWallpaperActivity activity = Robolectric.buildActivity(ChooseWallpaperActivity.class, intent).setup().get();

        activity.findViewById(R.id.mask2).performClick();
        activity.findViewById(R.id.choose_wallpaper_tv_confirm).performClick();

        WallpaperConfig saved = new Gson().fromJson(GeneralPreferences.getInstance()
                .getString(WallpaperConfig.KEY_WALLPAPER_RES_DATA, ""), WallpaperConfig.class);
        assertEquals(WallpaperConfig.WALLPAPER_TYPE_STATIC, saved.getType());
        assertEquals(R.drawable.wallpaper_3, saved.getResId());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(context, LiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void theVideoSlotPlaysTheWallpaperVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(context).setWallpaperComponent(new ComponentName(context, LiveWallpaperService.class));
        Intent intent = new Intent(context, ChooseWallpaperActivity.class).putExtra("key_wallpaper_show_entrance", "1");
        String video = "android.resource://" + context.getPackageName() + "/" + R.raw.wallpaper_2_0;

        // The live wallpaper is set and no picture of the system's is kept: the first slot plays the video.
        ChooseWallpaperActivity activity = Robolectric.buildActivity(ChooseWallpaperActivity.class, intent).setup().get();
        assertEquals(video, shadowOf((VideoView) activity.findViewById(R.id.choose_wallpaper_vv_wallpaper1)).getVideoPath());

        // With the system's picture kept, that picture is the first slot and the second plays the video.
        File kept = new File(ChooseWallpaperActivity.Companion.getWallpaperPath());
        try (FileOutputStream out = new FileOutputStream(kept)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VideoView second = Robolectric.buildActivity(ChooseWallpaperActivity.class, intent).setup().get()
                .findViewById(R.id.choose_wallpaper_vv_wallpaper2);
        AvatarFixtures.waitFor(() -> shadowOf(second).getVideoPath() != null, 10000);
        assertEquals(video, shadowOf(second).getVideoPath());
    }
}
