package com.nordelor.keyboard.theme.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordelor.keyboard.CoolKeyboardApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A paid theme stays locked when the purchase fails; only a purchase that went through unlocks it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class ThemePurchaseTest {

    private static final String THEME = "com.coolkeyboard.theme.gold";

    @Test
    public void failedPurchaseLeavesThemeLocked() {
        PayProcessManager purchase = new PayProcessManager();

        purchase.onPayResult(0, THEME + "_pay");
        assertFalse(theme().isPurchased());

        purchase.onPayResult(1, THEME + "_pay");
        assertTrue(theme().isPurchased());
    }

    /** The theme as a store page sees it: a paid theme (pay type 1, unlocked in the app). */
    private static PayItem theme() {
        PayItem item = new PayItem();
        item.initialize(THEME, "5", "1", false);
        return item;
    }
}
