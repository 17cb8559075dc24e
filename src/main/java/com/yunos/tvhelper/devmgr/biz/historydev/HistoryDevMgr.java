/*
 * Keeps a history of connected devices as a JSON array of HistoryDevBean under one key in the
 * persistent shared preferences, newest first. Every read parses the stored string afresh, and
 * saveUpdateDev rewrites it whole, so there is no in-memory copy to go stale. Lookups return the
 * first matching entry, which is the most recently saved one. createInst replaces any existing
 * instance, and getInst returns null before createInst.
 */
package com.yunos.tvhelper.devmgr.biz.historydev;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.WifiUtil;
import com.yunos.tvhelper.devmgr.biz.util.HistoryCfg;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存连接历史记录的设备
 */
public class HistoryDevMgr {

    /**
     * Public and static, so other code can read or replace the instance without going through the
     * accessors.
     */
    public static HistoryDevMgr mInst;
    private String TAG = LogEx.tag(this);
    
    public static void createInst() {
        mInst = new HistoryDevMgr();
    }

    public static HistoryDevMgr getInst() {
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    public static void freeInst() {
        if (null != mInst) {
            HistoryDevMgr dev = mInst;
            mInst = null;
            dev.closeObj();
        }
    }

    public HistoryDevMgr() {
    }

    public void closeObj() {

    }

    /**
     * 根据SSID获取设备的ip 等信息，SSID为手机当前所连接的SSID
     */
    public HistoryDevBean getLastConnectDevBySSID() {
        String ssid = WifiUtil.getSSID();
        // Without a valid current SSID no history lookup is attempted.
        if (!StrUtil.isValidStr(ssid)) {
            LogEx.e(TAG, "device current connect device ssid is null");
            return null;
        }

        String deviceJson = SpMgr.getInst().foreverSp().getString(HistoryCfg.SP_HISTORY_DEV, "");
        // When nothing is stored, the default value fails this check and the method falls through
        // to return null.
        if (StrUtil.isValidStr(deviceJson)) {
            List<HistoryDevBean> list = JSON.parseArray(deviceJson, HistoryDevBean.class);
            for (HistoryDevBean bean : list) {
                // The first match wins; because saves insert at index 0, this is the most recently
                // saved device on this network.
                if (StrUtil.isValidStr(bean.ssid) && bean.ssid.equals(ssid)) {
                    return bean;
                }
            }
        }

        return null;
    }

    /**
     * 根据设备的uuid获取设备的ip 等信息
     */
    public HistoryDevBean getLastConnectDevByUUID(String uuid) {
        // An invalid uuid returns null without touching storage.
        if (!StrUtil.isValidStr(uuid)) {
            return null;
        }

        String deviceJson = SpMgr.getInst().foreverSp().getString(HistoryCfg.SP_HISTORY_DEV, "");
        if (StrUtil.isValidStr(deviceJson)) {
            List<HistoryDevBean> list = JSON.parseArray(deviceJson, HistoryDevBean.class);
            for (HistoryDevBean bean : list) {
                // saveUpdateDev keeps at most one entry per uuid, so this match is unique.
                if (StrUtil.isValidStr(bean.uuid) && bean.uuid.equals(uuid)) {
                    return bean;
                }
            }
        }

        return null;
    }

    /**
     * 是否曾经有采用wifi投屏的记录
     */
    public boolean haveWifiConnectRecord() {
        String deviceJson = SpMgr.getInst().foreverSp().getString(HistoryCfg.SP_HISTORY_DEV, "");
        if (StrUtil.isValidStr(deviceJson)) {
            List<HistoryDevBean> list = JSON.parseArray(deviceJson, HistoryDevBean.class);
            // Any stored non-empty array counts, whatever its entries hold.
            if (null != list && list.size() > 0) {
                return true;
            }
        }

        return false;
    }


    /**
     * 保存设备信息或者更新设备信息，如果已经存在历史记录，则直接更新，否则添加到结合中
     */
    public void saveUpdateDev(HistoryDevBean bean) {

        // A bean lacking ip or uuid is dropped silently; a missing ssid is filled from the current
        // Wi-Fi below.
        if (null == bean || !StrUtil.isValidStr(bean.ip) || !StrUtil.isValidStr(bean.uuid)) {
            return;
        }
        if (!StrUtil.isValidStr(bean.ssid)) {
            // The caller's bean is changed in place.
            bean.ssid = WifiUtil.getSSID();
        }

        String deviceJson = "";
        String deviceJsonSp = SpMgr.getInst().foreverSp().getString(HistoryCfg.SP_HISTORY_DEV, "");
        if (StrUtil.isValidStr(deviceJsonSp)) {
            List<HistoryDevBean> list = JSON.parseArray(deviceJsonSp, HistoryDevBean.class);
            for (HistoryDevBean history : list) {
                if (StrUtil.isValidStr(history.uuid)
                        && history.uuid.equals(bean.uuid)) {
                    // Breaking right after the removal keeps the for-each iterator from being used
                    // on the modified list.
                    list.remove(history);
                    break;
                }
            }
            // Putting the bean at index 0 keeps newest first: saving an updated B over stored [A,
            // B] gives [B, A].
            list.add(0, bean);
            deviceJson = JSON.toJSONString(list);
        } else {
            List<HistoryDevBean> list = new ArrayList<>();
            list.add(bean);
            deviceJson = JSON.toJSONString(list);
        }

        if (StrUtil.isValidStr(deviceJson)) {
            // apply() writes the preference asynchronously.
            SpMgr.getInst().foreverSp().edit().putString(HistoryCfg.SP_HISTORY_DEV, deviceJson).apply();
        }
    }
}
