/*
 * Walks through the compatible pairing screens with a DongleStandin on its setup port and
 * Robolectric's WifiManager and ConnectivityManager shadows acting as the phone's radio. setUp
 * starts the dongle, joins the home network, reports Wi-Fi as connected and seeds a scan holding
 * both networks. The test follows the entry screen's started intent to the pair screen, types the
 * password and picks the dongle from the list. It then checks the success text, the Wi-Fi the
 * dongle received, the phone's return home and the link. The local waitFor joins whatever network
 * the app last enabled, so the app's network switches happen as it asks for them.
 */
package com.yunos.tvhelper.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ListView;

import com.ali.ott.dongle.standin.DongleStandin;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.activity.DongleEntryActivity;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairActivity;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Pairing a dongle in compatible mode: the phone joins the dongle's hotspot, hands the dongle
 * (its stand-in) the home Wi-Fi over its setup port, goes back home and links to the dongle once
 * it is on that Wi-Fi. The test plays the phone's Wi-Fi radio: it sees the home Wi-Fi and the
 * dongle's hotspot, and joins the network the app enables.
 */
@RunWith(RobolectricTestRunner.class)
public class DongleCompatPairTest {
    /**
     * SSIDs of the home network and the dongle's hotspot, compared below both bare and in double
     * quotes.
     */
    private static final String HOME = "Lindenweg 12";
    private static final String DONGLE = "AliTV-Dongle-7F3A";

    private DongleStandin mDongle;
    private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<>();
    /**
     * The enabled-network entry last joined; waitFor compares against it by reference, so each
     * enable request is joined only once.
     */
    private Pair<Integer, Boolean> mJoined;

    @Before
    public void setUp() throws Exception {
        LegoApp.init2();
        mDongle = new DongleStandin(RcTestUtil.TV_HOST, DongleStandin.SETUP_PORT, DONGLE);
        mDongle.start();

        // the phone is on its secured home Wi-Fi and sees the dongle's hotspot
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration holds the SSID in double quotes, while join and the scan results take
        // the bare name.
        home.SSID = "\"" + HOME + "\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // addNetwork returns the network id, which join stores in the connection info.
        join(HOME, wifi().addNetwork(home));
        ConnectivityManager cm = (ConnectivityManager) LegoApp.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as the connected network type, so the app sees the phone online on
        // Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Screens.reportWifi();
        // Both networks show in scans, yet the hotspot list must end up with only the dongle's, as
        // the later count of 1 checks.
        shadowOf(wifi()).setScanResults(Arrays.asList(scanResult(HOME), scanResult(DONGLE)));
    }

    @After
    public void tearDown() {
        Screens.destroyAll(mScreens);
        IdcApiBu.api().idcComm().disconnectIf();
        // One idle after the disconnect lets posted teardown work run before the dongle stops.
        shadowOf(Looper.getMainLooper()).idle();
        mDongle.stop();
    }

    @Test
    public void theDongleGetsTheWifiAndThePhoneLinksToIt() {
        Activity entry = open(DongleEntryActivity.class, new Intent());
        // Robolectric does not launch started activities, so the pair screen is built by hand from
        // the intent the entry screen started.
        Activity pair = open(DonglePairActivity.class, shadowOf(entry).getNextStartedActivity());

        ((EditText) pair.findViewById(R.id.wifiSecretEdt)).setText("kiwi-7391-hall");
        pair.findViewById(R.id.start_connect).performClick();
        // The compatible-mode button appears only after the first step, so the wait polls until
        // the view exists.
        waitFor(() -> null != pair.findViewById(R.id.compatible_mode_start));
        pair.findViewById(R.id.compatible_mode_start).performClick();
        waitFor(() -> null != pair.findViewById(R.id.dongle_wifi_device_list));
        ListView list = (ListView) pair.findViewById(R.id.dongle_wifi_device_list);
        // the scan lists the dongle's hotspot, not the home Wi-Fi
        waitFor(() -> 1 == list.getCount());
        assertNotNull(Screens.withText(list, DONGLE));
        // Tapping the first row picks the dongle's hotspot; from there the app enables networks
        // itself, and waitFor turns each request into a join.
        list.performItemClick(list.getChildAt(0), 0, 0);

        waitFor(() -> null != Screens.withText(pair.getWindow().getDecorView(), pair.getString(R.string.dongle_add_device_succeed)));
        // The dongle must hold the home SSID and the password typed into the pair screen.
        assertEquals(HOME, mDongle.wifiSsid());
        assertEquals("kiwi-7391-hall", mDongle.wifiPassword());
        // After pairing the radio is back on the home network, whose SSID the connection info
        // reports in quotes.
        assertEquals("\"" + HOME + "\"", wifi().getConnectionInfo().getSSID());

        // the program looks for the dongle on the home Wi-Fi and links to it
        waitFor(() -> IdcApiBu.api().idcComm().isEstablished());
        // The linked device's name must be the hotspot name the DongleStandin was started with.
        assertEquals(DONGLE, IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevName);
    }

    private Activity open(Class<? extends Activity> cls, Intent intent) {
        // setClassName points the intent at cls, whether it came from another screen or is empty.
        intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        // visible() attaches the window, so views can be found and clicked as on a shown screen.
        ActivityController<? extends Activity> ctrl = Robolectric.buildActivity(cls, intent).setup().visible();
        mScreens.add(ctrl);
        return ctrl.get();
    }

    private static WifiManager wifi() {
        return (WifiManager) LegoApp.ctx().getSystemService(Context.WIFI_SERVICE);
    }

    private static ScanResult scanResult(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // The WPA2 capability string marks both scanned networks as secured.
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return r;
    }

    /** The radio joins a network and the system says so. */
    private void join(String ssid, int netId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(netId);
        shadowOf(wifi()).setConnectionInfo(info);
        // The current last-enabled entry is recorded as joined, so waitFor does not join it a
        // second time.
        mJoined = shadowOf(wifi()).getLastEnabledNetwork();
        // The broadcast tells the app's receivers the network state changed, as the system would
        // after a join.
        LegoApp.ctx().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /** Runs the main looper (its clock too) until done holds; the radio joins what the app enabled. */
    private void waitFor(BooleanSupplier done) {
        // Fifteen seconds of wall-clock time, since pairing involves several network switches.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Pair<Integer, Boolean> enabled = shadowOf(wifi()).getLastEnabledNetwork();
            // Only a new enable request leads to a join: when the app enables the hotspot's id,
            // that configuration is joined under its SSID with the quotes stripped.
            if (null != enabled && enabled != mJoined) {
                join(shadowOf(wifi()).getWifiConfiguration(enabled.first).SSID.replace("\"", ""), enabled.first);
            }
            // Each round advances the looper clock by 20 ms, so delayed posts and app-side
            // timeouts fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
