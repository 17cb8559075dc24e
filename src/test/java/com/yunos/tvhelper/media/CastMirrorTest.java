package com.yunos.tvhelper.media;

import static com.yunos.tvhelper.media.MediaTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.hpplay.hpplaylink.mirr.ScreenCastService;
import com.hpplay.hpplaylink.util.HpplayUtil;
import com.hpplay.link.HpplayMirrActivity;
import com.hpplay.link.alisdk.R;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.api.UiApiBu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Screen mirroring through the cast SDK stand-in: the lebo entry opens the mirror screen for the
 * connected TV, a tap asks for screen capture, and once it is granted the cast service runs, its
 * encoder starts and the screen shows mirroring; a second tap stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class CastMirrorTest {
    private TvStandin mTv;
    /**
     * Stays null if a test fails before building the activity, which is why tearDown checks it.
     */
    private ActivityController<HpplayMirrActivity> mMirr;

    @Before
    public void setUp() throws Exception {
        mTv = new TvStandin("127.0.0.1", TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
        // MediaTestUtil.unloadBundles in tearDown removes these again, so every test starts from
        // freshly loaded bundles.
        MediaTestUtil.ensureBundles("com.yunos.tvhelper.utils.UtilsBu",
                "com.yunos.tvhelper.support.api.SupportApiBu",
                "com.yunos.tvhelper.support.biz.SupportBizBu",
                "com.yunos.tvhelper.idc.api.IdcApiBu",
                "com.yunos.tvhelper.idc.biz.IdcBizBu",
                "com.yunos.tvhelper.ui.lebo.UiLeboBu");
        IdcApiBu.api().idcComm().connect("127.0.0.1", TvStandin.COMM_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        waitFor(() -> IdcApiBu.api().idcComm().isEstablished());
        // The flag is static and survives from one test to the next in the same JVM; left true, it
        // would satisfy the wait on mirroring at once.
        HpplayUtil.isOpenMirr = false;
    }

    @After
    public void tearDown() {
        if (mMirr != null) {
            mMirr.pause().stop().destroy();
        }
        IdcApiBu.api().idcComm().disconnectIf();
        MediaTestUtil.unloadBundles();
        mTv.stop();
    }

    @Test
    public void grantedCaptureStartsMirroringAndASecondTapStopsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UiApiBu.lebo().open(caller);
        // lebo().open only records the intent under Robolectric; its device_address is the host
        // the idc link is connected to.
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertEquals("hhplaycast.intent.action.MIRR", open.getAction());
        assertEquals("127.0.0.1", open.getStringExtra("device_address"));

        mMirr = Robolectric.buildActivity(HpplayMirrActivity.class, open).setup();
        HpplayMirrActivity act = mMirr.get();
        // Runs the main-thread work posted while the activity was set up, before the tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        act.findViewById(R.id.hpplay_mirr_img).performClick();

        // The first tap asks for screen capture through startActivityForResult, which the test
        // reads back here.
        ShadowActivity.IntentForResult capture = shadowOf(act).getNextStartedActivityForResult();
        assertNotNull(capture);
        // RESULT_OK with an empty data intent stands for the user granting capture.
        shadowOf(act).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenCastService.class.getName(), started.getComponent().getClassName());
        // the system runs the service it was asked to start; the mirror starts its encoder
        ServiceController<ScreenCastService> cast = Robolectric.buildService(ScreenCastService.class, started)
                .create().startCommand(0, 1);
        // The flag and the encoder come up asynchronously, hence the wait before checking
        // recordThread.
        waitFor(() -> HpplayUtil.isOpenMirr);
        assertTrue("the encoder never started", null != HpplayUtil.recordThread && HpplayUtil.recordThread.isRecording());

        // A second tap on the same view turns mirroring off and stops the service.
        act.findViewById(R.id.hpplay_mirr_img).performClick();
        waitFor(() -> !HpplayUtil.isOpenMirr);
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName()
                .endsWith("ScreenCastService"));
        // Destroying the service is what is expected to clear HpplayUtil.recordThread.
        cast.destroy();
        assertNull(HpplayUtil.recordThread);
    }

    @Test
    public void refusedCaptureLeavesMirroringOff() {
        // The intent is built by hand with the same action and extra that the lebo entry produces.
        Intent open = new Intent("hhplaycast.intent.action.MIRR").putExtra("device_address", "127.0.0.1");
        mMirr = Robolectric.buildActivity(HpplayMirrActivity.class, open).setup();
        HpplayMirrActivity act = mMirr.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        act.findViewById(R.id.hpplay_mirr_img).performClick();

        ShadowActivity.IntentForResult capture = shadowOf(act).getNextStartedActivityForResult();
        // A cancelled result with no data stands for the user refusing capture.
        shadowOf(act).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(HpplayUtil.isOpenMirr);
        // After a refusal the activity must not have asked for the cast service at all.
        assertEquals(null, shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
