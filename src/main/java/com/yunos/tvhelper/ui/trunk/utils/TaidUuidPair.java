/*
 * Singleton that listens for device connections while it exists. Each time a connection is
 * established with a device that reports a valid uuid, it sends one MtopTaTaidUuidReq and only
 * logs the response. createInst must come before getInst. freeInstIf tears the object down by
 * cancelling any pending request and then unregistering the listener.
 */
package com.yunos.tvhelper.ui.trunk.utils;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaTaidUuidReq;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaTaidUuidResp;

/**
 * Sends the taid and uuid pair through mtop once a device connection is established.
 */
public class TaidUuidPair {

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // Calling createInst a second time without freeInstIf in between trips this assertion.
        AssertEx.logic(null == mInst);
        mInst = new TaidUuidPair();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // mInst is cleared before closeObj runs, so haveInst already reports false during
            // teardown.
            TaidUuidPair inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static TaidUuidPair getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private static TaidUuidPair mInst;

    private TaidUuidPair() {
        LogEx.i(tag(), "hit");
        // mCommListener is non-null here because field initializers run before the constructor
        // body, even though the field is declared further down.
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        // Calls the disconnect handler directly so any in-flight request is cancelled before the
        // listener is removed.
        mCommListener.onDisconnected();
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            // A connection whose device info has no valid uuid is skipped, so no request is sent
            // for it.
            if (!StrUtil.isValidStr(IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid)) {
                LogEx.w(tag(), "no uuid");
                return;
            }

            LogEx.i(tag(), "taid: " + SupportApiBu.api().taid().getTaid() +
                    ", uuid: " + IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid);

            SupportApiBu.api().mtop().sendReq(new MtopTaTaidUuidReq(), MtopTaTaidUuidResp.class, mMtopListener);
        }

        @Override
        public void onDisconnected() {
            SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
        }
    };

    private MtopPublic.IMtopListener<MtopTaTaidUuidResp> mMtopListener = new MtopPublic.IMtopListener<MtopTaTaidUuidResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaTaidUuidResp resp, MtopPublic.MtopDataSource src) {
            LogEx.i(tag(), "hit");
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            LogEx.w(tag(), "hit, err: " + err);
        }
    };
}
