/*
 * Runs one relay connection attempt to a number and reports a single result code to a listener.
 * The attempt moves IDLE → VERIFY_NUMBER → CHECK_ONLINE → CONNECTING → DONE: the number is
 * verified through NumberManager, the peer's online status is queried, and a conference is
 * started, with each step's answer arriving through a callback. Number verification results are
 * posted through a Handler before they are processed, while RA and connectivity callbacks are
 * handled directly and can end the attempt early. The constructor registers the callbacks, start()
 * may be called once, and closeObj() unregisters them and drops the listener.
 */
package com.yunos.tvhelper.support.biz.relay;

import ali.mmpc.interfaces.ConferenceException;
import ali.mmpc.ra.IRaClientNativeCallback;
import ali.mmpc.ra.RaConferenceStatus;
import ali.mmpc.session.p2p.P2PSessionNativeSettings;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.renretra.tv.lib.ali_tvidclib.mmp.MmpRa;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.support.api.RelayPublic;
import com.yunos.tvhelper.utils.cfg.AppCfgs;
import com.yunos.videochat.number.business.NumberManager;

class RelayConnectBiz {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * ctor
     */
    public RelayConnectBiz(String number, final RelayDef.IRelayConnectBizListener listener) {
        AssertEx.logic(StrUtil.isValidStr(number));
        AssertEx.logic(listener != null);
        LogEx.i(tag(), "hit, number: " + number);
        mNumber = number;
        mListener = listener;

        // Registration happens here rather than in start(), so a connectivity loss or conference
        // disconnect seen before start() already reports a failure while the listener is set.
        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
        MmpRa.getInst().registerSubCb(mRaCb);
    }

    /**
     * close obj
     */
    public void closeObj() {
        LogEx.i(tag(), "hit");
        // Moving to DONE makes every stat-gated callback ignore late answers, and resetting the
        // handler drops a verify result that is still queued.
        cancelIf();
        MmpRa.getInst().unregisterSubCbIf(mRaCb);
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
        // With the listener cleared, any later notifyResultIf call does nothing.
        mListener = null;
        mNumber = null;
    }

    /**
     * start
     */
    public void start() {
        // Only a fresh object can start; once DONE, the same instance cannot run again.
        AssertEx.logic(Stat.IDLE == mStat);
        LogEx.i(tag(), "hit");

        switchStat(Stat.VERIFY_NUMBER);
        // The answer comes back through mNumVerifyListener, which reposts it via mHandler to
        // onVerifyNumResult.
        NumberManager.getInstance().verifyNum(mNumber, mNumVerifyListener);
    }

    /**
     * cancel if
     */
    private void cancelIf() {
        LogEx.i(tag(), "hit, stat: " + mStat);
        mHandler.reset();
        switchStat(Stat.DONE);
    }

    private void onVerifyNumResult(NumberManager.VerifyResult emVerifyResult) {
        // Results that arrive after a cancel or after a failure notification are dropped here.
        if (Stat.VERIFY_NUMBER != mStat) {
            return;
        }

        LogEx.i(tag(), "verify result: " + emVerifyResult);

        RelayPublic.RelayConnectErrCode emErr;
        // TV numbers succeed, PHONE numbers succeed only in dev mode, ERROR becomes a network
        // failure, and NOT_EXIST or any other value counts as an invalid number.
        if (NumberManager.VerifyResult.TV == emVerifyResult) {
            emErr = RelayPublic.RelayConnectErrCode.SUCC;
        } else if (NumberManager.VerifyResult.PHONE == emVerifyResult) {
            if (AppCfgs.getInst().isDevMode()) {
                emErr = RelayPublic.RelayConnectErrCode.SUCC;
            } else {
                emErr = RelayPublic.RelayConnectErrCode.FAILED_INVALID_NUMBER;
            }
        } else if (NumberManager.VerifyResult.NOT_EXIST == emVerifyResult) {
            emErr = RelayPublic.RelayConnectErrCode.FAILED_INVALID_NUMBER;
        } else if (NumberManager.VerifyResult.ERROR == emVerifyResult) {
            emErr = RelayPublic.RelayConnectErrCode.FAILED_NETWORK_ERR;
        } else {
            emErr = RelayPublic.RelayConnectErrCode.FAILED_INVALID_NUMBER;
        }

        if (RelayPublic.RelayConnectErrCode.SUCC == emErr) {
            switchStat(Stat.CHECK_ONLINE);
            // The reply is delivered to mRaCb.onQueryClientStatus, which acts on it only while the
            // state is still CHECK_ONLINE.
            MmpRa.getInst().ra().queryClientStatus(mNumber, RelayMgr.getInst().myNumber());
        } else {
            notifyResultIf(emErr);
        }
    }

    /**
     * Returns a JSON object with the login nick and avatar link when logged in, else an empty
     * string, and is passed as the incoming-call info to startConference.
     */
    private String generateIncomingCallInfo() {
        // 尝试传递user信息
        String info;
        if (AcctApiBu.api().tbLogin().isLogined()) {
            JSONObject jobj = new JSONObject();
            jobj.put("acct_name", AcctApiBu.api().tbLogin().getLoginParams().nick);
            jobj.put("acct_avatar", AcctApiBu.api().tbLogin().getLoginParams().headPicLink);
            info = jobj.toJSONString();
        } else {
            info = "";
        }
        return info;
    }

    private void notifyResultIf(RelayPublic.RelayConnectErrCode emErrCode) {
        AssertEx.logic(emErrCode != null);
        LogEx.i(tag(), "result: " + emErrCode);

        if (null != mListener) {
            // The listener is copied and cleared before the callback, so at most one result is
            // ever delivered even if several events race.
            final RelayDef.IRelayConnectBizListener listenerBak = mListener;
            mListener = null;

            // Cancelling before the callback leaves the object in DONE, so the listener may safely
            // call closeObj from inside its own callback.
            cancelIf();
            listenerBak.onRelayConnectBizResult(emErrCode);
        }
    }

    private void switchStat(Stat emStat) {
        AssertEx.logic(emStat != null);
        // Switching to the current state is a no-op and logs nothing.
        if (mStat != emStat) {
            LogEx.i(tag(), "switch stat from " + mStat + " to " + emStat);
            mStat = emStat;
        }
    }

    private Stat mStat = Stat.IDLE;
    private RelayDef.IRelayConnectBizListener mListener;
    /**
     * Handler's no-arg constructor binds to the Looper of the thread creating this object, so
     * verify results are processed on that thread.
     */
    private ThreadSwitchHandler mHandler = new ThreadSwitchHandler(this);
    private String mNumber;
    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType emType) {
            // Only the transition to no connectivity ends the attempt, and it does so in any state
            // while a listener is set.
            if (ConnectivityMgr.ConnectivityType.NONE == emType) {
                notifyResultIf(RelayPublic.RelayConnectErrCode.FAILED_NETWORK_ERR);
            }
        }
    };

    private IRaClientNativeCallback mRaCb = new IRaClientNativeCallback() {
        @Override
        public void onIncomingCall(P2PSessionNativeSettings p2PSessionNativeSettings) {
        }

        @Override
        public void onPeerAcceptCall() {
            LogEx.i(tag(), "hit, stat: " + mStat);
            // Accept, busy and drop signals count only while CONNECTING, so they cannot end the
            // attempt before the conference has been started.
            if (Stat.CONNECTING == mStat) {
                notifyResultIf(RelayPublic.RelayConnectErrCode.SUCC);
            }
        }

        @Override
        public void onPeerBusy() {
            LogEx.i(tag(), "hit, stat: " + mStat);
            if (Stat.CONNECTING == mStat) {
                notifyResultIf(RelayPublic.RelayConnectErrCode.FAILED_BUSY);
            }
        }

        @Override
        public void onCallerCancelTheCall() {

        }

        @Override
        public void onDropCallRequest() {
            LogEx.i(tag(), "hit, stat: " + mStat);
            if (Stat.CONNECTING == mStat) {
                notifyResultIf(RelayPublic.RelayConnectErrCode.FAILED_HANGUP);
            }
        }

        @Override
        public void onStopProjectionRequest() {

        }

        @Override
        public void onConferenceStatus(RaConferenceStatus emStat) {
            // A disconnected conference ends the attempt in any state while a listener is set.
            if (RaConferenceStatus.CS_DISCONNECTED == emStat) {
                notifyResultIf(RelayPublic.RelayConnectErrCode.FAILED_NETWORK_ERR);
            }
        }

        @Override
        public void onRemoteAssistRawData(byte[] bytes, int i) {
        }

        @Override
        public void onUserOnline() {
        }

        @Override
        public void onQueryClientStatus(String number, int status) {
            LogEx.i(tag(), "hit, number: " + number + ", stat: " + mStat);
            if (Stat.CHECK_ONLINE == mStat) {
                LogEx.i(tag(), "check online result: " + status);
                // status 1 means the peer is online
                if (1 == status) {
                    switchStat(Stat.CONNECTING);
                    try {
                        // Moving to CONNECTING first lets peer callbacks raised during or after
                        // this call be accepted.
                        MmpRa.getInst().ra().startConference(mNumber, true, generateIncomingCallInfo());
                    } catch (ConferenceException e) {
                        LogEx.e(tag(), "ConferenceException: " + e.toString());
                        // A failure to start the conference is reported the same as an offline
                        // peer.
                        notifyResultIf(RelayPublic.RelayConnectErrCode.FAILED_OFFLINE);
                    }
                } else {
                    notifyResultIf(RelayPublic.RelayConnectErrCode.FAILED_OFFLINE);
                }
            }
        }
    };

    private NumberManager.INumVerifyListener mNumVerifyListener = new NumberManager.INumVerifyListener() {
        @Override
        public boolean onRequestDone(String number, NumberManager.VerifyResult verifyResult) {
            // Arguments are packed as Object[]{number, verifyResult}; handleMessage reads the
            // result from index 1.
            mHandler.threadSwitchCall(ThreadSwitchHandler.MethodType.VERIFY_NUM, number, verifyResult);
            return false;
        }
    };

    private static class ThreadSwitchHandler extends Handler {

        public ThreadSwitchHandler(RelayConnectBiz me) {
            mThis = me;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries the MethodType ordinal, so values()[what] recovers the type sent by
            // threadSwitchCall.
            MethodType emType = MethodType.values()[msg.what];
            Object[] args = (Object[]) msg.obj;

            if (MethodType.VERIFY_NUM == emType) {
                mThis.onVerifyNumResult((NumberManager.VerifyResult) args[1]);
            }
        }

        public void threadSwitchCall(MethodType emType, Object... args) {
            sendMessage(obtainMessage(emType.ordinal(), args));
        }

        /**
         * Removes queued messages of every method type; a message already being handled is not
         * affected.
         */
        public void reset() {
            for (MethodType iter : MethodType.values()) {
                removeMessages(iter.ordinal());
            }
        }

        public enum MethodType {
            VERIFY_NUM
        }

        private RelayConnectBiz mThis;
    }

    private enum Stat {
        /**
         * Declared in the order an attempt passes through them; DONE is reached on success,
         * failure or cancel.
         */
        IDLE, VERIFY_NUMBER, CHECK_ONLINE, CONNECTING, DONE
    }

}
