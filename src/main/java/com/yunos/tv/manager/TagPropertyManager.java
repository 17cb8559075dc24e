/*
 * Keeps one process-wide JSON map of properties ("tag map") that other code attaches as a
 * "property" field. init registers a BizPropertyFetcher, loads the key list from SharedPreferences
 * (or a built-in default), converts it through DModeManager into stTagMapJson and schedules a
 * repeating task. Each run either rebuilds from the full key list once ten hours have passed, or
 * sends the converted full map to BusinessMTopDao.getTagMapKeys, merges a changed key list into
 * the stored full list, persists it and rebuilds. All state is static; stTagMapJson is replaced
 * under stLock, and the getters call init lazily.
 */
package com.yunos.tv.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.security.label.LabelValueFetcher;
import com.yunos.tv.common.common.ThreadPool;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.dao.BusinessMTopDao;
import com.yunos.tv.dmode.DModeManager;
import com.yunos.tv.utils.SystemProUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签属性管理类
 */
public class TagPropertyManager {
    private static final String TAG = "TagPropertyManager";
    private static TagPropertyManager mInstance = null;
    /**
     * 获取远端Tags间隔10分钟
     */
    private static final int UPDATE_INTERVAL = 10 * 60 * 1000;
    /**
     * 第一次获取Tags等待
     */
    private static final int FIRST_REQUEST_DELAY = 0;
    /**
     * 全量刷新Tags间隔最大10小时
     */
    private static final long MAX_CACHE_INTERVAL = 10 * 60 * 60 * 1000;

    /**
     * 最新所有标签集合
     */
    private static String mAllTagKeys;
    /**
     * 最新变更标签集合
     */
    private static String mDeltaTagKeys;

    /**
     * SharedPreferences存储默认值
     */

    private static final String DEFAULT_HOME_PROPERTY = "";


    /**
     * 上次获取全量标签时间
     */
    private static long mLastAllPropertyTime = 0l;
    /**
     * Set only after init has finished scheduling; getTagMapJson reads it without the lock as a
     * fast path.
     */
    private static boolean hasInit;

    /**
     * The current tag map. updateTagMapJson replaces it as a whole under stLock, while
     * getTagMapJson hands this same instance to callers and lets BusinessConfig.updateSystemInfo
     * write into it in place.
     */
    static JSONObject stTagMapJson;

    /**
     * Guarded by the class lock, so only the first caller registers the fetcher, loads the cache
     * and starts polling. The lock is reentrant, so getTagMapJson calling init while already
     * holding it does not deadlock.
     */
    public static void init() {
        synchronized (TagPropertyManager.class) {
            if (hasInit) return;
            LabelValueFetcher.setBizPropertyFetcher(new BizPropertyFetcher());
            // The cache is loaded before scheduling, so the first scheduled run, which has zero
            // delay, already has mAllTagKeys to send.
            fetchLocalCacheToMem();
            instance().startSyncTagInFixedRate();
            hasInit = true;
        }

    }

    private static boolean isFetchLocalCache = false;

    private static void fetchLocalCacheToMem() {
        mAllTagKeys = readTagMapFromPref();
        // Delta equals the full list, so the first rebuild converts every key.
        mDeltaTagKeys = mAllTagKeys;
        updateTagMapJson();
        isFetchLocalCache = true;
        // Starts the ten-hour window now, so the next runs contact the server instead of doing
        // another full rebuild.
        mLastAllPropertyTime = System.currentTimeMillis();
    }


    private TagPropertyManager() {}

    public static TagPropertyManager instance() {
        if (mInstance == null) {
            synchronized (TagPropertyManager.class) {
                if (mInstance == null) {
                    mInstance = new TagPropertyManager();
                }
            }
        }
        return mInstance;
    }


    public static JSONObject getTagMapJsonSafe(boolean ensure) {
        return getTagMapJson(ensure);
    }

    /**
     * Converts a key list into the tag map and publishes it. It uses mDeltaTagKeys unless the
     * compliance switch "yingshi_property_force_full" (default true) or the debug no_cache switch
     * forces the full list. An empty list or an unparseable conversion yields an empty object, to
     * which contributors still add their extras.
     */
    public static void updateTagMapJson() {
        String deltaTagKeys = mDeltaTagKeys;

        if (SystemProUtils.getComplianceBoolean("yingshi_property_force_full", true)) {
            if (LogProviderProxy.isLoggable(Log.VERBOSE)) {
                LogProviderProxy.v(TAG, "updateTagMapJson use allTagKeys");
            }
            deltaTagKeys = mAllTagKeys;
        }

        if (BusinessConfig.DEBUG) {
            boolean noCache = SystemProUtils.getLocalDebugSwitch("debug.property.no_cache", false);
            if (noCache) {
                deltaTagKeys = mAllTagKeys;
            }
        }

        String tagString = null;
        if (!TextUtils.isEmpty(deltaTagKeys)) {
            if (BusinessConfig.DEBUG && LogProviderProxy.isLoggable(Log.VERBOSE)) {
                LogProviderProxy.v(TAG, "updateTagMapJson mDeltaTagKeys=" + deltaTagKeys);
            }
            // DModeManager converts the key list JSON into the tag map string.
            tagString = DModeManager.getInstance().convertLablesToJsonByLabelWraper(BusinessConfig.getApplication(), deltaTagKeys, null);
            if (TextUtils.isEmpty(tagString)) {
            }
            if (BusinessConfig.DEBUG && LogProviderProxy.isLoggable(Log.VERBOSE)) {
                LogProviderProxy.i(TAG, "updateTagMapJson after convert tagMap=" + tagString);
            }
        } else {
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "getTagMapString mCurTagKeys empty");
            }
        }

        // The lock serializes concurrent rebuilds from the periodic task and
        // TagPropertyExtra.update. The field is assigned only after the extras have been added.
        synchronized (stLock) {
            JSONObject tagMapJson;
            if (TextUtils.isEmpty(tagString)) {
                tagMapJson = new JSONObject();
            } else {
                try {
                    tagMapJson = new JSONObject(tagString);
                } catch (JSONException e) {
                    tagMapJson = new JSONObject();
                }
            }
            TagPropertyExtra.getInstance().addExtras(tagMapJson);
            stTagMapJson = tagMapJson;
        }
    }

    private static final Object stLock = new Object();

    /**
     * Calls init on first use, then returns the shared object after
     * BusinessConfig.updateSystemInfo has refreshed system entries in it. If no map has been built
     * yet, an empty object is stored and returned without that refresh.
     */
    public static JSONObject getTagMapJson(boolean ensure) {
        if (!hasInit) {
            synchronized (TagPropertyManager.class) {
                if (!hasInit) init();
            }
        }
        if (stTagMapJson == null) {
            synchronized (stLock) {
                if (stTagMapJson == null) {
                    stTagMapJson = new JSONObject();
                } else {
                    BusinessConfig.updateSystemInfo(stTagMapJson, true);
                }
            }
        } else {
            BusinessConfig.updateSystemInfo(stTagMapJson, true);
        }

        return stTagMapJson;
    }

    private static String getTagMapString(boolean ensure) {
        // Serializes the shared map, so "property" ends up as a JSON string nested in the target
        // rather than as an object.
        return getTagMapJson(ensure).toString();
    }

    /**
     * Copies each top-level tag map entry into valueObject only when that key is absent, so the
     * caller's values win. For example, valueObject {"mac":"x"} with the map
     * {"mac":"y","ccode":"z"} becomes {"mac":"x","ccode":"z"}. A JSON error on one key is printed
     * and that key is skipped.
     */
    public static void fillObject(JSONObject valueObject) {
        if (valueObject != null) {
            JSONObject tagMapJson = getTagMapJson(true);
            if (tagMapJson != null) {
                Iterator<String> it = tagMapJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    try {
                        if (!valueObject.has(key)) {
                            Object value = tagMapJson.get(key);
                            valueObject.put(key, value);

                            if (BusinessConfig.DEBUG) {
                                Log.i(TAG, "fillPropertyObject key: " + key + ",value:" + value);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void fillPropertyValue(Map<String, String> map) {
        if (map != null) {
            String tagMapString = getTagMapString(true);
            if (!TextUtils.isEmpty(tagMapString)) {
                // Overwrites any existing "property" entry in the map.
                map.put("property", tagMapString);
            }
        }
    }

    /* 以JSONObject形式填充property属性 */
    public static void fillPropertyValue(JSONObject valueObject, boolean ensure) {
        // JSON counterpart of the map overload; ensure is only passed through, and any exception
        // from serializing or putting is printed and swallowed.
        if (valueObject != null) {
            try {
                String tagMapString = getTagMapString(ensure);
                if (!TextUtils.isEmpty(tagMapString)) {
                    valueObject.put("property", tagMapString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 用全量标签转换结果填充property属性
     *
     * @param valueObject
     */
    private static void fillAllPropertyValue(JSONObject valueObject) {
        // Always converts the full key list, ignoring both the delta and the cached map, and
        // stores the result under "property"; this is the request body for each server poll.
        // Nothing is added when mAllTagKeys is empty. When the conversion is empty, the persisted
        // list is cleared, so the next init falls back to the built-in default.
        try {
            if (valueObject != null && !TextUtils.isEmpty(mAllTagKeys)) {
                if (LogProviderProxy.isLoggable(Log.VERBOSE)) {
                    LogProviderProxy.v(TAG, "fillAllPropertyValue mAllTagKeys=" + mAllTagKeys);
                }
                String tagString = DModeManager.getInstance().convertLablesToJsonByLabelWraper(BusinessConfig.getApplication(), mAllTagKeys, null);
                if (LogProviderProxy.isLoggable(Log.VERBOSE)) {
                    LogProviderProxy.v(TAG, "fillAllPropertyValue after convert tagMap=" + tagString);
                }

                JSONObject tagMapJson;
                if (TextUtils.isEmpty(tagString)) {
                    tagMapJson = new JSONObject();
                    writeTagMapToPref("");
                } else {

                    try {
                        tagMapJson = new JSONObject(tagString);
                    } catch (JSONException e) {
                        tagMapJson = new JSONObject();
                    }
                }
                // Re-serializing turns an unparseable conversion into "{}", so the request always
                // carries valid JSON whenever keys exist.
                tagString = tagMapJson.toString();
                if (!TextUtils.isEmpty(tagString)) {
                    valueObject.put("property", tagString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 将所有标签信息存入pref
     */
    private static void writeTagMapToPref(String tagMapString) {
        // commit() writes synchronously on the calling thread, here the polling thread, and any
        // failure is silently dropped.
        try {
            SharedPreferences sharePref = BusinessConfig.getApplication()
                    .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePref.edit();
            editor.putString(ATTR_HOME_PROPERTY, tagMapString);
            editor.commit();
        } catch (Exception e) {
            return;
        }
    }

    private static final String PREF_NAME = "tagmap_pref";
    private static final String ATTR_HOME_PROPERTY = "global_property";


    /**
     * 获取历史存留所有标签
     *
     * @return
     */
    private static String readTagMapFromPref() {
        // The built-in default is used when nothing is stored or an empty string was stored; it
        // has the {"tagMap":{...}} shape that mergeTagKeys expects.
        SharedPreferences sharePref = BusinessConfig.getApplication()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String tagMap = sharePref.getString(ATTR_HOME_PROPERTY, DEFAULT_HOME_PROPERTY);
        if (TextUtils.isEmpty(tagMap)) {
            tagMap = "{\"tagMap\":{\"app_package\":\"hardware_info\",\"package_name\":" +
                    "\"hardware_info\",\"ykPid\":\"hardware_info\",\"device_model\":" +
                    "\"hardware_info\",\"device_system_version\":\"hardware_info\",\"device_sn\":" +
                    "\"hardware_info\",\"device_firmware_version\":\"hardware_info\",\"firmware\":" +
                    "\"hardware_info\",\"charge_type\":\"hardware_info\",\"sw\":\"hardware_info\"," +
                    "\"version_code\":\"hardware_info\",\"yingshi_version\":\"hardware_info\",\"ccode\":" +
                    "\"hardware_info\",\"device_media\":\"hardware_info\",\"mac\":\"hardware_info\"," +
                    "\"ethmac\":\"hardware_info\",\"license\":\"hardware_info\",\"bcp\":" +
                    "\"hardware_info\",\"card_no\":\"hardware_info\",\"v_model\":" +
                    "\"hardware_info\",\"chip\":\"hardware_info\",\"layout_version\":" +
                    "\"hardware_info\",\"age_month\":\"server_field\",\"app_package\":" +
                    "\"server_field\",\"area_code\":\"server_field\",\"com.ali.tv.pointsmall\":" +
                    "\"app_package\",\"com.cibn.tv\":\"app_package\",\"com.cibn.tv.edu\":" +
                    "\"app_package\",\"com.yunos.tv.appstore\":\"app_package\",\"com.yunos.tv.edu\"" +
                    ":\"app_package\",\"com.yunos.tv.homeshell\":\"app_package\",\"com.yunos.tv.newactivity\":" +
                    "\"app_package\",\"com.yunos.tv.notification\":\"app_package\",\"com.yunos.tv.probe\":" +
                    "\"app_package\",\"com.yunos.tv.yingshi.boutique\":\"app_package\",\"com.youku.taitan.tv\":"+
                    "\"app_package\",\"device_memory\":"+
                    "\"hardware_info\",\"first_launch_time\":\"server_field\",\"ip\":"+
                    "\"server_field\",\"is_first_launch\":\"server_field\",\"mac_pkg\":"+
                    "\"server_field\",\"member_id\":\"server_field\",\"member_upgrade\":"+
                    "\"server_field\",\"package_name\":\"app_package\",\"receive_status\":"+
                    "\"server_field\",\"ro.build.version.sdk\":\"system_property\",\"tbo_member\":"+
                    "\"server_field\",\"terminal_type\":\"server_field\",\"stoken\":"+
                    "\"hardware_info\",\"uuid\":\"hardware_info\",\"utdid\":"+
                    "\"hardware_info\",\"from\":\"server_field\",\"device_level\":\"server_field\"," +
                    "\"is_lite\":\"server_field\"}}";
        }

        return tagMap;
    }

    /**
     * fastjson binding for {"tagMap":{...}}. It is used to wrap server results and to parse and
     * merge stored key lists.
     */
    private static class TagMap {
        public Map<String, String> tagMap;
    }

    /**
     * 开启线程周期获取远端属性
     */
    private void startSyncTagInFixedRate() {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "getTagPropertyFromServer run start");
        }

        // Debug builds poll every minute and release builds every ten minutes; the first run
        // starts immediately.
        int updateInterval = BusinessConfig.DEBUG ? 1 * 60 * 1000 : UPDATE_INTERVAL;
        ThreadPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                fetchAndCacheTagsFromServer();
            }
        }, FIRST_REQUEST_DELAY, updateInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * If more than MAX_CACHE_INTERVAL has passed since the last full rebuild, the map is rebuilt
     * from the full list without contacting the server, and the timer resets. For example, with
     * the last rebuild at 0 h, a run at 10 h 5 min takes this branch, and later runs go back to
     * the server. Otherwise the server is asked for a changed key list.
     */
    private void fetchAndCacheTagsFromServer() {
        if (LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "Begin fetchAndCacheTagsFromServer");
        }
        long nowTime = System.currentTimeMillis();
        if (nowTime - mLastAllPropertyTime > MAX_CACHE_INTERVAL) {
            mDeltaTagKeys = mAllTagKeys;
            updateTagMapJson();
            mLastAllPropertyTime = nowTime;
        } else {
            Map<String, String> tagMapResult = null;
            try {
                JSONObject obj = new JSONObject();
                fillAllPropertyValue(obj);
                // Any exception, whether from the request or from building the body, leaves the
                // result null and is reported only as "result is null".
                tagMapResult = BusinessMTopDao.getTagMapKeys(obj);
            } catch (Exception e) {
            }

            if (tagMapResult != null) {
                TagMap tagMap = new TagMap();
                tagMap.tagMap = tagMapResult;
                // Wrapped as {"tagMap":{...}} so it has the same shape as the stored lists and can
                // be compared with mDeltaTagKeys as text.
                String tagKeyListStr = JSON.toJSONString(tagMap);

                if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "getTagPropertyFromServer success, tagMap keys="
                            + tagKeyListStr);
                }
                //服务端标签有变化且可转换时更新
                if (!TextUtils.equals(tagKeyListStr, mDeltaTagKeys)) {

                    // The conversion result is only tested for being non-empty; a new delta is
                    // accepted only if DModeManager can convert it.
                    String tagMapFull = DModeManager.getInstance().convertLablesToJsonByLabelWraper(BusinessConfig.getApplication(),
                            tagKeyListStr, null);
                    if (!TextUtils.isEmpty(tagMapFull)) {
                        mDeltaTagKeys = tagKeyListStr;
                        //合并后更新全量标签
                        mAllTagKeys = mergeTagKeys(mAllTagKeys, mDeltaTagKeys);
                        // The merged list is persisted and sent with the next request;
                        // updateTagMapJson then converts the delta, or the full list when that is
                        // forced.
                        writeTagMapToPref(mAllTagKeys);
                        updateTagMapJson();
                    }
                }
            } else {
                if (LogProviderProxy.isLoggable(Log.ERROR)) {
                    LogProviderProxy.e(TAG, "api success but result is null");
                }
            }
        }

        if (LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "fetchAndCacheTagsFromServer finished.");
        }
    }

    /**
     * TagsMap合并
     *
     * @param defaultTagListStr
     * @param changedTagListStr
     */
    private String mergeTagKeys(String defaultTagListStr, String changedTagListStr) {
        // Server entries overwrite existing keys, keys are never removed, and the app's own
        // package name is added with "app_package". For example, all {"a":"x"} and changed
        // {"a":"y","b":"z"} give {"a":"y","b":"z",<package>:"app_package"}. If either side fails
        // to parse or lacks tagMap, the original full list is returned unchanged.
        String finalTagListStr = defaultTagListStr;
        try {
            //（注：两个json为 {"tagMap":{"p1":"v1",...,"p2":"v2"}}）
            if (LogProviderProxy.isLoggable(Log.VERBOSE)) {
                LogProviderProxy.w(TAG, "mergeTagKeys before merge currentAll=" + defaultTagListStr);
                LogProviderProxy.w(TAG, "mergeTagKeys before merge delta=" + changedTagListStr);
            }

            TagMap all = JSON.parseObject(defaultTagListStr, TagMap.class);
            TagMap changed = JSON.parseObject(changedTagListStr, TagMap.class);

            if (all != null && all.tagMap != null
                    && changed != null && changed.tagMap != null) {

                //merge
                all.tagMap.putAll(changed.tagMap);
                //add appPackage
                all.tagMap.put(BusinessConfig.getApplicationContext().getPackageName(), "app_package");


                finalTagListStr = JSON.toJSONString(all);
            }

            if (LogProviderProxy.isLoggable(Log.VERBOSE)) {
                LogProviderProxy.w(TAG, "mergeTagKeys after merge currentAll=" + finalTagListStr);
            }
        } catch (Exception e) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "mergeTagKeys error", e);
            }
        }
        return finalTagListStr;
    }
}
