/*
 * Checks the dongle screens against a TvStandin whose model is set to a dongle name. Each test
 * connects through RcTestUtil.connect, opens a screen and acts on a view. It then waits until the
 * TvStandin has received text containing the expected message fields. Teardown stops the TvStandin
 * even when unloading the bundles throws.
 */
package com.yunos.tvhelper.rc;

import static com.yunos.tvhelper.rc.RcTestUtil.connect;
import static com.yunos.tvhelper.rc.RcTestUtil.waitFor;
import static com.yunos.tvhelper.rc.RcTestUtil.waitForTv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.activity.DongleAboutActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleRemoteControlActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleResolutionSelectActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A TV dongle: its remote control and its settings go to the dongle over the link; the settings
 * show the dongle's About and its resolutions from what the dongle reports.
 */
@RunWith(RobolectricTestRunner.class)
public class DongleTest {

    private TvStandin mTv;
    private ActivityController<? extends Activity> mAct;

    @Before
    public void setUp() throws Exception {
        mTv = new TvStandin(RcTestUtil.TV_HOST, TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        // With this model the remote screen stays open; the test that sets the model to standin
        // expects the screen to close.
        mTv.setModel("AliTV-Dongle-01");
        mTv.start();
        RcTestUtil.loadBundles();
    }

    @After
    public void tearDown() {
        if (null != mAct) {
            mAct.pause().stop().destroy();
        }
        try {
            RcTestUtil.unloadBundles();
        } finally {
            mTv.stop();
        }
    }

    @Test
    public void settingsAdjustTheDonglesPicture() {
        connect();
        // the dongle's setting module is open once the phone asked it for its system info
        waitForTv(mTv, "\"messageType\":\"getSysInfo\"");
        mAct = Robolectric.buildActivity(DongleSettingActivity.class).setup().visible();
        // One idle lets the screen's posted setup work run before the click.
        shadowOf(Looper.getMainLooper()).idle();

        mAct.get().findViewById(R.id.tv_scale_up).performClick();
        // The scale-up tap must send an adjustSize message, matched together with the module data
        // text.
        waitForTv(mTv, "module data", "\"messageType\":\"adjustSize\"");
    }

    @Test
    public void settingsShowTheDonglesAboutAndResolutions() {
        connect();
        mAct = Robolectric.buildActivity(DongleSettingActivity.class).setup().visible();
        Activity settings = mAct.get();
        // About opens once the dongle answered its system info
        Intent[] next = new Intent[1];
        // The About tap is repeated until it starts an activity, since About opens only once the
        // dongle has answered; the one-slot array carries the intent out of the lambda.
        waitFor(() -> {
            settings.findViewById(R.id.about_dongle).performClick();
            return null != (next[0] = shadowOf(settings).getNextStartedActivity());
        });
        // Robolectric does not start the About screen itself, so it is built from the captured
        // intent.
        ActivityController<DongleAboutActivity> about = Robolectric.buildActivity(DongleAboutActivity.class, next[0]).setup().visible();
        // About shows the dongle's address, here the loopback address the TvStandin uses.
        assertEquals("127.0.0.1", ((TextView) about.get().findViewById(R.id.tv_about_ip)).getText().toString());
        // The firmware text comes from the dongle's answer; the test checks only that it is not
        // empty.
        assertFalse(((TextView) about.get().findViewById(R.id.tv_about_firmware)).getText().toString().isEmpty());
        about.pause().stop().destroy();

        settings.findViewById(R.id.tv_resolution).performClick();
        Intent res = shadowOf(settings).getNextStartedActivity();
        ActivityController<DongleResolutionSelectActivity> select = Robolectric.buildActivity(DongleResolutionSelectActivity.class, res)
                .setup().visible();
        ListView list = (ListView) select.get().findViewById(R.id.content_list);
        // The wait needs more than one resolution listed, so position 1 exists.
        waitFor(() -> list.getAdapter().getCount() > 1);
        // Clicking position 1 must send resolution 1, so the list position is the value sent to
        // the dongle.
        list.performItemClick(null, 1, 1);
        waitForTv(mTv, "\"messageType\":\"adjustResolution\"", "\"resolution\":1");
        select.pause().stop().destroy();
    }

    @Test
    public void dongleRemoteSendsBackKey() {
        connect();
        waitFor(() -> IbApiBu.api().isIbAvailable());
        mAct = Robolectric.buildActivity(DongleRemoteControlActivity.class).setup().visible();
        // The screen must judge the linked device a dongle, or it would close before the key test.
        assertTrue(UiApiBu.dongle().isDongleConnect(mAct.get()));

        mAct.get().findViewById(R.id.rc_keypad_back).performClick();
        // The back key goes out as ESC: first a press, then the release checked next.
        waitForTv(mTv, "\"key\":\"ESC\"", "\"down\":true");
        waitForTv(mTv, "\"key\":\"ESC\"", "\"down\":false");
        // The back key is forwarded to the dongle rather than closing the screen.
        assertFalse(mAct.get().isFinishing());
    }

    @Test
    public void dongleRemoteClosesForATvThatIsNoDongle() {
        mTv.setModel("standin");
        connect();
        mAct = Robolectric.buildActivity(DongleRemoteControlActivity.class).setup().visible();
        // The screen finishes during setup itself when the linked device's model is no dongle.
        assertTrue(mAct.get().isFinishing());
    }

    @Test
    public void dongleRemoteShowsTheLinkIsGoneWhenItDrops() {
        connect();
        mAct = Robolectric.buildActivity(DongleRemoteControlActivity.class).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        View tip = mAct.get().findViewById(R.id.disconnect_tips_layout);
        // The disconnect tip stays hidden while the link is up.
        assertEquals(View.INVISIBLE, tip.getVisibility());

        // Dropping the link from the phone's side must show the tip after one looper run.
        IdcApiBu.api().idcComm().disconnectIf();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tip.getVisibility());
    }
}
