/*
 * Clicks mask2 and then confirm in ChooseWallpaperActivity, as a user would, which saves the
 * choice. It then builds LiveWallpaperService and drives its engine's surface creation by hand.
 * The engine's private bitmap field is read by reflection and compared pixel for pixel with the
 * drawable decoded straight from resources.
 */
package com.nordelor.keyboard.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.service.wallpaper.WallpaperService;

import com.lezhuan.luckykeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/** The live wallpaper shows the wallpaper chosen in ChooseWallpaperActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {

    @Test
    public void theChosenStaticWallpaperIsWhatTheEngineDraws() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ChooseWallpaperActivity.class).putExtra("key_wallpaper_show_entrance", "1");
        ChooseWallpaperActivity activity = Robolectric.buildActivity(ChooseWallpaperActivity.class, intent).setup().get();
        activity.findViewById(R.id.mask2).performClick();
        activity.findViewById(R.id.choose_wallpaper_tv_confirm).performClick();

        LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        // The bitmap field is read only after this call, so the engine must have loaded the chosen
        // wallpaper by surface creation.
        engine.onSurfaceCreated(engine.getSurfaceHolder());

        Field field = engine.getClass().getDeclaredField("bitmap");
        field.setAccessible(true);
        Bitmap shown = (Bitmap) field.get(engine);
        assertNotNull(shown);
        Bitmap chosen = BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper_3);
        // sameAs compares size, config and pixels; native graphics mode gives it real pixel data
        // to compare.
        assertEquals(true, chosen.sameAs(shown));
    }
}
