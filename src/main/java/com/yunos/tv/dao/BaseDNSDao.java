/*
 * Gathers static helpers for server requests. Most are URL requests that build a query from caller
 * parameters plus common system info and a login token, fetch the response, and check its code and
 * success fields. One MTop call requests finishTask for the sign activity. getResultString is the
 * shared fetch; getRawResult, getResult and getResultJSONArray parse its text with org.json, while
 * the typed getResult reads the stream with the shared Gson. Every URL path sends the response
 * status through processFail, which turns anything other than code 200 with success true into a
 * SourceException.
 */
package com.yunos.tv.dao;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.common.http.HttpRequestManager;
import com.yunos.tv.common.http.exception.HttpRequestException;
import com.yunos.tv.common.utils.UrlUtils;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.config.OrangeConfig;
import com.yunos.tv.entity.ProgramRBOModule;
import com.yunos.tv.entity.Result;
import com.yunos.tv.entity.extra.RecommendInfo;
import com.yunos.tv.entity.extra.gson.ProgramRBOModuleDeserializer;
import com.yunos.tv.entity.extra.gson.RecommendInfoDeserializer;
import com.yunos.tv.error.ErrorCodes;
import com.yunos.tv.exception.MTopException;
import com.yunos.tv.exception.SourceException;
import com.yunos.tv.feedback.FeedbackManager;
import com.yunos.tv.manager.TagPropertyManager;
import com.yunos.tv.utils.SystemProUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseDNSDao {
    //Log tag
    public static final String TAG = "BaseDNSDao";
    
    /**
     * Initialized by getGson during class loading. The field is still null at that moment, so the
     * null check there builds the configured instance, and later calls reuse it.
     */
    public static Gson gson = getGson();
    
    /**
     * Sign activity id: system property first, then orange config, then the default.
     */
    private static long getActivityId() {
        // Stays 0 when the property is empty or not a number, because Long.valueOf then throws and
        // the exception is swallowed. For example, an empty property gives 0, skips the first
        // return and falls through to the orange value.
        long value = 0;
        try {
            value = Long.valueOf(SystemProUtils.getComplianceSystemProperties(
                    "sign_id", ""));
        } catch (Exception e) {
        }
        Log.d(TAG, "getActivityId:" + value);
        if (value > 0) {
            return value;
        }
        // A zero or negative result also falls through, so a value must be positive to be used. If
        // neither source qualifies, the fixed default is returned.
        try {
            value = Long.valueOf(OrangeConfig.getInstance().getOrangeConfValue(
                    "sign_id", ""));
        } catch (Exception e) {
        }
        Log.d(TAG, "getActivityId1:" + value);
        if (value > 0) {
            return value;
        }
        Log.d(TAG, "getActivityId3:" );
        return 10141;
    }
    
    /**
     * Sign task id: system property first, then orange config, then the default.
     */
    private static long getTaskId() {
        // Same lookup order and rules as getActivityId, but with its own key and default.
        long value = 0;
        try {
            value = Long.valueOf(SystemProUtils.getComplianceSystemProperties(
                    "task_id", ""));
        } catch (Exception e) {
        }
        Log.d(TAG, "getTaskId:" + value);
        if (value > 0) {
            return value;
        }
        try {
            value = Long.valueOf(OrangeConfig.getInstance().getOrangeConfValue(
                    "task_id", ""));
        } catch (Exception e) {
        }
        Log.d(TAG, "getTaskId1:" + value);
        if (value > 0) {
            return value;
        }
        Log.d(TAG, "getTaskId3:" );
        return 10596;
    }

    /**
     * get activity sign info
     *
     * @return JSONObject, or null when not logged in
     * @throws Exception
     */
    public static JSONObject getActivitysSignInfo()
            throws Exception {

        // Not being logged in yields null instead of an exception, so callers must handle both a
        // null return and thrown errors.
        if (!LoginManager.instance().isLogin()) {
            Log.d(TAG, "nologin: return = ");
            return null;
        }

        // Request body: the activity and task ids from the lookups above, plus fixed package key
        // and platform values.
        final JSONObject params = new JSONObject();
        params.put("actId", getActivityId());
        params.put("taskId", getTaskId());
        params.put("appPackageKey", "com.youku.ott");
        params.put("platform", "ott");
        final JSONObject result = BusinessMTopDao.requestJSONObject(
                "mtop.youku.ykinfinite.taskservice.finishTask",
                "1.0", SystemProUtils.getUUID(), FeedbackManager.getYoukuDomain(), false, params);
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "getActivitysSignInfo: result = " + result);
        }

        // A null response from the MTop call becomes an MTopException with MTOP_DATA_ERROR, so a
        // normal return always carries a response object.
        if (result == null) {
            throw new MTopException(ErrorCodes.MTOP_DATA_ERROR);
        } else {
            return result;
        }
    }
    
    /**
     * Returns the shared instance, building it only while the field is null.
     */
    public static Gson getGson(){
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "getGson");
         }
        if(gson == null){
            if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "getGson registerTypeAdapter ProgramRBOModuleDeserializer");
            }
            // Registers custom deserializers for ProgramRBOModule and RecommendInfo and parses
            // dates as year-month-day, so every response read through the typed getResult follows
            // these rules.
            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(ProgramRBOModule.class, new ProgramRBOModuleDeserializer());
            gsonBuilder.registerTypeAdapter(RecommendInfo.class, new RecommendInfoDeserializer());
            gsonBuilder.setDateFormat("yyyy-MM-dd");
            gson = gsonBuilder.create();
        }
        return gson;
    }
    
    public static <T> T getResult(String url, Map<String, String> params, Type type) throws SourceException, UnsupportedEncodingException, HttpRequestException {
        // A null map is replaced by an empty LinkedHashMap, so fillPropertyValue and the loop
        // below always have a map to work on. The entries are copied to the URL in the map's
        // iteration order.
        if(null == params){
            params = new LinkedHashMap<String, String>();
        }
        // Runs before the entries are copied, so anything it changes in the map reaches the query.
        TagPropertyManager.fillPropertyValue(params);
        UrlUtils.Builder b = new UrlUtils.Builder(url);
        for(Map.Entry<String, String> entry : params.entrySet()){
          b.addParams(entry.getKey(), entry.getValue());
        }
        // Common parameters are added after the caller's own.
        appendCommonParams(b);
        Reader reader;
        try {
            reader = HttpRequestManager.getHttpReaderSync(HttpRequestManager.getDefaultHttpClient(), b.build().toString(), HttpRequestManager.commonJsonHttpHeader());
            // type must describe Result or a subclass, because the parsed value is cast to Result.
            // The code and success fields are checked first; then data must be non-null, and it is
            // returned with an unchecked cast to T.
            Result result = (Result) gson.fromJson(reader, type);
            reader.close();
            if(result == null){
              throw new SourceException(ErrorCodes.SERVERERROR_UNKNOWN);
            }
            // Throws for every status other than code 200 with success true.
            processFail(result.code, result.success);
            if(result.success){
              if(result.data == null){
                  throw new SourceException(ErrorCodes.SERVERERROR_DATA_NULL);
              }
              return (T) result.data;
            }else{
              throw new SourceException(ErrorCodes.SERVERERROR_UNKNOWN);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new SourceException();
        }
    }

    /**
     * 添加公共参数。功能:1.增加系统信息参数
     *                  2.增加与登录相关的token
     */
    public static UrlUtils.Builder appendCommonParams(UrlUtils.Builder b) {
        b.systemInfo(BusinessConfig.getSystemInfo(true));
        // The builder decides whether this URL needs a login token, while system info is added
        // every time. The same builder is returned for chaining.
        if (b.needToken()) {
            b.token(LoginManager.instance().getStoken());
        }
        return b;
    }


    /**
     * Shared fetch for the org.json helpers. It handles parameters and common parameters the same
     * way as the typed getResult, but returns the raw body text. IO failures become
     * SERVERERROR_UNKNOWN.
     */
    public static String getResultString(String url, Map<String, String> params) throws SourceException, JSONException, HttpRequestException, UnsupportedEncodingException {
        if(null == params){
            params = new LinkedHashMap<String, String>();
        }
        TagPropertyManager.fillPropertyValue(params);
        UrlUtils.Builder b = new UrlUtils.Builder(url);
        for(Map.Entry<String, String> entry : params.entrySet()){
          b.addParams(entry.getKey(), entry.getValue());
        }
        appendCommonParams(b);
        try {
            return HttpRequestManager.getHttpContentSync(HttpRequestManager.getDefaultHttpClient(), b.build().toString(), HttpRequestManager.commonJsonHttpHeader());
        } catch (IOException e) {
            e.printStackTrace();
            throw new SourceException(ErrorCodes.SERVERERROR_UNKNOWN);
        }
    }

    /**
     * Returns the data member of the checked response. org.json's getJSONObject throws
     * JSONException if data is missing or not an object, and that exception reaches the caller.
     */
    public static JSONObject getResult(String url, Map<String, String> params) throws SourceException, JSONException, HttpRequestException, UnsupportedEncodingException {
      JSONObject json = getRawResult(url, params);
      return json.getJSONObject("data");
    }

    public static JSONObject getRawResult(String url, Map<String, String> params) throws SourceException, JSONException, HttpRequestException, UnsupportedEncodingException {
        String result = getResultString(url, params);
        try{
          JSONObject json = new JSONObject(result);
          // getInt and getBoolean throw if code or success is missing. The catch below maps that
          // to SERVERERROR_UNKNOWN, the same as unparsable text.
          int errorCode = json.getInt("code");
          boolean success = json.getBoolean("success");
          // processFail returns only for code 200 with success true, so the object returned here
          // is always a successful response; its data member is not checked.
          processFail(errorCode, success);
          if(success){
            return json;
          }else{
            return json;
          }
        }catch(JSONException e){
            e.printStackTrace();
            throw new SourceException(ErrorCodes.SERVERERROR_UNKNOWN);
        }
    }

    public static JSONArray getResultJSONArray(String url, Map<String, String> params)  throws SourceException, JSONException, HttpRequestException, UnsupportedEncodingException{
        String result = getResultString(url, params);

        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "getResult:" + result);
        }
        try{
            JSONObject json = new JSONObject(result);
            int errorCode = json.getInt("code");
            boolean success = json.getBoolean("success");
            processFail(errorCode, success);
            // optJSONArray gives null when data is missing or not an array, and on success that
            // becomes SERVERERROR_DATA_NULL.
            JSONArray array = json.optJSONArray("data");
            if(success){
                if(array == null){
                    throw new SourceException(ErrorCodes.SERVERERROR_DATA_NULL);
                }
                return array;
            }
        }catch(JSONException e){
            // Invalid JSON and missing code or success fields are only logged here. Control then
            // reaches the final throw of SERVERERROR_UNKNOWN.
            if(LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "getResultJSONArray invalid json! strJson:" + result);
            }
        }
        throw new SourceException(ErrorCodes.SERVERERROR_UNKNOWN);
    }

    /**
     * Only code 200 together with success true passes; everything else throws. For example, code
     * 200 with success false falls to the default and throws SERVERERROR_NO_ERRORCODE, while codes
     * 40004 and 600 both give RES_NOT_EXIST.
     */
    public static void processFail(int errorCode, boolean success) throws SourceException {
        if(errorCode == 200 && success){
            return;
        }else{
            if(LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e("sourcewasu", "errorcode:" + errorCode);
            }
            switch (errorCode) {
                case 201:
                    throw new SourceException(ErrorCodes.SERVERERROR_FAIL);
                case 40004:
                case 600:
                    throw new SourceException(ErrorCodes.RES_NOT_EXIST);
                case 404:
                    throw new SourceException(ErrorCodes.SERVERERROR_NO_API);
                case 405:
                    throw new SourceException(ErrorCodes.SERVERERROR_UNSUPPORTREQUESTMETHOD);
                case 401:
                    throw new SourceException(ErrorCodes.SERVERERROR_ACCESS_FROBIDDEN);
                case 502:
                    throw new SourceException(ErrorCodes.SERVERERROR_CACHE_OVER_EXPIRE);
                case 501:
                    throw new SourceException(ErrorCodes.SERVERERROR_REQUEST_FREQUENTLY);
                case 50001:
                    throw new SourceException(ErrorCodes.SERVERERROR_INVALID_PARAMS);
                case 50002:
                    throw new SourceException(ErrorCodes.SERVERERROR_TIMESTAMP_FORMAT_ERROR);
                case 50003:
                    throw new SourceException(ErrorCodes.SERVERERROR_TIMESTAMP_OVER_TIME);
                case 20001:
                    throw new SourceException(ErrorCodes.SERVERERROR_VERSION_FAIL);
                default:
                    throw new SourceException(ErrorCodes.SERVERERROR_NO_ERRORCODE);
            }
        }
    }

}
