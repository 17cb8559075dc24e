/*
 * Helpers for filling and checking String-to-String parameter maps. The putValuePair overloads
 * turn booleans and numbers into text and pass them to putValuePairImpl, which skips null maps and
 * empty keys or values. The four-argument form instead writes a default when the value is empty.
 * The check methods only run when SystemUtil reported debug at class load, and a failed check
 * throws IllegalArgumentException. insertScmInfo copies JSON fields in through Json2MapHelper.
 */
package com.yunos.tv.utils;

import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;

import java.util.Map;

/**
 * 参数Map容器输入值的工具类
 */
public class MapValueUtils {
    protected final static String TAG = "MapValueUtils";
    /**
     * Read once when the class is initialized; later changes to the debug setting are not seen
     * here.
     */
    protected final static boolean isDebug = SystemUtil.getDebug();
    
    public static boolean IsDebug(){
        return isDebug;
    }
    
    /**
     * 输入MAP
     * 
     * @param aDstMap
     * @param aSrcMap
     */
    public static void putMap(final Map<String, String> aDstMap, final Map<String, String> aSrcMap) {
        // An empty source map does nothing, and putAll overwrites destination keys that already
        // exist.
        if (null == aDstMap || null == aSrcMap || aSrcMap.isEmpty())
            return;
        aDstMap.putAll(aSrcMap);
    }

    /**
     * 输入KEY VALUE对
     * 
     * @param aMap
     * @param aKey
     * @param aValue
     */
    public static void putValuePair(final Map<String, String> aMap, final String aKey, final boolean aValue) {
        // true is stored as "true" and false as "false". That text is never empty, so it is always
        // stored when the map and key are valid.
        putValuePair(aMap, aKey, String.valueOf(aValue));
    }

    /**
     * 输入KEY VALUE对
     * 
     * @param aMap
     * @param aKey
     * @param aValue
     */
    public static void putValuePair(final Map<String, String> aMap, final String aKey, final int aValue) {
        putValuePair(aMap, aKey, String.valueOf(aValue));
    }

    /**
     * 输入KEY VALUE对
     * 
     * @param aMap
     * @param aKey
     * @param aValue
     */
    public static void putValuePair(final Map<String, String> aMap, final String aKey, final long aValue) {
        putValuePair(aMap, aKey, String.valueOf(aValue));
    }

    /**
     * 输入KEY VALUE对
     * 
     * @param aMap
     * @param aKey
     * @param aValue 如果aValue为null或者空字符串，不会被加入到aMap中
     */
    public static void putValuePair(final Map<String, String> aMap, final String aKey, final String aValue) {
        putValuePairImpl(aMap, aKey, aValue);
    }

    protected static void putValuePairImpl(final Map<String, String> aMap, final String aKey, final String aValue) {
        // An empty value is dropped and any existing entry is left as it was; for example
        // putValuePair(map, "id", "") keeps the previous "id".
        if (null == aMap || TextUtils.isEmpty(aKey) || TextUtils.isEmpty(aValue)) {
            return;
        }

        aMap.put(aKey, aValue);
    }
    
    /**
     * aValue为空时，仅在aMap中原值为空或"null"时写入aDefValue
     */
    public static void putValuePair(final Map<String, String> aMap, final String aKey, final String aValue, final String aDefValue){
    	if (null == aMap || TextUtils.isEmpty(aKey)) {
            return;
        }
    	
    	if(!TextUtils.isEmpty(aValue)){
    		aMap.put(aKey, aValue);
    	}else{
    		 String val = aMap.get(aKey);
    		 // The map entry counts as unset when it is absent, empty or the text "null" in any
    		 // case. For example, a stored "NULL" is replaced by aDefValue while a stored "5"
    		 // stays. aDefValue is written as given, even if it is null or empty.
    		 if(TextUtils.isEmpty(val) || val.compareToIgnoreCase("null") == 0){
    			 aMap.put(aKey, aDefValue);
    		 }
    	}
    }

    /**
     * @param aMap
     * @param aNeedCheckKey 需要做非空校验的key
     * @return true 验证通过
     */
    public static boolean checkValueIsNotNull(final Map<String, String> aMap, final String aNeedCheckKey) {
        // With debug off the map is not examined and false is returned, so false means "not
        // checked", while a failed check throws.
        if (!isDebug)
            return false;

         if(null==aMap || null == aNeedCheckKey){
        	 if(LogProviderProxy.isLoggable(Log.ERROR))
        		 LogProviderProxy.e(TAG, "checkValueIsNotNull failed key:" + aNeedCheckKey);
        	 throw new IllegalArgumentException("checkValueIsNotNull failed key:" + aNeedCheckKey);
         }
         
        String val = aMap.get(aNeedCheckKey);
        // The literal text "null" in any letter case counts as missing, matching the rule in the
        // four-argument putValuePair.
        if(TextUtils.isEmpty(val) || val.compareToIgnoreCase("null")==0){
        	if(LogProviderProxy.isLoggable(Log.ERROR))
       		 LogProviderProxy.e(TAG, "checkValueIsNotNull failed key:" + aNeedCheckKey);
       	 	throw new IllegalArgumentException("checkValueIsNotNull failed key:" + aNeedCheckKey);
        }

        return true;
    }
    
    /**
     * @param aMap
     * @param aNeedCheckKey 需要做数字校验的key
     * @return true 验证通过
     */
   public static boolean checkValueIsDigit(final Map<String, String> aMap, final String aNeedCheckKey) {
       if (!isDebug)
           return false;

        if(null==aMap || null == aNeedCheckKey){
       	 if(LogProviderProxy.isLoggable(Log.ERROR))
       		 LogProviderProxy.e(TAG, "checkValueIsDigit failed key:" + aNeedCheckKey);
       	 throw new IllegalArgumentException("checkValueIsDigit failed key:" + aNeedCheckKey);
        }
        
       String val = aMap.get(aNeedCheckKey);
       // isDigitsOnly accepts only digit characters, so "-1" and "1.5" fail while "007" passes.
       // The empty check comes first because isDigitsOnly returns true for "".
       if(TextUtils.isEmpty(val) || !TextUtils.isDigitsOnly(val)){
       	if(LogProviderProxy.isLoggable(Log.ERROR))
      		 LogProviderProxy.e(TAG, "checkValueIsDigit failed key:" + aNeedCheckKey);
      	 throw new IllegalArgumentException("checkValueIsDigit failed key:" + aNeedCheckKey);
       }

       return true;
      }
   
   public static void insertScmInfo(final String json,final Map<String,String> map){
	    // The boolean result is discarded, so a null or unparsable string silently leaves the map
	    // as it was.
	    Json2MapHelper.jsonStr2Map(json, map);
	   
   }

}
