package com.yunos.tvhelper.remoteaccount.biz.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.remoteaccount.api.RacctApiBu;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;
import com.yunos.tvhelper.remoteaccount.biz.main.Racct;

import java.util.HashSet;

/**
 * @brief 控制遥控平台远程控制功能的开启和关闭。
 */
public class RacctStat implements RacctPublic.IRacctStat {
    private String tag() {
        return LogEx.tag(this);
    }

    // ===========================
    // public methods, global inst

    private static RacctStat mInst;

    /**
     * Must be paired with freeInstIf(); creating a second instance trips the assertion.
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new RacctStat();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            RacctStat bak = mInst;
            // Clearing the static first makes haveInst() false while closeObj() runs, so nothing
            // reaches this instance during teardown.
            mInst = null; // set 'null' first
            bak.closeObj();
        }
    }

    public static RacctStat getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // ===========================

    private RacctStat() {
        // IMPORTANT: if this activity can resume our dev, call Racct.enable() explicitly
        addIgnoredActivity("com.ali.user.mobile.ui.custom.activity.LoginActivity");

        ((Application) LegoApp.ctx()).registerActivityLifecycleCallbacks(mLifecycleCb);

        return;
    }

    /**
     * Undoes the constructor's callback registration. The object is not usable afterwards.
     */
    private void closeObj() {
        ((Application) LegoApp.ctx()).unregisterActivityLifecycleCallbacks(mLifecycleCb);
        mIgnoredActivities.clear();
    }

    // ===========================
    // public methods

    @Override
    public void addIgnoredActivity(String clsName) {
        // Names are compared exactly against Class.getName(), so they must be fully qualified and
        // non-empty.
        AssertEx.logic(StrUtil.isValidStr(clsName));
        mIgnoredActivities.add(clsName);
    }

    @Override
    public boolean isIgnoredActivity(String clsName) {
        AssertEx.logic(StrUtil.isValidStr(clsName));
        return mIgnoredActivities.contains(clsName);
    }

    // ===========================
    // private

    private HashSet<String> mIgnoredActivities = new HashSet<String>();

    /**
     * Racct follows the foreground activity: enabled on resume and disabled on pause, but only
     * while the API reports it available. Ignored activities leave its state untouched.
     */
    private Application.ActivityLifecycleCallbacks mLifecycleCb = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The match is on the exact runtime class, so a subclass of an ignored activity is not
            // ignored.
            if (!isIgnoredActivity(activity.getClass().getName())) {
                // always access through Api
                if (RacctApiBu.api().isRacctAvailble()) {
                    Racct.getInst().enable();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (!isIgnoredActivity(activity.getClass().getName())) {
                // always access through Api
                if (RacctApiBu.api().isRacctAvailble()) {
                    Racct.getInst().disable();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
