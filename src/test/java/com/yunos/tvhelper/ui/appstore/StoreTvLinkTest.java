/*
 * Starts a TvStandin on the loopback host with its communication and detection ports, then calls
 * LegoApp.init2 before each test. Tests connect through IdcApiBu's link and wait until RPM reports
 * itself available before sending store actions. install, open and uninstall each make one RPM
 * call and block until the callback fills a one-element array, so the TV's answers read like
 * return values. The last test needs no TV: it encodes an open-app request and response into byte
 * arrays and decodes them back. tearDown disconnects and idles the main looper before stopping the
 * TV.
 */
package com.yunos.tvhelper.ui.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yunos.lego.LegoApp;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallResponse;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.appstore.idc.pojo.SystemInfo;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.rpm.api.RpmApiBu;
import com.yunos.tvhelper.tvstandin.TvStandin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Install, open and uninstall as the store screens send them (through RPM over the TV's app store
 * module), answered by the TV stand-in; and the packets' rules.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTvLinkTest {
    /**
     * The TV runs in the same JVM, so both sides use the loopback address.
     */
    private static final String TV_HOST = "127.0.0.1";

    private TvStandin mTv;

    @Before
    public void setUp() throws Exception {
        // Only COMM_PORT is used to connect; DETECT_PORT is passed to the constructor and nowhere
        // else here.
        mTv = new TvStandin(TV_HOST, TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
        // the privacy terms accepted: the app loads its bundles, the TV link and RPM among them
        LegoApp.init2();
    }

    @After
    public void tearDown() throws Exception {
        // as the app ends: the link goes first, and the app store module with it; the app's end
        // (onTerminate) then unloads the bundles
        IdcApiBu.api().idcComm().disconnectIf();
        // The disconnect's posted work runs before the TV goes away.
        shadowOf(Looper.getMainLooper()).idle();
        mTv.stop();
    }

    /** Connects to the TV; the program opens the TV's app store module once the link is up. */
    private void connectAndOpenAppstore() {
        IdcApiBu.api().idcComm().connect(TV_HOST, TvStandin.COMM_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        // connect returns before the link is ready, so the helper counts the link as ready only
        // once RPM reports itself available, which may take up to the 10-second limit.
        waitFor(() -> RpmApiBu.api().isRpmAvailable());
    }

    private static IdcPacket_InstallResponse install(String pkg) {
        final IdcPacket_InstallResponse[] resp = {null};
        // The lambda's only job is to store the TV's answer for waitFor to see.
        RpmApiBu.api().rpm().doInstallByPackageName(pkg, 1, r -> resp[0] = r);
        waitFor(() -> null != resp[0]);
        return resp[0];
    }

    private static IdcPacket_OpenAppResponse open(String pkg) {
        final IdcPacket_OpenAppResponse[] resp = {null};
        RpmApiBu.api().rpm().doOpenByPackageName(pkg, r -> resp[0] = r);
        waitFor(() -> null != resp[0]);
        return resp[0];
    }

    private static IdcPacket_UninstallResponse uninstall(String pkg) {
        final IdcPacket_UninstallResponse[] resp = {null};
        RpmApiBu.api().rpm().doDeletePackage(pkg, r -> resp[0] = r);
        waitFor(() -> null != resp[0]);
        return resp[0];
    }

    @Test
    public void installOpenUninstallReachTheTv() {
        connectAndOpenAppstore();
        String pkg = "com.example.app01";

        IdcPacket_InstallResponse installed = install(pkg);
        assertEquals(pkg, installed.packageName);
        // The same package is traced through one cycle: install answers 2, open answers 1 while
        // the package is on the TV, uninstall answers 1, and open then answers 3.
        assertEquals(2, installed.result);

        assertEquals(1, open(pkg).result);

        assertEquals(1, uninstall(pkg).result);
        assertEquals(3, open(pkg).result);
    }

    @Test
    public void tvAnswersTheAlreadyInstalledAndUnknownCases() {
        connectAndOpenAppstore();

        // This package is one the TV lists without the test installing it, as
        // myAppsListWhatTheTvHolds shows.
        assertEquals(5, install("com.yunos.tv.appstore").result);
        // This package was never installed in this test.
        assertEquals(0, uninstall("com.example.nothere").result);
    }

    @Test
    public void myAppsListWhatTheTvHolds() {
        connectAndOpenAppstore();
        install("com.example.app03");

        final IdcPacket_GetListResponse[] resp = {null};
        RpmApiBu.api().rpm().doGetAppList(20, r -> resp[0] = r);
        waitFor(() -> null != resp[0]);
        // The whole list must come in this single response, since only one answer is awaited.
        assertTrue(resp[0].isFinished);
        List<String> pkgs = new ArrayList<String>();
        for (AppInfo info : resp[0].appList) {
            pkgs.add(info.packageName);
        }
        assertTrue(pkgs.contains("com.example.app03"));
        // The list holds both the package this test installed and the one the TV already had.
        assertTrue(pkgs.contains("com.yunos.tv.appstore"));
    }

    @Test
    public void tvSystemInfoArrives() {
        // the program asks for it once the app store module is up, before RPM counts as available
        connectAndOpenAppstore();
        // The system info is read synchronously right after the link is ready, with no further
        // wait.
        SystemInfo info = RpmApiBu.api().observer().getSystemInfo();
        assertNotNull(info.uuid);
        assertNotNull(info.productVer);
    }

    @Test
    public void packetsKeepTheirFieldsThroughTheWire() {
        IdcPacket_OpenAppRequest req = new IdcPacket_OpenAppRequest();
        req.packageName = "com.example.app02";
        req.uri = "app://open";
        // pre_encode is called before length() sizes the buffer and encode fills it, the same
        // order used for the response below.
        req.pre_encode();
        byte[] buf = new byte[req.length()];
        req.encode(buf);

        IdcPacket_OpenAppRequest back = new IdcPacket_OpenAppRequest();
        assertTrue(back.decode(buf));
        // The request id survives the round trip, and the response below is built from it so the
        // two can be paired.
        assertEquals(req.getRequestId(), back.getRequestId());
        assertEquals("com.example.app02", back.packageName);
        assertEquals("app://open", back.uri);

        IdcPacket_OpenAppResponse resp = new IdcPacket_OpenAppResponse(req.getRequestId());
        resp.packageName = back.packageName;
        resp.result = 3;
        resp.reason = "not installed";
        resp.pre_encode();
        byte[] rbuf = new byte[resp.length()];
        resp.encode(rbuf);
        IdcPacket_OpenAppResponse rback = new IdcPacket_OpenAppResponse();
        // The response is read back with decodeParams, whose result is not checked; the assertions
        // that follow check the fields it restored.
        rback.decodeParams(rbuf);
        assertEquals(req.getRequestId(), rback.getRequestId());
        assertEquals(3, rback.result);
        assertEquals("not installed", rback.reason);
    }

    private static void waitFor(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!cond.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
