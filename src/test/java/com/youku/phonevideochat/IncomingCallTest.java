/*
 * Drives the incoming-call screen under Robolectric from an Intent carrying the caller's extras,
 * then checks the dial record the screen leaves after a decline. setUp wires the shared singletons
 * first: the RTC config context, MTop aimed at a local MtopStubServer through the mtop.server.url
 * property, VideoCall, and emptied contact and dial-record stores. tearDown stops the server and
 * clears the property, so a later class does not pick up a dead url.
 */
package com.youku.phonevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.youku.phonevideochat.activity.PhoneIncomingCallActivity;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.bean.DialTypeStatus;
import com.youku.videochatbase.data.ContactManager;
import com.youku.videochatbase.utils.DialRecordManager;
import com.youku.videochatsdk.mtop.MTopSDK;
import com.youku.videochatsdk.utils.VCAliRtcConfig;
import com.youku.videochatsdk.videocall.VideoCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import mtopserver.MtopStubServer;

/**
 * An incoming call as the push channel opens it: the caller is shown, declining closes the
 * screen and keeps a "not connected" incoming record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IncomingCallTest {
    private MtopStubServer mServer;

    @Before
    public void setUp() throws Exception {
        // Every MediaPlayer source gets a 1000 ms length and no preparation delay, so any ring the
        // screen plays can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        VCAliRtcConfig.sContext = app;
        VCAliRtcConfig.mApplication = app;
        mServer = MtopStubServer.start(0);
        // The property is set before any MTop or VideoCall setup runs, so whatever reads the url
        // at init time finds this server.
        System.setProperty("mtop.server.url", mServer.url());
        MTopSDK.initMtopSDKTVhelper(app);
        VideoCall.getInstance().init(app);
        // Both managers are singletons that outlive a test, so they are wiped here. initData then
        // reloads the dial list, because the assertions read getRecordData.
        ContactManager.getInstance().removeAll();
        DialRecordManager.getInstance().clear();
        DialRecordManager.getInstance().initData("", 30);
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("mtop.server.url");
    }

    @Test
    public void declinedCallIsShownThenRecorded() {
        // fromName is what the top label must show. phone is what the stored record must carry.
        // roomId and vc_from only identify the call.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PhoneIncomingCallActivity.class)
                .putExtra("roomId", "r1").putExtra("vc_from", "u9").putExtra("phone", "13800000002")
                .putExtra("fromName", "Grandma").putExtra("province", "Beijing").putExtra("city", "Beijing");
        // setup() runs create, start and resume, so the views exist before findViewById.
        ActivityController<PhoneIncomingCallActivity> ctl = Robolectric.buildActivity(PhoneIncomingCallActivity.class, it).setup();
        PhoneIncomingCallActivity activity = ctl.get();
        assertEquals("Grandma", ((TextView) activity.findViewById(R.id.phone_incoming_top_user_name)).getText().toString());

        activity.findViewById(R.id.phone_incoming_reject).performClick();
        // Any work the reject click posted to the main looper runs here, before finishing and the
        // record are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        ArrayList<ContactRecord> records = DialRecordManager.getInstance().getRecordData();
        // Exactly one record is kept: incoming (DIAL_TYPE_IN), not connected
        // (DIAL_STATUS_TYPE_NG), keyed by the caller's phone rather than the name.
        assertEquals(1, records.size());
        assertEquals("13800000002", records.get(0).phoneNo);
        assertEquals(DialTypeStatus.DIAL_TYPE_IN, records.get(0).dialOut);
        assertEquals(DialTypeStatus.DIAL_STATUS_TYPE_NG, records.get(0).dialStatus);
    }
}
