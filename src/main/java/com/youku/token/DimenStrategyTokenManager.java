/*
 * Keeps one lazily created instance that resolves a dimension token for the current device type. A
 * value containing "$" names a dimen resource read as a pixel offset, and "@" gives -1. Other text
 * is parsed as an integer and passed to TokenUtil.px2dip, and a missing value map or device entry
 * gives 0.
 */
package com.youku.token;

import android.content.Context;

public class DimenStrategyTokenManager extends StrategyTokenManagerFactory<Integer> {
    private static final int NOT_SUPPORT = -1;

    private static DimenStrategyTokenManager instance;

    public static DimenStrategyTokenManager getInstance() {
        if (instance == null) {
            synchronized (DimenStrategyTokenManager.class) {
                instance = new DimenStrategyTokenManager();
            }
        }
        return instance;
    }

    @Override
    public Integer parseTokenRaw( Context context,  StrategyTokenJavaBean bean) {
        int value = 0;
        if (bean.value != null && bean.value.get(getDeviceType()) != null) {
            String raw = String.valueOf(bean.value.get(getDeviceType()).get("value"));
            // substring(1) drops only the first character, so "$yk_margin" looks up the dimen
            // "yk_margin".
            if (raw.contains("$")) {
                value = context.getResources().getDimensionPixelOffset(TokenUtil.getIdentifier(context, raw.substring(1), "dimen"));
            } else if (raw.contains("@")) {//不支持资源文件值
                value = NOT_SUPPORT;
            } else {
                // Decimal text such as "12.5" makes Integer.parseInt throw NumberFormatException.
                value = TokenUtil.px2dip(context, Integer.parseInt(String.valueOf(bean.value.get(getDeviceType()).get("value"))));
            }
        }

        return value;
    }
}
