/*
 * Sends analytics events through AdapterUtAnalytics and wraps each adapter call so that any
 * Throwable is logged and swallowed instead of reaching the caller. utInterface turns an
 * Object-valued map into strings and queues the hit on a shared single-thread executor. On that
 * worker thread, utCustomHit adds the common parameters from fillUtCommonParams and then sends the
 * hit. The executor is created once in the static initializer, and release shuts it down for good,
 * so hits submitted after release are dropped.
 */
package com.youku.ai.sdk.common.utanalytics;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.youku.ai.adapter.utanalytics.AdapterUtAnalytics;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;
import com.youku.ai.sdk.common.tools.CommonTools;
import com.youku.ai.sdk.common.tools.DeviceTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AiSdkUtAnalytics {
    /**
     * Having one worker thread means queued hits are sent one at a time, in the order they were
     * submitted.
     */
    private static ExecutorService excutor;
    private static final int THREADPOOL_SIZE = 1;

    static {
        excutor = null;
        excutor = Executors.newFixedThreadPool(THREADPOOL_SIZE);
    }

    /**
     * Catching Throwable rather than Exception also swallows Errors raised by the adapter; only
     * the message is logged, not the stack trace.
     */
    public static void setAppApplicationInstance(Application app, Context context, boolean isDebug, String appVersion, String app_channel) {
        try {
            AdapterUtAnalytics.setAppApplicationInstance(app, context, isDebug, appVersion, app_channel);
        } catch (Throwable e) {
            AiSdkLogTools.E(e.getMessage());
        }
    }

    public static void turnOffAutoPageTrack() {
        try {
            AdapterUtAnalytics.turnOffAutoPageTrack();
        } catch (Throwable e) {
            AiSdkLogTools.printStackTrace(e);
        }
    }

    /**
     * The caller's map is modified in place, because the common parameters are added to it; a null
     * map is replaced with a new one so those parameters are still sent. Returns false when the
     * adapter throws.
     */
    private static boolean utOriginalEvent(String aPage, int aEventId, String aArg1, String aArg2, String aArg3, Map<String, String> aHitMap) {
        if (aHitMap == null) {
            aHitMap = new HashMap();
        }
        fillUtCommonParams(aHitMap);
        try {
            return AdapterUtAnalytics.utOriginalEvent(aPage, aEventId, aArg1, aArg2, aArg3, aHitMap);
        } catch (Throwable e) {
            AiSdkLogTools.E(e.getMessage());
            return false;
        }
    }

    /**
     * An empty event id is rejected before the map is touched, so nothing is filled or sent for
     * it.
     */
    private static boolean utCustomHit(@NonNull String aEventsId, Map<String, String> aHitMap) {
        if (TextUtils.isEmpty(aEventsId)) {
            AiSdkLogTools.E("utCustomHit,  aPage = null");
            return false;
        }
        if (aHitMap == null) {
            aHitMap = new HashMap();
        }
        fillUtCommonParams(aHitMap);
        try {
            return AdapterUtAnalytics.utCustomHit(aEventsId, "aiSdk", aHitMap);
        } catch (Throwable e) {
            AiSdkLogTools.E(e.getMessage());
            return false;
        }
    }

    /**
     * Returns true as soon as the task is handed to execute, even if it is dropped, so the result
     * says nothing about delivery. The map is read later on the worker thread and should not be
     * changed after the call. Entries with an empty key or a null value are skipped, and other
     * values become strings, for example Integer 42 becomes "42".
     */
    public static boolean utInterface(String aAPI, String aInput, final Map<String, Object> aHitMapTemp) {
        execute(new Runnable() {
            public void run() {
                Map<String, String> hitMap = new HashMap();
                if (aHitMapTemp != null) {
                    for (Map.Entry<String, Object> en : aHitMapTemp.entrySet()) {
                        String key = en.getKey();
                        Object value = en.getValue();
                        if (!TextUtils.isEmpty(key) && value != null) {
                            hitMap.put(key, String.valueOf(value));
                        }
                    }
                }
                AiSdkUtAnalytics.utCustomHit("aiSdk", hitMap);
            }
        });
        return true;
    }

    /**
     * Config keys overwrite caller entries with the same name, and systemInfo is written last, so
     * it also overrides a config key of that name. If a Throwable occurs partway through, the
     * entries already written stay in the map.
     */
    private static void fillUtCommonParams(Map<String, String> map) {
        if (map != null) {
            try {
                JSONObject aiSdkConfigInfo = CommonTools.getAiSdkConfigInfo();
                if (aiSdkConfigInfo != null) {
                    Iterator<String> keys = aiSdkConfigInfo.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = aiSdkConfigInfo.optString(key);
                        if (!TextUtils.isEmpty(key)) {
                            map.put(key, value);
                        }
                    }
                }
                if (!TextUtils.isEmpty(DeviceTools.getSystemInfo())) {
                    map.put("systemInfo", DeviceTools.getSystemInfo());
                }
            } catch (Throwable e) {
                AiSdkLogTools.E(e.getMessage());
            }
        }
    }

    /**
     * A null runnable, or one handed in after release, is silently dropped.
     */
    public static void execute(Runnable runnable) {
        if (runnable != null && excutor != null && !excutor.isShutdown()) {
            excutor.execute(runnable);
        }
    }

    /**
     * The pool is created only once, in the static initializer, so after shutdown it is not
     * recreated and later reports are dropped. Tasks already queued still run.
     */
    public static void release() {
        if (excutor != null) {
            excutor.shutdown();
        }
    }
}
