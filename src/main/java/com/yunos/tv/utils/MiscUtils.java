/*
 * Mixed static helpers. Two of them are replaceable process-wide providers: a DeviceInfoReader set
 * from outside supplies the device performance level, and a Judge starts as a built-in default
 * that can be swapped. The class also trims class names, reads the app scheme from AliTvConfig and
 * hashes strings with MD5.
 */
package com.yunos.tv.utils;

import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.common.internal.DeviceInfoReader;
import com.yunos.tv.device.Judge;
import com.yunos.tv.dmode.AliTvConfig;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 放一些乱七八糟的方法
 */
public class MiscUtils {
    public static final String TAG = "MiscUtils";

    public static String getSimpleActivityName(final Object activity) {
        final String cn = activity.getClass().getSimpleName();
        if (cn.toLowerCase().endsWith("activity")) {
            // The check ignores case, then the last 8 characters are cut: "HomeActivity" gives
            // "Home", "MainACTIVITY" gives "Main" and "Activity" gives "".
            return cn.substring(0, cn.length() - 8);
        }
        return cn;
    }
    
    private static DeviceInfoReader deviceInfoReader;
    
    /**
     * 设置设备信息提供者
     * @param deviceInfoReader
     */
    public static void setDeviceInfoReader(DeviceInfoReader deviceInfoReader) {
    	MiscUtils.deviceInfoReader = deviceInfoReader;
    }    
    public static int getDeviceLevel() {
    	// If no reader has been set through setDeviceInfoReader, an error is logged and level 2 is
    	// returned.
    	if (deviceInfoReader != null)
    		return deviceInfoReader.getDevicePerformance();
    	else
    		if (LogProviderProxy.isLoggable(Log.ERROR)) {
    			LogProviderProxy.e(TAG, "getDeviceLevel deviceInfoReader == null");
    		}
    	return 2;    	
    }
    
    /**
     * Default used until setDeviceJudge replaces it; passing null there makes getDeviceJudge
     * return null.
     */
    private static Judge deviceJudge = new DefaultDeviceJudge();
    /**
	 * 设置设备判断工具类
	 * @param judge
	 */
    public static void setDeviceJudge(Judge judge) {
    	deviceJudge = judge;
    }
    
    public static Judge getDeviceJudge() {
    	return deviceJudge;
    }
    
    /**
     * 设备判断默认返回
     */
    private static class DefaultDeviceJudge implements Judge{

		/**
		 * The defaults report no RGB565 bitmaps and report support for every other feature queried
		 * below.
		 */
		@Override
		public boolean isBitmapRgb565() {
			return false;
		}

		@Override
		public boolean isMagicBoxByChannelId() {
			return true;
		}

		@Override
		public boolean isSupportCardVideo() {
			return true;
		}

		@Override
		public boolean isSupportGif() {
			return true;
		}
		
		@Override
		public boolean isSupportVideoFloat() {
			return true;
		}
    }
    
    /**
     * 获取apk的scheme，为统一化资源编号使用
     * @return
     */
    public static String getAppSchema(){
    	return AliTvConfig.getInstance().getAppScheme();
    }
    
    /**
     * 获取MD5
     * @param resourceId
     * @return
     */
    public static String getSimpleMD5(String resourceId) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(resourceId.getBytes());
			// Signum 1 makes the digest positive, and toString(16) drops leading zeros, so the hex
			// text can be shorter than 32 characters. Any exception, including one from a null
			// resourceId, returns null.
			return new BigInteger(1, digest.digest()).toString(16);
		} catch (Exception e) {
			return null;
		}
	}
      
}
