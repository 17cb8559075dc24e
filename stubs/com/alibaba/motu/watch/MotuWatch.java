// Stub: stand-in for the maker's Motu performance watch (not served): the main-looper sampling
// switch; no sampler runs here.
package com.alibaba.motu.watch;

public class MotuWatch {
    private static final MotuWatch sInst = new MotuWatch();
    private volatile boolean mMainLooperSampling = true;

    public static MotuWatch getInstance() {
        return sInst;
    }

    public void closeMainLooperSampling() {
        mMainLooperSampling = false;
    }

    public boolean isMainLooperSampling() {
        return mMainLooperSampling;
    }
}
