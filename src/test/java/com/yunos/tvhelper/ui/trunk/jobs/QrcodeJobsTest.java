package com.yunos.tvhelper.ui.trunk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.devmgr.api.DevmgrApiBu;
import com.yunos.tvhelper.devmgr.api.DevmgrPublic;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.IdcdiagActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PcenterActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.QrcodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.ServerSocket;

/**
 * The scanner: the camera (a stand-in that sees a picture) feeds frames to the decoder; a frame
 * with no code is passed over, a URL code opens in the in-app browser, the TV's diagnosis code
 * finds the TV (stand-in) and adds it to the device list, and when the TV can't be reached, says
 * what to do.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeJobsTest {
    private final Screens mScreens = new Screens();

    @Before
    public void setUp() {
        LegoApp.init2();
        // Granted here so tests reach the scanner directly; the permission test revokes it first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Clears the picture so the next test's scanner starts with an empty view.
        CameraManager.showPicture(null);
        mScreens.finish();
    }

    /**
     * Draws text as a QR picture: each set bit of the 240 by 240 matrix becomes a black pixel and
     * every other bit a white one.
     */
    public static Bitmap qrPicture(String text) throws WriterException {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }

    /** The screen's camera surface comes up, as the window shows it. */
    static void surfaceUp(Activity qrcode) {
        SurfaceView sv = (SurfaceView) qrcode.findViewById(R.id.qrcode_surfaceview);
        // Robolectric creates no real surface, so the callbacks registered on its holder are
        // called by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            // Only surfaceCreated is sent; no size change or destruction follows.
            cb.surfaceCreated(holder);
        }
    }

    @Test
    public void scanningAUrlCodeOpensItInTheBrowser() throws Exception {
        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        UiApiBu.trunk().openQrcode(caller, false);
        Activity qrcode = mScreens.follow(caller);
        assertEquals(QrcodeActivity.class, qrcode.getClass());

        // nothing in front of the camera: frames decode to nothing and the scanner keeps looking
        surfaceUp(qrcode);
        // Waits 500 ms while empty frames go to the decoder.
        Screens.waitFor(() -> false, 500);
        // peek does not take the intent off the list, so it is still there to be read below.
        assertNull(shadowOf(qrcode).peekNextStartedActivity());

        // From here the camera sees the code, and the scanner should start the browser within 5 s.
        CameraManager.showPicture(qrPicture("https://h5.example/page"));
        Screens.waitFor(() -> null != shadowOf(qrcode).peekNextStartedActivity(), 5000);
        Intent next = Screens.started(qrcode);
        assertNotNull(next);
        assertEquals(WindVaneActivity.class.getName(), next.getComponent().getClassName());
        // The decoded text reaches the browser unchanged in the opt extra.
        assertEquals("https://h5.example/page", ((UiH5Public.UiH5Opt) next.getSerializableExtra("opt")).mUrl);
    }

    @Test
    public void theFirstScanAsksForTheCameraAndOpensTheScannerOnceAllowed() {
        // the camera was never asked for
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        UiApiBu.trunk().openQrcode(caller, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(caller).getLastRequestedPermission();
        assertNotNull("the system was not asked for the camera", asked);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Replays the system's answer using the request code and permissions that the caller asked
        // with.
        caller.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(QrcodeActivity.class, mScreens.follow(caller).getClass());
    }

    @Test
    public void scanningTheTvDiagnosisCodeFindsTheTvAndAddsIt() throws Exception {
        // The TV answers on localhost, so the diagnosis can reach it.
        TvStandin tv = new TvStandin("127.0.0.1", TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        tv.start();
        try {
            Screens.wifiOn();
            PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
            UiApiBu.trunk().openQrcode(caller, false);
            Activity qrcode = mScreens.follow(caller);
            // the TV's code: its wifi interface (ConnectivityType ordinal 2) at the stand-in
            String diag = "{\"conn\":2,\"magic\":7,\"props\":[null,null,"
                    + "{\"ip\":\"127.0.0.1\",\"mac\":\"00:11:22:33:44:55\",\"port\":" + TvStandin.DETECT_PORT + "}]}";
            CameraManager.showPicture(qrPicture("tvhelper://IDC_DIAG/"
                    + Base64.encodeToString(diag.getBytes("UTF-8"), Base64.NO_WRAP)));
            // The picture is set before the surface comes up, so even the first frames can hold
            // the code.
            surfaceUp(qrcode);
            Screens.waitFor(() -> null != shadowOf(qrcode).peekNextStartedActivity(), 5000);
            Activity diagScreen = mScreens.follow(qrcode);
            assertEquals(IdcdiagActivity.class, diagScreen.getClass());

            TextView info = (TextView) diagScreen.findViewById(R.id.idcdiag_info);
            String succ = diagScreen.getString(R.string.idcdiag_connect_succ);
            // Connecting can take up to 10 s. The assertion after this repeats the check with the
            // screen text as its message, so a failure shows what the screen said.
            Screens.waitFor(() -> info.getText().toString().contains(succ), 10000);
            assertTrue(info.getText().toString(), info.getText().toString().contains(succ));
            boolean added = false;
            for (DevmgrPublic.DevInfo dev : DevmgrApiBu.api().getDevList()) {
                added |= "127.0.0.1".equals(dev.ip) && 7 == dev.loginMagicNumber;
            }
            assertTrue(added);
        } finally {
            tv.stop();
        }
    }

    @Test
    public void aDiagnosisOfATvOnAnotherWifiTellsThePhoneToJoinIt() throws Exception {
        // this phone is on HomeNet; the TV's code says it is on TvNet, where nothing answers
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        Screens.wifiOn();
        int closedPort;
        // Port 0 yields a port that was free. Closing the socket at once leaves nothing listening
        // there, so every connection attempt fails.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        String diag = "{\"ssid\":\"TvNet\",\"bssid\":\"02:00:00:00:00:02\",\"conn\":2,\"magic\":7,\"props\":[null,null,"
                + "{\"ip\":\"127.0.0.1\",\"mac\":\"00:11:22:33:44:55\",\"port\":" + closedPort + "}]}";
        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        IdcdiagActivity.open(caller, diag);
        Activity diagScreen = mScreens.follow(caller);

        TextView info = (TextView) diagScreen.findViewById(R.id.idcdiag_info);
        String advice = "The TV is on the Wi-Fi TvNet, but this phone is on HomeNet. Connect this phone to TvNet and try again.";
        // three attempts, three seconds apart
        for (int i = 0; i < 20 && !info.getText().toString().contains(advice); i++) {
            Screens.idle();
            Screens.waitFor(() -> info.getText().toString().contains(advice), 100);
        }
        // The screen text is the failure message, so a mismatch shows what was written.
        assertTrue(info.getText().toString(), info.getText().toString().contains(advice));
    }

    @Test
    public void aDiagnosisCodeThatIsNotTheTvsSaysSo() {
        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        // Text that is not JSON is answered at once, so the message is read without waiting.
        IdcdiagActivity.open(caller, "not json");
        Activity diagScreen = mScreens.follow(caller);
        assertEquals(diagScreen.getString(R.string.idcdiag_invalid_qrcode),
                ((TextView) diagScreen.findViewById(R.id.idcdiag_info)).getText().toString());
    }
}
