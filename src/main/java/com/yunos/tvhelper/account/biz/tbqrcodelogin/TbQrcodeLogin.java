/*
 * Signs in with a scanned QR code through two chained mtop requests and gives each attempt at most
 * one result callback. performLogin stores the code and callback and sends a discern request,
 * moving from IDLE to DISCERN. A successful discern sends a sync request with the returned token
 * and moves to SYNC, and a successful sync completes the login. Either request failing, a cancel,
 * or freeing the static instance while pending goes through notifyLoginComplete. That method
 * cancels both requests, clears the stored code and callback, returns to IDLE, and then calls the
 * callback if one is still set.
 */
package com.yunos.tvhelper.account.biz.tbqrcodelogin;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.account.biz.mtop.ComTaobaoMtopLoginScanDiscernReq;
import com.yunos.tvhelper.account.biz.mtop.ComTaobaoMtopLoginScanDiscernResp;
import com.yunos.tvhelper.account.biz.mtop.ComTaobaoMtopLoginScanSyncLoginInfoReq;
import com.yunos.tvhelper.account.biz.mtop.ComTaobaoMtopLoginScanSyncLoginInfoResp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class TbQrcodeLogin implements AcctPublic.ITbQrcodeLogin {


    private String tag() {
        return LogEx.tag(this);
    }


    private static TbQrcodeLogin mInst;


    public static void createInst() {
        // A second createInst without freeInstIf in between fails this assertion.
        AssertEx.logic(null == mInst);
        mInst = new TbQrcodeLogin();
    }


    public static void freeInstIf() {
        if (null == mInst) return; // avoid unnecessary call for caller convenient
        TbQrcodeLogin bak = mInst;
        // The static reference is cleared first, so haveInst is false while closeObj tears down.
        mInst = null;

        bak.closeObj();
    }


    public static TbQrcodeLogin getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }


    public static boolean haveInst() {
        return (null != mInst);
    }

    private TbQrcodeLogin() {
        LogEx.i(tag(), "hit");
    }


    /**
     * An attempt still in DISCERN or SYNC is cancelled through cancelLoginIf, which drops its
     * requests without calling back.
     */
    private void closeObj() {
        LogEx.i(tag(), "hit");

        if (isPending()) {
            cancelLoginIf();
        }
    }


    @Override
    public void performLogin(String qrcode, AcctPublic.ITbQrcodeLoginCb cb) {
        AssertEx.logic("invalid qrcode", StrUtil.isValidStr(qrcode));
        // A second performLogin before the first attempt finishes fails this assertion, because
        // the state is no longer IDLE.
        AssertEx.logic("duplicated called", checkStat(true, QrcodeLoginStat.IDLE));
        LogEx.i(tag(), "hit");

        mQrcode = qrcode;
        mLoginCb = cb;

        ComTaobaoMtopLoginScanDiscernReq req = new ComTaobaoMtopLoginScanDiscernReq();
        req.info = mQrcode;
        SupportApiBu.api().mtop().sendReq(req, ComTaobaoMtopLoginScanDiscernResp.class, mMtopListener_discern);
        // The discern listener asserts DISCERN, so it must not be invoked before this line sets
        // the state.
        setStat(QrcodeLoginStat.DISCERN);
    }


    @Override
    public void cancelLoginIf() {
        LogEx.i(tag(), "hit, current stat: " + mStat);

        if (isPending()) {
            mLoginCb = null;
            notifyLoginComplete(false);
        }
    }


    /**
     * True in DISCERN or SYNC. bLog is false because a miss here is normal, not an error.
     */
    private boolean isPending() {
        return checkStat(false, QrcodeLoginStat.DISCERN,
                QrcodeLoginStat.SYNC);
    }


    private enum QrcodeLoginStat {
        IDLE,
        DISCERN,
        SYNC,
    }

    private QrcodeLoginStat mStat = QrcodeLoginStat.IDLE;
    private String mQrcode;
    private AcctPublic.ITbQrcodeLoginCb mLoginCb;


    /**
     * Returns true when mStat matches one of args, and logs the listed states only if bLog is set.
     * Example: mStat DISCERN with args (IDLE) gives expected "IDLE " and returns false.
     */
    private boolean checkStat(boolean bLog, QrcodeLoginStat... args) {
        AssertEx.logic(args.length > 0);

        String expected = "";
        int index = 0;
        for (index = 0; index < args.length; ++index) {
            if (mStat == args[index]) break;
            expected += args[index] + " ";
        }

        boolean found = (index < args.length);
        if (bLog && !found) {
            LogEx.w(tag(), "check stat failed"
                    + ", current: " + mStat + ", expected: " + expected);
        }
        return found;
    }

    private void setStat(QrcodeLoginStat emStat) {
        LogEx.i(tag(), "change stat from " + mStat + " to " + emStat);
        mStat = emStat;
    }

    /**
     * Both listeners are cancelled whichever request is outstanding. The code and callback are
     * moved into locals and cleared, and the state is set to IDLE, before the callback runs, so
     * the callback can start a new performLogin without failing its IDLE assertion.
     */
    private void notifyLoginComplete(boolean bSucc) {
        LogEx.i(tag(), "current stat: " + mStat + ", succ: " + bSucc);

        SupportApiBu.api().mtop().cancelReqIf(mMtopListener_discern);
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener_sync);

        String qrcodeBak = mQrcode;
        mQrcode = null;

        AcctPublic.ITbQrcodeLoginCb cbBak = mLoginCb;
        mLoginCb = null;

        mStat = QrcodeLoginStat.IDLE;

        if (null != cbBak) {
            cbBak.onTbQrcodeLoginResult(qrcodeBak, bSucc);
        }
    }

    private MtopPublic.IMtopListener<ComTaobaoMtopLoginScanDiscernResp> mMtopListener_discern
            = new MtopPublic.IMtopListener<ComTaobaoMtopLoginScanDiscernResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq,
                               @NonNull ComTaobaoMtopLoginScanDiscernResp mtopRespDo, MtopPublic.MtopDataSource emSource) {
            // A discern reply outside DISCERN fails this assertion, as a reply after cancellation
            // would if the request were not dropped.
            boolean bRet = checkStat(true, QrcodeLoginStat.DISCERN);
            AssertEx.logic(bRet);

            LogEx.i(tag(), "hit, login token: " + mtopRespDo.token);

            ComTaobaoMtopLoginScanSyncLoginInfoReq req = new ComTaobaoMtopLoginScanSyncLoginInfoReq();
            // The token from discern is the only link to the sync step, and the state becomes SYNC
            // only after the sync request is sent.
            req.token = mtopRespDo.token;
            SupportApiBu.api().mtop().sendReq(req, ComTaobaoMtopLoginScanSyncLoginInfoResp.class, mMtopListener_sync);
            setStat(QrcodeLoginStat.SYNC);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq,
                                 MtopPublic.MtopErr emErr) {
            boolean bRet = checkStat(true, QrcodeLoginStat.DISCERN);
            AssertEx.logic(bRet);

            LogEx.e(tag(), "hit"
                    + ", api: " + mtopReq._getApiName()
                    + ", err: " + emErr);
            // A discern failure ends the attempt with a false result.
            notifyLoginComplete(false);
        }
    };

    private MtopPublic.IMtopListener<ComTaobaoMtopLoginScanSyncLoginInfoResp> mMtopListener_sync
            = new MtopPublic.IMtopListener<ComTaobaoMtopLoginScanSyncLoginInfoResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq,
                               @NonNull ComTaobaoMtopLoginScanSyncLoginInfoResp mtopRespDo, MtopPublic.MtopDataSource emSource) {
            boolean bRet = checkStat(true, QrcodeLoginStat.SYNC);
            AssertEx.logic(bRet);

            LogEx.i(tag(), "hit, qrcode login done");
            // A successful sync reports true along with the QR code the attempt started with.
            notifyLoginComplete(true);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq,
                                 MtopPublic.MtopErr emErr) {
            boolean bRet = checkStat(true, QrcodeLoginStat.SYNC);
            AssertEx.logic(bRet);

            LogEx.e(tag(), "hit"
                    + ", api: " + mtopReq._getApiName()
                    + ", err: " + emErr);
            // A sync failure ends the attempt with a false result.
            notifyLoginComplete(false);
        }
    };

}
