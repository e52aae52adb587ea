/*
 * Exercises the typing task inside the CoolKeyboard input-method service. The service is created,
 * given its input view, bound to an EditText's input connection and started on it, and then the
 * type bar is shown through the keyboard manager's net-profit task. Fifty 'a' codes sent through
 * onCodeInput must enable the bar's first gold coin. Clicking it must start
 * DoubleCoinDialogActivity with the 30 coins set for event 24 in its coin_num extra, and the coin
 * must be disabled again.
 */
package com.nordelor.keyboard.netprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.cs.bd.luckydog.core.LuckyDogTestAccount;
import com.cs.bd.luckydog.stub.LuckyDogServer;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.netprofit.typetask.DoubleCoinDialogActivity;
import com.nordelor.keyboard.netprofit.typetask.TypeBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * With the typing task switched on in the keyboard's top menu, every 50 keys typed earn a
 * coin on the type bar; tapping it claims the task's coins and offers to double them.
 */
@RunWith(RobolectricTestRunner.class)
public class TypeTaskTest {

    @Test
    public void fiftyKeysEarnACoinThatIsClaimedFromTheServer() throws Exception {
        LuckyDogServer server = LuckyDogTestAccount.start();
        // Event 24 pays 30, the value the started activity's coin_num extra must carry.
        server.setEventReward(24, 30);
        Application app = RuntimeEnvironment.getApplication();

        CoolKeyboard keyboard = Robolectric.buildService(CoolKeyboard.class).create().get();
        EditText field = new EditText(app);
        EditorInfo info = new EditorInfo();
        // Only the input type and package name are set here; every other EditorInfo field keeps
        // its default.
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = app.getPackageName();
        // The input view is attached before startInput and onStartInputView, so both act on a
        // keyboard that already has its views.
        keyboard.setInputView(keyboard.onCreateInputView());
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        keyboard.onStartInputView(info, false);
        // Runs the work posted during startup before the type bar is shown.
        shadowOf(Looper.getMainLooper()).idle();

        // the top menu's type task switch
        KeyboardManager manager = keyboard.getKeyboardManager();
        manager.getNetProfitTask().showTypeBar();
        TypeBar bar = manager.getFaceCandidateParent().getTypeBar();
        // The coin starts disabled, so the later assertion shows that the typed keys enabled it.
        assertFalse(bar.findViewById(R.id.gold_coin_1).isEnabled());
        // Exactly 50 calls, the number of keys that earns one coin.
        for (int i = 0; i < 50; i++) {
            manager.onCodeInput('a', new int[] {'a'}, 'a', 0, 0, 0, null);
        }
        // Lets posted updates from the key handling reach the bar before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.findViewById(R.id.gold_coin_1).isEnabled());

        bar.findViewById(R.id.gold_coin_1).performClick();
        // peek leaves the intent in place, so the next line can consume it with
        // getNextStartedActivity.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DoubleCoinDialogActivity.class.getName(), started.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra fails as 0 instead of throwing.
        assertEquals(30, started.getIntExtra("coin_num", 0));
        // After the claim, the coin goes back to disabled.
        assertFalse(bar.findViewById(R.id.gold_coin_1).isEnabled());
    }

    /**
     * Up to 600 rounds of main-looper idle and a 25 ms sleep, about 15 seconds, then a final
     * assertion.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
