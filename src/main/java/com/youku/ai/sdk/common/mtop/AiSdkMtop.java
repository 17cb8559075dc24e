/*
 * Wraps the adapter's synchronous MTOP call. It fills the request's parameter map with device
 * system info and the SDK config JSON, and turns null Boolean flags into false. It then forwards
 * everything to AdapterMtop, logging failures and returning null (or false for isOnline) instead
 * of throwing.
 */
package com.youku.ai.sdk.common.mtop;

import android.support.annotation.NonNull;

import com.youku.ai.adapter.AdapterDevice;
import com.youku.ai.adapter.mtop.AdapterMtop;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;
import com.youku.ai.sdk.common.tools.CommonTools;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

public class AiSdkMtop {

    public static MtopResponse syncRequest(@NonNull AiSdkMtopRequest aiSdkMtopRequest, BaseAiInputParams baseAiInputParams) {
        AiSdkLogTools.D("syncRequest, aiSdkMtopRequest = " + aiSdkMtopRequest);
        try {
            // Entries are added to the map returned by getParams, or to a new map when it is null.
            Map<String, String> params = aiSdkMtopRequest.getParams();
            if (params == null) {
                params = new HashMap();
            }
            // A systemInfo value the caller already supplied is kept, while aiSdkInfo below is
            // overwritten whenever config JSON is available.
            if (!params.containsKey("systemInfo")) {
                params.put("systemInfo", AdapterDevice.getSystemInfo());
            }

            JSONObject aiSdkConfigInfo = CommonTools.getAiSdkConfigInfo();
            if (aiSdkConfigInfo != null) {
                params.put("aiSdkInfo", aiSdkConfigInfo.toString());
            }

            // A null flag means false, so unboxing cannot throw here.
            boolean needEcode = aiSdkMtopRequest.getNeedEcode() != null ? aiSdkMtopRequest.getNeedEcode() : false;
            boolean needSession = aiSdkMtopRequest.getNeedSession() != null ? aiSdkMtopRequest.getNeedSession() : false;

            AiSdkLogTools.D("syncRequest, params = " + params);
            return AdapterMtop.syncRequest(aiSdkMtopRequest.getApiName(), aiSdkMtopRequest.getVersion(), needSession, needEcode, aiSdkMtopRequest.getMethod(), params);
        } catch (Throwable e) {
            // Any Throwable, including one raised inside the adapter, is logged and null is
            // returned.
            AiSdkLogTools.E(e.getMessage());
        }
        return null;
    }

    public static boolean isOnline() {
        try {
            return AdapterMtop.isOnline();
        } catch (Throwable e) {
            AiSdkLogTools.E(e.getMessage());
        }
        return false;
    }

}
