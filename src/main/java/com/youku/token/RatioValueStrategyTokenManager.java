/*
 * Keeps one lazily created instance that resolves a ratio token for the current device type as a
 * float. It defaults to 1 when the bean has no value map or no entry for this device.
 */
package com.youku.token;

import android.content.Context;

public class RatioValueStrategyTokenManager extends StrategyTokenManagerFactory<Float> {

    private static final int NOT_SUPPORT = -1;


    private static RatioValueStrategyTokenManager instance;

    public static RatioValueStrategyTokenManager getInstance() {
        if (instance == null) {
            synchronized (RatioValueStrategyTokenManager.class) {
                instance = new RatioValueStrategyTokenManager();
            }
        }
        return instance;
    }


    @Override
    public Float parseTokenRaw(Context context, StrategyTokenJavaBean bean) {
        float value = 1f;
        if (bean.value != null && bean.value.get(getDeviceType()) != null) {
            String raw = String.valueOf(bean.value.get(getDeviceType()).get("value"));
            if (raw.contains("$")) {
                // A "$" value reads a dimen resource as an integer pixel offset, widened to float.
                value = context.getResources().getDimensionPixelOffset(TokenUtil.getIdentifier(context, raw.substring(1), "dimen"));
            } else if (raw.contains("@")) {//不支持资源文件值
                value = NOT_SUPPORT;
            } else {
                // Plain text such as "0.75" parses to 0.75f.
                value = Float.parseFloat(String.valueOf(bean.value.get(getDeviceType()).get("value")));
            }

        }

        return value;
    }
}
