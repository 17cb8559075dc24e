/*
 * Keeps a namespace's orange config as raw strings; every update replaces the whole map and
 * toString prints it as JSON.
 */
package com.yunos.tvhelper.support.api.ocfg;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.OrangePublic;

import java.util.HashMap;
import java.util.Map;

/**
 * 用此类保存指定 name space 的 orange 原始配置
 */
public class ORawCfg implements OrangePublic.IAppOCfg {

    public Map<String, String> cfgs = new HashMap<>();

    @Override
    public void onUpdated(@NonNull Map<String, String> map) {
        LogEx.i("", "hit: " + this.getClass().getSimpleName());
        // Clearing first drops keys missing from the new map: {a=1,b=2} then {a=3} leaves only
        // {a=3}.
        cfgs.clear();
        cfgs.putAll(map);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(cfgs);
    }
}
