package com.yunos.tvhelper.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.client.android.camera.CameraManager;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.TVHelperApplication;
import com.yunos.tvhelper.qrcodescanner.QRcodeScannerActivity;
import com.yunos.tvhelper.appstore.OldStoreRig;
import com.yunos.tvhelper.ui.trunk.jobs.QrcodeJobsTest;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The old program's scanner: a link asks before it opens in the browser, an .apk link asks before
 * it is installed on the TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TVHelperApplication.class, shadows = ShadowInputBoostClient.class)
public class QRcodeScannerJobsTest {
    private ActivityController<QRcodeScannerActivity> mCtrl;

    @After
    public void tearDown() {
        CameraManager.showPicture(null);
        if (null != mCtrl && !mCtrl.get().isDestroyed()) {
            mCtrl.pause().stop().destroy();
        }
    }

    @Test
    public void aLinkAsksToOpenInTheBrowserAndAnApkAsksToInstallOnTheTv() throws Exception {
        // the scanner's beep: a short sound the player knows
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        mCtrl = Robolectric.buildActivity(QRcodeScannerActivity.class, new Intent()).setup().visible();
        QRcodeScannerActivity scanner = mCtrl.get();
        CameraManager.showPicture(QrcodeJobsTest.qrPicture("https://dl.example/games/7000.apk"));
        SurfaceView sv = (SurfaceView) scanner.findViewById(R.id.camerascan_preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        String install = "Install the app at https://dl.example/games/7000.apk on the TV?";
        OldStoreRig.waitFor("the install question", () -> null != Screens.shownText(install));

        // not now: the scanner looks again, and finds a link
        CameraManager.showPicture(QrcodeJobsTest.qrPicture("https://h5.example/page"));
        Screens.shownText(scanner.getString(R.string.logout_cancel)).performClick();
        String open = "Open https://h5.example/page in the browser?";
        OldStoreRig.waitFor("the open question", () -> null != Screens.shownText(open));
        Screens.shownText("OK").performClick();
        Intent browser = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://h5.example/page", browser.getDataString());
    }
}
