package com.yunos.tvhelper.rc;

import static com.yunos.tvhelper.rc.RcTestUtil.connect;
import static com.yunos.tvhelper.rc.RcTestUtil.waitFor;
import static com.yunos.tvhelper.rc.RcTestUtil.waitForTv;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.activity.DongleRemoteControlActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A TV dongle: its remote control and its settings go to the dongle over the link.
 */
@RunWith(RobolectricTestRunner.class)
public class DongleTest {

    private TvStandin mTv;
    private ActivityController<? extends Activity> mAct;

    @Before
    public void setUp() throws Exception {
        mTv = new TvStandin(RcTestUtil.TV_HOST, TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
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
        shadowOf(Looper.getMainLooper()).idle();

        mAct.get().findViewById(R.id.tv_scale_up).performClick();
        waitForTv(mTv, "module data", "\"messageType\":\"adjustSize\"");
    }

    @Test
    public void dongleRemoteSendsBackKey() {
        connect();
        waitFor(() -> IbApiBu.api().isIbAvailable());
        mAct = Robolectric.buildActivity(DongleRemoteControlActivity.class).setup().visible();
        assertTrue(UiApiBu.dongle().isDongleConnect(mAct.get()));

        mAct.get().findViewById(R.id.rc_keypad_back).performClick();
        waitForTv(mTv, "\"key\":\"ESC\"", "\"down\":true");
        waitForTv(mTv, "\"key\":\"ESC\"", "\"down\":false");
        assertFalse(mAct.get().isFinishing());
    }

    @Test
    public void dongleRemoteClosesForATvThatIsNoDongle() {
        mTv.setModel("standin");
        connect();
        mAct = Robolectric.buildActivity(DongleRemoteControlActivity.class).setup().visible();
        assertTrue(mAct.get().isFinishing());
    }
}
