// Stub: stand-in for the maker's UT analytics SDK (not served): adds the app fields to each hit
// and hands it to the local record store.
package com.ut.mini;

import android.util.Log;

import com.ut.mini.core.b_2;
import com.ut.mini.core.d.a;

import java.util.HashMap;
import java.util.Map;

public class UTTracker {
    private final UTAnalytics mAnalytics;

    UTTracker(UTAnalytics analytics) {
        mAnalytics = analytics;
    }

    public void pageAppear(Object page, String pageName) {
        if (page != null) {
            UTPageHitHelper.getInstance().pageAppear(page, pageName);
        }
    }

    public void updatePageProperties(Object page, Map<String, String> props) {
        if (page != null) {
            UTPageHitHelper.getInstance().updatePageProperties(page, props);
        }
    }

    public void pageDisAppear(Object page) {
        if (page == null) {
            return;
        }
        Map<String, String> hit = UTPageHitHelper.getInstance().pageLeft(page);
        if (hit != null) {
            send(hit);
        }
    }

    public void send(Map<String, String> hit) {
        if (hit == null || hit.isEmpty()) {
            return;
        }
        Map<String, String> full = new HashMap<>(hit);
        IUTApplication app = mAnalytics.utApp();
        if (app != null) {
            full.put("APPVERSION", String.valueOf(app.getUTAppVersion()));
            full.put("CHANNEL", String.valueOf(app.getUTChannel()));
            if (app.getUTRequestAuthInstance() != null) {
                full.put("APPKEY", String.valueOf(app.getUTRequestAuthInstance().getAppkey()));
            }
        }
        if (mAnalytics.userNick() != null) {
            full.put("USERNICK", mAnalytics.userNick());
        }
        if (mAnalytics.userId() != null) {
            full.put("USERID", mAnalytics.userId());
        }
        full.put("RECORD_TIMESTAMP", String.valueOf(System.currentTimeMillis()));
        String record = a.assembleWithFullFields(full);
        if (mAnalytics.isDebug()) {
            Log.d("UTTracker", record);
        }
        b_2.a().a(record, "3");
    }
}
