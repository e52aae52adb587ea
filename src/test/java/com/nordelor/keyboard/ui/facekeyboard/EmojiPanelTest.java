package com.nordelor.keyboard.ui.facekeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.input.EngineKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The face panel opened from the keyboard; an emoji cell commits its emoji, which
 * then heads the recent page; a long press on an emoji with skin tones opens the tone popup, and
 * releasing on a tone commits that tone; the kaomoji, text face and symbol tabs commit their cells; the
 * panel's delete button deletes once a tap.
 * Native graphics: the emoji pages keep only the emoji the font can draw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiPanelTest {

    @Test
    public void emojiRecentSkinToneKaomojiTextFacesAndSymbols() {
        EngineKeyboard k = new EngineKeyboard();
        k.openFacePanel();

        cell(k, "\uD83D\uDE00").performClick();                           // 😀 on the first emoji page
        assertEquals("\uD83D\uDE00", k.text());

        footTab(k, 0);                                                     // the recent page
        assertEquals("\uD83D\uDE00", cells(k).get(0));

        footTab(k, 1);                                                     // back to the emoji pages
        FaceItemView thumb = cell(k, "\uD83D\uDC4D");                      // 👍 has skin tones
        k.touch(MotionEvent.ACTION_DOWN, thumb, ViewConfiguration.getLongPressTimeout() + 100);
        ViewGroup popup = (ViewGroup) shadowOf(k.app).getLatestPopupWindow().getContentView();
        View light = popup.findViewById(R.id.facekeyboard_button2);       // the popup's slot over 👍 is its own tone
        int[] xy = new int[2];
        light.getLocationOnScreen(xy);
        k.touch(MotionEvent.ACTION_MOVE, thumb, 10);                       // the panel takes the gesture from the cell
        k.touch(MotionEvent.ACTION_MOVE, thumb, 10);
        k.touch(MotionEvent.ACTION_MOVE, xy[0] + light.getWidth() / 2, xy[1] + light.getHeight() / 2, 10);
        k.touch(MotionEvent.ACTION_UP, xy[0] + light.getWidth() / 2, xy[1] + light.getHeight() / 2, 10);
        assertEquals("\uD83D\uDE00\uD83D\uDC4D\uD83C\uDFFB", k.text());   // 👍🏻

        String expected = k.text();
        for (int group = 2; group <= 4; group++) {                         // kaomoji, symbols, text faces
            footTab(k, group);
            String face = cells(k).get(0);
            cell(k, face).performClick();
            expected += face;
            assertEquals("group " + group, expected, k.text());
        }

        View delete = null;                                                // the tab strip's shown page holds it
        for (View v : k.views(View.class)) {
            if (v.getId() == R.id.face_delete_btn && v.getGlobalVisibleRect(new Rect())) {
                delete = v;
            }
        }
        k.touch(MotionEvent.ACTION_DOWN, delete, 10);
        k.touch(MotionEvent.ACTION_UP, delete, 10);                         // a tap deletes one character
        assertEquals(expected.substring(0, expected.length() - 1), k.text());
    }

    /**
     * In WeChat an emoji goes in by the clipboard: a clip the user copies afterwards is not pasted, and a clip the
     * user had copied before is there again after the emoji.
     */
    @Test
    public void inWeChatTheClipboardIsLeftAsTheUserHadIt() {
        EngineKeyboard k = new EngineKeyboard();
        ClipboardManager clipboard = (ClipboardManager) k.app.getSystemService(Context.CLIPBOARD_SERVICE);
        k.app("com.tencent.mm");
        k.openFacePanel();
        cell(k, "\uD83D\uDE00").performClick();
        k.touch(MotionEvent.ACTION_CANCEL, 0, 0, 200);
        String typed = k.text();

        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "hello"));
        k.touch(MotionEvent.ACTION_CANCEL, 0, 0, 200);
        assertEquals(typed, k.text());

        cell(k, "\uD83D\uDE00").performClick();
        k.touch(MotionEvent.ACTION_CANCEL, 0, 0, 200);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static void footTab(EngineKeyboard k, int group) {
        k.touch(MotionEvent.ACTION_CANCEL, 0, 0, 200);                     // past the tabs' double-tap throttle
        ViewGroup tabs = (ViewGroup) k.keyboard.getWindow().getWindow().getDecorView().findViewById(R.id.foot_tab_container);
        tabs.getChildAt(group).performClick();
        k.settle();
    }

    private static List<String> cells(EngineKeyboard k) {
        List<String> out = new ArrayList<>();
        for (FaceItemView v : k.views(FaceItemView.class)) {
            if (v.textView.isShown() && v.textView.getText().length() > 0) {
                out.add(v.textView.getText().toString());
            }
        }
        return out;
    }

    private static FaceItemView cell(EngineKeyboard k, String text) {
        for (FaceItemView v : k.views(FaceItemView.class)) {
            if (text.equals(v.textView.getText().toString())) {
                return v;
            }
        }
        throw new AssertionError(text + " not among " + cells(k));
    }
}
