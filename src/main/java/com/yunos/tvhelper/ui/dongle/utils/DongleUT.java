/*
 * Reports dongle pairing events to the analytics service reached through SupportApiBu, using the
 * event-name constants below. Each commit is posted to a main-looper handler instead of running
 * inline. Callers on any thread can report, and every commitEvt call runs on the main thread in
 * posting order.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.os.Handler;
import android.os.Looper;

import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

public class DongleUT {

    /**
     * Bound to the main looper at class load, so posted commits run on the UI thread whatever
     * thread called.
     */
    private static Handler uiHandle = new Handler(Looper.getMainLooper());

    public static final String PAIR_ENTRY = "dongle_pair_entry";

    public static final String PAIR_BT_TIMEOUT = "dongle_pair_bt_timeout";
    public static final String PAIR_BT_FAIL = "dongle_pair_bt_fail";
    public static final String PAIR_BT_SUCCEED = "dongle_pair_bt_succeed";
    public static final String PAIR_BT_OPEN = "dongle_pair_bt_open";
    public static final String PAIR_BT_START = "dongle_pair_bt_start";
    public static final String PAIR_BT_DISCOVER = "dongle_pair_bt_discover";
    public static final String PAIR_BT_TIMEOUT_GOWIFI = "dongle_pair_bt_timeout_gowifi";
    public static final String PAIR_BT_FAIL_GOWIFI = "dongle_pair_bt_fail_gowifi";
    public static final String PAIR_BT_TIMEOUT_REINPUT = "dongle_pair_bt_timeout_reinput";
    public static final String PAIR_BT_FAIL_REINPUT = "dongle_pair_bt_fail_reinput";

    public static final String PAIR_WIFI_FAIL = "dongle_pair_wifi_fail";
    public static final String PAIR_WIFI_SUCCEED = "dongle_pair_wifi_succeed";
    public static final String PAIR_WIFI_START = "dongle_pair_wifi_start";
    public static final String PAIR_WIFI_DISCOVER = "dongle_pair_wifi_discover";
    public static final String PAIR_WIFI_TIMEOUT = "dongle_pair_wifi_timeout";
    public static final String PAIR_WIFI_REINPUT = "dongle_pair_wifi_reinput";


    /**
     * The flag becomes the "hotel" property. For example, commitPairEV(PAIR_BT_FAIL, true) commits
     * "dongle_pair_bt_fail" with hotel=yes.
     */
    public static void commitPairEV(final String evId, final boolean isHotelBt) {

        uiHandle.post(new Runnable() {
            @Override
            public void run() {

                Properties properties = new Properties();
                properties.setProperty("hotel", isHotelBt ? "yes" :"no");
                SupportApiBu.api().ut().commitEvt(evId, properties);

            }
        });

    }

    public static void commitPairEV(final String evId) {

        uiHandle.post(new Runnable() {
            @Override
            public void run() {

                // Passes null properties, so this event carries no hotel flag.
                SupportApiBu.api().ut().commitEvt(evId, null);

            }
        });
    }

}
