/*
 * Singleton that runs one update-check request at a time and broadcasts its progress to registered
 * listeners. createInst builds the instance, and the constructor starts a check at once.
 * checkUpdate cancels any pending request, moves to CHECKING and sends the request through OkHttp.
 * The callback turns the parsed response into UPDATE_AVAILABLE, NO_UPDATE or FAILED. mStat and
 * mRespDo are the shared state, and mRespDo is set only for UPDATE_AVAILABLE. Listeners hear the
 * current state when they register and after every change, and all of them must be unregistered
 * before freeInstIf.
 */
package com.yunos.tvhelper.utils.update;

import android.os.Build;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.utils.http.OkHttp;
import com.yunos.tvhelper.utils.http.OkHttpDef;

import java.util.LinkedList;

public class UpdateChecker {
    // ////////////////////////////////////////////////////////
    // constructor

    private static UpdateChecker mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Must run once before getInst; a second call without freeInstIf in between fails the
     * assertion.
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);

        mInst = new UpdateChecker();
    }

    /**
     * Clears mInst before closing, so haveInst reports false while teardown runs.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            UpdateChecker bak = mInst;

            mInst = null;

            bak.closeObj();
        }
    }

    public static UpdateChecker getInst() {
        AssertEx.logic(null != mInst);

        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private UpdateChecker() {
        // Starting a check here means OkHttp.getInst() must already be usable when createInst
        // runs.
        this.checkUpdate();
    }

    /**
     * Cancels the pending request first so its result is dropped. Listeners still registered are
     * logged, cleared and trip an assertion.
     */
    private void closeObj() {
        this.cancelCheckIf();

        if (!this.mListeners.isEmpty()) {
            for (UpdateDef.IUpdateListener iter : this.mListeners) {
                LogEx.e(tag(), "remain item: " + iter);
            }

            this.mListeners.clear();
            AssertEx.logic("should unregister all update listener", false);
        }
    }

    // //////////////////////////////////////////////////
    // listeners

    private LinkedList<UpdateDef.IUpdateListener> mListeners = new LinkedList<UpdateDef.IUpdateListener>();

    /**
     * A duplicate registration trips an assertion. The new listener is told the current state at
     * once, or nothing if IDLE.
     */
    public void registerUpdateListener(UpdateDef.IUpdateListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !this.mListeners.contains(listener));

        this.mListeners.add(listener);

        this.notifyOneListener(listener); // invoke callback immediately
    }

    public void unregisterUpdateListenerIf(UpdateDef.IUpdateListener listener) {
        AssertEx.logic(null != listener);

        // Removing a listener that is not registered does nothing.
        this.mListeners.remove(listener);
    }

    // //////////////////////////////////////////////////////////
    // update info logic

    private CheckUpdateRespDo mRespDo;

    /**
     * Moves IDLE, then CHECKING, then one of UPDATE_AVAILABLE, NO_UPDATE or FAILED; cancelCheckIf
     * resets it to IDLE.
     */
    private UpdaterStat mStat = UpdaterStat.IDLE;

    public void checkUpdate() {
        LogEx.i(tag(), "hit");

        // Calling this mid-check is allowed: the pending request is cancelled and the previous
        // result discarded, so the IDLE assertion holds.
        this.cancelCheckIf();
        AssertEx.logic(UpdaterStat.IDLE == this.mStat);

        this.mStat = UpdaterStat.CHECKING;
        // Listeners get onStartChecking before the request is sent.
        this.notifyListeners();


        // The endpoint can be overridden with the system property tvhelper.update.url. The query
        // carries the installed version code and the device's SDK level, manufacturer and model.
        HttpUrl httpUrl = HttpUrl.parse(System.getProperty("tvhelper.update.url", "http://updates.example/appCheckUpdate.htm")).newBuilder()
                .addQueryParameter("curVer", String.valueOf(LegoApp.verCode()))
                .addQueryParameter("appId", "YOUR_APP_ID")
                .addQueryParameter("os", "a")
                .addQueryParameter("phone_android_sdk", String.valueOf(Build.VERSION.SDK_INT))
                .addQueryParameter("phone_manufacturer", Build.MANUFACTURER)
                .addQueryParameter("phone_model", Build.MODEL)
                .build();
        Request ohRequest = new Request.Builder().url(httpUrl).build();

        OkHttp.getInst().request(ohRequest, this.mCheckUpdateCb);
    }

    /**
     * Returns null unless the state is UPDATE_AVAILABLE, because mRespDo is set only there and
     * each new check clears it.
     */
    public CheckUpdateRespDo getNewVersionInfo() {
        if (null != this.mRespDo) {
            AssertEx.logic(this.mRespDo.haveUpdate());
        }

        return this.mRespDo;
    }

    private void cancelCheckIf() {
        // Cancels whatever request was made with mCheckUpdateCb and forgets the previous result.
        OkHttp.getInst().cancel(this.mCheckUpdateCb);

        this.mStat = UpdaterStat.IDLE;
        this.mRespDo = null;
    }

    private OkHttpDef.IOkHttpCb.IOkHttpFastJsonCb<CheckUpdateRespDo> mCheckUpdateCb = new OkHttpDef.IOkHttpCb.IOkHttpFastJsonCb<CheckUpdateRespDo>() {

        @Override
        public void onHttpResp(Request ohReq, CheckUpdateRespDo respDo) {
            // These assertions rely on checkUpdate having reset the state through cancelCheckIf
            // before sending.
            AssertEx.logic(UpdaterStat.CHECKING == UpdateChecker.this.mStat);
            AssertEx.logic(null == UpdateChecker.this.mRespDo);

            if (null != respDo) {
                LogEx.i(UpdateChecker.this.tag(), "update info: " + respDo.toString());
                // only concern need update case

                if (respDo.haveUpdate()) {
                    UpdateChecker.this.mRespDo = respDo;
                    UpdateChecker.this.mStat = UpdaterStat.UPDATE_AVAILABLE;

                } else {
                    UpdateChecker.this.mStat = UpdaterStat.NO_UPDATE;
                }

            } else {
                // A null respDo is recorded as FAILED.
                UpdateChecker.this.mStat = UpdaterStat.FAILED;
            }

            LogEx.i(UpdateChecker.this.tag(), "check update result: " + UpdateChecker.this.mStat);
            UpdateChecker.this.notifyListeners();
        }

        @Override
        public Class<CheckUpdateRespDo> getRespCls() {
            // Tells the JSON callback which class to deserialize the response into.
            return CheckUpdateRespDo.class;
        }
    };

    private void notifyListeners() {
        // Iterates over a copy, so a listener may unregister itself inside its callback without a
        // ConcurrentModificationException.
        for (Object iter : this.mListeners.toArray()) {
            this.notifyOneListener((UpdateDef.IUpdateListener) iter);
        }
    }

    private void notifyOneListener(UpdateDef.IUpdateListener listener) {
        AssertEx.logic(null != listener);

        // IDLE sends no callback, so a listener registered after a cancel hears nothing until the
        // next check.
        if (UpdaterStat.IDLE == this.mStat) {
            return;
        }

        if (UpdaterStat.CHECKING == this.mStat) {
            listener.onStartChecking();
        } else if (UpdaterStat.UPDATE_AVAILABLE == this.mStat) {
            AssertEx.logic(null != this.mRespDo);
            listener.onUpdateAvailable();
        } else if (UpdaterStat.NO_UPDATE == this.mStat) {
            listener.onNoUpdate();
        } else if (UpdaterStat.FAILED == this.mStat) {
            listener.onCheckFailed();
        } else {
            // Unreachable with the current enum values.
            AssertEx.logic(false);
        }
    }

    // ///////////////////////////////////////////////////////////
    // inner class/type

    private enum UpdaterStat {
        /**
         * no async task running
         */
        IDLE,
        /**
         * checking update info task running, will change state to one of below
         * three after task end
         */
        CHECKING, /**
         * check task end, have update
         */
        UPDATE_AVAILABLE, /**
         * check task end, no update
         */
        NO_UPDATE,
        /**
         * failed fetch latest update info
         */
        FAILED
    }

}
