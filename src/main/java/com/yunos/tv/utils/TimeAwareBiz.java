/*
 * Holds back work until the device clock reads later than a fixed base time. A single instance is
 * built when the class loads, and its constructor checks the clock. If it is still early, the
 * constructor registers a receiver for the per-minute tick and clock-change broadcasts, and each
 * broadcast rechecks the clock. Once the time counts as valid, the receiver is unregistered and
 * every queued listener gets onValidTime once, after which the list is emptied. Listeners
 * registered after that point are called at once instead of queued.
 */
package com.yunos.tv.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.TimeUtil.ElapsedTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/** 时间感知业务 */
public class TimeAwareBiz {

    /**
     * Created eagerly, so the constructor, and with it a possible call to SharelibCtx.ctx() for
     * receiver registration, runs on first use of the class.
     */
    private static TimeAwareBiz mInst = new TimeAwareBiz();
    /** 基准时间 */
    private final static String BASE_TIME = "2019-12-25 00:00";
    private final static String BASE_TIME_FMT = "yyyy-MM-dd HH:mm";

    private final List<ITimeAwareListener> mListeners = new LinkedList<ITimeAwareListener>();;
    private BroadcastReceiver mTimeBroadcastReceiver;
    /**
     * Only ever flips from false to true; nothing resets it.
     */
    private boolean mIsTimeValid;

    private TimeAwareBiz() {
        LogEx.i(tag(), "hit");
        mTimeBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String act = intent.getAction();
                LogEx.d(tag(), "time broadcast action: " + act);

                if (Intent.ACTION_TIME_TICK.equalsIgnoreCase(act)
                        || Intent.ACTION_TIME_CHANGED.equalsIgnoreCase(act)) {
                    checkValidTime();
                    // Unregistering before notifying keeps later tick broadcasts from rechecking
                    // and notifying a second time.
                    if (isTimeValid()) {
                        // 无需接收时间信息
                        stop();
                        notifyValidTime();
                    }
                } else {
                    LogEx.w(tag(), "unknown action");
                }
            }

        };
        start();
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public static TimeAwareBiz getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    /**
     * 注册时间感知接口
     * 
     * @param[in] listener 监听器
     */
    public void registerListener(ITimeAwareListener listener) {
        AssertEx.logic(listener != null);
        LogEx.i(tag(), "listener: " + listener);

        // When the time is already valid the listener runs immediately on the caller's thread;
        // otherwise it is queued, and a listener already in the list is not added twice.
        if (mIsTimeValid) {
            listener.onValidTime();
        } else {
            synchronized (mListeners) {
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }
        }
    }

    public void unregisterListenerIf(ITimeAwareListener listener) {
        LogEx.i(tag(), "listener: " + listener);
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private void start() {
        LogEx.i(tag(), "hit");

        // If the clock is already past the base time, no receiver is registered at all, and
        // registerListener calls back directly from then on.
        checkValidTime();
        if (!isTimeValid()) {
            // 注册广播接收器
            IntentFilter intent = new IntentFilter();
            intent.addAction(Intent.ACTION_TIME_TICK);
            intent.addAction(Intent.ACTION_TIME_CHANGED);
            // A SecurityException is only logged, leaving the flag false and queued listeners
            // uncalled.
            try {
                SharelibCtx.ctx().registerReceiver(mTimeBroadcastReceiver, intent);
            } catch (SecurityException e) {
                LogEx.w(tag(), "SecurityException: " + e.toString());
            }
        }
    }

    private void stop() {
        LogEx.i(tag(), "hit");

        // 解注册广播接收器
        SharelibCtx.ctx().unregisterReceiver(mTimeBroadcastReceiver);
    }

    /**
     * Parses the base time in US locale to epoch milliseconds and starts an ElapsedTime from it; a
     * positive elapsed-minute count marks the time valid. A parse failure returns early and leaves
     * the flag untouched.
     */
    private void checkValidTime() {
        long mills = 0;
        try {
            mills = new SimpleDateFormat(BASE_TIME_FMT, Locale.US).parse(BASE_TIME).getTime();
        } catch (ParseException e) {
            LogEx.w(tag(), "parse base time failed");
            return;
        }

        ElapsedTime curElapsed = new ElapsedTime();
        curElapsed.start(mills);

        long elapsedMins = curElapsed.elapsedMinutes();
        LogEx.i(tag(), "elapsed minutes to base time: " + elapsedMins);
        if (elapsedMins > 0) {
            LogEx.i(tag(), "already valid time");
            mIsTimeValid = true;
        }
    }

    private boolean isTimeValid() {
        return mIsTimeValid;
    }

    private void notifyValidTime() {
        Object[] objArr = null;
        synchronized (mListeners) {
            // Copies and clears the list under the lock, then calls listeners outside it, so a
            // callback that registers or unregisters cannot block on the lock or disturb the
            // iteration.
            objArr = mListeners.toArray();
            mListeners.clear();
        }

        // 执行回调
        if (objArr != null) {
            for (Object obj : objArr) {
                ((ITimeAwareListener)obj).onValidTime();
            }
        }
    }

    /** 时间感知接口 */
    public interface ITimeAwareListener {
        /** 时间有效 */
        void onValidTime();
    }

}
