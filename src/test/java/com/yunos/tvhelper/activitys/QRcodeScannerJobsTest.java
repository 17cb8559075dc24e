/*
 * Drives the scanner activity under Robolectric. Each test opens it through scan, which sets the
 * picture the camera sees and fires the preview surface's callbacks, and then waits for the
 * outcome on screen texts, started intents, toasts or the stub servers' records. The account and
 * cloud stub servers are built per test and stopped in finally blocks. tearDown clears the
 * picture, destroys the scanner if it is still alive, clears both server properties and signs the
 * application out, so no state leaks into the next test.
 */
package com.yunos.tvhelper.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.client.android.camera.CameraManager;
import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.TVHelperApplication;
import com.yunos.tvhelper.login.LoginActivity;
import com.yunos.tvhelper.qrcodescanner.QRcodeScannerActivity;
import com.yunos.tvhelper.appstore.OldStoreRig;
import com.yunos.tvhelper.ui.trunk.jobs.QrcodeJobsTest;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;

import accountserver.AccountStubServer;
import mtopserver.MtopStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * The old program's scanner: a link asks before it opens in the browser, an .apk link asks before
 * it is installed on the TV, the TV's sign-in code signs the TV in to the phone's account, and a
 * Taobao sign-in code is confirmed in the cloud for the phone's account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TVHelperApplication.class, shadows = ShadowInputBoostClient.class)
public class QRcodeScannerJobsTest {
    /**
     * Controller of the scanner opened by the latest scan call. Tests drive its lifecycle
     * directly, and tearDown closes it; it stays null in a test that never scans.
     */
    private ActivityController<QRcodeScannerActivity> mCtrl;

    @After
    public void tearDown() {
        // Drops the picture set by scan or by a test, so the next test's camera starts with none.
        CameraManager.showPicture(null);
        // The null check covers a test that never scanned, and the isDestroyed check keeps an
        // already destroyed activity from being driven through pause, stop and destroy again.
        if (null != mCtrl && !mCtrl.get().isDestroyed()) {
            mCtrl.pause().stop().destroy();
        }
        // Clears the account and mtop server addresses, so a later test doesn't reach servers that
        // were stopped in a finally block.
        System.clearProperty("tvhelper.account.url");
        System.clearProperty("tvhelper.mtop.url");
        // Signing out matters because the sign-in tests expect the scanner to start signed out and
        // to open the sign-in page.
        TokenManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aLinkAsksToOpenInTheBrowserAndAnApkAsksToInstallOnTheTv() throws Exception {
        QRcodeScannerActivity scanner = scan("https://dl.example/games/7000.apk");
        String install = "Install the app at https://dl.example/games/7000.apk on the TV?";
        OldStoreRig.waitFor("the install question", () -> null != Screens.shownText(install));

        // not now: the scanner looks again, and finds a link
        CameraManager.showPicture(QrcodeJobsTest.qrPicture("https://h5.example/page"));
        // The link picture is set before the cancel click, because cancelling makes the scanner
        // look again, and that look must find the link rather than the .apk.
        Screens.shownText(scanner.getString(R.string.logout_cancel)).performClick();
        String open = "Open https://h5.example/page in the browser?";
        OldStoreRig.waitFor("the open question", () -> null != Screens.shownText(open));
        Screens.shownText("OK").performClick();
        // getNextStartedActivity takes the intent from the shadow's queue; the OK click must have
        // started a VIEW intent carrying the link as its data.
        Intent browser = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://h5.example/page", browser.getDataString());
    }

    @Test
    public void theTvsSignInCodeSignsTheTvInOnceThePhoneIsSignedIn() throws Exception {
        AccountStubServer accounts = OldProgramStartTest.accounts();
        // The cloud server is built around the account server; both are stopped in finally even
        // when an assertion fails.
        MtopStubServer cloud = OldProgramStartTest.cloud(accounts);
        try {
            // signed out, the scanner opens the sign-in page first, then sends the TV's code
            QRcodeScannerActivity scanner = scan("TV7K2Q9M4X8B1C5D");
            // peek leaves the intent queued, so getNextStartedActivityForResult on the next line
            // still finds the same sign-in request.
            OldStoreRig.waitFor("the sign-in page", () -> null != shadowOf(scanner).peekNextStartedActivityForResult());
            Intent login = shadowOf(scanner).getNextStartedActivityForResult().intent;
            // The page is built from the exact intent the scanner started, so the result delivered
            // below matches the scanner's request.
            LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
            OldProgramStartTest.signIn(page, "carol", "walnut-42");
            OldStoreRig.waitFor("signed in", page::isFinishing);
            // Delivers RESULT_OK for the sign-in intent as if the page returned, which is what
            // lets the scanner send the TV's code.
            shadowOf(scanner).receiveResult(login, Activity.RESULT_OK, null);
            OldStoreRig.waitFor("the TV signed in", () -> "carol".equals(accounts.tvAccount("TV7K2Q9M4X8B1C5D")));
            OldStoreRig.waitFor("the phone told", () -> ShadowToast.showedToast(scanner.getString(R.string.qrcode_upload_success)));
        } finally {
            cloud.stop();
            accounts.stop();
        }
    }

    @Test
    public void theTvsSignInLinkSignsTheTvInOnceWhenThePhoneSignsInFirst() throws Exception {
        AccountStubServer accounts = OldProgramStartTest.accounts();
        MtopStubServer cloud = OldProgramStartTest.cloud(accounts);
        try {
            // signed out, the scanner opens the sign-in page in front of it
            QRcodeScannerActivity scanner = scan("http://tv.vendor.example/remote?login=TV7K2Q9M4X8B1C5D");
            OldStoreRig.waitFor("the sign-in page", () -> null != shadowOf(scanner).peekNextStartedActivityForResult());
            Intent login = shadowOf(scanner).getNextStartedActivityForResult().intent;
            // Pausing and stopping the scanner puts the sign-in page in front, as on a device, so
            // the result arrives while the scanner is stopped.
            mCtrl.pause().stop();
            LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
            OldProgramStartTest.signIn(page, "carol", "walnut-42");
            OldStoreRig.waitFor("signed in", page::isFinishing);

            // back in front, the scanner sends the TV's code once
            int toasts = ShadowToast.shownToastCount();
            shadowOf(scanner).receiveResult(login, Activity.RESULT_OK, null);
            // Both the result and the return to the front could trigger a send; the final count
            // check proves that only one toast follows.
            mCtrl.restart().start().resume();
            OldStoreRig.waitFor("the TV signed in", () -> "carol".equals(accounts.tvAccount("TV7K2Q9M4X8B1C5D")));
            OldStoreRig.waitFor("the phone told", () -> ShadowToast.showedToast(scanner.getString(R.string.qrcode_upload_success)));
            // Twenty rounds of idling plus a 50 ms sleep, about one second, give any second send
            // time to show its own toast before counting.
            for (int i = 0; i < 20; i++) {
                OldStoreRig.idle();
                Thread.sleep(50);
            }
            // Exactly one new toast is expected, the success toast; for example, 3 toasts before
            // the result must become 4, not 5.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        } finally {
            cloud.stop();
            accounts.stop();
        }
    }

    @Test
    public void aTaobaoCodeTheCloudHoldsIsSignedInForThePhonesAccountAndAnUnknownOneFails() throws Exception {
        AccountStubServer accounts = OldProgramStartTest.accounts();
        MtopStubServer cloud = OldProgramStartTest.cloud(accounts);
        String held = "http://ma.taobao.com/rl/5f0c1e7a9b2d4c6e8a1b3d5f7e9c2a4b";
        try {
            // Signs the phone in first with a plain intent, so the scanner finds an account and
            // goes straight to the cloud.
            LoginActivity page = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
            OldProgramStartTest.signIn(page, "carol", "walnut-42");
            OldStoreRig.waitFor("signed in", page::isFinishing);

            // a code the cloud doesn't hold: the scanner says it failed and looks again, and finds one it holds
            QRcodeScannerActivity scanner = scan("http://ma.taobao.com/rl/00000000000000000000000000000000");
            OldStoreRig.waitFor("the failure", () -> ShadowToast.showedToast(scanner.getString(R.string.qrcode_upload_failed)));
            // Set only after the failure toast, so this is the picture the scanner's second look
            // decodes.
            CameraManager.showPicture(QrcodeJobsTest.qrPicture(held));
            // Polls the cloud's record of who confirmed the held code.
            OldStoreRig.waitFor("the code signed in", () -> "carol".equals(cloud.scanAccount(held)));
            OldStoreRig.waitFor("the phone told", () -> ShadowToast.showedToast(scanner.getString(R.string.qrcode_upload_success)));
        } finally {
            cloud.stop();
            accounts.stop();
        }
    }

    /** The scanner opens and its camera sees a QR code of this text. */
    private QRcodeScannerActivity scan(String text) throws Exception {
        // the scanner's beep: a short sound the player knows
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // setup runs create, start and resume, and visible attaches the window, so views can be
        // found and clicked.
        mCtrl = Robolectric.buildActivity(QRcodeScannerActivity.class, new Intent()).setup().visible();
        // The picture is set before the surface callbacks fire, so the camera's first frames
        // already hold the code.
        CameraManager.showPicture(QrcodeJobsTest.qrPicture(text));
        SurfaceView sv = (SurfaceView) mCtrl.get().findViewById(R.id.camerascan_preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
        // Robolectric never creates the preview surface itself; calling surfaceCreated on every
        // registered callback is what starts the scanner's camera path.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        return mCtrl.get();
    }
}
