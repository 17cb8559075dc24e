/*
 * Keeps one lazily created instance that turns a strategy token bean into a ColorToken, which
 * holds the token name plus a color int read from the bean's "value" entry for the current device
 * type.
 */
package com.youku.token;

import android.content.Context;
import android.graphics.Color;

class ColorStrategyTokenManager extends StrategyTokenManagerFactory<ColorStrategyTokenManager.ColorToken> {
    private static final int NOT_SUPPORT = -1;

    private static ColorStrategyTokenManager instance;

    public static ColorStrategyTokenManager getInstance() {
        if (instance == null) {
            synchronized (ColorStrategyTokenManager.class) {
                instance = new ColorStrategyTokenManager();
            }
        }
        return instance;
    }

    @Override
    public ColorToken parseTokenRaw(Context context, StrategyTokenJavaBean bean) {
        return new ColorToken(context, bean);
    }

    public class ColorToken{
        public String token;
        public int device_value;

        public ColorToken(Context context, StrategyTokenJavaBean bean) {
            token = bean.token;
            // With no value map, or no entry for this device, device_value keeps its default of 0.
            if (bean.value != null && bean.value.get(getDeviceType()) != null) {
                String value = String.valueOf(bean.value.get(getDeviceType()).get("value"));
                if (value.contains("$")) {//不支持系统颜色值
                    device_value = 0;
                } else if (value.contains("@")) {//不支持资源文件颜色值
                    device_value = NOT_SUPPORT;
                } else {
                    // Color.parseColor takes forms such as "#FF0000", which gives 0xFFFF0000, and
                    // throws IllegalArgumentException on text it cannot read.
                    device_value = Color.parseColor(value);
                }
            }
        }
    }
}
