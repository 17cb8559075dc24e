/*
 * Streams the phone's accelerometer and gyroscope readings as sensor commands through IB, as a
 * process-wide singleton made by createInst and released by freeInstIf. Activation is a chain:
 * enable registers for IDC connection events, an established connection registers for input-boost
 * availability, and only once that is available are the Android sensor listeners registered at
 * game rate. Each reading is scaled to integers, throttled per sensor type to one send per
 * MIN_SEND_INTERVAL milliseconds, sent, and then passed on to the optional IIbSensorListener. Each
 * callback also checks mIsEnabled, so disableIf stops further sends even while a later stage is
 * still registered.
 */
package com.yunos.tvhelper.inputboost.biz.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.inputboost.biz.main.IB;

public class IbSensor implements IbPublic.IIbSensor {
    /**
     * Minimum gap in milliseconds between two sends of the same sensor type; accelerometer and
     * gyroscope are throttled independently of each other.
     */
    private static final int MIN_SEND_INTERVAL = 50;

    // / 重力感应对应 Sensor.TYPE_ACCELEROMETER 和 陀螺仪对应 Sensor.TYPE_GYROSCOPE

    // / fact: 0x01, 0x04
    private SparseArray<Long> mSendTimeArr = new SparseArray<>(2);
    /**
     * True only between enable and disableIf; the availability and sensor callbacks return early
     * while it is false.
     */
    private boolean mIsEnabled;
    /**
     * Chooses the accelerometer axis order; disableIf resets it to true (portrait).
     */
    private boolean mIsPortrait;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(mInst == null);

        mInst = new IbSensor();
    }

    /**
     * The static reference is cleared before closeObj, so haveInst already reports false;
     * afterwards the sensor fields are null and haveGSensor and haveGyroSensor return false.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            IbSensor tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static IbSensor getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private static IbSensor mInst;

    /**
     * Instance field initializers, including the sensor lookups declared further down, run before
     * this body, so the log shows which sensors the device has.
     */
    private IbSensor() {
        LogEx.i(tag(), "have g sensor: " + (null != this.mGSensor) + ", have gyro: " + (null != this.mGyroSensor));
    }

    private void closeObj() {
        this.mGyroSensor = null;
        this.mGSensor = null;
        this.mSensorMgr = null;
    }

    @Override
    public void enable(@Nullable IbPublic.IIbSensorListener ibSensorListener, boolean isPortrait) {
        LogEx.i(tag(), "hit");

        // Calling enable twice without a disableIf in between trips this assertion.
        AssertEx.logic("duplicated enabled", !this.mIsEnabled);
        this.mIsEnabled = true;
        this.mIbSensorListener = ibSensorListener;
        this.mIsPortrait = isPortrait;

        // No sensor is read yet; the chain continues in mCommListener.onEstablished.
        IdcApiBu.api().idcComm().registerCommListener(this.mCommListener);
    }

    @Override
    public void disableIf() {
        // Returns without effect when not enabled, so it may be called repeatedly.
        if (!this.mIsEnabled) {
            return;
        }

        LogEx.i(tag(), "hit");

        this.mIsEnabled = false;
        IdcApiBu.api().idcComm().unregisterCommListenerIf(this.mCommListener);

        this.mIsPortrait = true;
        this.mIbSensorListener = null;
    }

    @Override
    public boolean haveGSensor() {
        return null != this.mGSensor;
    }

    @Override
    public boolean haveGyroSensor() {
        return null != this.mGyroSensor;
    }

    /**
     * Availability is observed only while a connection exists: it is registered on establish and
     * unregistered on disconnect.
     */
    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            IbApiBu.api().observer().registerAvailListener(mIbAvailListener);
        }

        @Override
        public void onDisconnected() {
            IbApiBu.api().observer().unregisterAvailListener(mIbAvailListener);
        }
    };

    private IbPublic.IIbAvailListener mIbAvailListener = new IbPublic.IIbAvailListener() {
        @Override
        public void onIbAvailable() {
            // This listener stays registered after disableIf, so the guard keeps a disabled
            // instance from starting the sensors.
            if (!mIsEnabled) {
                return;
            }

            if (null != mIbSensorListener) {
                mIbSensorListener.onSensorStart();
            }

            if (null != mGSensor) {
                mSensorMgr.registerListener(mSensorEvtListener, mGSensor, SensorManager.SENSOR_DELAY_GAME);
            }

            if (null != mGyroSensor) {
                mSensorMgr.registerListener(mSensorEvtListener, mGyroSensor, SensorManager.SENSOR_DELAY_GAME);
            }

            // Zero timestamps make willSend accept the first reading of each type, since the
            // current time minus zero exceeds the interval; these keys must exist before any event
            // reaches willSend.
            mSendTimeArr.put(Sensor.TYPE_ACCELEROMETER, 0L);
            mSendTimeArr.put(Sensor.TYPE_GYROSCOPE, 0L);
        }

        @Override
        public void onIbUnavailable() {
            if (null != mGSensor) {
                mSensorMgr.unregisterListener(mSensorEvtListener, mGSensor);
            }

            if (null != mGyroSensor) {
                mSensorMgr.unregisterListener(mSensorEvtListener, mGyroSensor);
            }

            mSendTimeArr.put(Sensor.TYPE_ACCELEROMETER, 0L);
            mSendTimeArr.put(Sensor.TYPE_GYROSCOPE, 0L);

            if (null != mIbSensorListener) {
                mIbSensorListener.onSensorStopIf();
            }
        }
    };

    /**
     * Field initializers run in textual order, so mSensorMgr is set before the two
     * getDefaultSensor calls below; either sensor is null when the device lacks it.
     */
    private SensorManager mSensorMgr = (SensorManager) LegoApp.ctx().getSystemService(Context.SENSOR_SERVICE);
    private Sensor mGSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    private Sensor mGyroSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

    private IbPublic.IIbSensorListener mIbSensorListener;

    private SensorEventListener mSensorEvtListener = new SensorEventListener() {
        private static final float COVERT_A = 1000f;
        private static final float COVERT_GYRO = 286.47888f;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (!mIsEnabled) {
                return;
            }

            if (!IbApiBu.api().isIbAvailable()) {
                return;
            }

            int type = event.sensor.getType();
            boolean isOk = true;

            // The do-while(false) only lets break jump to the isOk check; isOk stays true only
            // when a command was sent, so the listener gets events at the throttled rate.
            do {
                if (Sensor.TYPE_ACCELEROMETER == type) {
                    if (!willSend(type)) {
                        isOk = false;
                        break;
                    }

                    // Example: values (1, 2, 9.8) give gx 2000, gy -4000 (y is negated) and gz
                    // 9800; the int casts truncate toward zero.
                    int gx = (int) (event.values[0] * COVERT_A * 2);
                    int gy = (int) (event.values[1] * COVERT_A * -2);
                    int gz = (int) (event.values[2] * COVERT_A * 1);

                    // 257: accelerometer command; x and y are swapped in landscape
                    if (mIsPortrait) {
                        IB.getInst().sendSensorCmd(257, gx, gy, gz);
                    }
                    else {
                        // With the same example, landscape sends (-4000, 2000, 9800).
                        IB.getInst().sendSensorCmd(257, gy, gx, gz);
                    }
                }

                else if (Sensor.TYPE_GYROSCOPE == type) {
                    if (!willSend(type)) {
                        isOk = false;
                        break;
                    }

                    // All three axes use the same factor and, unlike the accelerometer, get no
                    // orientation swap.
                    int gx = (int) (event.values[0] * COVERT_GYRO);
                    int gy = (int) (event.values[1] * COVERT_GYRO);
                    int gz = (int) (event.values[2] * COVERT_GYRO);

                    // 260: gyroscope command
                    IB.getInst().sendSensorCmd(260, gx, gy, gz);

                }

                else {
                    isOk = false;
                    break;
                }

            } while (false);

            if (isOk) {
                if (null != mIbSensorListener) {
                    mIbSensorListener.onSensorChanged(event);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Forwarded without the enabled or throttle checks.
            if (null != mIbSensorListener) {
                mIbSensorListener.onAccuracyChanged(sensor, accuracy);
            }
        }
    };

    /**
     * Returns true and records the time when at least MIN_SEND_INTERVAL ms have passed since the
     * last accepted send of this type; e.g. with the last send at 1000, an event at 1030 is
     * dropped and one at 1050 is sent and becomes the new last. Rejected events leave the
     * timestamp unchanged, and the type must already be a key, put there by the availability
     * callbacks.
     */
    private boolean willSend(int sensorType) {
        // / dent cpu when too quickly
        int index = mSendTimeArr.indexOfKey(sensorType);
        AssertEx.logic(index >= 0);

        boolean isOk;
        long last = mSendTimeArr.get(sensorType);
        long now = System.currentTimeMillis();
        isOk = now - last >= MIN_SEND_INTERVAL;
        if (isOk) {
            mSendTimeArr.put(sensorType, now);
        }

        return isOk;
    }

}
