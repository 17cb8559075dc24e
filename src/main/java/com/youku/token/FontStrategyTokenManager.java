/*
 * Keeps one lazily created instance that resolves a font-size token for the current device type
 * the same way as DimenStrategyTokenManager. When large-font mode is on, it then scales the result
 * by the system font scale. Missing data gives 0 and "@" values give -1, and neither changes under
 * scaling: -1 is skipped, and 0 stays 0.
 */
package com.youku.token;

import android.content.Context;
import android.util.Log;

import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;
import com.youku.middlewareservice.provider.youku.mode.ElderModeProviderProxy;
import com.youku.middlewareservice.provider.youku.mode.LargeFontModeProviderProxy;

public class FontStrategyTokenManager extends StrategyTokenManagerFactory<Integer> {
    private static final String TAG = "FontStrategy";
    private static final int NOT_SUPPORT = -1;

    private static FontStrategyTokenManager instance;

    public static FontStrategyTokenManager getInstance() {
        if (instance == null) {
            synchronized (FontStrategyTokenManager.class) {
                instance = new FontStrategyTokenManager();
            }
        }
        return instance;
    }

    @Override
    public Integer parseTokenRaw( Context context,  StrategyTokenJavaBean bean) {
        int value = 0;
        if (bean.value != null && bean.value.get(getDeviceType()) != null) {
            String raw = String.valueOf(bean.value.get(getDeviceType()).get("value"));
            if (raw.contains("$")) {
                value = context.getResources().getDimensionPixelOffset(TokenUtil.getIdentifier(context, raw.substring(1), "dimen"));
            } else if (raw.contains("@")) {//不支持资源文件值
                value = NOT_SUPPORT;
            } else {
                value = TokenUtil.px2dip(context, Integer.parseInt(String.valueOf(bean.value.get(getDeviceType()).get("value"))));
            }


            if (LargeFontModeProviderProxy.isLargeMode() && value != NOT_SUPPORT) {
                float fontScale = LargeFontModeProviderProxy.getFontScale();
                // With scale 1.5 and a base of 12, corner_text becomes 12 * 1.2 = 14.4, while
                // other tokens become 18.
                if ("corner_text".equals(bean.token) || "posteritem_auxiliary_text".equals(bean.token)) {
                    fontScale = Math.min(fontScale, 1.2f);
                } else if ("searbar_inbox_text".equals(bean.token) && !ElderModeProviderProxy.isElderMode()) {
                    fontScale = 1.0f;
                }
                if (AppInfoProviderProxy.isDebuggable()) {
                    Log.d(TAG, "FontStrategyTokenManager,parseTokenRaw: " + bean.token + " ,value: " + fontScale);
                }
                // The cast truncates toward zero, so 14.4 becomes 14.
                value = (int) (value * fontScale);
            }
        }

        return value;
    }
}
