/*
 * Process-wide holder for the old screens' shared state, created with createInstance and torn down
 * with releaseInstance. Release also closes the Wi-Fi watcher, so its broadcast receiver is
 * unregistered. getInstance is meant only for the span between those two calls, and haveInstance
 * lets callers check that first. Besides holding state, the class shows short toasts and formats
 * playback times.
 */
package com.yunos.lib.tvhelperengine.util;

import android.content.Context;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

/**
 * Shared state of the old screens: the Wi-Fi watcher, the first-choice flag of the device picker
 * and a short status message. One instance between createInstance and releaseInstance.
 */
public class profile {
    public static final String TAG = "tvhelper";

    private static profile mInst;

    private wifiMgr mWifiMgr;
    private boolean mFirstChoose = true;

    public static void createInstance() {
        AssertEx.logic(null == mInst);
        mInst = new profile();
    }

    public static void releaseInstance() {
        if (null != mInst) {
            if (null != mInst.mWifiMgr) {
                // closeObj unregisters the connectivity receiver and drops every observer, so
                // observers registered through this watcher hear nothing after release.
                mInst.mWifiMgr.closeObj();
                mInst.mWifiMgr = null;
            }
            mInst = null;
        }
    }

    public static boolean haveInstance() {
        return null != mInst;
    }

    public static profile getInstance() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    /**
     * The Wi-Fi watcher, made on first use from the given context's application.
     */
    public wifiMgr getWifiMgr(Context ctx) {
        if (null == mWifiMgr) {
            mWifiMgr = new wifiMgr(ctx);
        }
        return mWifiMgr;
    }

    public boolean isFirstChoose() {
        return mFirstChoose;
    }

    public void setFirstChoose(boolean first) {
        mFirstChoose = first;
    }

    public void showStatusInfo(int resId, Context ctx) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }

    public void showStatusInfo(String msg, Context ctx) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /** Milliseconds as "H:MM:SS" (the form of a DIDL resource duration). */
    public String stringForTime(long timeMs) {
        // Integer division drops the sub-second part and hours are not wrapped; for example
        // 3,725,500 ms gives 3725 s, shown as 1:02:05.
        long totalSeconds = timeMs / 1000;
        return String.format(java.util.Locale.US, "%d:%02d:%02d", totalSeconds / 3600,
                (totalSeconds / 60) % 60, totalSeconds % 60);
    }
}
