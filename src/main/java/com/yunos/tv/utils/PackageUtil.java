/*
 * Queries the PackageManager of the application held by BusinessConfig for information about
 * installed packages. All three methods are synchronized on the class, so calls run one at a time.
 * Each turns a missing package or any other lookup exception into a WARN log and a false or null
 * result instead of throwing.
 */
package com.yunos.tv.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.config.BusinessConfig;

/**
 * 获取应用包信息
 */
public class PackageUtil {
    private static final String TAG = "PackageUtil";
    
    /**
     * 判断指定的包是否已安装且可用
     * @param pkgName 包名
     * @return 已安装且可用时为true
     */
    public static synchronized boolean hasPackage(final String pkgName) {
    	final PackageManager packageManager =  BusinessConfig.getApplication().getPackageManager();

    	try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            // A package that is installed but disabled counts as absent.
            if (packageInfo != null && packageInfo.applicationInfo.enabled) {
                return true;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "Package not install: " + pkgName);
            }
        } catch (final Exception e) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "getPackageInfo Error: " + e.getMessage());
            }
        }

        return false;
    }
    
    /**
     * Same as getPackageInfo(pkgName, 0).
     */
    public static synchronized PackageInfo getPackageInfo(final String pkgName) {
    	final PackageManager packageManager =  BusinessConfig.getApplication().getPackageManager();

    	try {
            return packageManager.getPackageInfo(pkgName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "Package not install: " + pkgName);
            }
        } catch (final Exception e) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "getPackageInfo Error: " + e.getMessage());
            }
        }

        return null;
    }
    
    /**
     * 获取指定的包信息
     * @param pkgName 包名
     * @param flags 使用 {@link android.content.pm.PackageManager} 中的 {@link android.content.pm.PackageManager#GET_CONFIGURATIONS} 等值
     * @return
     */
    public static synchronized PackageInfo getPackageInfo(final String pkgName, final int flags) {
        final PackageManager packageManager = BusinessConfig.getApplication().getPackageManager();

        try {
            // flags choose which extra sections PackageManager fills into the returned
            // PackageInfo.
            return packageManager.getPackageInfo(pkgName, flags);
        } catch (final PackageManager.NameNotFoundException e) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "Package not install: " + pkgName);
            }
        } catch (final Exception e) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "getPackageInfo Error: " + e.getMessage());
            }
        }

        return null;
    }

}
