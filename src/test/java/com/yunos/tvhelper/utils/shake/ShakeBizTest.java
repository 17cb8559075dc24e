/*
 * Adds an accelerometer to the shadow sensor manager and creates the ShakeBiz singleton if
 * missing. It then enables the singleton with a listener that counts shakes in mShakes. The tests
 * feed readings straight to onAcceleration. The instance is freed after each test, so enable
 * always runs on a fresh one.
 */
package com.yunos.tvhelper.utils.shake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.yunos.lego.LegoApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** Shake detection: strong movement counts, at most once a second, and only while enabled. */
@RunWith(RobolectricTestRunner.class)
public class ShakeBizTest {
    private int mShakes;
    private final ShakeDef.IOnShakeListener mListener = () -> mShakes++;

    @Before
    public void setUp() {
        SensorManager mgr = (SensorManager) LegoApp.ctx().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(mgr).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        if (!ShakeBiz.haveInst()) {
            ShakeBiz.createInst();
        }
        ShakeBiz.getInst().enable(mListener);
    }

    @After
    public void tearDown() {
        ShakeBiz.freeInstIf();
    }

    @Test
    public void strongMovementShakesOncePerInterval() {
        float g = SensorManager.GRAVITY_EARTH;
        ShakeBiz.getInst().onAcceleration(0, 0, g);          // lying still
        ShakeBiz.getInst().onAcceleration(g, g, g);          // 1.7 g: not enough
        assertEquals(0, mShakes);

        // Three g on x plus g on z crosses the threshold; the identical reading right after it
        // falls inside the interval, so the count stays at one.
        ShakeBiz.getInst().onAcceleration(3 * g, 0, g);
        ShakeBiz.getInst().onAcceleration(3 * g, 0, g);
        assertEquals(1, mShakes);

        // Advancing the main looper's clock by the whole interval lets the next strong reading
        // count again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ShakeBiz.SHAKE_INTERVAL_MS));
        ShakeBiz.getInst().onAcceleration(0, 3 * g, g);
        assertEquals(2, mShakes);
    }

    @Test
    public void disabledDetectorIgnoresMovement() {
        ShakeBiz.getInst().disableIf();
        ShakeBiz.getInst().onAcceleration(3 * SensorManager.GRAVITY_EARTH, 0, 0);
        assertEquals(0, mShakes);
    }
}
