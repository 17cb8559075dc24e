/*
 * Manages remote-control traffic and a remote input-method screen through one app-wide instance.
 * When the device manager reports a successful connect, it acquires a raw connection from IDC and
 * listens for packets. Packet id 10600 closes any open input screen and opens a new one, and 10700
 * closes it. A connection error or teardown closes the input screen and drops the connection. The
 * instance must be created with createInst before getInst or sendRcPacket is called, and
 * freeInstIf releases it.
 */
package com.yunos.tvhelper.remotecontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_Ime_StartInput;
import com.yunos.tvhelper.devmgr.DevInfo;
import com.yunos.tvhelper.devmgr.DevMgr;
import com.yunos.tvhelper.interdevicecommunicator.IDC;
import com.yunos.tvhelper.util.AppUtil;

public class RcModule {

    private static RcModule mInst;

    private Context mCtx;

    /**
     * True while the input screen has been shown and not yet told to close; keeps opens and closes
     * paired.
     */
    private boolean mHaveRemoteIme;

    /**
     * Non-null only between a successful device connect and the next disconnect or teardown.
     */
    private IdcConnection mRcConn;

    private DevMgr.BasicDevMgrListener mDevMgrListener = new DevMgr.BasicDevMgrListener() {
        @Override
        public void onStartConnecting(DevInfo dev) {
        }

        @Override
        public void onConnectResult(boolean bSucc) {
            if (!bSucc) {
                return;
            }

            handleDevConnected();
        }

        @Override
        public void onConnectTitleInfoChanged(String connectTitleInfo) {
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

            if (10600 == id) {

                // Closing first clears mHaveRemoteIme, so the assertion in openRemoteIme holds
                // when a second start packet arrives.
                closeRemoteImeIf();
                openRemoteIme((IdcRawPacket_Ime_StartInput) packet); // start ime

            } else if (10700 == id) {

                closeRemoteImeIf(); // stop ime

            }
        }

        @Override
        public void onError(IdcConnection conn) {
            // Only stops listening; mRcConn stays set until the device manager reports a
            // connection error or the instance is freed.
            conn.unregisterConnectionListenerIf(mConnListener);
        }

    };

    //
    // singleton
    //

    public static void createInst(Context ctx) {

        AssertEx.logic(null == mInst);
        mInst = new RcModule(ctx);

    }

    public static void freeInstIf() {

        if (null != mInst) {
            RcModule bak = mInst;
            // Cleared before closeObj runs, so haveInst already reports false during teardown.
            mInst = null;
            bak.closeObj();
        }
    }

    public static RcModule getInst() {

        AssertEx.logic(null != mInst);
        return mInst;

    }

    public static boolean haveInst() {

        return null != mInst;

    }

    private String tag() {
        return LogEx.tag(this);
    }

    private RcModule(Context ctx) {

        LogEx.i(tag(), "hit");

        mCtx = ctx;
        DevMgr.getBasicDevMgrInterface().registerListener(mDevMgrListener);

    }

    private void closeObj() {

        LogEx.i(tag(), "hit");

        // Runs before mCtx is nulled, because closing the input screen starts an activity with
        // mCtx.
        handleDevDisconnectedIf();
        DevMgr.getBasicDevMgrInterface().unregisterListener(mDevMgrListener);

        mCtx = null;

    }

    private void handleDevConnected() {

        LogEx.e(tag(), "hit");
        // A second successful connect without an error in between trips this assertion.
        AssertEx.logic(null == mRcConn);

        mRcConn = IDC.getInst().acquireRawIdcConnection();
        mRcConn.registerConnectionListener(mConnListener);

    }

    private void handleDevDisconnectedIf() {
        LogEx.e(tag(), "hit");
        closeRemoteImeIf();
        if (null != mRcConn) {

            mRcConn.unregisterConnectionListenerIf(mConnListener);
            mRcConn = null;

        }
    }

    public boolean isAvailable() {
        return null != mRcConn;
    }

    public void sendRcPacket(BaseIdcPacket packet) {

        // Fails the assertion when no device is connected; isAvailable reports that state.
        AssertEx.logic(null != mRcConn);
        mRcConn.sendPacket(packet);

    }

    private void openRemoteIme(IdcRawPacket_Ime_StartInput in) {

        AssertEx.logic(null != in);
        AssertEx.logic(!mHaveRemoteIme);

        boolean bNeedHandle = false;
        final int appImportance = AppUtil.getAppImportance(mCtx);
        // Only a foreground app shows the input screen; otherwise mHaveRemoteIme stays false and a
        // later stop packet does nothing.
        if (appImportance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            LogEx.w(tag(), "app not in foreground, importance: " + appImportance);
        } else {
            bNeedHandle = true;
        }

        if (bNeedHandle) {

            LogEx.i(tag(), "start input packet: " + in);

            Intent intent = new Intent(mCtx, RemoteImeActivity.class);
            intent.putExtra("IsShow", true);
            intent.putExtra("StartImeInfo", in);
            // Android requires NEW_TASK when an activity is started from a context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCtx.startActivity(intent);
            mHaveRemoteIme = true;

        }

    }

    private void closeRemoteImeIf() {

        if (mHaveRemoteIme) {

            LogEx.i(tag(), "hit");

            // Closing goes through the same activity, started with IsShow false, rather than
            // finishing it directly.
            Intent intent = new Intent(mCtx, RemoteImeActivity.class);
            intent.putExtra("IsShow", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCtx.startActivity(intent);
            mHaveRemoteIme = false;

        }

    }
}
