/*
 * Turns accelerometer readings into shake notices for a single listener. enable registers a sensor
 * listener with the system sensor manager, and each reading goes to onAcceleration. onAcceleration
 * scales the size of the acceleration to g and calls the listener when it passes the threshold.
 * disableIf unregisters the sensor. mListener doubles as the enabled flag: it is set only when an
 * accelerometer exists and is cleared on disable.
 */
package com.yunos.tvhelper.utils.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * Shake detection on the accelerometer for one listener at a time: enable replaces the listener
 * and disableIf stops listening. A shake is an acceleration beyond SHAKE_THRESHOLD (in g, gravity
 * included).
 */
public class ShakeBiz {
    static final float SHAKE_THRESHOLD = 2.2f;
    static final long SHAKE_INTERVAL_MS = 1000;

    private static ShakeBiz mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new ShakeBiz();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            ShakeBiz bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static ShakeBiz getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private ShakeDef.IOnShakeListener mListener;
    /**
     * Elapsed real time of the last notice; 0 means no notice since enable.
     */
    private long mLastShakeTime;

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            onAcceleration(event.values[0], event.values[1], event.values[2]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private ShakeBiz() {
    }

    private void closeObj() {
        disableIf();
    }

    private SensorManager sensorMgr() {
        return (SensorManager) LegoApp.ctx().getSystemService(Context.SENSOR_SERVICE);
    }

    public void enable(ShakeDef.IOnShakeListener listener) {
        AssertEx.logic(null != listener);
        // Any earlier listener is dropped and the sensor unregistered first, so the sensor is
        // never registered twice.
        disableIf();

        SensorManager mgr = sensorMgr();
        Sensor sensor = null != mgr ? mgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        // Without a sensor manager or an accelerometer, shaking stays off and mListener stays
        // null, so disableIf later does nothing.
        if (null == sensor) {
            LogEx.w(tag(), "no accelerometer");
            return;
        }
        mListener = listener;
        mLastShakeTime = 0;
        mgr.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void disableIf() {
        if (null != mListener) {
            mListener = null;
            SensorManager mgr = sensorMgr();
            if (null != mgr) {
                mgr.unregisterListener(mSensorListener);
            }
        }
    }

    void onAcceleration(float x, float y, float z) {
        if (null == mListener) {
            return;
        }
        // The magnitude is divided by standard gravity, so a phone at rest reads about 1. For x
        // 20, y 10, z 9.81 the result is sqrt(400+100+96.2)/9.81 ≈ 2.49, which passes 2.2.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        // Once past the threshold, a reading 500 ms after the last notice is skipped and one 1000
        // ms or more after it fires. The first strong enough reading after enable fires at once,
        // because mLastShakeTime is 0.
        if (g > SHAKE_THRESHOLD && (0 == mLastShakeTime || now - mLastShakeTime >= SHAKE_INTERVAL_MS)) {
            mLastShakeTime = now;
            LogEx.i(tag(), "shaking, g: " + g);
            mListener.onShaking();
        }
    }
}
