/*
 * Measures how long a page takes to load and reports it once. start() records an uptime stamp, and
 * commit() or detailCommit() compute the elapsed milliseconds and submit them, tagged with the
 * activity's simple class name, or "Empty" when no activity is given. The start flag lets only the
 * first commit after a start that passes the range check reach the page-time point.
 */
package com.yunos.tv.monitor;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.youku.tv.mws.provider.log.LogProviderProxy;

public class MonitorData {

    public static final String TAG = "MonitorData";
    public static final long BAD_TIME = 10000;
    /**
     * 0 means not started, 1 means started and not yet reported, 2 means reported; commits are
     * ignored unless it is 1.
     */
    private int mStartFlag = 0;
    private long mStartTime = 0;
    private final String mPage;
    private final Activity mActivity;

    public MonitorData(Activity activity) {
        mActivity = activity;
        if (mActivity == null) {
            mPage = "Empty";
        } else {
            mPage = mActivity.getClass().getSimpleName();
        }
    }

    public void start() {
        mStartFlag = 1;
        mStartTime = SystemClock.uptimeMillis();
    }

    /**
     * 提交,使用默认的MeasureValueSet
     */
    public void commit() {
        if (mStartFlag != 1) {
            return;
        }
        commitNow();
    }

    public void detailCommit(MeasureValueSet value, DimensionValueSet dimension) {
        if (mStartFlag != 1) {
            return;
        }

        // The detail record is committed even when commitNow skipped its own report, for example
        // when the elapsed time is above BAD_TIME.
        long spent = commitNow();
        try {
            value.setValue("loadTime", spent);
            AppMonitor.Stat.commit("DetailTime", "TakeTime", dimension, value);
        } catch (Exception e) {
            if (LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "detailCommit failure", e);
            }
        }
    }

    private long commitNow() {
        long spent = SystemClock.uptimeMillis() - mStartTime;
        //do one check,avoid use system clock issue
        if (spent > BAD_TIME || spent < 0) {
            return spent;
        }

        try {
            // The flag moves to 2 before the commit, so a second commit after the same start does
            // nothing, even if the commit below throws.
            if (mStartFlag == 1) {
                mStartFlag = 2;

                MeasureValueSet value = MeasureValueSet.create().setValue("loadTime", spent);
                DimensionValueSet dimension = DimensionValueSet.create().setValue("ActivityName", mPage);
                AppMonitor.Stat.commit("PLTime", "TakeTime", dimension, value);

                // Debug
                if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, mPage + ", pagetime is:" + spent);
                }
            }
        } catch (Exception e) {
            if (LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, ":commitOnNextLoop failure.@jdoe", e);
            }
        }
        return spent;
    }


}
