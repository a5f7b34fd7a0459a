package com.velrolia.android.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Sensor listener of the AditionView: reports tilt, shake, heading and rotation to it while the ad
 * listens to them (tiltChange, shake, headingChange, rotationChange).
 */
public class AccelListener implements SensorEventListener {

    /** acceleration, in multiples of gravity, that counts as a shake */
    private static final float SHAKE_THRESHOLD = 2.5f;
    /** milliseconds between two shakes */
    private static final long SHAKE_INTERVAL = 1000;

    public boolean registeredTiltListeners = false;
    public boolean registeredShakeListeners = false;
    public boolean registeredHeadingListeners = false;
    public boolean registeredRotationListeners = false;

    private SensorManager sensorManager;
    private AditionView aditionView;

    private float[] gravity;
    private float[] geomagnetic;
    private long lastShake = 0;

    public AccelListener(Context context, AditionView view) {
        this.aditionView = view;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void startTrackingTilt() {
        registeredTiltListeners = true;
        registerSensors();
    }

    public void stopTrackingTilt() {
        registeredTiltListeners = false;
        registerSensors();
    }

    public void startTrackingShake() {
        registeredShakeListeners = true;
        registerSensors();
    }

    public void stopTrackingShake() {
        registeredShakeListeners = false;
        registerSensors();
    }

    public void startTrackingHeading() {
        registeredHeadingListeners = true;
        registerSensors();
    }

    public void stopTrackingHeading() {
        registeredHeadingListeners = false;
        registerSensors();
    }

    public void startTrackingRotation() {
        registeredRotationListeners = true;
        registerSensors();
    }

    public void stopTrackingRotation() {
        registeredRotationListeners = false;
        registerSensors();
    }

    public void stopAllListeners() {
        registeredTiltListeners = false;
        registeredShakeListeners = false;
        registeredHeadingListeners = false;
        registeredRotationListeners = false;
        registerSensors();
    }

    /** listens to the sensors the tracked values need, and to no others */
    private void registerSensors() {
        sensorManager.unregisterListener(this);
        gravity = null;
        geomagnetic = null;
        if (registeredTiltListeners || registeredShakeListeners || registeredHeadingListeners) {
            register(Sensor.TYPE_ACCELEROMETER);
        }
        if (registeredHeadingListeners) {
            register(Sensor.TYPE_MAGNETIC_FIELD);
        }
        if (registeredRotationListeners) {
            register(Sensor.TYPE_GYROSCOPE);
        }
    }

    private void register(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                gravity = values.clone();
                if (registeredTiltListeners) {
                    aditionView.onTilt(values[0], values[1], values[2]);
                }
                if (registeredShakeListeners) {
                    float force = (float) Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]) / SensorManager.GRAVITY_EARTH;
                    long now = System.currentTimeMillis();
                    if (force > SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL) {
                        lastShake = now;
                        aditionView.onShake();
                    }
                }
                if (registeredHeadingListeners) {
                    updateHeading();
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = values.clone();
                updateHeading();
                break;
            case Sensor.TYPE_GYROSCOPE:
                aditionView.onRotate(values[0], values[1], values[2]);
                break;
        }
    }

    /** the compass heading in degrees (0 = north), from the last gravity and magnetic field */
    private void updateHeading() {
        if (gravity == null || geomagnetic == null) {
            return;
        }
        float[] rotation = new float[9];
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            float heading = (float) Math.toDegrees(orientation[0]);
            aditionView.onHeadingChange(heading < 0 ? heading + 360 : heading);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
