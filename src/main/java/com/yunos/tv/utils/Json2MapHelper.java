/*
 * Flattens the top-level fields of a JSON object string into a map supplied by the caller. Each
 * value is turned into text with String.valueOf, so nested objects and arrays arrive as their JSON
 * text and JSON null arrives as "null".
 */
package com.yunos.tv.utils;

import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Json2MapHelper {
    protected static final String TAG = "Json2MapHelper";
    
    public static boolean jsonStr2Map(final String aJsonStr, final Map<String,String> out_map){
        if(LogProviderProxy.isLoggable(Log.DEBUG)) LogProviderProxy.d(TAG, "jsonStr2Map jsonStr,:" + aJsonStr);
        // A null string reports false without touching the map.
        if(null==aJsonStr)
            return false;
        boolean rst = false;
        try{
            JSONObject json  = new JSONObject(aJsonStr);
            Iterator keys = json.keys();
            while(keys.hasNext()){
                String key= (String)keys.next();
                String value = String.valueOf(json.get(key));
                out_map.put(key, value);
            }
            rst = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return rst;
    }
}
