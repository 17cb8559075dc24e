package com.yunos.tvhelper.rc;

import static com.yunos.tvhelper.rc.RcTestUtil.connect;
import static com.yunos.tvhelper.rc.RcTestUtil.tap;
import static com.yunos.tvhelper.rc.RcTestUtil.waitFor;
import static com.yunos.tvhelper.rc.RcTestUtil.waitForTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcActivity;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcModeMgr;
import com.yunos.tvhelper.ui.rc.main.activity.JoystickGroupActivity;
import com.yunos.tvhelper.ui.rc.main.activity.JoystickPickerActivity;
import com.yunos.tvhelper.ui.rc.main.activity.RcGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * The remote-control pads send their keys over the link to the TV (stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class RcPadTest {

    private TvStandin mTv;
    /**
     * Set only by open; it stays null in tests that build other activities, and tearDown closes it
     * only when set.
     */
    private ActivityController<RcActivity> mAct;

    @Before
    public void setUp() throws Exception {
        mTv = new TvStandin(RcTestUtil.TV_HOST, TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
        // the phone's motion sensors (read when the input boost bundle is created)
        shadowOf(sensorMgr()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Runs after the sensor is registered, because the input boost bundle reads the sensors
        // when it is created.
        RcTestUtil.loadBundles();
    }

    @After
    public void tearDown() {
        if (null != mAct) {
            // Walks the screen down its lifecycle so its listeners are released before the bundles
            // they use are destroyed.
            mAct.pause().stop().destroy();
        }
        try {
            RcTestUtil.unloadBundles();
        } finally {
            mTv.stop();
        }
    }

    private static SensorManager sensorMgr() {
        return (SensorManager) LegoApp.ctx().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Top-left of child in ancestor's coordinates. */
    private static int[] posIn(View child, View ancestor) {
        int x = 0;
        int y = 0;
        // Sums each view's left and top offsets while climbing parents. For example, a key at left
        // 10 inside a row at left 50 gives x = 60. The ancestor must be on the child's parent
        // chain, or the climb runs past the view tree.
        for (View v = child; v != ancestor; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        return new int[] {x, y};
    }

    private RcActivity openConnected(RcCommon.RcMode mode) {
        connect();
        // Without input boost, sendKeyEventIf returns false and taps send nothing (see
        // withoutTheTvKeysAreNotSent), so the wait must come before opening.
        waitFor(() -> IbApiBu.api().isIbAvailable());
        RcActivity act = open(mode);
        // Runs whatever the activity posted while starting, so the pad is ready before the test
        // touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    private RcActivity open(RcCommon.RcMode mode) {
        Intent intent = new Intent(LegoApp.ctx(), RcActivity.class).putExtra("rc_mode", mode);
        // setup runs create, start and resume; visible attaches the window so the views can
        // receive dispatched touches.
        mAct = Robolectric.buildActivity(RcActivity.class, intent).setup().visible();
        return mAct.get();
    }

    @Test
    public void keypadSendsFivewayAndKeysToTheTv() {
        connect();
        waitFor(() -> IbApiBu.api().isIbAvailable());
        RcActivity act = open(RcCommon.RcMode.KEYPAD);

        View fiveway = act.findViewById(R.id.rc_keypad_fiveway);
        // Forces a known 200 by 200 size so the tap point means something: (100, 20) is centred
        // horizontally and near the top edge.
        fiveway.layout(0, 0, 200, 200);
        tap(fiveway, 100, 20); // top of the pad
        tap(act.findViewById(R.id.rc_key_home), 1, 1);

        // Each key arrives as a press (down true) followed by a release (down false). waitForTv
        // scans all received text, so these waits check presence, not order.
        waitForTv(mTv, "\"cmd\":\"key\"", "\"key\":\"UP\"", "\"down\":true");
        waitForTv(mTv, "\"key\":\"UP\"", "\"down\":false");
        waitForTv(mTv, "\"key\":\"HOME\"", "\"down\":true");
        waitForTv(mTv, "\"key\":\"HOME\"", "\"down\":false");
    }

    @Test
    public void aPadBackInFrontWithTheTvLinkedKeepsSendingKeys() {
        RcActivity act = openConnected(RcCommon.RcMode.KEYPAD);
        // Home and back: the pad leaves the front and returns
        mAct.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        tap(act.findViewById(R.id.rc_key_home), 1, 1);
        waitForTv(mTv, "\"key\":\"HOME\"", "\"down\":true");
    }

    @Test
    public void touchpadSwipeSendsTheWayToTheTv() {
        RcActivity act = openConnected(RcCommon.RcMode.TOUCHPAD);
        // Finds the cursor view from the window root, then climbs three parents to the view that
        // takes the touches. This depends on how the touchpad layout is nested.
        View pad = act.findViewById(R.id.rc_touchpad_gesture).getRootView().findViewById(R.id.rc_touchpad_cursor);
        View touchpad = (View) pad.getParent().getParent().getParent();
        // The swipe starts at (100, 300), moves right in 40-pixel steps (120, 160, ... 400) at y
        // 302 and lifts at 400. That is a mostly horizontal rightward stroke.
        touchpad.dispatchTouchEvent(RcTestUtil.event(MotionEvent.ACTION_DOWN, 100, 300));
        for (int x = 120; x <= 400; x += 40) {
            touchpad.dispatchTouchEvent(RcTestUtil.event(MotionEvent.ACTION_MOVE, x, 302));
        }
        touchpad.dispatchTouchEvent(RcTestUtil.event(MotionEvent.ACTION_UP, 400, 302));

        waitForTv(mTv, "\"cmd\":\"key\"", "\"key\":\"RIGHT\"");
    }

    @Test
    public void joystickSendsStickMovesAndButtonsToTheTv() {
        RcActivity act = openConnected(RcCommon.RcMode.JOYSTICK);

        View stick = act.findViewById(R.id.rc_stick_left);
        // Presses at the stick's centre, then moves to its right edge at the same height, pushing
        // the stick fully right.
        stick.dispatchTouchEvent(RcTestUtil.event(MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, stick.getHeight() / 2f));
        stick.dispatchTouchEvent(RcTestUtil.event(MotionEvent.ACTION_MOVE, stick.getWidth() - 1, stick.getHeight() / 2f));
        waitForTv(mTv, "\"cmd\":\"stick\"", "\"left\":true");

        View group = act.findViewById(R.id.rc_joystick_xyab);
        View keyA = act.findViewById(R.id.rc_key_a);
        // The tap goes through the group's own dispatch at the key's centre, so the key's position
        // is converted into the group's coordinates.
        int[] p = posIn(keyA, group);
        RcTestUtil.tap(group, p[0] + keyA.getWidth() / 2f, p[1] + keyA.getHeight() / 2f);
        waitForTv(mTv, "\"key\":\"A\"", "\"down\":true");
        waitForTv(mTv, "\"key\":\"A\"", "\"down\":false");
    }

    @Test
    public void motionpadSendsThePhonesMotionToTheTv() {
        openConnected(RcCommon.RcMode.MOTIONPAD);
        // Waits until the TV has been told about motion mode before any sensor data is sent.
        waitForTv(mTv, "\"cmd\":\"mode\"", "\"mode\":\"MOTIONPAD\"");

        Sensor accel = sensorMgr().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Builds an accelerometer reading of 1, 2 and 9.8 stamped with the current time, then
        // delivers it to every registered listener.
        SensorEvent ev = SensorEventBuilder.newBuilder(accel, new float[] {1f, 2f, 9.8f})
                .setTimestamp(System.nanoTime()).build();
        shadowOf(sensorMgr()).sendSensorEventToListeners(ev);

        waitForTv(mTv, "\"cmd\":\"sensor\"", "\"type\":257", "\"x\":2000", "\"y\":-4000");
    }

    @Test
    public void withoutTheTvKeysAreNotSent() {
        // Opened without connecting, so no link exists yet.
        RcActivity act = open(RcCommon.RcMode.KEYPAD);
        assertFalse(IbApiBu.api().rc().sendKeyEventIf(com.yunos.tvhelper.inputboost.api.IbPublic.IbKey.HOME, true));

        // HOME is tapped while unlinked. After linking, MENU is sent and awaited, and then no
        // received text may contain HOME. This proves the earlier tap was dropped, not held and
        // sent later.
        tap(act.findViewById(R.id.rc_key_home), 1, 1);
        connect();
        waitFor(() -> IbApiBu.api().isIbAvailable());
        assertTrue(IbApiBu.api().rc().sendKeyEventIf(com.yunos.tvhelper.inputboost.api.IbPublic.IbKey.MENU, true));
        waitForTv(mTv, "\"key\":\"MENU\"");
        for (String text : mTv.receivedText()) {
            assertFalse(text, text.contains("HOME"));
        }
    }

    @Test
    public void groupPickerSwitchesPadsAndRemembersTheMode() {
        // The group screen starts on the keypad here, as the first assertion checks.
        ActivityController<RcGroupActivity> group = Robolectric.buildActivity(RcGroupActivity.class).setup().visible();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            RcGroupActivity act = group.get();
            assertTrue(null != act.findViewById(R.id.rc_keypad_fiveway));

            ViewGroup picker = (ViewGroup) act.findViewById(R.id.rc_picker_container);
            // Child 1 of the picker container is the touchpad entry.
            picker.getChildAt(1).performClick(); // touchpad
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(null != act.findViewById(R.id.rc_touchpad_gesture));
            assertTrue(null == act.findViewById(R.id.rc_keypad_fiveway));
            // The chosen mode is kept in RcModeMgr, not just shown on screen.
            assertEquals(RcCommon.RcMode.TOUCHPAD, RcModeMgr.getInst().getRcGroupMode());
        } finally {
            // Closing in finally destroys the group screen even when an assertion fails, since
            // mAct does not track it.
            group.pause().stop().destroy();
        }
    }

    @Test
    public void joystickGroupShowsTheGamePadWhosePadsKeyOpensThePicker() {
        ActivityController<JoystickGroupActivity> group = Robolectric.buildActivity(JoystickGroupActivity.class).setup().visible();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            JoystickGroupActivity act = group.get();
            assertTrue(null != act.findViewById(R.id.rc_stick_left));

            RcTestUtil.tap(act.findViewById(R.id.rc_key_joystick_picker), 1, 1);
            // Other screens may have been started before the picker, so started intents are
            // drained until the picker's appears. If it never appears, next ends null and the
            // assertion fails.
            Intent next = shadowOf(act).getNextStartedActivity();
            while (null != next && !JoystickPickerActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(act).getNextStartedActivity();
            }
            assertTrue(null != next);
        } finally {
            group.pause().stop().destroy();
        }
    }
}
