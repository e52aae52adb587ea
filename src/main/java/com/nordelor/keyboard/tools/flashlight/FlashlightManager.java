/*
 * Keeps one process-wide controller of the camera torch, built lazily from the application
 * context. setOn finds and caches the first camera with a flash unit, switches its torch through
 * the camera2 CameraManager and tells listeners when the on/off state changes. On API 23 and
 * above, a torch callback on the main looper also reports changes made elsewhere to that cached
 * camera. A device without a torch, and any failure, reaches listeners as STATE_UNAVAILABLE
 * instead of an exception.
 */
package com.nordelor.keyboard.tools.flashlight;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Switches the camera torch (the flashlight of the notification) and tells listeners of its state.
 */
public class FlashlightManager {

    public static final int STATE_AVAILABLE = 1;
    public static final int STATE_UNAVAILABLE = 0;

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile FlashlightManager instance;

    private final CameraManager cameraManager;
    /**
     * Copy-on-write, so a listener can add or remove listeners during a notification loop without
     * a ConcurrentModificationException.
     */
    private final List<FlashlightListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Stays null until findTorchCamera succeeds, so torch callbacks that arrive earlier match no
     * id and are ignored.
     */
    private String cameraId;
    private boolean on;

    public static FlashlightManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FlashlightManager.class) {
                if (instance == null) {
                    instance = new FlashlightManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private FlashlightManager(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // registerTorchCallback and setTorchMode both need API 23, so older devices get no
        // callback.
        if (cameraManager != null && Build.VERSION.SDK_INT >= 23) {
            cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(String id, boolean enabled) {
                    if (id.equals(cameraId)) {
                        for (FlashlightListener l : listeners) {
                            // Any torch change on the chosen camera means it is usable, so
                            // availability is reported before the switch state.
                            l.onStateChanged(STATE_AVAILABLE);
                        }
                        if (enabled != on) {
                            on = enabled;
                            notifySwitch();
                        }
                    }
                }

                @Override
                public void onTorchModeUnavailable(String id) {
                    if (id.equals(cameraId)) {
                        for (FlashlightListener l : listeners) {
                            l.onStateChanged(STATE_UNAVAILABLE);
                        }
                    }
                }
            }, new Handler(Looper.getMainLooper()));
        }
    }

    public boolean isOn() {
        return on;
    }

    /**
     * Switches the torch of the first camera that has a flash unit; nothing happens on a device
     * without one.
     */
    public void setOn(boolean on) {
        String id = findTorchCamera();
        // Listeners hear STATE_UNAVAILABLE and on keeps its old value.
        if (id == null || Build.VERSION.SDK_INT < 23) {
            for (FlashlightListener l : listeners) {
                l.onStateChanged(STATE_UNAVAILABLE);
            }
            return;
        }
        try {
            cameraManager.setTorchMode(id, on);
            // Only a real change notifies: setOn(true) twice gives one onSwitchChanged, and the
            // later torch callback finds on already equal to enabled and stays quiet.
            if (this.on != on) {
                this.on = on;
                notifySwitch();
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            for (FlashlightListener l : listeners) {
                l.onStateChanged(STATE_UNAVAILABLE);
            }
        }
    }

    public void addListener(FlashlightListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FlashlightListener listener) {
        listeners.remove(listener);
    }

    private void notifySwitch() {
        for (FlashlightListener l : listeners) {
            l.onSwitchChanged(on);
        }
    }

    private String findTorchCamera() {
        // A success is cached, so the camera list is scanned once; a failed scan is tried again on
        // the next call.
        if (cameraId != null) {
            return cameraId;
        }
        if (cameraManager == null) {
            return null;
        }
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // The key can be null, and Boolean.TRUE.equals counts a missing value as no flash.
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameraId = id;
                    return id;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            return null;
        }
        return null;
    }
}
