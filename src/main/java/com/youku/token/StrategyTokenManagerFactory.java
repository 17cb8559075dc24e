/*
 * Holds the tokens of one type by name and parses each lazily on first request, caching the
 * result. Every method is synchronized on the manager, so adding, reading and resetting from
 * different threads don't interleave, and parseTokenRaw also runs under that lock.
 */
package com.youku.token;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the per-type token managers: keeps the tokens of its type by name and turns each into
 * its value for the current device type on first use, caching the result until resetCache.
 */
public abstract class StrategyTokenManagerFactory<T> {

    private final Map<String, StrategyTokenJavaBean> mTokens = new HashMap<>();
    private final Map<String, T> mCache = new HashMap<>();

    public synchronized void addToken(StrategyTokenJavaBean bean) {
        mTokens.put(bean.token, bean);
        // Dropping the cached value makes the next getToken reparse the replaced token.
        mCache.remove(bean.token);
    }

    /**
     * The token's value for the current device type, or null for a token this manager does not
     * hold.
     */
    public synchronized T getToken(Context context, String token) {
        // containsKey rather than a null check means a null parse result is cached too and not
        // parsed again.
        if (mCache.containsKey(token)) {
            return mCache.get(token);
        }
        StrategyTokenJavaBean bean = mTokens.get(token);
        if (null == bean) {
            return null;
        }
        T value = parseTokenRaw(context, bean);
        mCache.put(token, value);
        return value;
    }

    public synchronized void resetCache() {
        mCache.clear();
    }

    /**
     * The device type whose values are used, as TokenStrategyManager tells it.
     */
    protected String getDeviceType() {
        return TokenStrategyManager.getInstance(null).getDeviceType();
    }

    public abstract T parseTokenRaw(Context context, StrategyTokenJavaBean bean);
}
