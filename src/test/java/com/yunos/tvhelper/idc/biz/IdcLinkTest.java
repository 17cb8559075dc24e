/*
 * Tests IdcBizBu's LAN traversal, connection and command layers against a TvStandin on 127.0.0.1.
 * setUp starts the TV, points IdcTraversal.TV_HOST_PROP at it, creates the bundle and registers
 * Events as the comm listener; tearDown undoes these in reverse order. The shared connect step
 * waits for the link and checks that onEstablished came exactly once. The command timeout runs on
 * the main looper, as the timeout test shows by moving that looper's clock forward with idleFor.
 */
package com.yunos.tvhelper.idc.biz;

import static com.yunos.tvhelper.media.MediaTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_SysProp_Req;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_Cmd_PackageInfo_Req;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_Cmd_PackageInfo_Resp;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.tvstandin.TvStandin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The link to the TV through IdcBizBu against the TV stand-in on the loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class IdcLinkTest {
    private static final String TV_HOST = "127.0.0.1";

    private TvStandin mTv;
    private IdcBizBu mIdc;
    private final Events mEvents = new Events();

    @Before
    public void setUp() throws Exception {
        mTv = new TvStandin(TV_HOST, TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
        // Set before the bundle is created, so traversal looks for the TV at this host.
        System.setProperty(IdcTraversal.TV_HOST_PROP, TV_HOST);
        mIdc = new IdcBizBu();
        mIdc.onBundleCreate();
        // Registered after onBundleCreate; tearDown unregisters before onBundleDestroy.
        mIdc.idcComm().registerCommListener(mEvents);
    }

    @After
    public void tearDown() {
        mIdc.idcComm().unregisterCommListenerIf(mEvents);
        mIdc.onBundleDestroy();
        mTv.stop();
        System.clearProperty(IdcTraversal.TV_HOST_PROP);
    }

    @Test
    public void traversalFindsTheTvNamedBySetting() {
        final List<IdcPublic.IdcDevInfo> found = new ArrayList<>();
        // One-element arrays let the anonymous listener set values the test reads back.
        final boolean[] finished = {false};
        mIdc.idcTraversal().registerTraversalListener(new IdcPublic.IIdcTraversalListener() {
            @Override public void onStartDetect() {
            }

            @Override public void onDetectProgress(int progress, int total) {
            }

            @Override public void onDevDetected(IdcPublic.IdcDevInfo info) {
                found.add(info);
            }

            @Override public void onFinishDetectIf() {
                finished[0] = true;
            }
        });

        mIdc.idcTraversal().traverseLan();
        // Traversal runs in the background: it reports traversing right after the call and stops
        // once the finish callback has come.
        assertTrue(mIdc.idcTraversal().isTraversing());
        waitFor(() -> finished[0]);

        // Exactly one device, at the loopback address and with TvStandin's UUID.
        assertEquals(1, found.size());
        assertEquals(TV_HOST, found.get(0).mDevAddr);
        assertEquals("tvstandin-0001", found.get(0).mDevUuid);
        assertEquals(IdcPublic.IdcDevType.LAN, found.get(0).mDevType);
        assertFalse(mIdc.idcTraversal().isTraversing());
    }

    @Test
    public void connectLogsInAndReportsTheTv() {
        connect();

        IdcPublic.IdcDevInfo info = mIdc.idcComm().getEstablishedDevInfo();
        assertEquals("TV stand-in", info.mDevName);
        assertEquals(TV_HOST, info.mDevAddr);
        assertTrue(info.checkType(IdcPublic.IdcDevType.LAN));
        // The device info must carry a mediaprojection entry in mDdhParams.
        assertTrue(info.mDdhParams.containsKey("mediaprojection"));
        // onToConnectDevInfo came before the link was up and named the LAN type.
        assertEquals(IdcPublic.IdcDevType.LAN, mEvents.mToConnectType);
        assertTrue(mIdc.isIdcCmdsAvailable());
    }

    @Test
    public void disconnectEndsTheLinkForListeners() {
        connect();

        // Checked at once without waiting, so the disconnect and its callback happen within this
        // call; a disconnect asked for by the app reports a null error.
        mIdc.idcComm().disconnectIf();

        assertFalse(mIdc.idcComm().isEstablished());
        assertNull(mIdc.idcComm().getEstablishedDevInfo());
        assertTrue(mEvents.mDisconnected);
        assertNull(mEvents.mDisconnectErr);
    }

    @Test
    public void commandRequestGetsItsResponse() {
        connect();
        final List<IdcPacket_CmdRespBase> resps = new ArrayList<>();

        IdcPacket_Cmd_PackageInfo_Req req = new IdcPacket_Cmd_PackageInfo_Req();
        req.mPkg = "com.yunos.tv.appstore";
        // sendCmdReq returns the request ID, which the response carries back in mCmdReqID.
        int reqID = mIdc.idcCmds().sendCmdReq(req, resps::add);
        waitFor(() -> !resps.isEmpty());

        IdcPacket_Cmd_PackageInfo_Resp resp = (IdcPacket_Cmd_PackageInfo_Resp) resps.get(0);
        assertEquals(reqID, resp.mCmdReqID);
        assertEquals("com.yunos.tv.appstore", resp.mPkg);
        assertTrue(resp.mExisted);
        assertEquals(100, resp.mVersionCode);
        assertTrue(mTv.received().contains("30100"));
    }

    @Test
    public void connectionRefusedReportsConnectFailed() {
        // The TV is stopped first, so the connection is refused: CONNECT_FAILED is reported and
        // onEstablished never comes.
        mTv.stop();

        mIdc.idcComm().connect(TV_HOST, TvStandin.COMM_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        waitFor(() -> null != mEvents.mConnectErr);

        assertEquals(IdcPublic.IdcCommErr.CONNECT_FAILED, mEvents.mConnectErr);
        assertFalse(mIdc.idcComm().isEstablished());
        assertEquals(0, mEvents.mEstablished);
    }

    @Test
    public void lostConnectionReachesListenersAndFailsPendingRequests() {
        connect();
        // The TV ignores 30300, so the request below stays pending.
        mTv.ignore(30300);
        final List<IdcPacket_CmdRespBase> resps = new ArrayList<>();
        final boolean[] answered = {false};
        mIdc.idcCmds().sendCmdReq(sysPropReq(), resp -> {
            answered[0] = true;
            resps.add(resp);
        });
        // Waits until the TV has the request, so it is still pending when the connections drop.
        waitFor(() -> mTv.received().contains("30300"));

        mTv.dropConnections();
        waitFor(() -> null != mEvents.mDisconnectErr);

        assertEquals(IdcPublic.IdcCommErr.CONNECTION_LOST, mEvents.mDisconnectErr);
        assertFalse(mIdc.idcComm().isEstablished());
        assertNull(mIdc.idcComm().getEstablishedDevInfo());
        // Losing the link calls the pending request's callback with a null response.
        assertTrue(answered[0]);
        assertNull(resps.get(0));
    }

    @Test
    public void unansweredCommandTimesOutWithNullResponse() {
        connect();
        mTv.ignore(30300);
        final boolean[] answered = {false};
        final IdcPacket_CmdRespBase[] got = {null};
        mIdc.idcCmds().sendCmdReq(sysPropReq(), resp -> {
            answered[0] = true;
            got[0] = resp;
        });
        waitFor(() -> mTv.received().contains("30300"));

        // CMD_TIMEOUT − 1000 ms, then 1000 ms, brings the clock exactly to CMD_TIMEOUT: the
        // callback must not come before and must come, with null, once it is reached; a timeout
        // leaves the link established.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IdcCmds.CMD_TIMEOUT - 1000));
        assertFalse(answered[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(answered[0]);
        assertNull(got[0]);
        assertTrue(mIdc.idcComm().isEstablished());
    }

    private static IdcPacket_Cmd_SysProp_Req sysPropReq() {
        IdcPacket_Cmd_SysProp_Req req = new IdcPacket_Cmd_SysProp_Req();
        req.mIsGetProp = true;
        req.mPropKey = "ro.media.screenservice";
        return req;
    }

    private void connect() {
        mIdc.idcComm().connect(TV_HOST, TvStandin.COMM_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        waitFor(() -> mIdc.idcComm().isEstablished());
        assertEquals(1, mEvents.mEstablished);
        assertNotNull(mIdc.idcComm().getEstablishedDevInfo());
    }

    /** Runs the main looper, where the socket results arrive, until cond holds. */
    private static class Events implements IdcPublic.IIdcCommListenerEx {
        /**
         * Counts onEstablished calls, so connect can check there was exactly one.
         */
        int mEstablished;
        /**
         * Null until onConnectDevErr; the refused-connection test waits for it to be set.
         */
        IdcPublic.IdcCommErr mConnectErr;
        boolean mDisconnected;
        /**
         * Null after a disconnect the app asked for, CONNECTION_LOST when the TV dropped the link.
         */
        IdcPublic.IdcCommErr mDisconnectErr;
        IdcPublic.IdcDevType mToConnectType;

        @Override public void onEstablished() {
            ++mEstablished;
        }

        @Override public void onDisconnected(IdcPublic.IdcCommErr err) {
            mDisconnected = true;
            mDisconnectErr = err;
        }

        @Override public void onToConnectDevInfo(String devUuid, IdcPublic.IdcDevType devType) {
            mToConnectType = devType;
        }

        @Override public void onConnectDevErr(IdcPublic.IdcCommErr err) {
            mConnectErr = err;
        }

        @Override public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem item) {
        }

        @Override public void onRawPacket(BaseIdcPacket packet) {
        }
    }
}
