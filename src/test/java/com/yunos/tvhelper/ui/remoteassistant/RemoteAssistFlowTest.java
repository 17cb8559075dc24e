/*
 * Drives the remote assistance screens under Robolectric with MMP forced on. Two tests also use a
 * TvStandin on loopback that the program links to directly through idcComm. host and follow build
 * each screen from the intent the previous one started, taking the class from the intent, and
 * record each controller for tearDown. waitFor polls a condition for up to 5 s while advancing the
 * main looper. functionsListingTheDesktop is shared by both TV tests, which differ only in how the
 * TvStandin is prepared before it starts: through a property, or through two files.
 */
package com.yunos.tvhelper.ui.remoteassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaCallActivity;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaConnectActivity;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaDesktopActivity;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaFunctionActivity;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Remote assistance in the running program: the number pad takes an 8-digit number only, the
 * connect screen counts down while it waits and cancelling drops the attempt; with the TV linked
 * the function screen lists what the TV offers (its desktop by the TV's property, or by the screen
 * service's files on it) and opens its desktop screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAssistFlowTest {
    private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<>();
    /**
     * Only the TV tests create it; it stays null in the number pad test, which is why tearDown
     * checks for null.
     */
    private TvStandin mTv;

    @Before
    public void setUp() throws Exception {
        // the relay (MMP module) runs only in a build that turns it on; MyApplication leaves it off
        java.lang.reflect.Field cfg = LegoApp.class.getDeclaredField("mCfg");
        cfg.setAccessible(true);
        ((com.yunos.lego.LegoCfg) cfg.get(null)).setMstat("MMP", com.yunos.lego.LegoAppDef.LegoModStat.AVAIL_AND_NEEDINIT);
        LegoApp.init2();
    }

    @After
    public void tearDown() {
        // Screens go first, then the link, then one idle for the work those posted, and only then
        // is the TV stopped.
        Screens.destroyAll(mScreens);
        IdcApiBu.api().idcComm().disconnectIf();
        ShadowLooper.idleMainLooper();
        if (null != mTv) {
            mTv.stop();
        }
    }

    /** The screen the remote assistance is opened from. */
    private Activity host() {
        // A plain Activity, not a BaseActivity, is enough to start from.
        ActivityController<Activity> ctl = Robolectric.buildActivity(Activity.class).setup();
        mScreens.add(ctl);
        return ctl.get();
    }

    /** Opens the screen that {@code from} (the app context when null) started last. */
    private Activity follow(Activity from) throws Exception {
        // When from is null, the intent is read from the shadow of the application context.
        Intent next = null != from ? shadowOf(from).getNextStartedActivity()
                : shadowOf(LegoApp.ctx()).getNextStartedActivity();
        assertNotNull("no screen started", next);
        // The class comes from the intent itself. asSubclass throws if the named class is not an
        // Activity.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, next).setup().visible();
        mScreens.add(ctl);
        ShadowLooper.idleMainLooper();
        return ctl.get();
    }

    /**
     * Unlike MovieScreens.waitFor, it returns the result instead of throwing. It also checks once
     * more after the deadline, so a condition met in the last round still counts.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Each round advances the looper clock by 20 ms and sleeps 20 ms of wall time, so the 5 s
        // deadline allows about 250 rounds.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    @Test
    public void numberPadTakesEightDigitsAndTheConnectScreenWaitsForThem() throws Exception {
        Activity host = host();
        RaCallActivity.open(host);
        Activity call = follow(host);
        View root = call.getWindow().getDecorView();
        TextView number = (TextView) call.findViewById(R.id.tv_number_input);
        View connect = call.findViewById(R.id.ra_connect_op_view);
        // The keypad keys are found by their digit text and clicked one by one.
        for (char c : "1234567".toCharArray()) {
            Screens.withText(root, String.valueOf(c)).performClick();
        }
        assertEquals("1234567", number.getText().toString());
        assertFalse("a short number is refused", connect.isEnabled());
        Screens.withText(root, "8").performClick();
        // The ninth digit is ignored: after 8 and 9 are pressed, the field still reads 12345678.
        Screens.withText(root, "9").performClick();
        assertEquals("12345678", number.getText().toString());
        assertTrue(connect.isEnabled());
        // Deleting one digit brings back 1234567 and disables connect; pressing 8 again restores
        // 12345678.
        call.findViewById(R.id.ra_number_del).performClick();
        assertFalse(connect.isEnabled());
        Screens.withText(root, "8").performClick();

        // the connect screen as the pad opens it once signed in
        RaConnectActivity.open((com.yunos.tvhelper.ui.app.activity.BaseActivity) call, number.getText().toString());
        Activity waiting = follow(call);
        TextView left = (TextView) waiting.findViewById(R.id.ra_connect_time_left);
        // The countdown starts at 60 and must reach 59 within waitFor's 5 s.
        assertEquals("60", left.getText().toString());
        assertTrue("no countdown", waitFor(() -> "59".equals(left.getText().toString())));
        waiting.findViewById(R.id.ra_cancel_connect_op_view).performClick();
        assertTrue(waiting.isFinishing());
        // Cancelling finishes the screen and leaves no link established.
        assertFalse(IdcApiBu.api().idcComm().isEstablished());
    }

    /** Links the TV stand-in and opens the function screen; it lists the TV's desktop. */
    private Activity functionsListingTheDesktop() throws Exception {
        mTv.start();
        // Connects straight to the TvStandin's COMM_PORT with a NORMAL login, without going
        // through the device picker.
        IdcApiBu.api().idcComm().connect("127.0.0.1", TvStandin.COMM_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        assertTrue(waitFor(() -> IdcApiBu.api().idcComm().isEstablished()));

        Activity host = host();
        RaFunctionActivity.open(host);
        Activity functions = follow(host);
        assertFalse(functions.isFinishing());
        RecyclerView list = (RecyclerView) functions.findViewById(R.id.ra_function_recyclerview);
        // The wait ends only when the adapter holds exactly 5 items.
        assertTrue("the TV's desktop never listed", waitFor(() -> 5 == list.getAdapter().getItemCount()));
        return functions;
    }

    @Test
    public void functionScreenListsTheTvsFunctionsAndOpensItsDesktop() throws Exception {
        mTv = new TvStandin("127.0.0.1", TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        // The property is set before the TvStandin starts, so the program can read it as soon as
        // the link is made.
        mTv.setProp("ro.media.screenservice", "true");
        Activity functions = functionsListingTheDesktop();
        RecyclerView list = (RecyclerView) functions.findViewById(R.id.ra_function_recyclerview);
        // The list is given an exact size and laid out so its rows exist before one is searched
        // for by text.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView desktopItem = Screens.withText(list, functions.getString(R.string.ra_fun_desktop));
        assertNotNull(desktopItem);
        ((View) desktopItem.getParent()).performClick();
        Activity desktop = follow(functions);
        assertTrue(desktop instanceof RaDesktopActivity);
        assertFalse(desktop.isFinishing());
    }

    @Test
    public void aTvWithoutThePropertyIsAskedForTheScreenServiceFiles() throws Exception {
        mTv = new TvStandin("127.0.0.1", TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.putFile("/system/bin/ScreenService");
        // No property is set this time; the TV holds only these two files, and the desktop entry
        // must still be listed.
        mTv.putFile("/system/lib/libscreenservice.so");
        functionsListingTheDesktop();
    }
}
