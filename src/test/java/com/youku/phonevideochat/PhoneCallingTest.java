/*
 * Runs the call screens end to end on the full app started by LegoApp.init2. Each screen is opened
 * through open(), which keeps its controller for tearDown to destroy. Asynchronous steps are
 * polled with waitFor, which both advances the main looper and sleeps, since engine joins and MTop
 * replies arrive off the main thread. Sign-in state is shared through AcctykApiBu, so tearDown
 * logs out whatever a test signed in.
 */
package com.youku.phonevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.youku.phonevideochat.activity.PhoneCallingActivity;
import com.youku.phonevideochat.activity.PhoneHomeActivity;
import com.youku.phonevideochat.activity.PhoneIncomingCallActivity;
import com.youku.phonevideochat.activity.RingPlayer;
import com.youku.phonevideochat.service.PhoneFloatMgr;
import com.youku.phonevideochat.service.PhoneFloatingWindowsService;
import com.youku.phonevideochat.service.VCLiveService;
import com.youku.usercenter.passport.PassportManager;
import com.youku.videochatsdk.accs.AccsReceiveService;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.bean.DialTypeStatus;
import com.youku.videochatbase.utils.DialRecordManager;
import com.youku.videochatsdk.mtop.MTopSDK;
import com.youku.videochatsdk.utils.VCAliRtcConfig;
import com.youku.videochatsdk.videocall.VideoCall;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mtopserver.MtopStubServer;

/**
 * The video chat's call screens in the running program: an outgoing call from the dial pad joins
 * the room the cloud hands out and hanging up keeps its dial record; the floating window the
 * call moves into brings the call back; the live service takes pushed calls, and accepting one
 * joins the room of its invitation.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallingTest {
    private MtopStubServer mServer;
    /**
     * Controllers of every screen opened through open(), in opening order. tearDown hands the
     * whole list to Screens.destroyAll, and the last entry is the most recent screen.
     */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Gives every MediaPlayer source a 1000 ms length, so ring and tone players can be
        // prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        // init2 runs before the config fields are set, because those fields take the context that
        // LegoApp.ctx() only returns after it.
        LegoApp.init2();
        VCAliRtcConfig.sContext = LegoApp.ctx();
        VCAliRtcConfig.mApplication = LegoApp.ctx();
        MTopSDK.initMtopSDKTVhelper(LegoApp.ctx());
        VideoCall.getInstance().init(LegoApp.ctx());
        DialRecordManager.getInstance().clear();
        DialRecordManager.getInstance().initData("", 30);
    }

    @After
    public void tearDown() {
        Screens.destroyAll(mScreens);
        // The login is global, so it is undone only when one exists; tests that never sign in skip
        // the logout.
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            AcctykApiBu.api().ykLogin().logout();
        }
        // Runs what logout and the destroyed screens posted before the server goes away.
        ShadowLooper.idleMainLooper();
        mServer.stop();
        System.clearProperty("mtop.server.url");
    }

    private <T extends Activity> T open(Class<T> cls, Intent it) {
        // visible() attaches the window so clicks and layout behave as on a device; the controller
        // is recorded for tearDown.
        ActivityController<T> ctl = Robolectric.buildActivity(cls, it).setup().visible();
        mScreens.add(ctl);
        return ctl.get();
    }

    /**
     * Polls for at most 10 s. Each round runs 20 ms of main-looper time and sleeps 20 ms of real
     * time, so background threads and posted callbacks both progress. The final check is returned
     * rather than asserted, so the caller picks the failure message.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    @Test
    public void outgoingCallJoinsTheRoomAndHangUpKeepsTheRecord() throws Exception {
        // signed in with a phone number, so the account is bound to it
        PassportManager.getInstance().loginWithPassword("13800000001", "secret");
        // loginWithPassword may finish asynchronously, so the login is awaited before the home
        // screen reads it.
        assertTrue(waitFor(() -> AcctykApiBu.api().ykLogin().isLogined()));
        PhoneHomeActivity home = open(PhoneHomeActivity.class, new Intent(LegoApp.ctx(), PhoneHomeActivity.class));
        // The presses type 1,3,8 then seven 0s then 2, giving "13800000002", the number the record
        // must carry at the end.
        for (int id : new int[]{R.id.party_text_1, R.id.party_text_3, R.id.party_text_8, R.id.party_text_0,
                R.id.party_text_0, R.id.party_text_0, R.id.party_text_0, R.id.party_text_0, R.id.party_text_0,
                R.id.party_text_0, R.id.party_text_2}) {
            home.findViewById(id).performClick();
        }
        home.findViewById(R.id.start_call_btn).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take the
        // same one next.
        assertTrue("no call screen", waitFor(() -> null != shadowOf(home).peekNextStartedActivity()));
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(PhoneCallingActivity.class.getName(), dial.getComponent().getClassName());
        // The intent the home screen built is opened as a real screen, so the call starts from
        // exactly the extras the dial page passed.
        PhoneCallingActivity calling = open(PhoneCallingActivity.class, dial);
        // Joining waits on a room reply from the server and on the engine, so both the engine's
        // existence and its in-call state are polled.
        assertTrue("engine never joined", waitFor(() -> VideoCall.getInstance().getmAliRtcEngine() != null
                && VideoCall.getInstance().getmAliRtcEngine().isInCall()));
        // The room id the server handed out is checked only by its length of 32 characters.
        assertEquals(32, VideoCall.getInstance().getmRoomId().length());
        // the button labelled "Switch camera" switches the camera
        TextView label = calling.findViewById(R.id.phone_calling_small_win_txt);
        assertEquals("Switch camera", label.getText().toString());
        Object engine = VideoCall.getInstance().getmAliRtcEngine();
        int camera = ReflectionHelpers.getField(engine, "mCameraType");
        calling.findViewById(R.id.phone_calling_small_win_image_container).performClick();
        // mCameraType is read by reflection before and after the click; 1 - camera flips 0 to 1 or
        // 1 to 0, so one press must swap the camera.
        assertEquals(1 - camera, (int) ReflectionHelpers.getField(engine, "mCameraType"));
        // the mute button mutes the mic, and a second press opens it again
        assertFalse(VideoCall.getInstance().getmAliRtcEngine().isLocalMicMuted());
        calling.findViewById(R.id.phone_calling_volume_image_container).performClick();
        assertTrue("mute left the mic open", VideoCall.getInstance().getmAliRtcEngine().isLocalMicMuted());
        calling.findViewById(R.id.phone_calling_volume_image_container).performClick();
        assertFalse("unmute left the mic muted", VideoCall.getInstance().getmAliRtcEngine().isLocalMicMuted());

        calling.findViewById(R.id.phone_calling_hangup_image_container).performClick();
        // The calling screen is the last controller added. Driving it through pause, stop and
        // destroy runs its teardown, which the isInCall check below depends on.
        mScreens.get(mScreens.size() - 1).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calling.isFinishing());
        // Leaving may also drop the engine entirely, so a null engine counts as out of the call.
        assertTrue(null == VideoCall.getInstance().getmAliRtcEngine()
                || !VideoCall.getInstance().getmAliRtcEngine().isInCall());

        // Hang-up leaves one outgoing record for the dialed number.
        ArrayList<ContactRecord> records = DialRecordManager.getInstance().getRecordData();
        assertEquals(1, records.size());
        assertEquals("13800000002", records.get(0).phoneNo);
        assertEquals(DialTypeStatus.DIAL_TYPE_OUT, records.get(0).dialOut);
    }

    @Test
    public void floatingWindowShowsTheCallAndATapBringsItBack() {
        // The bundle carries what the floating service needs to rebuild the call screen. The 30 in
        // useTime is the elapsed time, which must come back no smaller.
        ContactRecord callee = new ContactRecord("1002", "13800000002", "Grandma", "", "", "");
        Bundle b = new Bundle();
        b.putParcelable("dial_record", callee);
        b.putInt("callType", 5);
        b.putString("roomId", "r1");
        b.putBoolean("isCalled", false);
        b.putBoolean("horizontal", true);
        b.putLong("useTime", 30);
        // Goes through PhoneFloatMgr first, then builds the service with the same extras and calls
        // onBind directly, since Robolectric does not bind it on its own.
        PhoneFloatMgr.getInstance().startFloatService(b);
        ServiceController<PhoneFloatingWindowsService> svc =
                Robolectric.buildService(PhoneFloatingWindowsService.class, boundIntent(b)).create();
        svc.get().onBind(boundIntent(b));
        // The floating window is added through the window manager, not an activity, so it is found
        // among all shown windows.
        View window = shownWindow(R.id.phone_small_win_video);
        assertNotNull("no floating window", window);

        window.performClick();
        // The tap starts the calling screen from the application context, so the intent is read
        // from that context's shadow.
        Intent back = shadowOf(LegoApp.ctx()).getNextStartedActivity();
        assertEquals(PhoneCallingActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(5, back.getIntExtra("callType", 0));
        assertTrue(back.getLongExtra("useTime", 0) >= 30);
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper idles, the window must have been removed from the window manager.
        assertNull(shownWindow(R.id.phone_small_win_video));
        svc.destroy();

        // the call it brings back is already connected: no waiting ring
        RingPlayer.getInstance().release();
        open(PhoneCallingActivity.class, back);
        shadowOf(Looper.getMainLooper()).idle();
        // A connected call brought back from the floating window must leave mMediaPlayer null,
        // meaning no waiting ring was started.
        assertNull("the waiting ring plays in the connected call",
                ReflectionHelpers.getField(RingPlayer.getInstance(), "mMediaPlayer"));
    }

    /**
     * An explicit intent to PhoneFloatingWindowsService carrying the call bundle, used both to
     * build the service and for onBind.
     */
    private static Intent boundIntent(Bundle b) {
        return new Intent().setClassName(LegoApp.ctx(), PhoneFloatingWindowsService.class.getName()).putExtras(b);
    }

    /** The root of the shown window holding {@code id}, or null. */
    private static View shownWindow(int id) {
        try {
            // WindowManagerGlobal keeps every added root view in its private mViews list, so
            // reflection reaches windows no activity owns. A missing class or field fails the
            // assertion instead of returning null.
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = wmg.getDeclaredField("mViews");
            views.setAccessible(true);
            // The first root whose tree holds the id is returned; with none, the method returns
            // null, which the caller reads as the window being gone.
            for (Object v : (List<?>) views.get(wmg.getMethod("getInstance").invoke(null))) {
                if (null != ((View) v).findViewById(id)) {
                    return (View) v;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    @Test
    public void pushedInviteOpensTheIncomingCallAndAcceptingJoinsItsRoom() throws Exception {
        PassportManager.getInstance().loginWithPassword("bob", "secret");
        assertTrue(waitFor(() -> AcctykApiBu.api().ykLogin().isLogined()));
        // The live service is created before the push arrives, so it is running when the push
        // service delivers the invite. The finally block stops it even when an assertion fails.
        ServiceController<VCLiveService> svc = Robolectric.buildService(VCLiveService.class).create();
        try {
            AccsReceiveService accs = Robolectric.buildService(AccsReceiveService.class).create().get();
            // The payload is the JSON an invite push carries: notifyMsgType invite, the room, the
            // inviting user, phone and display name. The incoming screen's extras must come from
            // these fields.
            accs.onData("tvvideocall", "u1", "d1", ("{\"notifyMsgType\":\"invite\",\"roomId\":\"r1\","
                    + "\"fromUser\":\"u9\",\"phone\":\"13800000002\",\"fromName\":\"Grandma\"}")
                    .getBytes(StandardCharsets.UTF_8), null);
            shadowOf(Looper.getMainLooper()).idle();
            Intent incoming = shadowOf(LegoApp.ctx()).getNextStartedActivity();
            assertNotNull(incoming);
            assertEquals(PhoneIncomingCallActivity.class.getName(), incoming.getComponent().getClassName());
            assertEquals("r1", incoming.getStringExtra("roomId"));
            assertEquals("Grandma", incoming.getStringExtra("fromName"));

            PhoneIncomingCallActivity ringing = open(PhoneIncomingCallActivity.class, incoming);
            // Accepting starts the calling screen from the incoming one. That intent is opened as
            // a screen so the engine joins with what accept passed.
            ringing.findViewById(R.id.phone_incoming_accept).performClick();
            Intent call = shadowOf(ringing).getNextStartedActivity();
            assertEquals(PhoneCallingActivity.class.getName(), call.getComponent().getClassName());
            open(PhoneCallingActivity.class, call);
            assertTrue("engine never joined", waitFor(() -> VideoCall.getInstance().getmAliRtcEngine() != null
                    && VideoCall.getInstance().getmAliRtcEngine().isInCall()));
            // The engine joins the room named in the invite, r1, not a new one from the server.
            assertEquals("r1", VideoCall.getInstance().getmRoomId());
        } finally {
            svc.get().stopSelf();
        }
    }
}
