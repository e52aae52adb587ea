/*
 * Checks FantasyTextConverter.convert with the Robolectric application as context: the style id
 * picks how letters are rewritten, and other characters pass through.
 */
package com.nordelor.keyboard.input.text;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FantasyTextConverterTest {

    @Test
    public void convertsLettersToTheChosenStyleAndKeepsOthers() {
        Context context = RuntimeEnvironment.getApplication();
        // Style "1" turns the capital H into the same lowercase circled form as i, while the space
        // and the digit stay as they are.
        assertEquals("ⓗⓘ 1", FantasyTextConverter.convert(context, "1", "Hi 1"));
        assertEquals("ａｂ", FantasyTextConverter.convert(context, "2", "ab"));
        assertEquals("", FantasyTextConverter.convert(context, "", "ab"));
    }
}
