/*
 * Subscribes to String events on the RxBus singleton and posts one delayed String and one delayed
 * Integer. It then advances the main looper in two steps to check both the timing and the type
 * filter.
 */
package com.sylario.coolkeyboard.base.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    @Test
    public void delayedEventReachesSubscribersOfItsTypeOnlyAfterTheDelay() {
        final List<String> received = new ArrayList<>();
        Disposable d = RxBus.getInstance().toObservable(String.class).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                received.add(s);
            }
        });

        RxBus.getInstance().postDelayed("coins", 200L);
        // Same 200 ms delay, but an Integer, which must never reach the String subscriber.
        RxBus.getInstance().post(7, 200L);
        // 150 ms is before the delay ends; the next 100 ms brings the looper to 250 ms, past it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(received.isEmpty());

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, received.size());
        assertEquals("coins", received.get(0));
        d.dispose();
    }
}
