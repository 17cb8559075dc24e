/*
 * Sends command requests over IdcComm and routes the responses back: each request gets the next
 * id, and a pending entry holds its handler and a timeout runnable. A response looks its entry up
 * by id, removes it and cancels the timeout before calling the handler, so every handler is called
 * at most once. A timeout, or IdcComm calling onDisconnected, ends the entry the same way with a
 * null response, and cancelReqIf drops entries without calling anything.
 */
package com.yunos.tvhelper.idc.biz;

import android.os.Handler;
import android.util.SparseArray;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdReqBase;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_Cmd_LaunchSth;
import com.yunos.tvhelper.idc.api.IdcPublic;

/**
 * Command requests to the connected TV. Each request gets an id; the response with the same id
 * goes to its handler once. A request without a response in time, or still open when the link
 * ends, gets a null response.
 */
class IdcCmds implements IdcPublic.IIdcCmds {

    private String tag() {
        return LogEx.tag(this);
    }

    /** milliseconds a request waits for its response */
    static final int CMD_TIMEOUT = 10 * 1000;

    private static class PendingReq {
        IdcPublic.IIdcCmdRespHandler mHandler;
        Runnable mTimeout;
    }

    private IdcComm mComm;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that built this
     * object; the timeouts run there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Pending requests by request id; an id is present from sendCmdReq until its response, its
     * timeout, a disconnect or cancelReqIf.
     */
    private final SparseArray<PendingReq> mPending = new SparseArray<>();
    // random start in [1, 9999], so ids of an earlier run are not mistaken for new ones
    private int mNextReqID = (int) (Math.random() * 9999) + 1;

    void setComm(IdcComm comm) {
        mComm = comm;
    }

    @Override
    public int sendCmdReq(IdcPacket_CmdReqBase req, IdcPublic.IIdcCmdRespHandler handler) {
        AssertEx.logic(null != req);
        AssertEx.logic(null != handler);
        // id 0 marks a request not sent yet; a request object is sent once
        AssertEx.logic(0 == req.mCmdReqID);

        // Ids count up from the random start: with a start of 4821 the first request gets 4821 and
        // the next 4822.
        final int reqID = mNextReqID++;
        req.mCmdReqID = reqID;
        LogEx.i(tag(), "send " + req.getClass().getSimpleName() + ", id: " + reqID);

        PendingReq pending = new PendingReq();
        pending.mHandler = handler;
        // The runnable keeps only the id and looks the entry up again in fail, so if it runs after
        // the entry has gone it does nothing.
        pending.mTimeout = new Runnable() {
            @Override
            public void run() {
                LogEx.w(tag(), "request timeout, id: " + reqID);
                fail(reqID);
            }
        };
        // The entry and its timeout exist before the packet goes out: when no link is up, IdcComm
        // drops the packet and the handler gets null after CMD_TIMEOUT, that is 10000 ms.
        mPending.put(reqID, pending);
        mHandler.postDelayed(pending.mTimeout, CMD_TIMEOUT);

        mComm.sendPacket(req);
        return reqID;
    }

    @Override
    public int cancelReqIf(IdcPublic.IIdcCmdRespHandler handler) {
        AssertEx.logic(null != handler);
        int count = 0;
        // Walks from the end so that removeAt does not shift entries not yet visited.
        for (int i = mPending.size() - 1; i >= 0; --i) {
            PendingReq pending = mPending.valueAt(i);
            if (pending.mHandler == handler) {
                mHandler.removeCallbacks(pending.mTimeout);
                mPending.removeAt(i);
                ++count;
            }
        }
        return count;
    }

    @Override
    public void launchRemoteActivity(String action, String extra) {
        launch(IdcPacket_Cmd_LaunchSth.IdcCmd_LaunchType.activity, action, extra);
    }

    @Override
    public void launchRemoteService(String action, String extra) {
        launch(IdcPacket_Cmd_LaunchSth.IdcCmd_LaunchType.service, action, extra);
    }

    private void launch(IdcPacket_Cmd_LaunchSth.IdcCmd_LaunchType type, String action, String extra) {
        AssertEx.logic(StrUtil.isValidStr(action));
        LogEx.i(tag(), "launch " + type + ": [" + action + "], extra: [" + extra + "]");
        IdcPacket_Cmd_LaunchSth packet = new IdcPacket_Cmd_LaunchSth();
        packet.mLaunchType = type;
        packet.mAction = action;
        packet.mExtraStr = extra;
        // no response is expected, so no request id
        mComm.sendPacket(packet);
    }

    /**
     * A response whose id has no entry (it came after its timeout, a cancel or a disconnect) is
     * logged and dropped.
     */
    void onResp(IdcPacket_CmdRespBase resp) {
        PendingReq pending = mPending.get(resp.mCmdReqID);
        if (null == pending) {
            LogEx.w(tag(), "no request for response: " + resp);
            return;
        }
        // The entry is removed and the timeout cancelled before the handler runs, so the handler
        // may send new requests and its own request can no longer time out.
        mPending.remove(resp.mCmdReqID);
        mHandler.removeCallbacks(pending.mTimeout);
        pending.mHandler.onResp(resp);
    }

    /**
     * Each fail removes the entry at index 0, so the loop shrinks the array until it is empty, and
     * every open request gets a null response.
     */
    void onDisconnected() {
        while (mPending.size() > 0) {
            fail(mPending.keyAt(0));
        }
    }

    private void fail(int reqID) {
        PendingReq pending = mPending.get(reqID);
        if (null != pending) {
            mPending.remove(reqID);
            mHandler.removeCallbacks(pending.mTimeout);
            pending.mHandler.onResp(null);
        }
    }
}
