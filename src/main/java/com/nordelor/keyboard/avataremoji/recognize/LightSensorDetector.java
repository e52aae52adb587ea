/*
 * Watches the ambient light sensor and tells one listener when the reading crosses a fixed
 * brightness threshold. The constructor checks once whether a light sensor exists. startListening
 * registers only if that check passed and no registration is active, and stopListening undoes it;
 * the registered flag keeps the two paired. onSensorChanged turns each reading into a bright or
 * dark boolean and calls the listener only when that boolean changes.
 */
package com.nordelor.keyboard.avataremoji.recognize;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class LightSensorDetector implements SensorEventListener {

    public interface OnLightChangedListener {
        void onLightChanged(boolean isLightEnough);
    }

    private final Context context;

    private SensorManager sensorManager;
    private List<Sensor> sensors;

    private boolean registered;
    private boolean hasLightSensor = false;

    /**
     * Readings strictly above 40 count as bright, so a reading of exactly 40.0 counts as dark.
     */
    private float lightThreshold = 40.f;
    /**
     * Starts as bright, so a first dark reading fires onLightChanged(false) while a first bright
     * reading fires nothing.
     */
    private boolean lightAbove = true;
    private OnLightChangedListener listener;

    public LightSensorDetector(Context context) {
        this.context = context;
        checkLightSensor();
    }

    private void checkLightSensor() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Scans every sensor so that hasLightSensor is decided once, here, before any registration
        // is attempted.
        sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : sensors) {
            if (Sensor.TYPE_LIGHT == sensor.getType()) {
                hasLightSensor = true;
                break;
            }
        }
    }

    public void startListening() {
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (sensor != null && hasLightSensor && !registered) {
                // The flag is set before registering, so repeated startListening calls register
                // only once until stopListening clears it.
                registered = true;
                sensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stopListening() {
        if (sensorManager != null && registered) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            boolean light = event.values[0] > lightThreshold;
            // Example: readings 50, 30, 20, 60 give bright, dark, dark, bright, so the listener is
            // called with false and then true. The state is stored even when no listener is set.
            if (lightAbove != light && listener != null) {
                listener.onLightChanged(light);
            }
            lightAbove = light;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setListener(OnLightChangedListener listener) {
        this.listener = listener;
    }
}
