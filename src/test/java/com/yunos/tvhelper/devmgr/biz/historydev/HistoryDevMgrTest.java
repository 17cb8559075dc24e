/*
 * Tests how HistoryDevMgr records connected TVs and finds the last one for the current Wi-Fi.
 * setUp creates fresh SpMgr and HistoryDevMgr singletons, and SecurityGuard only if missing, and
 * tearDown frees them all, so records saved in one test are not seen by the next. dev builds a
 * record and onWifi sets the SSID the shadow WifiManager reports. The tests show that the latest
 * save for an SSID wins, that re-saving a UUID replaces its record, and that records without IP or
 * UUID are dropped.
 */
package com.yunos.tvhelper.devmgr.biz.historydev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.utils.securityguard.SecurityGuard;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The connected-TV history that reconnects the phone to the last TV of the Wi-Fi it is on. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDevMgrTest {

    private void onWifi(String ssid) {
        WifiManager wifi = (WifiManager) LegoApp.ctx().getSystemService(Context.WIFI_SERVICE);
        // Sets the SSID on the shadow of the connection info that the manager reads for the
        // current network.
        shadowOf(wifi.getConnectionInfo()).setSSID(ssid);
    }

    private static HistoryDevBean dev(String uuid, String ip, String ssid) {
        HistoryDevBean b = new HistoryDevBean();
        b.uuid = uuid;
        b.ip = ip;
        b.ssid = ssid;
        return b;
    }

    @Before
    public void setUp() {
        if (!SecurityGuard.haveInst()) {
            SecurityGuard.createInst();
        }
        // Freed first so a leftover instance does not carry records into this test.
        SpMgr.freeInstIf();
        SpMgr.createInst();
        HistoryDevMgr.createInst();
    }

    @After
    public void tearDown() {
        HistoryDevMgr.freeInst();
        SpMgr.freeInstIf();
        SecurityGuard.freeInstIf();
    }

    @Test
    public void lastTvOfTheCurrentWifiIsFound() {
        HistoryDevMgr mgr = HistoryDevMgr.getInst();
        // A fresh manager starts with no record at all.
        assertFalse(mgr.haveWifiConnectRecord());

        mgr.saveUpdateDev(dev("tv-a", "192.168.1.10", "home"));
        mgr.saveUpdateDev(dev("tv-b", "10.0.0.7", "office"));
        mgr.saveUpdateDev(dev("tv-c", "192.168.1.11", "home"));

        onWifi("home");
        // tv-a and tv-c are both on home; tv-c was saved last, so it wins.
        assertEquals("tv-c", mgr.getLastConnectDevBySSID().uuid);
        onWifi("office");
        assertEquals("10.0.0.7", mgr.getLastConnectDevBySSID().ip);
        onWifi("cafe");
        // No TV was saved on cafe, so the lookup is null, yet a record still exists for other
        // networks.
        assertNull(mgr.getLastConnectDevBySSID());
        assertTrue(mgr.haveWifiConnectRecord());
    }

    @Test
    public void savingAKnownTvReplacesItsRecordAndMovesItFirst() {
        HistoryDevMgr mgr = HistoryDevMgr.getInst();
        mgr.saveUpdateDev(dev("tv-a", "192.168.1.10", "home"));
        mgr.saveUpdateDev(dev("tv-b", "192.168.1.11", "home"));
        // tv-a saved again with a new IP: its old record is replaced and it becomes the latest on
        // home, ahead of tv-b.
        mgr.saveUpdateDev(dev("tv-a", "192.168.1.20", "home"));

        onWifi("home");
        assertEquals("tv-a", mgr.getLastConnectDevBySSID().uuid);
        assertEquals("192.168.1.20", mgr.getLastConnectDevByUUID("tv-a").ip);
    }

    @Test
    public void recordTakesCurrentWifiAndNeedsIpAndUuid() {
        HistoryDevMgr mgr = HistoryDevMgr.getInst();
        onWifi("home");
        // The record has no SSID, so it takes home from the current Wi-Fi.
        mgr.saveUpdateDev(dev("tv-a", "192.168.1.10", null));
        // An empty IP and a null UUID both keep the record out: tv-x is not found and the
        // null-UUID TV does not become the latest on home.
        mgr.saveUpdateDev(dev("tv-x", "", "home"));
        mgr.saveUpdateDev(dev(null, "192.168.1.30", "home"));

        assertEquals("home", mgr.getLastConnectDevByUUID("tv-a").ssid);
        assertNull(mgr.getLastConnectDevByUUID("tv-x"));
        assertEquals("tv-a", mgr.getLastConnectDevBySSID().uuid);
    }
}
