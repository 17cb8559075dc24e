/*
 * Draws a five-way directional pad and maps touches on it to one of its states, which it shows and
 * reports to a single listener. A down counts only inside a diamond around the view's centre whose
 * half-diagonal is half the larger side. Down and move then choose centre, one of four directions
 * or normal, and up or cancel return to normal. MultiImgLoader preloads every state's drawable
 * after inflation, and each state change swaps the image and calls the listener.
 */
package com.yunos.tvhelper.remotecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.tvhelper.util.MultiImgLoader;

public class RcFiveWayView extends ImageView {
    private String tag() {
        return LogEx.tag(this);
    }

    public RcFiveWayView(Context context) {
        super(context);

        constructor();
    }

    public RcFiveWayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        constructor();
    }

    public RcFiveWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        constructor();
    }

    private void constructor() {
        // Radius of the central circle that counts as DPAD_CENTER, 44 dp in pixels.
        FWW_CENTER_RADIUS_PX = Math.round(MetricsUtil.dpToPixel(getContext(), 44));
    }

    public void closeObj() {
        LogEx.i(tag(), "hit");

        // Once the loader is released, later updates skip the image but still reach the listener.
        if (null != mImgLoader) {
            mImgLoader.closeObj();
            mImgLoader = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadFwwDrawables();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bHandled = false;

        RcCommon.FwwStatus emFwwStat = RcCommon.FwwStatus.invalid;

        int fwwSize = Math.max(getWidth(), getHeight());

        if (fwwSize > 0) {
            // Offsets from the view centre, with y positive downward.
            int x = (int) event.getX() - getWidth() / 2;
            int y = (int) event.getY() - getHeight() / 2;

            int act = event.getAction();

            boolean bNeedProc = true;
            // Example: in a 200 px view, a down at offset (60, 30) gives 90 <= 100 and is
            // accepted, while (80, 40) gives 120 and is rejected. A rejected down returns false,
            // so the view gets no more events of that touch.
            if (MotionEvent.ACTION_DOWN == act) {
                // 限制按键有效响应的触摸区域
                bNeedProc = Math.abs(x) + Math.abs(y) <= fwwSize / 2;

                if (bNeedProc) {
                    // An accepted down re-arms the centre key for the new touch.
                    mAllowCenterKey = true;
                }
            }

            if (bNeedProc) {
                bHandled = true;

                if (MotionEvent.ACTION_DOWN == act || MotionEvent.ACTION_MOVE == act) {
                    // down & move 事件，更新5个按键的高亮状态

                    int radius_px = (int) Math.sqrt(x * x + y * y);
                    // Inside the centre circle the state is centre only if the touch has not yet
                    // moved to a direction; sliding back into the middle gives normal.
                    if (radius_px < FWW_CENTER_RADIUS_PX) {
                        if (mAllowCenterKey)
                            emFwwStat = RcCommon.FwwStatus.center;
                        else
                            emFwwStat = RcCommon.FwwStatus.normal;
                    } else {
                        // Once a touch is on centre, moving outward leaves the state invalid, so
                        // centre is kept until up.
                        if (mFwwStat != RcCommon.FwwStatus.center) {
                            // Ties go to the horizontal keys, so offset (50, -50) gives right.
                            if (Math.abs(x) >= Math.abs(y)) {
                                if (x <= 0) {
                                    emFwwStat = RcCommon.FwwStatus.left;
                                } else {
                                    emFwwStat = RcCommon.FwwStatus.right;
                                }
                            } else {
                                if (y <= 0) {
                                    emFwwStat = RcCommon.FwwStatus.up;
                                } else {
                                    emFwwStat = RcCommon.FwwStatus.down;
                                }
                            }

                            // After any direction, the centre key stays off until the next
                            // accepted down.
                            mAllowCenterKey = false;
                        }
                    }  // if radius
                } else if (MotionEvent.ACTION_UP == act || MotionEvent.ACTION_CANCEL == act) {
                    // up 事件，按键高亮消失

                    emFwwStat = RcCommon.FwwStatus.normal;
                }
            } // if bNeedProc

            // invalid means keep the current state. Events other than down, move, up and cancel
            // change nothing.
            if (emFwwStat != RcCommon.FwwStatus.invalid)
                updateFwwStat(emFwwStat, act);
        } // if width

        return bHandled;
    }

    public void setStatusListener(IFiveWayStatusListener listener) {
        AssertEx.logic(null != listener);
        // Only one listener may be set. It must be set before the first state change, which
        // asserts that it exists.
        AssertEx.logic("duplicated called", null == mListener);

        mListener = listener;
    }

    public void handleScreenOff() {
        // Drops any highlighted key back to normal and tells the listener.
        updateFwwStat(RcCommon.FwwStatus.normal, MotionEvent.ACTION_CANCEL);
    }

    public interface IFiveWayStatusListener {
        public void onStatusChanged(RcCommon.FwwStatus emFwwStat);
    }

    /**
     * Every state except invalid registers its drawable, so any state passed to setDrawable has
     * been loaded.
     */
    private void loadFwwDrawables() {
        mImgLoader = MultiImgLoader.create(getContext());
        mImgLoader.setServedImgView(this);

        RcCommon.FwwStatus[] emValues = RcCommon.FwwStatus.values();
        for (RcCommon.FwwStatus emFwwStat : emValues) {
            if (RcCommon.FwwStatus.invalid == emFwwStat)
                continue;
            mImgLoader.addResIDs(emFwwStat.mResID);
        }

        mImgLoader.start();
    }

    private void updateFwwStat(RcCommon.FwwStatus emFwwStat, int act) {
        AssertEx.logic(emFwwStat != RcCommon.FwwStatus.invalid);

        // Only real changes swap the image and notify, so repeated moves within one key cause no
        // calls.
        if (emFwwStat != mFwwStat) {
            // Null after closeObj; the cancel sent as the window goes still resets the key.
            if (null != mImgLoader) {
                mImgLoader.setDrawable(emFwwStat.mResID);
            }

            AssertEx.logic(null != mListener);
            mListener.onStatusChanged(emFwwStat);

            mFwwStat = emFwwStat;
        }
    }

    /**
     * Last state applied; onTouchEvent reads it to hold centre once a touch is on it.
     */
    private RcCommon.FwwStatus mFwwStat = RcCommon.FwwStatus.normal;
    private IFiveWayStatusListener mListener;
    private boolean mAllowCenterKey = true;
    private int FWW_CENTER_RADIUS_PX; // KEYCODE_DPAD_CENTER 的触摸独立区域半径
    private MultiImgLoader mImgLoader;
}
