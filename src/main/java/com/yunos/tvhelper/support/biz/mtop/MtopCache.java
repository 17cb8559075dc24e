/*
 * Caches raw JSON responses, for requests that ask for caching, in the version preference store,
 * and parses them back into the caller's type on lookup. Keys are built from the request's API
 * name, version and optional cache key, so get and save for the same request hit the same entry.
 * createInst asserts that no instance exists yet and getInst asserts that one does, so haveInst is
 * the check for callers unsure of the order.
 */
package com.yunos.tvhelper.support.biz.mtop;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

class MtopCache {

    // -- COMMON --

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new MtopCache();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            MtopCache inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static MtopCache getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }


    private MtopCache() {
    }

    // -- COMMON --


    // -- BIZ --

    public <T extends MtopPublic.IMtopDo> T get(MtopPublic.MtopBaseReq req, Class<T> jsonClass) {

        // Stays null when the request does not want caching, when nothing is stored, or when
        // parsing fails, so callers treat null as a miss.
        T mtopJson = null;
        if (req._needCache()) {
            String cacheKey = getCacheKey(req);
            String strJsonResp = SpMgr.getInst().getString(SpMgr.getInst().versionSp(), cacheKey, "", false);

            if (StrUtil.isValidStr(strJsonResp)) {
                try {
                    mtopJson = JSON.parseObject(strJsonResp, jsonClass);
                } catch (JSONException e) {
                    LogEx.e(tag(), "parse json failed: " + e.toString());
                }
            }

            if (null != mtopJson) {
                LogEx.d(tag(), "key: " + cacheKey + ", hit cache");
            } else {
                LogEx.d(tag(), "key: " + cacheKey + ", not hit cache");
            }
        }

        return mtopJson;
    }

    public void save(MtopPublic.MtopBaseReq req, String strJsonResp) {
        AssertEx.logic(null != req);
        if (!req._needCache()) {
            return;
        }

        // Responses that StrUtil.isValidStr rejects are not written, which leaves any earlier
        // entry in place.
        if (!StrUtil.isValidStr(strJsonResp)) {
            return;
        }

        String cacheKey = getCacheKey(req);
        LogEx.d(tag(), "save: " + cacheKey);
        SharedPreferences.Editor sp = SpMgr.getInst().newVersionSpEditor();
        SpMgr.getInst().putString(sp, cacheKey, strJsonResp, false);
        sp.apply();
    }

    private String getCacheKey(MtopPublic.MtopBaseReq req) {
        String ret;
        // Example: API "mtop.a.b", version "1.0" and cache key "42" give
        // "MtopCache-mtop.a.b-1.0-42"; without a valid cache key the last part is left off.
        ret = "MtopCache-" + req._getApiName() + "-" + req._getApiVer();
        if (StrUtil.isValidStr(req._getCacheKey())) {
            ret += "-" + req._getCacheKey();
        }
        return ret;
    }

    // -- BIZ --


    // -- COMMON --

    private static MtopCache mInst;

    private void closeObj() {
    }

    // -- COMMON --

}
