/*
 * Answers installed-app questions through a swappable DeviceEnv held in one static field. getProxy
 * lazily fills that field with a default, which queries the PackageManager of the app context
 * taken from AppInfoProviderProxy. setProxy replaces the provider at any time.
 */
package com.youku.android.mws.provider.env;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;

/**
 * Facts about the device's installed apps, through the injected DeviceEnv; until one is set, a
 * built-in one asks the package manager.
 */
public class DeviceEnvProxy {

    public interface DeviceEnv {
        boolean hasPackage(String packageName);

        /** The installed version code, 0 or less when not installed. */
        int getAppVersionCode(String packageName);
    }

    /**
     * Volatile so that a provider set on one thread is seen by others; setting null makes the next
     * getProxy build a fresh default.
     */
    private static volatile DeviceEnv sProxy;

    private static class DefaultDeviceEnv implements DeviceEnv {
        private PackageInfo info(String packageName) {
            Context context = AppInfoProviderProxy.getAppContext();
            // Without an app context or a package name there is nothing to ask, so both cases read
            // as not installed.
            if (context == null || packageName == null) {
                return null;
            }
            try {
                return context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean hasPackage(String packageName) {
            return info(packageName) != null;
        }

        @Override
        public int getAppVersionCode(String packageName) {
            PackageInfo info = info(packageName);
            // A missing package gives -1, which keeps within the interface's 0-or-less rule.
            return info == null ? -1 : info.versionCode;
        }
    }

    public static void setProxy(DeviceEnv env) {
        sProxy = env;
    }

    public static DeviceEnv getProxy() {
        if (sProxy == null) {
            sProxy = new DefaultDeviceEnv();
        }
        return sProxy;
    }
}
