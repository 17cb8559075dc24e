/*
 * Wraps the shared Mtop instance held by MTopManager. isOnline reports whether its configured
 * environment is the online one. syncRequest builds an MtopRequest from the given API name,
 * version and flags, attaches the TTID, and runs it synchronously on the calling thread. Both
 * return false or null instead of throwing when the instance, its config or its builder is
 * missing.
 */
package com.youku.ai.adapter.mtop;

import android.support.annotation.NonNull;

import com.youku.ai.adapter.AdapterDevice;
import com.youku.mtop.MTopManager;

import java.util.Map;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.global.MtopConfig;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;
import mtopsdk.mtop.util.ReflectUtil;

public class AdapterMtop {
    private static Mtop getMtopInstance() {
        return MTopManager.getMtopInstance();
    }

    /**
     * Returns false when the Mtop instance, its config or its env mode is null; otherwise it
     * compares the numeric env modes, so only ONLINE yields true.
     */
    public static boolean isOnline() {
        Mtop mtop = getMtopInstance();
        if(mtop == null) {
            return false;
        }
        MtopConfig mtopConfig = mtop.getMtopConfig();
        if(mtopConfig == null) {
            return false;
        }
        EnvModeEnum env = mtopConfig.envMode;
        if (env == null) {
            return false;
        } else {
            return env.getEnvMode() == EnvModeEnum.ONLINE.getEnvMode();
        }
    }

    /**
     * 同步请求数据
     */
    public static MtopResponse syncRequest(@NonNull String apiName, @NonNull String version, boolean needSession, boolean needEcode, MethodEnum method,
                                           Map<String, String> dataMap) {
        MtopRequest mtopRequest = new MtopRequest();
        mtopRequest.setApiName(apiName);
        mtopRequest.setVersion(version);
        mtopRequest.setNeedSession(needSession);
        mtopRequest.setNeedEcode(needEcode);
        // A null map leaves the request data unset; otherwise the map is serialised into the
        // request's data string.
        if (dataMap != null) {
            mtopRequest.setData(ReflectUtil.convertMapToDataStr(dataMap));
        }
        String ttid = AdapterDevice.getTtid();
        Mtop mtop = getMtopInstance();
        if(mtop == null){
            return null;
        }
        MtopBuilder mtopBuilder = mtop.build(mtopRequest, ttid);
        if(mtopBuilder == null){
            return null;
        }
        // POST is set first so that a null method falls back to it; a non-null method then
        // overrides it.
        mtopBuilder.reqMethod(MethodEnum.POST);
        if (method != null) {// 默认
            mtopBuilder.reqMethod(method);// 方法
        }
        MtopResponse mtopResponse = mtopBuilder.syncRequest();
        if(mtopResponse == null){
            return null;
        }
        return mtopResponse;
    }
}
