/*
 * Shared helpers for the SDK. They build AiResult objects for success and failure and compare
 * result codes against FrameworkErrorCodeEnums.OK. They also make job, session and hash
 * identifiers, convert and check parameter maps, and assemble the SDK configuration JSON that
 * AiSdkMtop attaches to requests.
 */
package com.youku.ai.sdk.common.tools;

import android.text.TextUtils;
import android.util.Log;

import com.youku.ai.sdk.common.data.AiSdkConfigData;
import com.youku.ai.sdk.common.entity.AiRequestParams;
import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;
import com.youku.ai.sdk.common.entity.BaseAiOutPutParams;
import com.youku.ai.sdk.common.entity.ModelOutputParams;
import com.youku.ai.sdk.common.enums.FrameworkErrorCodeEnums;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class CommonTools {

    //构建返回结果，失败场景
    public static AiResult buildFailResult(Integer code, String message, BaseAiOutPutParams baseAiOutPutParams, BaseAiInputParams baseAiInputParams) {
        AiResult aiResult = new AiResult();

        aiResult.setCode(code);
        aiResult.setMessage(message);
        // Data and its runtime class are set only for non-null output; otherwise both are left
        // unset.
        if (baseAiOutPutParams != null) {
            aiResult.setData(baseAiOutPutParams);
            aiResult.setDataType(baseAiOutPutParams.getClass());
        }

        return aiResult;
    }

    //构建返回结果，成功场景
    public static AiResult buildSuccessResult(BaseAiOutPutParams baseAiOutPutParams, BaseAiInputParams baseAiInputParams) {
        AiResult aiResult = new AiResult();

        // Success results carry the OK code and its description, so isSuccess holds for them.
        aiResult.setCode(FrameworkErrorCodeEnums.OK.getCode());
        aiResult.setMessage(FrameworkErrorCodeEnums.OK.getDescribe());
        if (baseAiOutPutParams != null) {
            aiResult.setData(baseAiOutPutParams);
            aiResult.setDataType(baseAiOutPutParams.getClass());
        }

        return aiResult;
    }

    //构建返回结果，model（算法）失败场景
    public static AiResult buildModelFailResult(Integer code, String message, ModelOutputParams modelOutPutParams) {
        AiResult aiResult = new AiResult();

        aiResult.setCode(code);
        aiResult.setMessage(message);
        if (modelOutPutParams != null) {
            aiResult.setData(modelOutPutParams);
            aiResult.setDataType(modelOutPutParams.getClass());
        }

        return aiResult;
    }

    //构建返回结果，model（算法）成功场景
    public static AiResult buildModelSuccessResult(ModelOutputParams modelOutPutParams) {
        AiResult aiResult = new AiResult();

        aiResult.setCode(FrameworkErrorCodeEnums.OK.getCode());
        aiResult.setMessage(FrameworkErrorCodeEnums.OK.getDescribe());
        if (modelOutPutParams != null) {
            aiResult.setData(modelOutPutParams);
            aiResult.setDataType(modelOutPutParams.getClass());
        }

        return aiResult;
    }

    public static String generateJobId(String prefix) {
        // With a null or empty prefix the id is "ai-sdk-<millis>-<threadId>"; two calls on one
        // thread within the same millisecond yield the same id.
        return String.format("%s-%s-%s", TextUtils.isEmpty(prefix) ? "ai-sdk" : prefix, String.valueOf(System.currentTimeMillis()), String.valueOf(Thread.currentThread().getId()));
    }

    public static boolean isSuccess(Integer code) {
        if (code == null) return false;

        // Compares int values because == on Integer objects compares references, which can differ
        // for equal codes.
        return code.intValue() == FrameworkErrorCodeEnums.OK.getCode().intValue();
    }

    public static boolean isSuccess(AiResult aiResult) {
        if (aiResult == null) return false;

        return isSuccess(aiResult.getCode());
    }

    public static boolean equalsType(Class class1, Class class2) {
        // Either argument null gives false, even when both are null.
        if (class1 == null || class2 == null) return false;
        return class1.equals(class2);
    }

    public static String md5(String string) {
        byte[] hash;
        try {
            // getBytes uses the platform default charset; if MD5 is unavailable an empty string is
            // returned.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            AiSdkLogTools.E("md5 = " + Log.getStackTraceString(e));
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            // Masking with 0xFF turns a negative byte into its unsigned value and the loop pads to
            // two digits, so byte -1 gives "ff" and byte 10 gives "0a", making the 16-byte digest
            // 32 hex characters.
            String h = Integer.toHexString(hash[i] & 0xFF);
            while (h.length() < 2) {
                h = "0" + h;
            }
            hex.append(h);
        }
        return hex.toString();
    }

    public static String generateAaid() {
        // Hashes the current millisecond time concatenated with DeviceTools.getDeviceId() as a
        // string.
        return md5(System.currentTimeMillis() + DeviceTools.getDeviceId());
    }

    public static String generateSessionId() {
        // A random UUID with its dashes removed, leaving 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static Map<String, String> toHashMap(JSONObject jsonObject) {
        // Null input gives null rather than an empty map; values are read with optString, so
        // non-string values arrive as strings, and a failure midway returns the entries copied so
        // far.
        if (jsonObject == null) return null;
        Map<String, String> map = new HashMap<>();
        try {
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                map.put(key, jsonObject.optString(key));
            }
        } catch (Throwable e) {
            AiSdkLogTools.printStackTrace(e);
        }
        return map;
    }

    public static boolean checkNecessaryFields(Map<String, Object> params, List<String> necessaryPatams) {
        // No required fields means true even when params is null; otherwise a null or empty params
        // map fails.
        if (necessaryPatams == null || necessaryPatams.isEmpty()) return true;

        if (params == null || params.isEmpty()) return false;

        for (int i = 0, size = necessaryPatams.size(); i < size; i++) {
            String field = necessaryPatams.get(i);
            if (TextUtils.isEmpty(field)) continue;

            // Only key presence is checked, so {a=null} satisfies the list ["a", ""], the empty
            // name being skipped.
            if (!params.containsKey(field)) {
                return false;
            }
        }

        return true;
    }

    public static JSONObject getAiSdkConfigInfo() {
        JSONObject jsonObject = new JSONObject();

        AiRequestParams aiRequestParams = AiSdkConfigData.getAiRequestParams();
        // Never returns null: without request params the object is simply empty.
        if (aiRequestParams == null) {
            return jsonObject;
        }

        try {
            // For any getter that returns null, JSONObject.put removes the key rather than storing
            // null, so that field is left out.
            jsonObject.put("aisdk_appKey", aiRequestParams.getAppKey());
            jsonObject.put("machineType", aiRequestParams.getMachineType());
            jsonObject.put("aiSdkPackageId", aiRequestParams.getAiSdkPackageId());

            if (!TextUtils.isEmpty(aiRequestParams.getPackageName())) {
                jsonObject.put("appPackageName", aiRequestParams.getPackageName());
            }
        } catch (Throwable e) {
            AiSdkLogTools.printStackTrace(e);
        }

        return jsonObject;
    }

}
