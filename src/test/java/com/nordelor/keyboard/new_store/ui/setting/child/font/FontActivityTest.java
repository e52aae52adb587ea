package com.nordelor.keyboard.new_store.ui.setting.child.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.preferences.font.FontManager;
import com.nordelor.keyboard.storeplugin.bean.FontItem;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.lezhuan.luckykeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Choosing a font: the font screen lists the fonts on the phone; the one tapped is what the keyboard reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class FontActivityTest {

    @Test
    public void aTappedFontIsSavedForTheKeyboard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivateController.activate(context);
        // Robolectric's file observer fails on a folder that is missing (a phone's just hears nothing)
        new java.io.File(ZipManager.fontDirectory).mkdirs();
        FontActivity activity = Robolectric.buildActivity(FontActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.font_refresh_listview);

        // the first resume starts the scan of the fonts on the phone; wait for its end
        FontItem picked = null;
        for (int i = 0; i < 500 && picked == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter() != null && list.getAdapter().getCount() > 1) {
                picked = (FontItem) ((com.nordelor.keyboard.preferences.view.FontListAdapter)
                        ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItem(1);
            } else {
                Thread.sleep(10);
            }
        }
        assertNotNull(picked);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        // the first row (below the loading header) holds fonts 0 and 1: tap the second cell
        ((ViewGroup) list.getChildAt(list.getHeaderViewsCount())).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String expected = picked.getTTFPack().pack_name + ":" + picked.getTTFPack().am_path;
        assertEquals(expected, ThemeSettings.getString2(context, "TypeFont", "theme_phone", "Default:0"));
        assertEquals(true, FontManager.getInstance().isCurrentFont(picked.getTTFPack()));
    }
}
