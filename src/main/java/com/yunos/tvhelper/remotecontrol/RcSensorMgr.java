/*
 * Streams the phone's accelerometer and gyroscope readings to the remote side as scaled integers.
 * One process-wide instance is made with createInst, read with getInst and torn down with
 * freeInstIf. enable registers one shared listener for whichever of the two sensors exist, and
 * disableIf removes it. Each event is converted, limited per sensor type by willSend to one send
 * per m_MiniSendInterval milliseconds, and handed to InputBoostThreadUtil. An optional raw
 * listener passed to enable also sees the events while enabled.
 */
package com.yunos.tvhelper.remotecontrol;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.inputboost.InputBoostClient;
import com.yunos.tvhelper.inputboost.InputBoostThreadUtil;

public class RcSensorMgr {

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst(Context ctx) {
        // createInst may be called only once until freeInstIf clears the instance; a second call
        // fails the assertion.
        AssertEx.logic(null == mInst);
        mInst = new RcSensorMgr(ctx);
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static field is cleared before closeObj runs, so haveInst already reports false
            // and getInst asserts during teardown.
            RcSensorMgr bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static RcSensorMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private static RcSensorMgr mInst;

    public boolean haveGSensor() {
        return null != mGSensor;
    }

    public boolean haveGyroSensor() {
        return null != mGyroSensor;
    }

    private RcSensorMgr(Context ctx) {
        LogEx.i(tag(), "hit");

        mCtx = ctx;
        initSensor();
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        freeSensor();
        mCtx = null;
    }

    private void initSensor() {
        mSensorManager = (SensorManager) mCtx.getSystemService(Context.SENSOR_SERVICE);
        mGSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        LogEx.i(tag(), "have TYPE_ACCELEROMETER: " + (null != mGSensor));
        mGyroSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        LogEx.i(tag(), "have TYPE_GYROSCOPE: " + (null != mGyroSensor));
    }

    private void freeSensor() {
        mGyroSensor = null;
        mGSensor = null;
        mSensorManager = null;
    }

    public void enable() {
        enable(null);
    }

    public void enable(SensorEventListener rawSensorListener) {
        // Enabling twice without disableIf in between fails this assertion.
        AssertEx.logic(!mIsEnabled);
        mIsEnabled = true;

        LogEx.i(tag(), "hit");

        if (null != mGSensor) {
            mSensorManager.registerListener(mSensorEvtListener, mGSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        // Both send times are reset to 0 even when a sensor is missing, because willSend asserts
        // that the key exists. A start of 0 also lets the first event through, since the current
        // time minus 0 is far above the interval.
        mSendTimeArr.put(Sensor.TYPE_ACCELEROMETER, 0L);
        if (null != mGyroSensor) {
            mSensorManager.registerListener(mSensorEvtListener, mGyroSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        mSendTimeArr.put(Sensor.TYPE_GYROSCOPE, 0L);

        mRawSensorListener = rawSensorListener;
    }

    public void disableIf() {
        if (mIsEnabled) {
            mIsEnabled = false;

            LogEx.i(tag(), "hit");

            mRawSensorListener = null;

            if (null != mGSensor) {
                mSensorManager.unregisterListener(mSensorEvtListener, mGSensor);
            }
            mSendTimeArr.put(Sensor.TYPE_ACCELEROMETER, 0L);
            if (null != mGyroSensor) {
                mSensorManager.unregisterListener(mSensorEvtListener, mGyroSensor);
            }
            mSendTimeArr.put(Sensor.TYPE_GYROSCOPE, 0L);
        }
    }

    private boolean mIsEnabled;

    private SensorEventListener mSensorEvtListener = new SensorEventListener() {

        private final static float COVERT_A = 1000f;

        private final static float COVERT_GYRO = 286.4789f; // ~5 * 180/Math.PI

        @Override
        public void onSensorChanged(SensorEvent event) {
            do {
                // Events delivered after disableIf has run are dropped here, and the raw listener
                // does not see them either.
                if (!mIsEnabled) {
                    break;
                }

                int sensorType = event.sensor.getType();
                if (Sensor.TYPE_ACCELEROMETER == sensorType) {
                    do {
                        if (!willSend(sensorType)) {
                            break;
                        }

                        // Acceleration in m/s² is scaled by 1000 and doubled, with y negated: x =
                        // 0.5 gives 1000, y = 0.5 gives -1000, and z = 9.81 gives 9810. The int
                        // cast truncates toward zero.
                        int nx = (int) (event.values[0] * COVERT_A * 2.0f);
                        int ny = (int) (event.values[1] * COVERT_A * -2.0f);
                        int nz = (int) (event.values[2] * COVERT_A * 1.0f);
                        // x and y are sent swapped
                        sendSensorEvent(InputBoostClient.Proto_Req_G_Sensor_Data, ny, nx, nz);
                    } while (false);
                } else if (Sensor.TYPE_GYROSCOPE == sensorType) {
                    do {
                        if (!willSend(sensorType)) {
                            break;
                        }

                        // Angular speed in rad/s times 286.4789 gives five times degrees per
                        // second, so 1.0 rad/s becomes 286 after truncation.
                        int nx = (int) (event.values[0] * COVERT_GYRO);
                        int ny = (int) (event.values[1] * COVERT_GYRO);
                        int nz = (int) (event.values[2] * COVERT_GYRO);
                        sendSensorEvent(InputBoostClient.Proto_Req_GYRO_Sensor_Data, nx, ny, nz);
                    } while (false);
                }

                // The raw listener gets every event that passed the enabled check, including ones
                // the interval check kept from being sent.
                if (null != mRawSensorListener) {
                    mRawSensorListener.onSensorChanged(event);
                }
            } while (false);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (null != mRawSensorListener) {
                mRawSensorListener.onAccuracyChanged(sensor, accuracy);
            }
        }
    };

    private SensorEventListener mRawSensorListener;

    private SensorManager mSensorManager;
    private Sensor mGSensor;
    private Sensor mGyroSensor;

    private Context mCtx;

    private final static int MIN_SEND_INTERVAL = 50; // in ms

    /**
     * Public and static, so it is shared by all instances and read again on each willSend call;
     * setMiniSendInterval therefore takes effect on the next event.
     */
    public static int m_MiniSendInterval = MIN_SEND_INTERVAL; // in ms

    private SparseArray<Long> mSendTimeArr = new SparseArray<Long>(2);

    /**
     * Returns true and records the time only when at least m_MiniSendInterval ms have passed since
     * the last accepted send. With 50 ms and a last send at 1000, an event at 1030 is dropped,
     * while one at 1060 is sent and becomes the new reference.
     */
    private boolean willSend(int sensorType) {
        AssertEx.logic(mSendTimeArr.indexOfKey(sensorType) >= 0);

        long pre = mSendTimeArr.get(sensorType);
        long cur = System.currentTimeMillis();

        boolean ret = cur - pre >= m_MiniSendInterval;

        if (ret) {
            mSendTimeArr.put(sensorType, cur);
        }

        return ret;
    }

    /**
     * type goes first; x, y and z fill the third, fourth and sixth arguments, and the other two
     * are 0.
     */
    private void sendSensorEvent(int type, int x, int y, int z) {
        InputBoostThreadUtil.getRemoteThreadUtil().sendMsg(type, 0, x, y, 0, z);
    }

    public static void setMiniSendInterval(int delay) {
        m_MiniSendInterval = delay;
    }

}
