/*
 * Runs ScreenShotActivity against a TvStandin on the loopback address. setUp grants the storage
 * permissions, starts the TvStandin, loads the bundles, connects the link and waits until it is
 * established, so every test starts linked. A saved shot is detected by counting files in the
 * screenshot folder before and after the tap. The second test checks saveToImgByBytes on its own,
 * when its folder cannot be created.
 */
package com.yunos.tvhelper.media;

import static com.yunos.tvhelper.media.MediaTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.screenshot.R;
import com.yunos.tvhelper.ui.screenshot.activity.ScreenShotActivity;
import com.yunos.tvhelper.ui.screenshot.util.PhotoSaveUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Screenshot from the TV: a tap on the shot button of ScreenShotActivity asks the TV stand-in for
 * its screen over the link, and the picture it sends comes back saved to the phone's album.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    private TvStandin mTv;
    private ActivityController<ScreenShotActivity> mAct;

    @Before
    public void setUp() throws Exception {
        // Both storage permissions are granted up front, so saving to the album does not stop at a
        // missing permission.
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mTv = new TvStandin("127.0.0.1", TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        // The TvStandin listens before connect is called on its port.
        mTv.start();
        MediaTestUtil.ensureBundles("com.yunos.tvhelper.utils.UtilsBu",
                "com.yunos.tvhelper.support.api.SupportApiBu",
                "com.yunos.tvhelper.support.biz.SupportBizBu",
                "com.yunos.tvhelper.idc.api.IdcApiBu",
                "com.yunos.tvhelper.idc.biz.IdcBizBu",
                "com.yunos.tvhelper.immersive.api.ImmersiveApiBu",
                "com.yunos.tvhelper.immersive.biz.ImmersiveBizBu",
                "com.yunos.tvhelper.remoteaccount.api.RacctApiBu",
                "com.yunos.tvhelper.remoteaccount.biz.RacctBizBu",
                "com.yunos.tvhelper.ui.app.UiAppBu",
                "com.yunos.tvhelper.ui.screenshot.UiScreenshotBu");
        // connect returns before the link is up, hence the wait that follows.
        IdcApiBu.api().idcComm().connect("127.0.0.1", TvStandin.COMM_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        waitFor(() -> IdcApiBu.api().idcComm().isEstablished());
    }

    @After
    public void tearDown() {
        if (mAct != null) {
            mAct.pause().stop().destroy();
        }
        // The link is dropped before the bundles that own it are unloaded, and the TvStandin stops
        // last.
        IdcApiBu.api().idcComm().disconnectIf();
        MediaTestUtil.unloadBundles();
        mTv.stop();
    }

    private static int savedShots() {
        File[] files = new File(PhotoSaveUtil.getScreenShootStorePath()).listFiles();
        // listFiles gives null when the folder is missing or is not a directory, which counts as
        // zero shots.
        return (files == null) ? 0 : files.length;
    }

    @Test
    public void tapSavesTheTvScreenToTheAlbum() {
        // The count is taken first because the folder may already hold shots from earlier runs.
        int before = savedShots();
        mAct = Robolectric.buildActivity(ScreenShotActivity.class).setup();

        mAct.get().findViewById(R.id.screenshot_btn).performClick();
        // The picture comes back over the link asynchronously; the wait ends as soon as at least
        // one more file exists.
        waitFor(() -> savedShots() > before);

        // The tap must also have reached the TvStandin: its record of received data contains
        // 30400.
        assertTrue(mTv.received().contains("30400"));
    }

    @Test
    public void shotThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        // a file holds the album folder's name, so the folder can't be made
        assertTrue(new File(PhotoSaveUtil.getScreenShootStorePath()).createNewFile());

        // An empty string instead of a path is how failure is reported, so nothing is claimed as
        // saved.
        assertEquals("", PhotoSaveUtil.saveToImgByBytes(LegoApp.ctx(), new byte[]{1, 2, 3}));
    }
}
