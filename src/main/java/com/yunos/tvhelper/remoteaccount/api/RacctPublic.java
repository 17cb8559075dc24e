/*
 * Declares the public contract of the remote-account module: account types, event ids each paired
 * with a parameter class, and listener and service interfaces. Each parameter subclass fixes its
 * event id in its constructor, so a listener can switch on evtId() and then narrow with as().
 * IRacctObserver reports availability and notifies availability listeners. IRacct handles event
 * listeners, nickname lookup, module version and account sync for each account type.
 */
package com.yunos.tvhelper.remoteaccount.api;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

public class RacctPublic {

    public static final int MIN_VER_SUPPORT_YOUKU = 2100600005;

    public enum RacctType {
        TAOBAO,
        YOUKU,
    }

    public enum RacctEvtId {

        /*!
        evt param: RacctEvtParam_loginReq
         */
        RACCT_LOGIN_REQ,

        /*!
        evt param: RacctEvtParam_tvLoginUpdate
         */
        TV_LOGIN_UPDATE,

        /*!
        evt param: RacctEvtParam_tvLoginStatNotify
         */
        TV_LOGIN_STAT_NOTIFY,

        /*!
        evt param: RacctEvtParam_pay
        */
        PAY_REQ,

    }

    public static class RacctEvtParam_pay extends RacctEvtParam {

        public String mUrl;

        public RacctEvtParam_pay() {
            super(RacctEvtId.PAY_REQ);
        }
    }

    /**
     * Base of every event parameter; the subclasses add only public fields that the sender fills
     * after construction.
     */
    public static class RacctEvtParam {

        private RacctEvtId mEvtId;

        /**
         * AssertEx.logic rejects a null id, so every instance carries an event id, and evtId()
         * asserts the same before returning it.
         */
        public RacctEvtParam(RacctEvtId evtId) {
            AssertEx.logic(null != evtId);
            mEvtId = evtId;
        }

        public RacctEvtId evtId() {
            AssertEx.logic(null != mEvtId);
            return mEvtId;
        }

        /**
         * Narrowing is unchecked at compile time. Class.cast throws ClassCastException when this
         * is not an instance of cls, for example when as(RacctEvtParam_pay.class) is called on a
         * TV_LOGIN_UPDATE event.
         */
        @NonNull
        public <T extends RacctEvtParam> T as(Class<T> cls) {
            return cls.cast(this);
        }
    }

    public static class RacctEvtParam_tvLoginUpdate extends RacctEvtParam {

        public RacctType mType;

        public boolean mSucc;

        public RacctEvtParam_tvLoginUpdate() {
            super(RacctEvtId.TV_LOGIN_UPDATE);
        }

    }

    public static class RacctEvtParam_tvLoginStatNotify extends RacctEvtParam {

        public String mTbNickname; // set 'null' for no session

        public String mYkNickname; // set 'null' for no session

        public RacctEvtParam_tvLoginStatNotify() {
            super(RacctEvtId.TV_LOGIN_STAT_NOTIFY);
        }
    }

    public static class RacctEvtParam_loginReq extends RacctEvtParam {

        public RacctType mType;

        public RacctEvtParam_loginReq() {
            super(RacctEvtId.RACCT_LOGIN_REQ);
        }

    }

    /**
     * Every event arrives as the base type; read evtId() to know which subclass to pass to as().
     */
    public interface IRacctEvtListener {

        void onRacctEvt(RacctEvtParam param);

    }

    public interface IRacctAvailListener {

        void onRacctAvailable();

        void onRacctUnavailable();

    }

    public interface IRacctSyncListener {

        void onRacctSyncResult(boolean succ);

    }

    public interface IRacctObserver {

        void registerAvailListener(IRacctAvailListener listener);

        void unregisterAvailListenerIf(IRacctAvailListener listener);

        boolean isAvailable();

    }

    /**
     * Obtained through IRacctApi.racct(), which asserts that the instance exists, so check
     * isRacctAvailable() before use.
     */
    public interface IRacct {

        void registerEvtListener(IRacctEvtListener listener);

        void unregisterEvtListenerIf(IRacctEvtListener listener);

        /*!
        @return 0 for unknown
         */
        int getModuleVer();

        String getRemoteNickname(RacctType type);

        void syncAcct(IRacctSyncListener listener);

        void cancelSyncAcctIf();

        void enable();

        void disable();

        /*!
        Yk 的账号同步，和 Tb 账号同步的机制一样
         */
        void syncYkAcct(IRacctSyncListener listener);

        void cancelSyncYkAcctIf();

    }

}
