// Stub: stand-in for the maker's large-font provider (not served): it follows the system font scale.
package com.youku.middlewareservice.provider.youku.mode;

import android.content.Context;

import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;

public class LargeFontModeProviderProxy {
    public static float getFontScale() {
        Context context = AppInfoProviderProxy.getAppContext();
        return context == null ? 1f : context.getResources().getConfiguration().fontScale;
    }

    public static boolean isLargeMode() {
        return getFontScale() > 1f;
    }
}
