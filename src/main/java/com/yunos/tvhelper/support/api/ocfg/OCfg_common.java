/*
 * Typed config for the common orange namespace, fetched from the orange service through
 * SupportApiBu; onUpdated is empty, so incoming maps leave it unchanged.
 */
package com.yunos.tvhelper.support.api.ocfg;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Map;

public class OCfg_common implements OrangePublic.IAppOCfg {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Asks the orange service on every call instead of caching, so it needs the support API to be
     * up.
     */
    public static OCfg_common getInst() {
        OCfg_common cfg = SupportApiBu
                .api()
                .orange()
                .cfg(OrangePublic.OrangeNamespace.COMMOM,
                        OCfg_common.class);
        return cfg;
    }

    @Override
    public void onUpdated(@NonNull Map<String, String> map) {
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
