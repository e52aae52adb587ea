package com.nordelor.keyboard.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.KeyboardHost;
import com.nordelor.keyboard.KeyboardSession;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateParent;
import com.nordelor.keyboard.preferences.view.CustomizeLeftColumnSymbolView;
import com.nordelor.keyboard.preferences.view.SymbolPagerAdapter;
import com.nordelor.keyboard.setting.KeyboardSettings;

import java.util.List;
import java.util.concurrent.TimeUnit;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The Latin options page: auto-correct and the left symbol column, as the running keyboard sees them. */
@RunWith(RobolectricTestRunner.class)
public class LatinOptionsTest {

    private KeyboardSession session;

    @Test
    public void autoCorrectAndTheLeftColumnReachTheKeyboard() {
        final Application app = RuntimeEnvironment.getApplication();
        // the running keyboard's session (kept in a field: preferences hold their listeners weakly)
        session = new KeyboardSession(new KeyboardHost() {
            public Context getContext() { return app; }
            public boolean isDestroyed() { return false; }
            public KeyboardSession getHost() { return null; }
            public CandidateParent getCandidateParent() { return null; }
            public KeyboardViewController getKeyboardController() { return null; }
        });
        KeyboardSettings settings = session.getKeyboardSettings();

        KeyboardSettingForeignLanguageActivity page =
                Robolectric.buildActivity(KeyboardSettingForeignLanguageActivity.class).setup().get();
        boolean autoCorrect = settings.isDoubleEngine();
        page.findViewById(R.id.setting_morelanguage_doubleengine).performClick();
        assertEquals(!autoCorrect, settings.isDoubleEngine());

        page.findViewById(R.id.setting_morelanguage_defineleftcolumn).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(app).getNextStartedActivity();
        KeyboardSettingCustomizeLeftColumnActivity column =
                Robolectric.buildActivity(KeyboardSettingCustomizeLeftColumnActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        column.findViewById(R.id.action_bar_add).performClick();
        SymbolPagerAdapter pages = (SymbolPagerAdapter) ((ViewPager) column.findViewById(R.id.customize_left_column_pager)).getAdapter();
        CustomizeLeftColumnSymbolView latin = pages.views.get(0);
        ((EditText) latin.findViewById(R.id.customize_left_column_input)).setText("§");
        latin.findViewById(R.id.customize_left_column_add_confirm).performClick();
        ShadowLooper.idleMainLooper();

        List<?> symbols = settings.getAssistSymbols();
        assertEquals("§", ((com.nordelor.keyboard.InputMethod.InputMethod.AssistSymbol) symbols.get(symbols.size() - 1)).symbol);
    }
}
