/*
 * Thin static wrappers over the UT analytics default tracker. One turns off automatic page
 * tracking, and two build and send hits: either a raw event with a numeric id and three args, or a
 * named custom event bound to a page. setAppApplicationInstance does nothing.
 */
package com.youku.ai.adapter.utanalytics;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.Map;

public class AdapterUtAnalytics {

    /**
     * 空实现
     */
    public static void setAppApplicationInstance(Application application, Context context, boolean isDebug, String channel, String appKey) {
    }

    /**
     * 关闭默认页面统计
     *
     */
    public static void turnOffAutoPageTrack() {
        UTAnalytics.getInstance().turnOffAutoPageTrack();
    }

    /**
     * UT原始事件打点
     */
    public static boolean utOriginalEvent(
            String pageName,
            int eventId,
            String arg1,
            String arg2,
            String arg3,
            Map<String, String> customProperty   ) {
        // Arguments go to the builder unchecked, and true is returned once send is called, without
        // any report on delivery.
        UTOriginalCustomHitBuilder originalOriginalHitBuilder = new UTOriginalCustomHitBuilder(
                pageName, eventId, arg1, arg2, arg3, customProperty);
        UTAnalytics.getInstance().getDefaultTracker().send(originalOriginalHitBuilder.build());
        return true;
    }

    /**
     * UT自定义事件打点
     */
    public static boolean utCustomHit(@NonNull String pageName, @NonNull String eventName, Map<String, String> parameters) {
        // Despite the NonNull annotations, an empty or null event or page name returns false
        // before any hit is built.
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        if (TextUtils.isEmpty(pageName)) {
            return false;
        }
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(eventName);
        builder.setEventPage(pageName);
        // Properties are attached only when the map has at least one entry.
        if (parameters != null && parameters.size() > 0) {
            builder.setProperties(parameters);
        }
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        return true;
    }
}
