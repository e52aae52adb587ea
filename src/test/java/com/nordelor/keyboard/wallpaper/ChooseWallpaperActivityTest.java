package com.nordelor.keyboard.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The chosen wallpaper is saved for the live wallpaper service, and the system's chooser is asked to set it; the
 * video slot (first, or second when the system's picture is kept) plays the wallpaper video.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseWallpaperActivityTest {

    /** Robolectric's wallpaper manager, handing the system's picture as a real one does. */
    @Implements(WallpaperManager.class)
    public static class PictureWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), getBitmap(WallpaperManager.FLAG_SYSTEM));
        }
    }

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

    @Test
    @Config(shadows = PictureWallpaperManager.class)
    public void theSystemPictureIsSavedWithoutTheUiThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WallpaperManager.getInstance(context).setBitmap(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
        File kept = new File(ChooseWallpaperActivity.Companion.getWallpaperPath());
        kept.delete();
        Intent intent = new Intent(context, ChooseWallpaperActivity.class).putExtra("key_wallpaper_show_entrance", "1");
        VideoView second = Robolectric.buildActivity(ChooseWallpaperActivity.class, intent).setup().get()
                .findViewById(R.id.choose_wallpaper_vv_wallpaper2);

        // The UI thread runs only until the system's picture is shown (the second slot then plays the video) ...
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(second).getVideoPath() == null && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue(shadowOf(second).getVideoPath() != null);
        // ... and the picture is kept on file while it stays free.
        while (kept.length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(kept.length() > 0);
    }
}
