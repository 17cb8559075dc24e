/*
 * Implements the local projection API as a bundle whose state follows the IDC connection. On a
 * connection it marks itself available, creates the ProjectionMgr singleton and points it at the
 * connected device's address and projection port. On disconnect it frees the manager and marks
 * itself unavailable. The port comes from the device's "mediaprojection" parameter, parsed as
 * JSON, and DEFAULT_PROJECTION_PORT is used when that parameter is absent or unreadable.
 */
package com.yunos.tvhelper.localprojection.biz;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.localprojection.api.ILprojApi;
import com.yunos.tvhelper.localprojection.api.LprojPublic;
import com.yunos.tvhelper.localprojection.biz.projection.ProjectionMgr;

import org.json.JSONException;
import org.json.JSONObject;

class LprojBizBu extends LegoBundle
        implements ILprojApi {

    LprojBizBu() {
        super();

        this.DEFAULT_PROJECTION_PORT = 13520;

        mCommListener = new IdcPublic.IIdcCommListener() {
            @Override
            public void onEstablished() {
                LogEx.i(tag(), " hit onEstablished");

                IdcPublic.IdcDevInfo info = IdcApiBu.api().idcComm().getEstablishedDevInfo();
                mIsAvailable = true;

                // The manager must exist before initMediaProjection runs, because that method
                // reaches it through getInst.
                ProjectionMgr.createInst();
                initMediaProjection(info);
            }

            @Override
            public void onDisconnected() {
                LogEx.i(tag(), "hit onDisconnected");

                uninitMedaiProjection();
                mIsAvailable = false;

                ProjectionMgr.freeInst();
            }
        };
    }

    @Override
    protected void onBundleCreate() {
        // Availability becomes true only once a connection is established.
        this.mIsAvailable = false;

        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    protected void onBundleDestroy() {
        ProjectionMgr.freeInst();

        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    @Override
    public boolean isAvailable() {
        return mIsAvailable;
    }

    @Override
    public boolean haveProjMgr() {
        return ProjectionMgr.haveInst();
    }

    @Override
    public LprojPublic.IProjection projection() {
        return ProjectionMgr.getInst();
    }

    private final int DEFAULT_PROJECTION_PORT;
    private boolean mIsAvailable;

    private IdcPublic.IIdcCommListener mCommListener;

    private String tag() {
        return LogEx.tag(this);
    }

    private void initMediaProjection(IdcPublic.IdcDevInfo info) {
        // Returning here leaves the manager created but with no server info set.
        if ((null == info) || (null == info.mDdhParams)) {
            return;
        }

        int serverPort = DEFAULT_PROJECTION_PORT;

        if (info.mDdhParams != null
                && info.mDdhParams.containsKey("mediaprojection")) {
            byte[] value = info.mDdhParams.get("mediaprojection");

            if ((value != null) && (value.length > 0)) {
                String param = new String(value);

                try {
                    JSONObject json = new JSONObject(param);
                    // Example: {"projectionport": 8000} gives 8000; a missing key or malformed
                    // text throws JSONException and keeps the default 13520.
                    serverPort = json.getInt("projectionport");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        ProjectionMgr.getInst().setServerInfo(info.mDevAddr, serverPort);
    }

    private void uninitMedaiProjection() {
        ProjectionMgr.freeInst();
    }

}
