/*
 * Obtains this device's number from NumberManager and hands it once to the listener given to
 * acquireNumber. A request waits for a connectivity callback, and any state other than NONE moves
 * it from IDLE to WORKING. It then reads the stored client ID, asks NumberManager to generate one
 * if READ_PHONE_STATE is granted, or reports null. Every outcome goes through mGetNumberListener,
 * which posts to mHandler, so notifyResult runs on the handler's thread. An empty result returns
 * to IDLE and retries after a delay. A valid one moves to SUCC and calls the listener.
 */
package com.renretra.tv.lib.ali_tvidclib.mmp;

import android.Manifest;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.WorkerThread;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.videochat.number.business.NumberManager;
import com.yunos.videochat.base.businessdata.ClientDevType;
import com.yunos.videochat.number.common.NumberUtil;

/**
 * wrapper of number api
 */
public class MmpNumberBiz {

    /**
     * Only one instance may exist at a time, so freeInstIf must run before this is called again.
     * The constructor also initialises NumberManager for the given device type.
     */
    public static void createInst(ClientDevType emType) {
        AssertEx.logic(null == mInst);
        mInst = new MmpNumberBiz(emType);
    }

    /**
     * Clears the static reference before closing, so getInst asserts from then on. Does nothing
     * when no instance exists.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            MmpNumberBiz bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static MmpNumberBiz getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private static MmpNumberBiz mInst;

    private MmpNumberBiz(ClientDevType emType) {
        AssertEx.logic(null != emType);
        LogEx.i(tag(), "hit, dev type: " + emType);
        mDevType = emType;
        NumberManager.getInstance().init(
            SharelibCtx.ctx(), mDevType, null, "YOUR_NUMBER_APP_KEY");
    }

    /**
     * Returning to IDLE drops queued messages and the connectivity registration. A result that
     * arrives later is only logged by notifyResult, because the state is no longer WORKING.
     */
    private void closeObj() {
        LogEx.i(tag(), "hit");
        cancelIf(Stat.IDLE);
        mListener = null;
        mDevType = null;
    }

    /**
     * Needs IDLE and no pending listener. After a success the state stays SUCC, so a second call
     * on the same instance fails the assertion.
     */
    public void acquireNumber(MmpDef.IMmpNumberBizListener listener) {
        AssertEx.logic(null != listener);
        LogEx.i(tag(), "hit, biz listener: " + listener);
        AssertEx.logic("invalid stat: " + mStat, Stat.IDLE == mStat);
        AssertEx.logic(null == mListener);
        mListener = listener;
        tryGenerateNumber();
    }

    /**
     * Starts no lookup itself; the work begins in mConnListener when ConnectivityMgr reports a
     * change.
     */
    private void tryGenerateNumber() {
        LogEx.i(tag(), "hit");
        AssertEx.logic("invalid stat: " + mStat, Stat.IDLE == mStat);
        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
    }

    private enum Stat {
        IDLE,
        WORKING,
        SUCC
    }

    /**
     * Each caller uses this both to set the next state and to stop pending work: queued results, a
     * scheduled retry and the connectivity listener.
     */
    private void cancelIf(Stat emNewStat) {
        LogEx.i(tag(), "stat: " + mStat + ", new stat: " + emNewStat);
        mStat = emNewStat;
        mHandler.removeMessages(MSG_WHAT_THREAD_SWITCH);
        mHandler.removeMessages(MSG_WHAT_RETRY);
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
    }

    /**
     * Only acts while WORKING. An empty or null number schedules a retry through MSG_WHAT_RETRY,
     * which calls tryGenerateNumber again.
     */
    private void notifyResult(String number) {
        LogEx.i(tag(), "dev number: " + number);
        if (Stat.WORKING != mStat) {
            LogEx.i(tag(), "unexpected stat: " + mStat);
        } else if (!StrUtil.isValidStr(number)) {
            cancelIf(Stat.IDLE); // tmp cancel, maybe retry later
            LogEx.i(tag(), "will retry");
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_RETRY, RETRY_DURATION);
        } else {
            cancelIf(Stat.SUCC);
            AssertEx.logic(null != mListener);
            MmpDef.IMmpNumberBizListener listenerBak = mListener;
            mListener = null; // clear first, to avoid re-entrance
            listenerBak.onMmpNumberReady(number);
        }
    }

    /**
     * 1000 * 20 = 20,000 ms between a failed attempt and the next registration.
     */
    private static final int RETRY_DURATION = 1000 * 20;

    /**
     * Static class holding an explicit reference to the outer object. Its implicit no-argument
     * Handler constructor binds messages to the looper of the thread that builds MmpNumberBiz.
     */
    private static class MyHandler extends Handler {

        private MmpNumberBiz mThis;

        MyHandler(MmpNumberBiz me) {
            mThis = me;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_WHAT_THREAD_SWITCH == msg.what) {
                mThis.notifyResult((String) msg.obj);
            } else if (MSG_WHAT_RETRY == msg.what) {
                mThis.tryGenerateNumber();
            }
        }
    }

    private static final int MSG_WHAT_THREAD_SWITCH = 1;
    private static final int MSG_WHAT_RETRY = 2;

    /**
     * Expects IDLE on every non-NONE callback, since the state becomes WORKING right away and only
     * returns to IDLE through cancelIf.
     */
    private ConnectivityMgr.IConnectivityListener mConnListener =
        new ConnectivityMgr.IConnectivityListener() {

            @Override
            public void onConnectivityChanged(ConnectivityMgr.ConnectivityType emType) {
                LogEx.i(tag(), "type: " + emType);

                String number = "";
                if (ConnectivityMgr.ConnectivityType.NONE != emType) {
                    AssertEx.logic(
                        "invalid stat: " + mStat,
                        Stat.IDLE == mStat);
                    mStat = Stat.WORKING;
                    // On a TV without a UUID the number stays empty, so control falls into the
                    // permission branch below.
                    if ( (ClientDevType.TV == mDevType)
                        && !StrUtil.isValidStr(NumberUtil.getTvUUID()) ) {
                        LogEx.w(tag(), "cannot get tv uuid now");
                    } else {

                        number = NumberManager.getInstance().getClientID();

                        if (!StrUtil.isValidStr(number)) {
                            //empty
                        }
                    }
                    if (StrUtil.isValidStr(number)) {
                        LogEx.i(tag(), "number: " + number);
                        mGetNumberListener.onRequestDone(number);
                    } else {
                        // Without the permission, null is reported, so notifyResult retries 20 s
                        // later.
                        if (PermissionUtil.isGranted(Manifest.permission.READ_PHONE_STATE)) {
                            LogEx.w(tag(), "no number now, generate");
                            NumberManager.getInstance().generateClientID(mGetNumberListener);
                        } else {
                            LogEx.w(tag(), "no number now, and permission not ready");
                            mGetNumberListener.onRequestDone(null);
                        }
                    }
                } else {
                    // With no network, resets to IDLE and registers again to wait for the next
                    // change.
                    cancelIf(Stat.IDLE);
                    tryGenerateNumber();
                }
            }
        };

    /**
     * May be called on a worker thread. Removing an earlier pending message before posting means
     * only the newest result reaches notifyResult.
     */
    private NumberManager.INumGetListener mGetNumberListener =
        new NumberManager.INumGetListener() {

            @Override
            @WorkerThread
            public boolean onRequestDone(String num) {
                LogEx.i(tag(), "hit, dev number: " + num);
                mHandler.removeMessages(MSG_WHAT_THREAD_SWITCH);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_WHAT_THREAD_SWITCH, num));
                return true;
            }
        };

    private String tag() {
        return LogEx.tag(this);
    }

    private Stat mStat = Stat.IDLE;
    private Handler mHandler = new MmpNumberBiz.MyHandler(this);
    private MmpDef.IMmpNumberBizListener mListener;
    private ClientDevType mDevType;
}
