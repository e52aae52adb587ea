/*
 * Combines two platform callbacks for a camera screen. SensorManager feeds light readings into
 * mLux, which both light checks read. An OrientationEventListener tracks whether the device is
 * tilted more than 45 degrees from upright. start registers both and sends the first resume, and
 * stop unregisters both. mStarted guards each of them, so repeated calls do nothing. The listener
 * must be set before start to hear the first resume.
 */
package com.sylario.coolkeyboard.base.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Watches the light sensor and the device's tilt while the camera is up. The light is "enough"
 * from {@link #LIGHT_ENOUGH} lux and "too dark" below {@link #LIGHT_TOO_DARK}; until the sensor
 * has reported, neither holds. The listener hears when the camera can be used again: once at
 * start, and each time the device comes back upright after being tilted away.
 */
public class OrientationHelper implements SensorEventListener {

    public interface OrientationListener {
        void onCameraResumed(boolean firstResume);
    }

    static final float LIGHT_ENOUGH = 50f;
    static final float LIGHT_TOO_DARK = 10f;
    private static final int TILT_AWAY = 45;

    private final SensorManager mSensorManager;
    private final OrientationEventListener mOrientationListener;
    private OrientationListener mListener;
    /**
     * The -1 value fails both light checks: it is below 50, and the >= 0 test in isTooDark
     * excludes it.
     */
    private float mLux = -1f;
    private boolean mTiltedAway;
    private boolean mStarted;

    public OrientationHelper(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mOrientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN arrives when the device lies near flat; such readings leave
                // the tilt state unchanged.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Orientation runs from 0 to 359 degrees, so the distance from upright is taken
                // the shorter way round. 350 gives min(350, 10) = 10, which counts as upright,
                // while 90 or 270 gives 90, which counts as tilted away.
                int tilt = Math.min(orientation, 360 - orientation);
                if (tilt > TILT_AWAY) {
                    mTiltedAway = true;
                } else if (mTiltedAway) {
                    mTiltedAway = false;
                    if (mListener != null) {
                        mListener.onCameraResumed(false);
                    }
                }
            }
        };
    }

    public void setListener(OrientationListener listener) {
        mListener = listener;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        // Without a sensor service or a light sensor, mLux stays -1, so neither light check ever
        // holds.
        if (mSensorManager != null) {
            Sensor light = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (light != null) {
                mSensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        // Without orientation support the listener stays disabled, so the only resume ever sent is
        // the first one from start.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
        if (mListener != null) {
            mListener.onCameraResumed(true);
        }
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        mOrientationListener.disable();
    }

    public boolean isLightEnough() {
        return mLux >= LIGHT_ENOUGH;
    }

    public boolean isTooDark() {
        return mLux >= 0 && mLux < LIGHT_TOO_DARK;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // values[0] of a light sensor event is the illuminance in lux.
            mLux = event.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
