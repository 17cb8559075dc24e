/*
 * Static page and button event reporting. Events are named "HomeMonitor_" plus the event, with the
 * page name as the "page" property. onResumePage remembers the current page, which pause and click
 * events use when given no page of their own.
 */
package com.yunos.tvhelper.ui.homemonitor.utils;

import android.app.Activity;
import android.content.Context;

import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

/**
 * Usage statistics of the home monitor screens: page create/show/hide/destroy and button clicks,
 * sent as events through the app's UT tracker once init has run.
 */
public class UserTrackSafehome {
    private static final String PREFIX = "HomeMonitor_";
    /**
     * Gates commit: nothing is sent before init or after unInit.
     */
    private static boolean sInited;
    private static String sCurrentPage;

    public static void init(Context context) {
        sInited = true;
    }

    public static void unInit() {
        sInited = false;
    }

    /**
     * A null page sends the event without a "page" property.
     */
    private static void commit(String evt, String page) {
        if (!sInited) {
            return;
        }
        // Errors from the tracker are swallowed, so reporting a statistic never breaks the page.
        try {
            Properties props = new Properties();
            if (page != null) {
                props.setProperty("page", page);
            }
            SupportApiBu.api().ut().commitEvt(PREFIX + evt, props);
        } catch (Exception ignored) {
        }
    }

    public static void onCreatePage(String pageName) {
        commit("PageCreate", pageName);
    }

    public static void onDestroyPage(String pageName) {
        commit("PageDestroy", pageName);
    }

    /**
     * Records the page so the Activity-based onPausePage and onButtonClick can attribute later
     * events to it.
     */
    public static void onResumePage(Activity activity, String pageName) {
        sCurrentPage = pageName;
        commit("PageShow", pageName);
    }

    /**
     * Reports the page last passed to onResumePage, or no page property when none has been
     * resumed.
     */
    public static void onPausePage(Activity activity) {
        commit("PageHide", sCurrentPage);
    }

    public static void onResumePage(String pageName) {
        onResumePage(null, pageName);
    }

    public static void onPausePage(String pageName) {
        commit("PageHide", pageName);
    }

    /**
     * The button name becomes the event name: "Snapshot" is sent as "HomeMonitor_Snapshot" with
     * the last resumed page.
     */
    public static void onButtonClick(String name) {
        commit(name, sCurrentPage);
    }
}
