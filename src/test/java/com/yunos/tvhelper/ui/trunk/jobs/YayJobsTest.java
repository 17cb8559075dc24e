/*
 * Starts a stub cloud server and adds an accelerometer to Robolectric's sensor manager before
 * initialising the app, so shake listeners have a sensor to listen on. One test walks the whole
 * flow in order. A shake on the personal center opens the shake page, and a shake there leads to
 * the event's WindVane page. After the server stops, a further shake shows the no-result view.
 * Each step relies on the screen the step before it opened.
 */
package com.yunos.tvhelper.ui.trunk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.PcenterActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.YayActivity;

import mtopserver.MtopStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Shaking the phone: on any page it opens the shake page; there a shake looks up the current
 * event in the cloud and opens its page, or says there is none when the cloud does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class YayJobsTest {
    private final Screens mScreens = new Screens();
    private MtopStubServer mServer;
    private SensorManager mSensors;
    private Sensor mAccelerometer;

    @Before
    public void setUp() throws Exception {
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        mSensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before LegoApp.init2, so the sensor already exists when the app starts.
        shadowOf(mSensors).addSensor(mAccelerometer);
        LegoApp.init2();
    }

    @After
    public void tearDown() {
        mScreens.finish();
        mServer.stop();
    }

    private void shake() {
        // A single reading of 30 m/s² on x, about three times gravity, is sent to every listener;
        // idle then runs what they posted to the main thread.
        shadowOf(mSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mAccelerometer).setValues(new float[] {30f, 0f, 0f}).build());
        Screens.idle();
    }

    @Test
    public void aShakeFindsTheEventPageOrSaysThereIsNone() {
        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        shake();
        Activity yay = mScreens.follow(caller);
        assertEquals(YayActivity.class, yay.getClass());

        shake();
        // The lookup goes to the server, so the started activity is polled for up to 10000 ms.
        assertTrue(Screens.waitFor(() -> null != shadowOf(yay).peekNextStartedActivity(), 10000));
        Intent page = Screens.started(yay);
        assertEquals(WindVaneActivity.class.getName(), page.getComponent().getClassName());
        // The event address travels inside the UiH5Opt extra stored under the key opt.
        assertEquals("https://yay.example/home", ((UiH5Public.UiH5Opt) page.getSerializableExtra("opt")).mUrl);

        mServer.stop();
        // The condition never holds, so this only lets 1500 ms pass before the next shake.
        Screens.waitFor(() -> false, 1500);
        shake();
        View noResult = yay.findViewById(R.id.yay_noresult);
        assertTrue(Screens.waitFor(() -> View.VISIBLE == noResult.getVisibility(), 10000));
    }
}
