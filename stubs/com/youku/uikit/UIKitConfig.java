// Stub: the maker's UI-kit configuration (not served): it knows the app context.
package com.youku.uikit;

import android.content.Context;

import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;

public class UIKitConfig {
    public static Context getAppContext() {
        return AppInfoProviderProxy.getAppContext();
    }
}
