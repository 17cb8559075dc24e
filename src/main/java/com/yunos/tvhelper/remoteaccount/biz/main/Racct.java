/*
 * Links the local Taobao and Youku login state to a remote peer over the virtual connection of an
 * IIdcRemoteModule. Incoming bytes are decoded into a concrete packet and turned into event params
 * that are passed to the registered event listeners. Local login changes push a login_update
 * packet carrying the current nicknames. syncAcct and syncYkAcct send a login_info packet with
 * tokens and report the result once to one pending listener per account. The single static
 * instance is made by createInst and torn down by freeInstIf, which undoes the registrations the
 * constructor made.
 */
package com.yunos.tvhelper.remoteaccount.biz.main;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;
import com.yunos.tvhelper.remoteaccount.biz.main.packet.BaseRacctPacket;
import com.yunos.tvhelper.remoteaccount.biz.main.packet.RacctPacketFactory;
import com.yunos.tvhelper.remoteaccount.biz.main.packet.RacctPacket_login;
import com.yunos.tvhelper.remoteaccount.biz.main.packet.RacctPacket_login_disable;
import com.yunos.tvhelper.remoteaccount.biz.main.packet.RacctPacket_login_enable;
import com.yunos.tvhelper.remoteaccount.biz.main.packet.RacctPacket_login_info;
import com.yunos.tvhelper.remoteaccount.biz.main.packet.RacctPacket_login_update;
import com.yunos.tvhelper.remoteaccount.biz.main.packet.RacctPacket_pay;
import com.yunos.tvhelper.remoteaccount.biz.main.packet.RacctPacket_tv_login_update;

import java.util.LinkedList;

public class Racct implements RacctPublic.IRacct {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Single instance: createInst asserts that none exists yet, getInst asserts that one does, and
     * haveInst lets callers check without tripping either assertion.
     */
    private static Racct mInst;

    public static void createInst(IdcPublic.IIdcRemoteModule ex) {
        AssertEx.logic(null == mInst);
        mInst = new Racct(ex);
    }

    public static void freeInstIf() {
        if (null == mInst) {
            return;
        }

        // mInst is cleared before closeObj runs, so haveInst already reports false while teardown
        // is in progress.
        Racct tmp = mInst;
        mInst = null;
        tmp.closeObj();
    }

    public static Racct getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    /**
     * Listeners are notified in registration order; notifyEvt walks a snapshot of this list.
     */
    private LinkedList<RacctPublic.IRacctEvtListener> mEvtListeners = new LinkedList<>();
    private IdcPublic.IIdcRemoteModule mRacctModule;
    /**
     * One reused object holding the nicknames from the latest login_update packet received from
     * the peer; getRemoteNickname reads from it.
     */
    private RacctPublic.RacctEvtParam_tvLoginStatNotify mRacctStatEvt = new RacctPublic.RacctEvtParam_tvLoginStatNotify();
    /**
     * Each of these holds at most one pending sync listener and is cleared before that listener is
     * called, so each sync reports exactly once.
     */
    private RacctPublic.IRacctSyncListener mRacctSyncListener_tb;
    private RacctPublic.IRacctSyncListener mRacctSyncListener_yk;

    private IdcPublic.IIdcVConnListener mVConnListener = new IdcPublic.IIdcVConnListener() {
        @Override
        public void onRecvPacket(byte[] data) {
            BaseRacctPacket basePacket = new BaseRacctPacket();

            // The same bytes are decoded twice: first generically to learn mCmd, then by the
            // concrete packet type the factory picks for that command.
            if (!basePacket.decode(data)) {
                LogEx.e(tag(), "decode base packet failed");
            } else {
                BaseRacctPacket realPacket = RacctPacketFactory.createRecvPacket(basePacket.mCmd);
                if (null == realPacket) { // discard unrecognized packet
                    LogEx.w(tag(), "discard unrecognized packet: " + basePacket.mCmd);
                } else if (!realPacket.decode(data)) {
                    LogEx.e(tag(), "decode failed, msg type: " + basePacket.mCmd);
                } else {
                    handleRecvPacket(realPacket);
                }
            }
        }
    };

    private Racct(IdcPublic.IIdcRemoteModule ex) {
        AssertEx.logic(null != ex);

        LogEx.i(tag(), "hit");
        mRacctModule = ex;
        // The listener is registered before any packet is sent from here, so incoming packets from
        // that point on reach mVConnListener.
        mRacctModule.registerVConnListener(mVConnListener);

        // notify to enable racct service if a top activity exists
        if (LegoApp.haveTopActivity()) {
            LogEx.i(tag(), "notify enable");
            sendPacket(new RacctPacket_login_enable());
        }

        // Both login listeners are removed again in closeObj, in reverse order.
        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStatListener);
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        // Pending syncs are cancelled first. Otherwise a posted runnable or token callback could
        // later call sendPacket after mRacctModule is nulled and fail its assertion.
        cancelSyncYkAcctIf();
        cancelSyncAcctIf();

        // Remaining event listeners are logged and dropped, then the assertion fails: callers must
        // unregister their listeners before freeInstIf.
        if (!mEvtListeners.isEmpty()) {
            for (RacctPublic.IRacctEvtListener item : mEvtListeners) {
                LogEx.e(tag(), "remain item: " + item);
            }
            mEvtListeners.clear();

            AssertEx.logic("should unregister all racct event listener",
                    false);
        }

        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStatListener);

        if (null != mRacctModule) {
            mRacctModule.unregisterVConnListenerIf(mVConnListener);
            mRacctModule = null;
        }
    }

    @Override
    public int getModuleVer() {
        // mRacctModule is only null after closeObj, and by then getInst no longer returns this
        // object.
        return mRacctModule.getVer();
    }

    @Override
    public void registerEvtListener(RacctPublic.IRacctEvtListener listener) {
        AssertEx.logic(null != listener);
        // Duplicate registrations fail the assertion. Unregistering a listener that is not present
        // does nothing, because LinkedList.remove just returns false.
        AssertEx.logic("duplicated register", !mEvtListeners.contains(listener));
        mEvtListeners.add(listener);
    }

    @Override
    public void unregisterEvtListenerIf(RacctPublic.IRacctEvtListener listener) {
        mEvtListeners.remove(listener);
    }

    @Override
    public String getRemoteNickname(RacctPublic.RacctType type) {
        if (RacctPublic.RacctType.TAOBAO == type) {
            return mRacctStatEvt.mTbNickname;
        } else if (RacctPublic.RacctType.YOUKU == type) {
            return mRacctStatEvt.mYkNickname;
        } else {
            return null;
        }
    }

    @Override
    public void syncAcct(RacctPublic.IRacctSyncListener listener) {
        // A new sync cancels any earlier pending one, whose listener is dropped without a
        // callback, so the duplicate check below then always passes.
        cancelSyncAcctIf();

        AssertEx.logic(null != listener);
        LogEx.i(tag(), "listener: " + listener);
        AssertEx.logic("duplicated called", null == mRacctSyncListener_tb);
        mRacctSyncListener_tb = listener;

        // When not logged in to Taobao, no token is applied and the listener is told of failure.
        if (AcctApiBu.api().tbLogin().isLogined()) {
            // The result arrives through mTbAsoTokenCb, which sends the login_info packet and
            // calls the pending listener.
            AcctApiBu.api().tbAsoToken().apply(mTbAsoTokenCb);
        } else {
            // Posted like the Youku sync, so the failure arrives after syncAcct returns.
            LegoApp.handler().post(mSyncTbNoLoginRunnable);
        }
    }

    @Override
    public void cancelSyncAcctIf() {
        LogEx.i(tag(), "hit");
        // Both the token request and the posted no-login runnable are cancelled, since either one
        // may be the pending path.
        AcctApiBu.api().tbAsoToken().cancelApplyIf(mTbAsoTokenCb);
        LegoApp.handler().removeCallbacks(mSyncTbNoLoginRunnable);
        mRacctSyncListener_tb = null;
    }

    @Override
    public void syncYkAcct(RacctPublic.IRacctSyncListener listener) {
        // Same pattern as syncAcct: any earlier pending Youku sync is dropped without a callback.
        cancelSyncYkAcctIf();

        AssertEx.logic(null != listener);
        LogEx.i(tag(), "listener: " + listener);
        AssertEx.logic("duplicated called", null == mRacctSyncListener_yk);
        mRacctSyncListener_yk = listener;

        // Posting keeps the result asynchronous. The login check runs only when the runnable
        // executes, not at call time.
        LegoApp.handler().post(mSyncYkAcctRunnable);
    }

    @Override
    public void cancelSyncYkAcctIf() {
        LogEx.i(tag(), "hit");
        LegoApp.handler().removeCallbacks(mSyncYkAcctRunnable);
        mRacctSyncListener_yk = null;
    }

    @Override
    public void enable() {
        sendPacket(new RacctPacket_login_enable());
    }

    @Override
    public void disable() {
        sendPacket(new RacctPacket_login_disable());
    }

    private void sendPacket(BaseRacctPacket p) {
        AssertEx.logic(p != null);
        LogEx.d(tag(), "racct packet: " + p.toString());
        // This assertion only fails after closeObj has nulled the module.
        AssertEx.logic(null != mRacctModule);
        mRacctModule.sendVConnPacket(p);
    }

    private void handleRecvPacket(BaseRacctPacket p) {
        AssertEx.logic(p != null);
        LogEx.d(tag(), "racct packet: " + p.toString());

        // A packet of any type not handled here is ignored without logging.
        if (p instanceof RacctPacket_login) {
            handlePacket_login((RacctPacket_login) p);
        } else if (p instanceof RacctPacket_tv_login_update) {
            handlePacket_tv_login_update((RacctPacket_tv_login_update) p);
        } else if (p instanceof RacctPacket_login_update) {
            // The shared mRacctStatEvt object is updated in place and passed on, so every listener
            // receives the same object each time, and its fields change with later packets.
            handlePacket_tv_login_stat_notify((RacctPacket_login_update) p);
        } else if (p instanceof RacctPacket_pay) {
            handlePacket_pay((RacctPacket_pay) p);
        }
    }

    private void handlePacket_login(RacctPacket_login p) {
        AssertEx.logic(null != p);

        RacctPublic.RacctEvtParam_loginReq r = new RacctPublic.RacctEvtParam_loginReq();
        r.mType = p.mRacctType;
        notifyEvt(r);
    }

    private void handlePacket_tv_login_update(RacctPacket_tv_login_update p) {
        AssertEx.logic(null != p);

        RacctPublic.RacctEvtParam_tvLoginUpdate r = new RacctPublic.RacctEvtParam_tvLoginUpdate();
        r.mType = p.mRacctType;
        r.mSucc = p.succ;
        notifyEvt(r);
    }

    private void handlePacket_tv_login_stat_notify(RacctPacket_login_update p) {
        AssertEx.logic(null != p);
        mRacctStatEvt.mTbNickname = p.tbNickname;
        mRacctStatEvt.mYkNickname = p.ykNickname;
        notifyEvt(mRacctStatEvt);
    }

    private void handlePacket_pay(RacctPacket_pay p) {
        AssertEx.logic(null != p);
        RacctPublic.RacctEvtParam_pay r = new RacctPublic.RacctEvtParam_pay();
        r.mUrl = p.payURL;
        notifyEvt(r);
    }

    private void notifyEvt(RacctPublic.RacctEvtParam p) {
        AssertEx.logic(null != p);

        // Iterating over a toArray snapshot lets a listener register or unregister during
        // onRacctEvt without a ConcurrentModificationException on the live list.
        for (Object item : mEvtListeners.toArray()) {
            RacctPublic.IRacctEvtListener listener = (RacctPublic.IRacctEvtListener) item;
            listener.onRacctEvt(p);
        }
    }

    /**
     * Any Taobao or Youku login change resends both nicknames, not just the one for the account
     * that changed.
     */
    private AcctPublic.ITbLoginStatListener mTbLoginStatListener = new AcctPublic.ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason reason) {
            updateAcctInfo();
        }
    };

    private AcctykPublic.IYkLoginStatListener mYkLoginStatListener = new AcctykPublic.IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason reason) {
            updateAcctInfo();
        }
    };

    /**
     * The nickname of an account that is not logged in is left unassigned on the packet.
     */
    private void updateAcctInfo() {
        RacctPacket_login_update packet = new RacctPacket_login_update();

        if (AcctApiBu.api().tbLogin().isLogined()) {
            packet.tbNickname = AcctApiBu.api().tbLogin().getLoginParams().nick;
        }

        if (AcctykApiBu.api().ykLogin().isLogined()) {
            packet.ykNickname = AcctykApiBu.api().ykLogin().getLoginParams().name;
        }

        sendPacket(packet);
    }

    private AcctPublic.ITbApplyAsoTokenCb mTbAsoTokenCb = new AcctPublic.ITbApplyAsoTokenCb() {
        @Override
        public void onApplyAsoTokenResult(String aso) {
            // Failure when the token is not a valid string (including the null passed by
            // mSyncTbNoLoginRunnable) or when Taobao logged out while the token was being applied.
            boolean succ = true;

            if (!StrUtil.isValidStr(aso)) {
                LogEx.e(tag(), "invalid aso token");
                succ = false;
            } else if (!AcctApiBu.api().tbLogin().isLogined()) {
                LogEx.e(tag(), "no tb login yet");
                succ = false;
            }

            if (succ) {
                RacctPacket_login_info packet = new RacctPacket_login_info();
                packet.mRacctType = RacctPublic.RacctType.TAOBAO;
                // The nickname is read at callback time, so it reflects the login current when the
                // token arrives.
                packet.nickname = AcctApiBu.api().tbLogin().getLoginParams().nick;
                packet.asoToken = aso;
                sendPacket(packet);
            }

            // The listener may already be null if the sync was cancelled. It is cleared before
            // being called, so the listener can start a new sync from inside onRacctSyncResult.
            if (null != mRacctSyncListener_tb) {
                RacctPublic.IRacctSyncListener listener = mRacctSyncListener_tb;
                mRacctSyncListener_tb = null;
                listener.onRacctSyncResult(succ);
            }
        }

    };

    private Runnable mSyncTbNoLoginRunnable = new Runnable() {
        @Override
        public void run() {
            // A null token reports failure to the pending listener.
            mTbAsoTokenCb.onApplyAsoTokenResult(null);
        }
    };

    private Runnable mSyncYkAcctRunnable = new Runnable() {
        @Override
        public void run() {
            boolean succ = true;

            // Youku needs no token request: yktk and the stoken are read directly from the Youku
            // login API when the runnable runs.
            if (!AcctykApiBu.api().ykLogin().isLogined()) {
                LogEx.e(tag(), "no yk login yet");
                succ = false;
            }

            if (succ) {
                RacctPacket_login_info packet = new RacctPacket_login_info();
                packet.mRacctType = RacctPublic.RacctType.YOUKU;
                packet.nickname = AcctykApiBu.api().ykLogin().getLoginParams().name;
                packet.yktk = AcctykApiBu.api().ykLogin().getLoginParams().yktk;
                packet.ykStoken = AcctykApiBu.api().ykToken().stoken();
                sendPacket(packet);
            }

            // Same one-shot handoff as the Taobao callback: read, clear, then call the pending
            // listener.
            if (null != mRacctSyncListener_yk) {
                RacctPublic.IRacctSyncListener listener = mRacctSyncListener_yk;
                mRacctSyncListener_yk = null;
                listener.onRacctSyncResult(succ);
            }
        }
    };

}
