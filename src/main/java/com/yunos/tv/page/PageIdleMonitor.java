/*
 * Tracks whether the page is BUSY, IDLE or DEEP_IDLE, and uses that state to control a background
 * job scheduler. Setting BUSY starts a 5 s timer that drops the state to IDLE. Setting IDLE starts
 * a 10 s timer that drops it to DEEP_IDLE. So a page marked busy at 0 s becomes idle at 5 s and
 * deep idle at 15 s, unless it is set again. Each real state change pauses the scheduler on BUSY,
 * resumes it otherwise, and notifies listeners. setForceBusy pins BUSY for a given time by making
 * setPageState ignore all calls until a delayed reset runs.
 */
package com.yunos.tv.page;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.job.Job;
import com.yunos.tv.job.PriorityJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面空闲时间的监控,并且提供了job 调度管理接口
 *
 */
public class PageIdleMonitor {
    private final static String TAG = PageIdleMonitor.class.getSimpleName();
    private static PageIdleMonitor pageIdleMonitor;
    /**
     * Starts as IDLE with no deep-idle timer running, so it stays IDLE until the first
     * setPageState call.
     */
    private PageState mPageState = PageState.IDLE;
    private List<PageStateChangeListener> mPageStateChangeListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so the idle timers, and the state changes and listener callbacks
     * they trigger, run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    //5s 无操作变成IDLE
    private static final int DURATION_IDLE = 5 * 1000;
    //10s 无操作变成 深IDLE
    private static final int DURATION_DEEP_IDLE = 10 * 1000;

    private Runnable mIdleRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if the page is still BUSY when the 5 s timer fires.
            if (mPageState == PageState.BUSY) {
                setPageState(PageState.IDLE);
            }
        }
    };

    private Runnable mDeepIdleRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if the page is still IDLE when the 10 s timer fires.
            if (mPageState == PageState.IDLE) {
                setPageState(PageState.DEEP_IDLE);
            }
        }
    };

    private PriorityJobScheduler mJobScheduler;

    /**
     * While true, setPageState returns at once, so neither callers nor the idle timers can move
     * the page out of BUSY.
     */
    private boolean mIsForceBusy;

    private PageIdleMonitor() {
        mJobScheduler = new PriorityJobScheduler(1, 20, null, "IdleMonitor");
    }

    /**
     * Creates the instance on the first call and returns the same one on later calls.
     */
    public static PageIdleMonitor getInstance() {
        if (pageIdleMonitor != null)
            return pageIdleMonitor;
        pageIdleMonitor = new PageIdleMonitor();
        return pageIdleMonitor;
    }

    /**
     * 调度一个job，如果此时页面繁忙，则延迟到空闲时运行
     *
     * @param job
     */
    public void scheduleJob(Job job) {
        if (mJobScheduler != null) {
            mJobScheduler.scheduleJob(job);
        }
    }

    /**
     * 重新调度
     *
     * @param job
     */

    public void reScheduleJob(Job job) {
        if (mJobScheduler != null) {
            mJobScheduler.reScheduleJob(job);
        }
    }


    /**
     * 删除指定job
     *
     * @param job
     */

    public void removeJob(Job job) {
        if (mJobScheduler != null) {
            mJobScheduler.removeJob(job);
        }
    }


    /**
     * 移除指定的job
     *
     * @param tag
     */

    public void removeJob(String tag) {
        if (mJobScheduler != null) {
            mJobScheduler.removeJob(tag);
        }
    }

    /**
     * 移除多个job
     *
     * @param tag
     */
    public void removeJobs(String tag) {
        if (mJobScheduler != null) {
            mJobScheduler.removeJobs(tag);
        }
    }


    /**
     * 强制设置当前的页面为忙
     *
     * @param duration
     */
    public void setForceBusy(int duration) {
        if (duration <= 0) return;
        // BUSY is applied before the flag is set, because setPageState ignores every call once
        // mIsForceBusy is true.
        setPageState(PageState.BUSY);
        mIsForceBusy = true;
        mHandler.removeCallbacks(null);
        // After duration ms the reset runnable clears the flag and sets BUSY again, which restarts
        // the 5 s idle countdown from that moment.
        mHandler.postDelayed(mResetForceBusyRunnable, duration);
    }

    /**
     * 设置页面状态
     * 只针对非繁忙态
     *
     * @param pageState
     */

    public void setPageState(PageState pageState) {
        if (mIsForceBusy) return;
        // Both pending timers are dropped first, so only the timer for the new state is pending,
        // and DEEP_IDLE starts none. Calling BUSY repeatedly therefore keeps pushing IDLE 5 s past
        // the latest call.
        mHandler.removeCallbacks(mIdleRunnable);
        mHandler.removeCallbacks(mDeepIdleRunnable);

        if (pageState == PageState.BUSY) {
            mHandler.postDelayed(mIdleRunnable, DURATION_IDLE);
        } else if (pageState == PageState.IDLE) {
            mHandler.postDelayed(mDeepIdleRunnable, DURATION_DEEP_IDLE);
        }

        // Repeating the current state only resets the timers above; it does not pause, resume or
        // notify again.
        if (this.mPageState != pageState) {
            this.mPageState = pageState;
            if (mJobScheduler != null) {
                if (pageState == PageState.BUSY) {
                    // Jobs are held while busy; both IDLE and DEEP_IDLE resume them.
                    mJobScheduler.pause();
                } else {
                    mJobScheduler.resume();
                }
            }
            notifyPageStateChanged(pageState);
            if (LogProviderProxy.isLoggable(Log.DEBUG))
                LogProviderProxy.d(TAG, "setPageState: " + pageState);

        }

    }

    /**
     * 当前页面是否处于空闲状态
     * @return
     */
    public boolean isIdleState() {
        // True for both IDLE and DEEP_IDLE.
        return mPageState != PageState.BUSY;

    }


    /**
     * 获得页面的当前状态
     * @return
     */
    public PageState getCurPageState() {
        return mPageState;
    }


    /**
     * 注册页面状态变化
     * @param listener
     */

    public void registerPageStateChangeListener(PageStateChangeListener listener) {
        // Duplicates are ignored, so a listener is notified once per change.
        if (!mPageStateChangeListeners.contains(listener)) {
            mPageStateChangeListeners.add(listener);
        }
    }

    /**
     * 移除 注册
     * @param listener
     */
    public void unRegisterPageStateChangeListener(PageStateChangeListener listener) {
        if (mPageStateChangeListeners.contains(listener)) {
            mPageStateChangeListeners.remove(listener);
        }

    }


    private void notifyPageStateChanged(PageState state) {
        // Iterates a copy, so a listener may register or unregister during its callback without a
        // ConcurrentModificationException.
        List<PageStateChangeListener> copy = new ArrayList<>(mPageStateChangeListeners);
        for (PageStateChangeListener listener : copy) {
            listener.onPageStateChangeListener(state);
        }
    }

    private Runnable mResetForceBusyRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared first; otherwise the following setPageState call would be
            // ignored.
            mIsForceBusy = false;
            setPageState(PageState.BUSY);
        }
    };

}
