package com.nordelor.keyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.input.EngineKeyboard;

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
 * hourly images, which moves on to the next when the interval has passed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class ThemeSwitchTest {

    @Test
    public void pickedThemeRedrawsTheKeyboard() throws Exception {
        File file = new File(ZipManager.themeDirPath, "green.cooltheme");
        file.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("green.cooltheme")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ZipManager.getInstance().onFileDownloaded("green.cooltheme");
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
}
