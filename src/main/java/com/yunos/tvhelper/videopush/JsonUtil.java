/*
 * Parses and builds small flat JSON strings with org.json. The get methods parse a JSON object
 * text and read one top-level field from it. The gen methods put a result code or a content string
 * into a new object and return its text. Every method catches JSONException, prints the stack
 * trace and returns its starting value instead of throwing, so bad input gives 0, null or a partly
 * filled object.
 */
package com.yunos.tvhelper.videopush;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Returns 0 when the text is not a JSON object or has no int-compatible "versionCode"; for
     * example, {"versionCode":3} gives 3.
     */
    public static int getVersionCode(String strJson) {
        int versionCode = 0;
        try {
            JSONObject jsondata = new JSONObject(strJson);
            versionCode = jsondata.getInt("versionCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
    /**
     * Fields are read in the order versionCode, module, service, and the first failure stops the
     * rest. With "service" missing, version and module are already set and service keeps its
     * default; the object itself is never null.
     */
    public static RemotePlayerInfo getRemotePlayerInfo(String strJson) {
        RemotePlayerInfo remotePlayer = new RemotePlayerInfo();
        try {
            JSONObject rootjson = new JSONObject(strJson);
            int version = rootjson.getInt("versionCode");
            remotePlayer.setVersion(version);
            String module = rootjson.getString("module");
            remotePlayer.setModule(module);
            String service = rootjson.getString("service");
            remotePlayer.setService(service);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return remotePlayer;
    }
    
    /**
     * For 1 this gives {"result":1}; null comes back only if put throws.
     */
    public static String genResult(int result) {
        String strjson = null;
        try {
            JSONObject jsondata = new JSONObject();
            jsondata.put("result", result);
            strjson = jsondata.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return strjson;
    }
    
    /**
     * Entries are put after "result", so a params key named "result" replaces the code. Null
     * params yields only the code, and HashMap iteration order decides key order in the text.
     */
    public static String genJsonResult(int result, HashMap<String, String> params) {
        String strjson = null;
        try {
            JSONObject jsondata = new JSONObject();
            jsondata.put("result", result);
            if (params != null) {
                Iterator<Entry<String, String>> itor = params.entrySet().iterator();
                while (itor.hasNext()) {
                    Entry<String, String> entry = itor.next();                   
                    jsondata.put(entry.getKey(), entry.getValue());
                }
            }          
            strjson = jsondata.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return strjson;
    }
    
    /**
     * Wraps one string under "content", the reply shape for a get-cache request.
     */
    public static String genGetCacheResult(String content) {
        String strjson = null;
        try {
            JSONObject jsondata = new JSONObject();
            jsondata.put("content", content);
            strjson = jsondata.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return strjson;
    }
    
    /**
     * Reads the top-level "method" string, or null on failure.
     */
    public static String getMethod(String strJson) {
        String method = null;
        try {
            JSONObject jsondata = new JSONObject(strJson);
            method = jsondata.getString("method");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return method;
    }
    
    /**
     * The value is read with getString and returned as a string, not as a parsed object.
     */
    public static String getParams(String strJson) {
        String params = null;
        try {
            JSONObject jsondata = new JSONObject(strJson);
            params = jsondata.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
    
    /**
     * The general form of getMethod and getParams for any top-level key.
     */
    public static String getValueByTag(String strJson, String tag) {
        String value = null;
        try {
            JSONObject jsondata = new JSONObject(strJson);
            value = jsondata.getString(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
