/*
 * Keeps one process-wide remote-control link over the IDC connection while a device is connected.
 * A device-manager listener acquires the raw IDC connection after a successful connect and
 * releases it on a connection error or when the instance is freed. Packets received on that
 * connection open or close the remote IME through the helper given to createInst. createInst must
 * precede getInst, and sendRcPacket is valid only while isAvailable returns true.
 */
package com.yunos.lib.tvhelperengine.remotecontrol;

import android.content.Context;

import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.idc.IDC;
import com.yunos.tv.lib.ali_tvidclib.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_Ime_StartInput;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class RcModule {

    /**
     * Registered in the constructor and removed in closeObj; a failed connect result does nothing.
     */
    private DevMgr.BasicDevMgrListener mDevMgrListener = new DevMgr.BasicDevMgrListener() {

        @Override
        public void onStartConnecting(DevInfo dev) {
        }

        @Override
        public void onConnectResult(boolean bSucc) {
            if (bSucc) {
                handleDevConnected();
            }
        }

        @Override
        public void onConnectionError() {
            handleDevDisconnectedIf();
        }
    };

    private IdcConnection.IIdcConnectionListener mConnListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet) {
            final int id = packet.getPacketID();
            // 10600 carries an IME start-input packet, 10700 closes the remote IME
            if (10600 == id) {
                if (mEngHelper != null) {
                    // Any open IME is closed before the new one opens, so this path keeps at most
                    // one remote IME open.
                    mEngHelper.closeRemoteImeIf();
                    mEngHelper.openRemoteIme((IdcRawPacket_Ime_StartInput) packet);
                }
            } else if (10700 == id) {
                if (mEngHelper != null) {
                    mEngHelper.closeRemoteImeIf();
                }
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            conn.unregisterConnectionListenerIf(this);
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    public interface IEngHelper_RcModule {
        void openRemoteIme(IdcRawPacket_Ime_StartInput fromTv);

        void closeRemoteImeIf();
    }

    private static RcModule mInst;

    private Context mCtx;
    private IEngHelper_RcModule mEngHelper;

    /**
     * Asserts that no instance exists yet, so a second call without freeInstIf trips the
     * assertion.
     */
    public static void createInst(Context ctx, IEngHelper_RcModule helper) {
        AssertEx.logic(null == mInst);
        mInst = new RcModule(ctx, helper);
    }

    /**
     * The static field is cleared before closeObj runs, so haveInst already reports false while
     * teardown proceeds.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            RcModule bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static RcModule getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return (null != mInst);
    }


    private RcModule(Context ctx, IEngHelper_RcModule helper) {
        AssertEx.logic(null != ctx);
        mCtx = ctx;
        mEngHelper = helper;
        LogEx.i(tag(), "hit");
        DevMgr.getBasicDevMgrInterface().registerListener(mDevMgrListener);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        handleDevDisconnectedIf();
        DevMgr.getBasicDevMgrInterface().unregisterListener(mDevMgrListener);

        mEngHelper = null;
        mCtx = null;
    }


    /**
     * Non-null only between a successful connect and the next disconnect handling.
     */
    private IdcConnection mRcConn;
    public boolean isAvailable() {
        return (null != mRcConn);
    }

    public void sendRcPacket(BaseIdcPacket packet) {
        AssertEx.logic(null != mRcConn);
        mRcConn.sendPacket(packet);
    }


    private void handleDevConnected() {
        LogEx.e(tag(), "hit");
        // Two success callbacks without a disconnect between them trip this assertion.
        AssertEx.logic(null == mRcConn);
        mRcConn = IDC.getInst().acquireRawIdcConnection();
        mRcConn.registerConnectionListener(mConnListener);
    }

    /**
     * Can run more than once: with no connection held, it only closes the IME.
     */
    private void handleDevDisconnectedIf() {
        LogEx.e(tag(), "hit");

        if (null != mEngHelper) {
            mEngHelper.closeRemoteImeIf();
        }

        if (null != mRcConn) {
            mRcConn.unregisterConnectionListenerIf(mConnListener);
            mRcConn = null;
        }
    }

}
