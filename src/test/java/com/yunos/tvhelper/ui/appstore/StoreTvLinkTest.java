package com.yunos.tvhelper.ui.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.yunos.lego.LegoBundle;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallResponse;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.appstore.idc.pojo.SystemInfo;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tvhelper.idc.api.IIdcApi;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.rpm.api.RpmPublic;
import com.yunos.tvhelper.rpm.biz.main.RPM;
import com.yunos.tvhelper.tvstandin.TvStandin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Install, open and uninstall as the store screens send them (through RPM over the TV's app store
 * module), answered by the TV stand-in; and the packets' rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreTvLinkTest {
    private static final String TV_HOST = "127.0.0.1";
    private static final String APPSTORE_MODULE = "com.yunos.idc.appstore";

    private TvStandin mTv;
    private LegoBundle mIdcBu;
    private IIdcApi mIdc;

    private final IdcPublic.IIdcModuleAvailabilityListener mModuleListener = new IdcPublic.IIdcModuleAvailabilityListener() {
        @Override
        public void onModuleOnline(IdcPublic.IdcModuleKey key) {
            RPM.createInst(mIdc.idc().acquireModule(key));
        }

        @Override
        public void onModuleOffline(IdcPublic.IdcModuleKey key) {
            RPM.freeInstIf();
        }
    };

    @Before
    public void setUp() throws Exception {
        mTv = new TvStandin(TV_HOST, TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
        Class<?> cls = Class.forName("com.yunos.tvhelper.idc.biz.IdcBizBu");
        Constructor<?> ctor = cls.getDeclaredConstructor();
        ctor.setAccessible(true);
        mIdcBu = (LegoBundle) ctor.newInstance();
        bundleCall("onBundleCreate");
        mIdc = (IIdcApi) mIdcBu;
    }

    @After
    public void tearDown() throws Exception {
        mIdc.idc().closeModuleIf(APPSTORE_MODULE);
        RPM.freeInstIf();
        bundleCall("onBundleDestroy");
        mTv.stop();
    }

    private void bundleCall(String name) throws Exception {
        Method m = LegoBundle.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(mIdcBu);
    }

    private void connectAndOpenAppstore() {
        mIdc.idcComm().connect(TV_HOST, TvStandin.COMM_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        waitFor(() -> mIdc.idcComm().isEstablished());
        mIdc.idc().tryOpenModule(APPSTORE_MODULE, mModuleListener);
        waitFor(RPM::haveInst);
    }

    private static IdcPacket_InstallResponse install(String pkg) {
        final IdcPacket_InstallResponse[] resp = {null};
        RPM.getInst().doInstallByPackageName(pkg, 1, r -> resp[0] = r);
        waitFor(() -> null != resp[0]);
        return resp[0];
    }

    private static IdcPacket_OpenAppResponse open(String pkg) {
        final IdcPacket_OpenAppResponse[] resp = {null};
        RPM.getInst().doOpenByPackageName(pkg, r -> resp[0] = r);
        waitFor(() -> null != resp[0]);
        return resp[0];
    }

    private static IdcPacket_UninstallResponse uninstall(String pkg) {
        final IdcPacket_UninstallResponse[] resp = {null};
        RPM.getInst().doDeletePackage(pkg, r -> resp[0] = r);
        waitFor(() -> null != resp[0]);
        return resp[0];
    }

    @Test
    public void installOpenUninstallReachTheTv() {
        connectAndOpenAppstore();
        String pkg = "com.example.app01";

        IdcPacket_InstallResponse installed = install(pkg);
        assertEquals(pkg, installed.packageName);
        assertEquals(2, installed.result);

        assertEquals(1, open(pkg).result);

        assertEquals(1, uninstall(pkg).result);
        assertEquals(3, open(pkg).result);
    }

    @Test
    public void tvAnswersTheAlreadyInstalledAndUnknownCases() {
        connectAndOpenAppstore();

        assertEquals(5, install("com.yunos.tv.appstore").result);
        assertEquals(0, uninstall("com.example.nothere").result);
    }

    @Test
    public void myAppsListWhatTheTvHolds() {
        connectAndOpenAppstore();
        install("com.example.app03");

        final IdcPacket_GetListResponse[] resp = {null};
        RPM.getInst().doGetAppList(20, r -> resp[0] = r);
        waitFor(() -> null != resp[0]);
        assertTrue(resp[0].isFinished);
        List<String> pkgs = new ArrayList<String>();
        for (AppInfo info : resp[0].appList) {
            pkgs.add(info.packageName);
        }
        assertTrue(pkgs.contains("com.example.app03"));
        assertTrue(pkgs.contains("com.yunos.tv.appstore"));
    }

    @Test
    public void tvSystemInfoArrives() {
        connectAndOpenAppstore();
        final SystemInfo[] info = {null};
        RPM.getInst().doGetTvSystemInfo(i -> info[0] = i);
        waitFor(() -> null != info[0]);
        assertNotNull(info[0].uuid);
        assertNotNull(info[0].productVer);
    }

    @Test
    public void packetsKeepTheirFieldsThroughTheWire() {
        IdcPacket_OpenAppRequest req = new IdcPacket_OpenAppRequest();
        req.packageName = "com.example.app02";
        req.uri = "app://open";
        req.pre_encode();
        byte[] buf = new byte[req.length()];
        req.encode(buf);

        IdcPacket_OpenAppRequest back = new IdcPacket_OpenAppRequest();
        assertTrue(back.decode(buf));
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
