/*
 * Overlays a ViewMonitor strip on a caller-supplied decor view and keeps it repainting.
 * openMonitor attaches the view and starts a Handler loop, onPause and onResume stop and restart
 * that loop, and the setters pass timing values and a state tag to the view. The loop keeps
 * running only while ViewMonitor.FPS_OPEN is true and the page is not paused. Otherwise the view
 * redraws only when a setter invalidates it.
 */
package com.yunos.tv.monitor;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class AliMonitorUtil {

    private static final int WITH = 1200;

    public boolean mMonitorOpened = true;

    private ViewMonitor mViewMonitor = null;
    /**
     * new Handler() binds to the looper of the thread that constructs this object, so it should be
     * created on the UI thread that owns decor.
     */
    private Handler mMonitorHandler = new Handler();
    private Runnable mMonitorRunnable = null;
    private boolean isPause = false;

    public void openMonitor(final Context ctx, final ViewGroup decor) {
        if (!mMonitorOpened) {
            return;
        }
        mViewMonitor = new ViewMonitor(ctx);// 创建一个ViewMonitor对象
        ViewGroup.MarginLayoutParams mar = new ViewGroup.MarginLayoutParams(WITH,
                40);// 设置监控界面宽度和高度
        decor.addView(mViewMonitor, mar);
        mMonitorOpened = true;

        // 每0毫秒刷新一次fps值  默认关闭
        mMonitorRunnable = new Runnable() {
            @Override
            public void run() {
                // 页面不可见时就中断循环
                if (isPause) {
                    return;
                }
                // 更新fps值
                if (ViewMonitor.FPS_OPEN) {
                    mViewMonitor.postInvalidate();
                    // Re-posts itself with no delay, so while FPS_OPEN holds the view is
                    // invalidated on every pass of the message queue and ViewMonitor.onDraw counts
                    // each frame.
                    mMonitorHandler.postDelayed(this, 0);
                }

            }
        };
        mMonitorHandler.postDelayed(mMonitorRunnable, 0);
    }

    public void closeMonitor() {
        // Once closed the flag stays false, so a later openMonitor call returns without attaching
        // a new view.
        if (mMonitorOpened) {
            mMonitorOpened = false;
            if (mMonitorHandler != null && mMonitorRunnable != null) {
                mMonitorHandler.removeCallbacks(mMonitorRunnable);
            }
        }

        if (null != mViewMonitor) {
            ViewParent parent = mViewMonitor.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mViewMonitor);
            }
        }
    }

    public void onResume() {
        // Clearing the flag lets the runnable re-post itself again, and its first pass runs 100 ms
        // after resume.
        isPause = false;
        // 开始定时刷新fps值
        mMonitorHandler.postDelayed(mMonitorRunnable, 100);
    }

    public void onPause() {
        isPause = true;
        if (mViewMonitor != null) {
            // With both durations cleared, onDraw leaves out their labels; the first-frame and
            // fast-play values are kept.
            mViewMonitor.setPageStartDuration(null);
            mViewMonitor.setPlayStartDuration(null);
        }

    }

    /**
     * 页面加载时间
     */
    public void setPageStartDuration(Long value) {
        if (mViewMonitor != null) {
            // The displayed value is offset by 100, e.g. 850 is shown as L950.
            mViewMonitor.setPageStartDuration(value + 100);
        }
    }

    /**
     * 播放器第一次开始播放时间
     */
    public void setPlayStartDuration(Long value) {
        if (mViewMonitor != null) {
            mViewMonitor.setPlayStartDuration(value + 100);
        }
    }

    public void setFastPlayState(String statektag) {
        if (mViewMonitor != null) {
            mViewMonitor.setFastPlayState(statektag);
        }
    }

    /**
     * 首帧播放
     */
    public void setFirstFrameDuration(Long value) {
        if (mViewMonitor != null) {
            mViewMonitor.setFirstFrameDuration(value);
        }
    }
}
