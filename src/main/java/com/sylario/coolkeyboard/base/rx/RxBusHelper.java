package com.sylario.coolkeyboard.base.rx;

/**
 * Reaches the app's {@link RxBus}.
 */
public class RxBusHelper {

    public static RxBus getInstance() {
        return RxBus.getInstance();
    }
}
