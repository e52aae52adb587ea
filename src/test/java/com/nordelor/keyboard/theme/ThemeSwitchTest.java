package com.nordelor.keyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.ui.KeyboardVideoInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * Job: a downloaded theme file (green.cooltheme, sources in src/test/fixtures/green_theme) picked
 * in the store redraws the running keyboard with its resources, read by name through
 * ZipPackageManager: the candidate bar's text colour, and its background, one of the theme's
 * hourly images, which moves on to the next when the interval has passed. (A GIF background needs
 * the GIF library's native code, which the JVM lacks.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class ThemeSwitchTest {

    @Test
    public void pickedThemeRedrawsTheKeyboard() throws Exception {
        install("green.cooltheme");
        EngineKeyboard k = new EngineKeyboard();
        Button language = k.keyboard.getKeyboardController().getCandidateRootView().findViewById(R.id.topmenu_center_btn);
        View keys = k.keyboard.getKeyboardManager().getInputView();

        ThemeManager2.getInstance().setCurrentTheme(k.app, "com.coolkeyboard.theme.green", "theme_phone");
        k.settle();

        assertEquals(0xFF00FF00, language.getCurrentTextColor());
        assertEquals(0, ThemeSettings.getInt(k.app, "key_dynamic_theme_index", 0));
        Drawable first = keys.getBackground();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(1, ThemeSettings.getInt(k.app, "key_dynamic_theme_index", 0));
        assertNotSame(first, keys.getBackground());
        ZipManager.getInstance().getPackageManager(ZipManager.TYPE_THEME).removePackage("com.coolkeyboard.theme.green");
    }

    /** A theme with a video background (video.cooltheme): when the keyboard shows, the video takes the keys' background. */
    @Test
    public void videoThemePlaysBehindTheKeys() throws Exception {
        install("video.cooltheme");
        EngineKeyboard k = new EngineKeyboard();
        ThemeManager2.getInstance().setCurrentTheme(k.app, "com.coolkeyboard.theme.video", "theme_phone");
        k.settle();
        k.show();

        View video = k.keyboard.getKeyboardController().getVideoBackground().asView().findViewById(R.id.video_bg_view);
        assertEquals(View.VISIBLE, ((KeyboardVideoInstaller) video).videoView.getVisibility());
        assertNull(k.keyboard.getKeyboardManager().getInputView().getBackground());
        ZipManager.getInstance().getPackageManager(ZipManager.TYPE_THEME).removePackage("com.coolkeyboard.theme.video");
    }

    private void install(String name) throws Exception {
        File file = new File(ZipManager.themeDirPath, name);
        file.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream(name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ZipManager.getInstance().onFileDownloaded(name);
    }
}
