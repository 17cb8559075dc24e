/*
 * Supplies request-side metadata for HTTP calls: a fixed header map, this app's version code
 * looked up through PackageUtil, and a device description JSON string. The device string is built
 * once from SystemProUtils and the OS release, then cached in a static field. getSystemInfo
 * forwards to BusinessConfig.
 */
package com.yunos.tv.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.exception.SourceException;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	/**
	 * Cached JSON text from get_system_info. It stays null until one build succeeds, and it is not
	 * guarded, so concurrent first calls may each build it.
	 */
	static String system_info = null;

	public static JSONObject getSystemInfo() {
		return BusinessConfig.getSystemInfo(false);
	}
	
    /**
     * 返回HTTP头信息
     * @return HashMap<String, String> headers
     */
    public static HashMap<String, String> getRequestHeader() {
    	 // A new map is built on each call, so callers may change it freely.
    	 HashMap<String,String> headers = new HashMap<String,String>();
    	 try {
    		 headers.put("Connection", "Keep-Alive");
             headers.put("Charset", "UTF-8");
             headers.put("Accept-Encoding", "gzip");
         } catch (Exception e) {
 		}
		return headers;
    }
    
    
    /**
     * 返回版本号
     * @param application
     * @return int versionCode
     */
    public static int getVersionCode(Context application) {
        // Looks up this app's own package with no extra flags. PackageUtil returns null when the
        // lookup fails, and this method then returns 0.
        PackageInfo info = PackageUtil.getPackageInfo(
            application.getPackageName(), 0);

        if (info != null) {
            return info.versionCode;
        }

        return 0;
    }
    
    /**
	 * 获取设备信息
	 * @return
	 */
	public static String get_system_info() {
		if(system_info == null) {
			JSONObject root = new JSONObject();
			// If any lookup or put throws, the exception is swallowed, system_info stays null and
			// null is returned; the next call tries again.
			try {
				root.put("uuid", SystemProUtils.getUUID());
				root.put("model", SystemProUtils.getDeviceName());
				root.put("firmware", Build.VERSION.RELEASE);
				system_info = root.toString();
				if (LogProviderProxy.isLoggable(Log.DEBUG)) {
					LogProviderProxy.d(TAG, "ad system_info=" + system_info);
				}
			} catch (Exception e) {
			}
		}
		return system_info;
	}
	
	static void processException(final Exception aExp) throws SourceException {
	}
}
