/*
 * One eager instance holds a single flag. bindAccsTask sets it and isBound reports it, and nothing
 * here clears it again.
 */
package com.yunos.tv.yingshi.boutique.bundle.inavAd;

/**
 * Starts the push (ACCS) task of the interactive ads. The push channel is the maker's service and
 * not part of this build, so binding only records the request.
 */
public class InteractiveAdInitService {
    private static final InteractiveAdInitService sInstance = new InteractiveAdInitService();
    private boolean mBound;

    public static InteractiveAdInitService getInstance() {
        return sInstance;
    }

    public void bindAccsTask() {
        // Repeated calls change nothing after the first.
        mBound = true;
    }

    public boolean isBound() {
        return mBound;
    }
}
