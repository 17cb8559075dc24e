// Stub: stand-in for the maker's UT analytics SDK (not served): holds the app's UT settings and
// the default tracker, which records each hit locally (there is no UT server here).
package com.ut.mini;

import android.content.Context;

import com.ut.mini.core.b_2;

public class UTAnalytics {
    private static final UTAnalytics sInst = new UTAnalytics();

    private IUTApplication mUtApp;
    private UTTracker mDefaultTracker;
    private boolean mAutoPageTrack = true;
    private boolean mDebug;
    private String mUserNick;
    private String mUserId;

    public static UTAnalytics getInstance() {
        return sInst;
    }

    public synchronized void setAppApplicationInstance(Context ctx, IUTApplication utApp) {
        mUtApp = utApp;
        b_2.a().setContext(ctx);
        if (utApp != null && utApp.isUTLogEnable()) {
            mDebug = true;
        }
    }

    synchronized IUTApplication utApp() {
        return mUtApp;
    }

    public synchronized void turnOffAutoPageTrack() {
        mAutoPageTrack = false;
    }

    public synchronized boolean isAutoPageTrack() {
        return mAutoPageTrack;
    }

    public synchronized void turnOnDebug() {
        mDebug = true;
    }

    public synchronized void turnOffRealTimeDebug() {
        mDebug = false;
    }

    synchronized boolean isDebug() {
        return mDebug;
    }

    /**
     * The account added to every hit from now on; empty values clear it.
     */
    public synchronized void updateUserAccount(String nick, String userId) {
        mUserNick = nick == null || nick.isEmpty() ? null : nick;
        mUserId = userId == null || userId.isEmpty() ? null : userId;
    }

    synchronized String userNick() {
        return mUserNick;
    }

    synchronized String userId() {
        return mUserId;
    }

    private final java.util.Map<String, UTTracker> mAppkeyTrackers = new java.util.HashMap<String, UTTracker>();

    /** The tracker of another app key (one per key). */
    public synchronized UTTracker getTrackerByAppkey(String appkey) {
        UTTracker tracker = mAppkeyTrackers.get(appkey);
        if (tracker == null) {
            tracker = new UTTracker(this);
            mAppkeyTrackers.put(appkey, tracker);
        }
        return tracker;
    }

    public synchronized UTTracker getDefaultTracker() {
        if (mDefaultTracker == null) {
            mDefaultTracker = new UTTracker(this);
        }
        return mDefaultTracker;
    }
}
