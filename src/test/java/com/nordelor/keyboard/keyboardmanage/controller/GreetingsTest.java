package com.nordelor.keyboard.keyboardmanage.controller;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.input.EngineKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The top menu's greetings list is shown over the keys, and a tapped phrase is committed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class GreetingsTest {

    @Test
    public void tappedPhraseIsCommitted() {
        EngineKeyboard k = new EngineKeyboard();
        // What the top menu's greetings item (id 10) does.
        k.keyboard.getKeyboardManager().showGreetings();
        k.settle();
        ListView list = k.keyboard.getWindow().getWindow().getDecorView().findViewById(R.id.greetings_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        String phrase = k.app.getResources().getStringArray(R.array.greetings_default)[1];
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        k.settle();
        assertEquals(phrase, k.text());
    }
}
