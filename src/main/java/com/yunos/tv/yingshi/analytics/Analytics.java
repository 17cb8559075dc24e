/*
 * Builds UT hits and posts them to one background handler thread, so the tracker is always called
 * there, in posting order. init must run first: it stores the app's identity fields once, and hit
 * copies them into every event before the event's own properties and fixed fields. The same thread
 * serves the cache messages, which must carry the callback as msg.obj. Monitor records go straight
 * to AppMonitor on the caller's thread, and playback records are sent only while enabled.
 */
package com.yunos.tv.yingshi.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's statistics channel over the UT SDK: events become UT hits with the app's identity, on
 * a dedicated UT thread. It exists once init ran (getInstance is null before). The UT thread also
 * replays the events UtManager cached: message MSG_REPORT_CACHED hands over a batch, MSG_FLUSH_CACHED
 * all of them.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    public static final int MSG_REPORT_CACHED = 34835;
    public static final int MSG_FLUSH_CACHED = 34836;

    /** Holder of cached events (UtManager). */
    public interface UTReportCallback {
        /** Sends up to count cached events; -1 sends all. */
        void reportCachedEvent(int count);

        int getUtReportCount();
    }

    /**
     * Volatile so that a thread which did not call init still sees the finished instance; it stays
     * null until init.
     */
    private static volatile Analytics sInstance;

    private final Application mApp;
    /**
     * Identity fields from init, holding only those that were given non-null; every hit starts
     * from a copy of this map.
     */
    private final Map<String, String> mCommon = new HashMap<String, String>();
    private final Handler mUtHandler;
    private String mDomain;
    private boolean mRealTimeLog;
    private boolean mAvEnable;
    private String mPage;
    private long mPageStart;

    private Analytics(Application app, Map<String, String> common) {
        mApp = app;
        mCommon.putAll(common);
        HandlerThread t = new HandlerThread("ut-thread");
        t.start();
        // Runs on the "ut-thread" looper, which is started here and never quit, so all of its work
        // is serialized.
        mUtHandler = new Handler(t.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages without a callback object are dropped, whatever their what code.
                if (!(msg.obj instanceof UTReportCallback)) {
                    return;
                }
                UTReportCallback cb = (UTReportCallback) msg.obj;
                if (msg.what == MSG_REPORT_CACHED) {
                    // The count is read on this thread when the message is handled, not when it
                    // was sent.
                    cb.reportCachedEvent(cb.getUtReportCount());
                } else if (msg.what == MSG_FLUSH_CACHED) {
                    cb.reportCachedEvent(-1);
                }
            }
        };
    }

    public static synchronized void init(Application app, String appKey, String authCode, String versionName,
                                         String channelId, String playModel, String homeActivityPath, long appInitTime) {
        // A second init keeps the first instance and its identity fields. The method is
        // synchronized so that two racing calls cannot both build an instance.
        if (sInstance != null) {
            return;
        }
        Map<String, String> common = new HashMap<String, String>();
        put(common, "app_key", appKey);
        put(common, "app_version", versionName);
        put(common, "channel_id", channelId);
        put(common, "device_model", playModel);
        sInstance = new Analytics(app, common);
    }

    public static Analytics getInstance() {
        return sInstance;
    }

    /**
     * Skips null values, so absent fields are left out of hits rather than stored as null.
     */
    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    public Handler getUtHandler() {
        return mUtHandler;
    }

    /** The statistics server (host and host:port) that the UT SDK should use. */
    public void setDomain(String host, String hostPort) {
        // An empty or null hostPort falls back to the bare host. For example, "h" with "h:80"
        // stores "h:80", and "h" with "" stores "h".
        mDomain = TextUtils.isEmpty(hostPort) ? host : hostPort;
    }

    public String getDomain() {
        return mDomain;
    }

    public void setAVEnable(boolean enable) {
        mAvEnable = enable;
    }

    public void enableRealTimeLog(boolean enable, String uuid) {
        mRealTimeLog = enable;
    }

    /** The partner's statistics SDK is not bundled; its page records go to the UT hits instead. */
    public void initXiaoMiSDK(Application app, String channelId) {
    }

    public void recordXiaomiPageStart(Context context, String page) {
        // Only one page is tracked: a second start before the end replaces the page and restarts
        // the clock.
        mPage = page;
        mPageStart = System.currentTimeMillis();
    }

    public void recordXiaomiPageEnd() {
        // An end with no open page sends nothing. After sending, the page is cleared, so a
        // repeated end does nothing.
        if (mPage != null) {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put(UTHitBuilders.FIELD_PAGE, mPage);
            hit.put(UTHitBuilders.FIELD_EVENTID, "2001");
            // Elapsed milliseconds since the start; for example, a start at 1000 and an end at
            // 4500 sends "3500".
            hit.put(UTHitBuilders.FIELD_ARG3, String.valueOf(System.currentTimeMillis() - mPageStart));
            send(hit);
            mPage = null;
        }
    }

    /** Events are sent at once, so there is nothing to flush. */
    public void utCacheFlush() {
    }

    private Map<String, String> hit(UTExtraArgs args, String eventCode) {
        // Order matters here. The copy of the identity fields comes first and the event's props
        // may replace them. The page, event code and event id are set last, so no prop can replace
        // those.
        Map<String, String> hit = new HashMap<String, String>(mCommon);
        if (args.prop != null) {
            hit.putAll(args.prop);
        }
        // Zero or negative times are left out, so an untimed event carries no duration field.
        if (args.milliSec > 0) {
            hit.put(UTHitBuilders.FIELD_ARG3, String.valueOf(args.milliSec));
        }
        hit.put(UTHitBuilders.FIELD_PAGE, args.pageName == null ? "" : args.pageName);
        hit.put(UTHitBuilders.FIELD_EVENTID, eventCode);
        hit.put(UTHitBuilders.FIELD_ARG1, args.getEventId() == null ? "" : args.getEventId());
        return hit;
    }

    private void send(final Map<String, String> hit) {
        // The hit is logged on the caller's thread before posting; only the send itself moves to
        // the UT thread.
        if (mRealTimeLog) {
            Log.d(TAG, "ut " + hit);
        }
        // Each hit is a fresh map, so posting it without a copy leaves nothing shared with the
        // caller.
        mUtHandler.post(new Runnable() {
            @Override
            public void run() {
                UTAnalytics.getInstance().getDefaultTracker().send(hit);
            }
        });
    }

    /** A custom event (UT 19999). */
    public void utSend(UTExtraArgs args) {
        if (args != null) {
            send(hit(args, "19999"));
        }
    }

    /** An exposure event (UT 2201). */
    public void utSend2201(UTExtraArgs args) {
        if (args != null) {
            send(hit(args, "2201"));
        }
    }

    /** A click event (UT 2101). */
    public void utSend2101(UTExtraArgs args) {
        if (args != null) {
            send(hit(args, "2101"));
        }
    }

    public void amSend(AMArgs args) {
        if (args == null) {
            return;
        }
        // Runs synchronously on the caller's thread, unlike the UT events, with the maps passed
        // straight from args.
        DimensionValueSet dims = DimensionValueSet.create().setMap(args.dimensions);
        MeasureValueSet measures = MeasureValueSet.create(args.measures);
        AppMonitor.Stat.commit(args.module, args.point, dims, measures);
    }

    /** Playback records are sent only while playback statistics are enabled. */
    public void avSend(AVArgs args) {
        // Off by default: setAVEnable(true) must be called before any playback record goes out.
        if (args == null || !mAvEnable) {
            return;
        }
        // The record's eventId becomes the hit's event id field, and setProp drops null keys and
        // values from prop.
        UTExtraArgs ut = new UTExtraArgs(args.eventId);
        ut.setProp(args.prop);
        send(hit(ut, "12002"));
    }
}
