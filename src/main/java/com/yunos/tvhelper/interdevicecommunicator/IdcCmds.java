/*
 * Tracks command requests sent over the IdcCommunicator connection and routes each response to the
 * handler that issued it. The singleton registers one listener on that connection at construction,
 * so IdcCommunicator must already exist and hold a connection before createInst. sendCmdReq stamps
 * each request with a rising ID and stores its handler in a SparseArray. The listener looks up
 * each response packet's ID, removes the entry and calls the handler. Requests are cancelled by ID
 * or by handler, and all must be cancelled before freeInstIf, because closeObj asserts that the
 * table is empty.
 */
package com.yunos.tvhelper.interdevicecommunicator;

import android.util.SparseArray;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdReqBase;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_Cmd_LaunchSth;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_Cmd_PackageInfo_Req;

public class IdcCmds
{
    private static IdcCmds mInst;

    /**
     * Maps request ID to the handler waiting for its response; an entry leaves when its response
     * arrives or when it is cancelled.
     */
    private SparseArray<IIdcCmdRespHandler> mRespHandlers = new SparseArray<IIdcCmdRespHandler>();
    private int mNextIdcCmdReqID;

    private IdcConnection.IIdcConnectionListener mCmdRespListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet)
        {
            if (packet instanceof IdcPacket_CmdRespBase) {
                IdcPacket_CmdRespBase resp = (IdcPacket_CmdRespBase) packet;
                // A response whose ID is absent, because it was cancelled or already answered, is
                // dropped.
                IIdcCmdRespHandler handler = mRespHandlers.get(resp.mCmdReqID);
                if (null != handler) {
                    // The entry is removed before onResp runs, so the handler can send or cancel
                    // requests inside the callback without finding itself still pending.
                    mRespHandlers.remove(resp.mCmdReqID);
                    handler.onResp(resp);
                }
            }
        }

        @Override
        public void onError(IdcConnection conn)
        {
            // After a connection error this listener detaches itself, so later responses are no
            // longer routed; closeObj unregisters it a second time.
            IdcCommunicator.getInst().getIdcConn().unregisterConnectionListenerIf(this);
        }
    };

    private String tag()
    {
        return LogEx.tag(this);
    }

    public static void createInst()
    {
        AssertEx.logic(null == mInst);
        mInst = new IdcCmds();
    }

    public static void freeInstIf()
    {
        if (null != mInst) {
            IdcCmds bak = mInst;
            // mInst is cleared before closeObj runs, so haveInst already reports false during
            // teardown.
            mInst = null;
            bak.closeObj();
        }
    }

    public static IdcCmds getInst()
    {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst()
    {
        return null != mInst;
    }

    private IdcCmds()
    {
        LogEx.i(tag(), "hit");
        // random start id in [1, 9999]
        mNextIdcCmdReqID = (int) (Math.random() * 9999) + 1;
        IdcCommunicator.getInst().getIdcConn().registerConnectionListener(mCmdRespListener);
    }

    private void closeObj()
    {
        LogEx.i(tag(), "hit");
        AssertEx.logic("make sure all request has been cancelReqIf", 0 == mRespHandlers.size());
        IdcCommunicator.getInst().getIdcConn().unregisterConnectionListenerIf(mCmdRespListener);
    }

    public boolean cancelReqIf(int reqId)
    {
        boolean bRet;
        // The assignment happens inside the condition; the result is true only if the ID was
        // pending, so a second cancel of the same ID returns false.
        if (bRet = mRespHandlers.indexOfKey(reqId) >= 0)
        {
            mRespHandlers.remove(reqId);
        }

        return bRet;
    }

    public int cancelReqIf(IIdcCmdRespHandler handler)
    {
        int nRet = 0;
        // One handler may be stored under several IDs, so the search repeats until indexOfValue,
        // which compares references, finds none; the result is the number of entries removed.
        while (true)
        {
            int nIdx = mRespHandlers.indexOfValue(handler);
            if (nIdx < 0)
            {
                break;
            }

            int reqId = mRespHandlers.keyAt(nIdx);
            mRespHandlers.remove(reqId);

            ++nRet;
        }

        return nRet;
    }

    public void launchRemoteService(String act, String extra)
    {
        AssertEx.logic(StrUtil.isValidStr(act));

        LogEx.i(tag(), "act: [" + act + "], extra: [" + extra + "]");

        IdcPacket_Cmd_LaunchSth packet = new IdcPacket_Cmd_LaunchSth();
        packet.mAction = act;
        packet.mExtraStr = extra;
        // Nothing is recorded for this command, so no response to it is tracked.
        packet.mLaunchType = IdcPacket_Cmd_LaunchSth.IdcCmd_LaunchType.service;
        IdcCommunicator.getInst().getIdcConn().sendPacket(packet);
    }

    public void queryPackageInfo(String pkg, IIdcCmdRespHandler handler)
    {
        AssertEx.logic(StrUtil.isValidStr(pkg));
        AssertEx.logic(null != handler);

        LogEx.i(tag(), "package: " + pkg);

        IdcPacket_Cmd_PackageInfo_Req packet = new IdcPacket_Cmd_PackageInfo_Req();
        packet.mPkg = pkg;

        // The request ID returned by sendCmdReq is dropped here, so callers cancel through
        // cancelReqIf(handler).
        sendCmdReq(packet, handler);
    }

    private int sendCmdReq(IdcPacket_CmdReqBase req, IIdcCmdRespHandler handler)
    {
        LogEx.i(tag(), "send " + req.getClass().getSimpleName());
        AssertEx.logic(null != req);
        AssertEx.logic(null != handler);
        // A packet can be sent only once, since its ID must still be zero; IDs are taken by
        // post-increment, so a counter at 42 gives 42 and then 43.
        AssertEx.logic(0 == req.mCmdReqID);

        req.mCmdReqID = mNextIdcCmdReqID++;
        AssertEx.logic(mRespHandlers.indexOfKey(req.mCmdReqID) < 0);
        mRespHandlers.put(req.mCmdReqID, handler);

        IdcCommunicator.getInst().getIdcConn().sendPacket(req);

        return req.mCmdReqID;
    }

    public static interface IIdcCmdRespHandler
    {
        public void onResp(IdcPacket_CmdRespBase resp);
    }
}
