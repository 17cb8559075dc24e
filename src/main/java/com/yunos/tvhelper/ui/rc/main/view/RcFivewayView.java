/*
 * Touch-driven five-way pad: each touch is classified by its offset from the view's middle as
 * outside, center or one of four arrows, turned into a state attribute id and passed to
 * updateFivewayStat. That method reports each change to subclasses through onUpdateFivewayStat and
 * to the optional key listener as key-up for the previous pressed way and key-down for the new
 * one. Whether a gesture is a center press or an arrow press is fixed at ACTION_DOWN and kept in
 * mFwMode for the moves that follow.
 */
package com.yunos.tvhelper.ui.rc.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;

public class RcFivewayView extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    public RcFivewayView(Context context) {
        super(context);
        constructor(null);
    }

    public RcFivewayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(attrs);
    }

    public RcFivewayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(attrs);
    }

    private void constructor(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RcFivewayView);
            mAllowCenter = ta.getBoolean(R.styleable.RcFivewayView_allow_center_pressed, false);
            // Radius in pixels; with center pressing off it still decides which touches count as
            // center, and those are refused on down.
            mCenterRadius = ta.getDimensionPixelOffset(R.styleable.RcFivewayView_center_radius, 0);

            if (mAllowCenter) {
                AssertEx.logic("since you allow center, so you must specified "
                        + "FivewayView_center_radius", mCenterRadius > 0);
            }

            ta.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int way = -1;
        // d is the larger side; the hit area checked on down is a diamond whose half-diagonal is
        // d/2.
        int d = Math.max(getWidth(), getHeight());

        if (d <= 0) {
            return false;
        }

        int offsetX = (int)event.getX() - getWidth() / 2;
        int offsetY = (int)event.getY() - getHeight() / 2;
        boolean isCenter = (int)Math.sqrt(offsetX * offsetX + offsetY * offsetY)
                < mCenterRadius;
        int action = event.getAction();

        if (MotionEvent.ACTION_DOWN == action) {
            mFwMode = null;

            // E.g. in a 200x200 view d/2 is 100, so a touch at (180,180) has offsets 80+80=160 and
            // is rejected; returning false on down means the rest of that gesture is not delivered
            // to this view.
            if (Math.abs(offsetX) + Math.abs(offsetY) > d / 2) { // outside
                return false;
            }

            if (isCenter) { // inside, in center

                if (!mAllowCenter) { // not allow center
                    return false;

                } else {
                    mFwMode = FivewayMode.CENTER;
                }

            } else { // inside, not in center
                mFwMode = FivewayMode.ARROWS;
            }
        } // if (MotionEvent.ACTION_DOWN == action)

        if (MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_MOVE == action) {

            if (FivewayMode.CENTER == mFwMode) { // center
                way = R.attr.state_5way_pressed_center;

            } else if (FivewayMode.ARROWS == mFwMode) { // different arrow

                // An arrow press that slides into the center circle leaves way at -1, so the last
                // arrow stays pressed until the finger leaves the circle or lifts.
                if (!isCenter) { // not in center

                    // Ties go horizontal and a zero offset counts as left or up; e.g. offsets
                    // (40,-40) give right.
                    if (Math.abs(offsetX) >= Math.abs(offsetY)) { // horizontal
                        if (offsetX <= 0) { // left
                            way = R.attr.state_5way_pressed_left;
                        } else { // right
                            way = R.attr.state_5way_pressed_right;
                        }

                    } else { // vertical
                        if (offsetY <= 0) { // up
                            way = R.attr.state_5way_pressed_up;
                        } else { // down
                            way = R.attr.state_5way_pressed_down;
                        }
                    }
                } // if (!isCenter)

            } else {
                AssertEx.logic(false);
            }

        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            way = R.attr.state_5way_normal;
        }

        if (-1 != way) {

            if (!mAllowCenter) {
                AssertEx.logic(R.attr.state_5way_pressed_center != way);
            }

            updateFivewayStat(way);
            return true;

        } else {
            // Actions that set no way still consume the event, keeping the gesture routed here.
            return true;
        }
    }

    public void setKeyEventListener(RcCommon.IRcKeyEventListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic(null == mKeyListener);
        mKeyListener = listener;
    }

    private void updateFivewayStat(int way) {
        AssertEx.logic(-1 != way);

        if (mWayId != way) {
            // Order on a change is the subclass hook, then key-up for the old way, then key-down
            // for the new; e.g. sliding from right to up sends onKeyUp(right) then onKeyDown(up),
            // and lifting sends only onKeyUp.
            onUpdateFivewayStat(mWayId, way);

            // -1 and normal are not keys, so they produce no key-up.
            if (-1 != mWayId && R.attr.state_5way_normal != mWayId) {

                if (null != mKeyListener) {
                    mKeyListener.onKeyUp(mWayId);
                }
            }

            if (R.attr.state_5way_normal != way) {

                if (null != mKeyListener) {
                    mKeyListener.onKeyDown(way);
                }
            }

            mWayId = way;
        }
    }

    protected void onUpdateFivewayStat(int oldWayId, int newWayId) {
    }

    private enum FivewayMode {
        ARROWS,
        CENTER,
    }

    private boolean mAllowCenter;
    private int mCenterRadius;
    private FivewayMode mFwMode;
    /**
     * -1 until the first state is applied; afterwards one of the state_5way attribute ids.
     */
    private int mWayId = -1;
    private RcCommon.IRcKeyEventListener mKeyListener;
}
