package com.nordelor.keyboard.tools.flashlight;

/**
 * Told when the torch is switched and when its availability changes.
 */
public interface FlashlightListener {

    /**
     * @param state {@link FlashlightManager#STATE_AVAILABLE} or {@link FlashlightManager#STATE_UNAVAILABLE}
     */
    void onStateChanged(int state);

    void onSwitchChanged(boolean status);
}
