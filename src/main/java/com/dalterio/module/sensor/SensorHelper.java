/*
 * Wraps the system gyroscope: init looks it up once, and register and unregister attach a listener
 * to it.
 */
package com.dalterio.module.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The gyroscope. Without one, register and unregister do nothing.
 */
public class SensorHelper {

    private SensorManager sensorManager;
    private Sensor gyroscope;

    /**
     * Must run before register; until then both fields are null and register does nothing.
     */
    public void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
    }

    public void register(SensorEventListener listener) {
        if (gyroscope != null) {
            // Without a gyroscope the listener is not registered and receives no events.
            sensorManager.registerListener(listener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Depends only on the manager, so it runs even without a gyroscope and removes the listener
     * from every sensor.
     */
    public void unregister(SensorEventListener listener) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }
}
