/*
 * Runs one call through VideoCall alone, with no screens. setUp points MTop at a local
 * MtopStubServer, initialises VideoCall, and signs in through PassportManager, so the call is
 * placed as that account. The test starts the preview engine, calls a number, polls until the
 * engine is in the call, checks the room and user, then leaves.
 */
package com.youku.phonevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.videochatsdk.mtop.MTopSDK;
import com.youku.videochatsdk.utils.VCAliRtcConfig;
import com.youku.videochatsdk.videocall.VideoCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.sdk.SophonSurfaceView;

import mtopserver.MtopStubServer;

/**
 * A call: the room token comes from the cloud (stand-in server), the engine joins the room the
 * token names as the signed-in account, leaving the room ends the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoCallTest {
    private MtopStubServer mServer;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VCAliRtcConfig.sContext = app;
        VCAliRtcConfig.mApplication = app;
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        MTopSDK.initMtopSDKTVhelper(app);
        VideoCall.getInstance().init(app);
        // signed in: the passport's sign-in page takes any account
        PassportManager.getInstance().init(new PassportConfig.Builder(app).build());
        PassportManager.getInstance().loginWithPassword("13800000001", "secret");
    }

    @After
    public void tearDown() {
        PassportManager.getInstance().logout();
        mServer.stop();
        System.clearProperty("mtop.server.url");
    }

    @Test
    public void callGetsARoomAndJoinsIt() throws Exception {
        VideoCall call = VideoCall.getInstance();
        // The engine is created by the preview; call() then uses it to join. The null check below
        // makes sure it exists before calling.
        call.initRTCEngineAndStartPreview(new SophonSurfaceView(RuntimeEnvironment.getApplication()));
        assertNotNull(call.getmAliRtcEngine());
        call.call("13800000002");

        long end = System.currentTimeMillis() + 10000;
        // The room reply and the join arrive asynchronously. The loop waits up to 10 s, sleeping
        // 50 ms and then running the main looper each round.
        while ((call.getmAliRtcEngine() == null || !call.getmAliRtcEngine().isInCall()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(call.getmAliRtcEngine().isInCall());
        // The server's room id is checked only by its length of 32 characters.
        assertEquals(32, call.getmRoomId().length());
        // the caller in the room is the signed-in account
        assertEquals(PassportManager.getInstance().getUserInfo().mUid, call.getmRTCUserId());

        call.leaveChannel();
        shadowOf(Looper.getMainLooper()).idle();
        // After leaveChannel, either no engine is left or it is no longer in a call.
        assertFalse(call.getmAliRtcEngine() != null && call.getmAliRtcEngine().isInCall());
    }
}
