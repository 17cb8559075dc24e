/*
 * Every screen is opened through open, which builds it, makes it visible, drains the main looper
 * and keeps its controller in mScreens so tearDown can destroy them all. Navigation is checked by
 * reading the next intent a screen started from its shadow, rather than by opening the target. The
 * video tests build the screen's intent with videoIntent and point the process id at a real or an
 * absent proc entry. They read the connection tip by searching every window the window manager
 * holds, not only the activity's content.
 */
package com.yunos.tvhelper.ui.homemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.homemonitor.activity.MonitorVideoActivity;
import com.yunos.tvhelper.ui.homemonitor.utils.Util;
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

/**
 * The home monitor screens in the running program: the older safehome welcome leads through its
 * guide to its device list (MonitorHomeActivity) once; the video screen, opened for a box as the
 * device list opens it, invites the box through the conferencing engine and tells when the box does
 * not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMonitorFlowTest {
    /**
     * Controllers of every screen a test opened, destroyed together afterwards so no screen
     * outlives its test.
     */
    private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<>();

    @Before
    public void setUp() {
        LegoApp.init2();
    }

    @After
    public void tearDown() {
        // Destroys the opened screens first, then drains the looper so messages their teardown
        // posted run before the next test.
        Screens.destroyAll(mScreens);
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> T open(Class<T> cls, Intent it) {
        // setup runs create, start and resume, and visible attaches the window so its views join
        // the window manager's list that shownWindowView searches.
        ActivityController<T> ctl = Robolectric.buildActivity(cls, it).setup().visible();
        mScreens.add(ctl);
        // Runs what the screen posted while starting before the caller inspects it.
        ShadowLooper.idleMainLooper();
        return ctl.get();
    }

    private static String next(Activity from) {
        // Robolectric hands out started intents oldest first and consumes each one, so consecutive
        // calls walk the screens in start order; null means nothing more was started.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", it);
        return it.getComponent().getClassName();
    }

    @Test
    public void safehomeWelcomeShowsTheGuideOnceThenTheDeviceList() {
        Activity welcome = open(com.yunos.safehome.activity.MonitorWelcomeActivity.class, new Intent());
        // On first entry the welcome closes itself and hands over to the guide.
        assertTrue(welcome.isFinishing());
        assertEquals(com.yunos.safehome.activity.MonitorBeginerGuideActivity.class.getName(), next(welcome));

        Activity guide = open(com.yunos.safehome.activity.MonitorBeginerGuideActivity.class, new Intent());
        // After the start button is pressed, a second welcome goes straight to the device list, so
        // the pass through the guide is remembered beyond these screens.
        guide.findViewById(R.id.startsafehome).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(com.yunos.safehome.activity.MonitorHomeActivity.class.getName(), next(guide));

        Activity again = open(com.yunos.safehome.activity.MonitorWelcomeActivity.class, new Intent());
        assertEquals(com.yunos.safehome.activity.MonitorHomeActivity.class.getName(), next(again));
    }

    /** The video screen's intent for the box "box1" that reports {@code version}. */
    private static Intent videoIntent(String version) {
        // PEER_VISION carries a JSON object whose only field is version, built by string
        // concatenation, so the version must not contain a quote.
        return new Intent(LegoApp.ctx(), MonitorVideoActivity.class)
                .putExtra("DISPLAY_NAME", "Living room").putExtra("DEVICE_ID", "box1")
                .putExtra("DEVICE_KEY", "").putExtra("PEER_VISION", "{\"version\":\"" + version + "\"}");
    }

    @Test
    public void videoScreenInvitesTheBoxAndTellsWhenItDoesNotAnswer() {
        // the screen reads the traffic of its own process from /proc, as on a phone
        org.robolectric.shadows.ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Intent it = videoIntent("2.0.0");
        MonitorVideoActivity video = open(MonitorVideoActivity.class, it);
        // The tip is found among all shown windows, so the lookup works whether it sits in the
        // activity or in a window the screen adds.
        TextView tip = (TextView) shownWindowView(R.id.tv_monitor_connect_tip);
        assertEquals(video.getString(R.string.monitor_status_connecting), tip.getText().toString());

        // Advances the main looper's clock by 21 seconds and runs whatever falls due; by then the
        // tip must have changed to the no-response text, since no box answers the invitation here.
        ShadowLooper.idleMainLooper(21, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(video.getString(R.string.monitor_server_no_response), tip.getText().toString());
    }

    @Test
    public void videoScreenOpensForABoxWithATwoDigitVersionPart() {
        org.robolectric.shadows.ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Intent it = videoIntent("1.10.0");
        // The only check is that the screen stays open for version 1.10.0, whose middle part has
        // two digits.
        assertFalse(open(MonitorVideoActivity.class, it).isFinishing());
    }

    @Test
    public void videoScreenInvitesTheBoxWhenTheTrafficCannotBeRead() {
        org.robolectric.shadows.ShadowProcess.setPid(Integer.MAX_VALUE); // no such /proc entry
        Intent it = videoIntent("2.0.0");
        // The screen still starts connecting when its traffic cannot be read, so an unreadable
        // proc entry must not stop the invitation.
        MonitorVideoActivity video = open(MonitorVideoActivity.class, it);
        TextView tip = (TextView) shownWindowView(R.id.tv_monitor_connect_tip);
        assertEquals(video.getString(R.string.monitor_status_connecting), tip.getText().toString());
    }

    private static android.view.View shownWindowView(int id) {
        try {
            // WindowManagerGlobal is hidden API, so its singleton and private mViews list of root
            // views are reached by reflection. Each window's root is searched for the id, and the
            // first match wins.
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = wmg.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object v : (List<?>) views.get(wmg.getMethod("getInstance").invoke(null))) {
                android.view.View found = ((android.view.View) v).findViewById(id);
                if (null != found) {
                    return found;
                }
            }
        } catch (ReflectiveOperationException e) {
            // Turns any reflection failure into a test failure, so callers need not handle checked
            // exceptions.
            throw new AssertionError(e);
        }
        // Reached when no shown window holds the id.
        throw new AssertionError("not shown");
    }
}
