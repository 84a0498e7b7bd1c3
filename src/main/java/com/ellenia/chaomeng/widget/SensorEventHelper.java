package com.ellenia.chaomeng.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the location marker to the direction the phone points at. It listens to the rotation
 * vector sensor (the orientation sensor on devices without one) and rotates the current marker,
 * at most every 100 ms and only for changes of 3 degrees or more. Without either sensor it does
 * nothing.
 */
public class SensorEventHelper implements SensorEventListener {

    private static final long MIN_INTERVAL = 100;

    private static final float MIN_ANGLE_CHANGE = 3f;

    private final Context mContext;

    private final SensorManager mSensorManager;

    private final Sensor mSensor;

    private boolean registered;

    private long lastTime;

    private float mAngle;

    private Marker mMarker;

    public SensorEventHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = null;
        if (mSensorManager != null) {
            sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (sensor == null) {
                sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            }
        }
        mSensor = sensor;
    }

    /**
     * Safe to call repeatedly; a second call while registered does nothing.
     */
    public void registerSensorListener() {
        if (registered || mSensor == null) {
            return;
        }
        registered = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unRegisterSensorListener() {
        if (!registered) {
            return;
        }
        mSensorManager.unregisterListener(this, mSensor);
        registered = false;
    }

    /**
     * The marker to rotate; null stops rotating.
     */
    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = SystemClock.uptimeMillis();
        if (now - lastTime < MIN_INTERVAL) {
            return;
        }
        float azimuth;
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            float[] rotation = new float[9];
            float[] orientation = new float[3];
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            SensorManager.getOrientation(rotation, orientation);
            azimuth = (float) Math.toDegrees(orientation[0]);
        } else {
            azimuth = event.values[0];
        }
        float angle = (azimuth + screenRotation()) % 360;
        if (angle < 0) {
            angle += 360;
        }
        if (Math.abs(mAngle - angle) < MIN_ANGLE_CHANGE) {
            return;
        }
        mAngle = angle;
        lastTime = now;
        if (mMarker != null) {
            // the map turns markers counter-clockwise, the compass counts clockwise
            mMarker.setRotateAngle(360 - mAngle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * How far the screen content is turned from the device's natural orientation, in degrees.
     */
    private int screenRotation() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        Display display = windowManager.getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return -90;
            default:
                return 0;
        }
    }
}
