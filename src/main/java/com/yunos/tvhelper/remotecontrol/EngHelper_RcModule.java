/*
 * Opens and closes the remote input-method screen on request from the remote-control engine by
 * starting RemoteImeActivity with an "IsShow" extra. mHaveRemoteIme records whether a show request
 * was sent, so that a close only goes out after a successful open, and an open is only allowed
 * while none is showing.
 */
package com.yunos.tvhelper.remotecontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.yunos.lib.tvhelperengine.remotecontrol.RcModule;
import com.yunos.tvhelper.util.AppUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_Ime_StartInput;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class EngHelper_RcModule implements RcModule.IEngHelper_RcModule {

    private String tag() {
        return LogEx.tag(this);
    }

    public EngHelper_RcModule(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Drops the context; after this, the open and close calls have no context to start the
     * activity with.
     */
    public void closeObj() {
        mCtx = null;
    }

    @Override
    public void openRemoteIme(IdcRawPacket_Ime_StartInput in) {
        AssertEx.logic(null != in);
        // Callers must close the current IME before opening another one.
        AssertEx.logic(!mHaveRemoteIme);

        boolean bNeedHandle = false;

        // only open the remote IME while the app is in the foreground
        {
            int appImportance = AppUtil.getAppImportance(mCtx);
            if (appImportance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                LogEx.w(tag(), "app not in foreground, importance: " + appImportance);
            } else {
                bNeedHandle = true;
            }
        }

        if (bNeedHandle) {
            LogEx.i(tag(), "start input packet: " + in);

            Intent intent = new Intent(mCtx, RemoteImeActivity.class);
            intent.putExtra("IsShow", true);
            intent.putExtra("StartImeInfo", in);
            // The flag is needed because the activity is started from a plain Context rather than
            // from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCtx.startActivity(intent);

            // This is set only when the activity was started, so a request that is skipped in the
            // background leaves closeRemoteImeIf with nothing to close.
            mHaveRemoteIme = true;
        }
    }

    @Override
    public void closeRemoteImeIf() {
        if (mHaveRemoteIme) {
            LogEx.i(tag(), "hit");

            Intent intent = new Intent(mCtx, RemoteImeActivity.class);
            intent.putExtra("IsShow", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCtx.startActivity(intent);

            mHaveRemoteIme = false;
        }
    }

    private Context mCtx;
    private boolean mHaveRemoteIme;

}
