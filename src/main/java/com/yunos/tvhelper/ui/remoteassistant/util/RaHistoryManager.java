/*
 * Keeps a most-recent-first list of remote-assistance connection ids in persistent shared
 * preferences, stored as one JSON array string. Readers call getRaHistory, which parses that
 * string. Writers either rebuild the list and write it back, or replace the stored string outright
 * through updateRaHistory.
 */
package com.yunos.tvhelper.ui.remoteassistant.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.remoteassistant.bean.RaHistoryBean;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RaHistoryManager {

    /**
     * Preference key under which the whole history is stored as a single JSON array string.
     */
    private final static String SP_RA_HISTORY = "sp_ra_history";

    /**
     * Returns null, not an empty list, when nothing valid is stored or the JSON fails to parse, so
     * callers must null-check.
     */
    public static List<RaHistoryBean> getRaHistory() {
        String jsonStr = SpMgr.getInst().foreverSp().getString(SP_RA_HISTORY, "");

        if (StrUtil.isValidStr(jsonStr)) {
            try {
                return JSON.parseArray(jsonStr, RaHistoryBean.class);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Moves an id to the front with a fresh date and time: saving A on [B, A] removes A, then
     * inserts it first, giving [A, B].
     */
    public static void saveRaHistroyItem(String id) {
        if (StrUtil.isValidStr(id)) {
            List<RaHistoryBean> history = getRaHistory();

            if (history != null) {
                for (RaHistoryBean bean : history) {
                    // Only the first matching entry is removed; the break ends the loop right
                    // after the removal.
                    if (bean.id.equals(id)) {
                        history.remove(bean);
                        break;
                    }
                }
            }
            if (history == null) {
                history = new ArrayList<RaHistoryBean>();
            }

            // Date and time are stored as separate formatted strings, for example "24/03/05" and
            // "14:07:09".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd", Locale.CHINA);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            String date = dateFormat.format(new Date());
            String time = timeFormat.format(new Date());

            RaHistoryBean bean = new RaHistoryBean();
            bean.id = id;
            bean.date = date;
            bean.time = time;

            // Index 0 keeps the newest entry first.
            history.add(0, bean);

            SpMgr.getInst()
                    .foreverSp()
                    .edit()
                    .putString(SP_RA_HISTORY, JSON.toJSONString(history))
                    .apply();
        }
    }

    /**
     * An invalid string clears the history by storing "", which getRaHistory then reports as null.
     */
    public static void updateRaHistory(String jsonStr) {
        if (!StrUtil.isValidStr(jsonStr)) {
            SpMgr.getInst()
                    .foreverSp()
                    .edit()
                    .putString(SP_RA_HISTORY, "")
                    .apply();
        } else {
            SpMgr.getInst()
                    .foreverSp()
                    .edit()
                    .putString(SP_RA_HISTORY, jsonStr)
                    .apply();
        }
    }

    /**
     * Removes the first entry with this id and persists at once; nothing is written if the id is
     * absent or no history exists.
     */
    public static void deletRaHistoryItem(String id) {
        if (StrUtil.isValidStr(id)) {
            List<RaHistoryBean> history = getRaHistory();
            if (history == null) {
                return;
            }

            for (RaHistoryBean bean : history) {
                if (bean.id.equals(id)) {
                    history.remove(bean);
                    updateRaHistory(JSON.toJSONString(history));
                    break;
                }
            }
        }
    }

}
