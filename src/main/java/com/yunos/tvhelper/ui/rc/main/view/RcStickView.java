/*
 * A draggable joystick. A touch that starts inside the wheel (radius rc_stick_wheel_r) moves the
 * wheel child by translation, clamped to a circle of mWheelCenterMaxMovement around the view
 * centre, and movement is reported to the stick listener as axis values from -100 to 100. On
 * release or cancel, a Scroller drives a 150 ms decelerating spring-back from computeScroll. It
 * shrinks the offset, then ends with the wheel at (0,0) and a zero report.
 */
package com.yunos.tvhelper.ui.rc.main.view;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcUtil;

public class RcStickView extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    private boolean mOnFinishInflateCalled;
    private View mWheelView;
    private int mWheelR;
    /**
     * The clamp radius is half the background's intrinsic width minus the wheel radius, so the
     * wheel's edge stays inside the background; for example, a 300px background and a 60px wheel
     * radius allow 90px of movement.
     */
    private int mWheelCenterMaxMovement;
    /**
     * The finger's offset from the wheel centre at touch down, kept so the wheel does not jump to
     * centre itself under the finger while dragging.
     */
    private Point mPtToWheelCenter;
    /**
     * Last reported axis values, used to skip reports that change by less than MIN_HAT_THRESHHOLD.
     */
    private int mPrevHatX;
    private int mPrevHatY;
    private Scroller mScroller = new Scroller(LegoApp.ctx(), new DecelerateInterpolator());
    /**
     * The offset at release; the spring-back scales it down toward zero.
     */
    private int mSprintbackX;
    private int mSprintbackY;
    private static final int SPRING_BACK_DURATION = 150; // ms
    private static final int MIN_HAT_THRESHHOLD = 10;
    private RcCommon.IRcStickEventListener mStickEvtListener;

    public RcStickView(Context context) {
        super(context);
        constructor();
    }

    public RcStickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public RcStickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        setBackgroundResource(R.mipmap.rc_stick_bg);
        mWheelR = getResources().getDimensionPixelOffset(R.dimen.rc_stick_wheel_r);
        mWheelCenterMaxMovement = getBackground().getIntrinsicWidth() / 2 - mWheelR;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            inflate(getContext(), R.layout.rc_stick_view, this);
            mWheelView = getChildAt(0);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (!mScroller.isFinished()) {
            mScroller.computeScrollOffset();
            // The scroller only counts progress from 0 to 1000; for example, at currX 250 the
            // ratio is 0.75, and a release offset of (80, -40) becomes (60, -30).
            float remainRatio = 1 - (float) mScroller.getCurrX() / 1000;

            // invalidate keeps computeScroll being called each frame until the scroller finishes.
            invalidate();

            updateWheelPos(
                    Math.round(mSprintbackX * remainRatio),
                    Math.round(mSprintbackY * remainRatio));

            // After rounding, the last frame may not land exactly on zero, so the wheel is put at
            // (0,0) explicitly, which also forces a zero axis report.
            if (mScroller.isFinished()) {
                finishSpringbackIf();
                updateWheelPos(0, 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        boolean ret = true; // even if ACTION_MOVE
        int action = event.getAction();

        if (MotionEvent.ACTION_DOWN == action) {
            // A new touch stops any running spring-back before the grab offset is measured.
            RcUtil.getInst().vibrateIf();

            finishSpringbackIf();
            mPtToWheelCenter = convertPtToWheelCenter(event);

            // A down outside the wheel circle returns false, so the gesture goes to other views
            // and its later events do not arrive here.
            if (mPtToWheelCenter.x * mPtToWheelCenter.x + mPtToWheelCenter.y * mPtToWheelCenter.y > mWheelR * mWheelR) {
                // pass to parent/sibling(s)
                return false;
            }
        }

        int w = getWidth();
        int h = getHeight();
        // The wheel offset is the finger's position relative to the view centre minus the grab
        // offset; for example, grabbing 10px right of the wheel centre and moving the finger 50px
        // right of the view centre gives x = 40.
        int x = (int) event.getX() - w / 2 - mPtToWheelCenter.x; // relative to visual center
        int y = (int) event.getY() - h / 2 - mPtToWheelCenter.y; // relative to visual center

        // Beyond the clamp circle the point is pulled back onto it along the same angle; with a
        // limit of 90, (120, 0) becomes (90, 0) and (90, 90) becomes (63, 63).
        if (x * x + y * y > mWheelCenterMaxMovement * mWheelCenterMaxMovement) {
            // outside wheel movement bound?
            double degree = Math.atan2(y, x); // [-PI, PI]
            x = (int) (mWheelCenterMaxMovement * Math.cos(degree));
            y = (int) (mWheelCenterMaxMovement * Math.sin(degree));
        }

        boolean trackingDone = (MotionEvent.ACTION_DOWN == action)
                || (MotionEvent.ACTION_MOVE == action);

        // Down and move follow the finger, up and cancel start the spring-back from the clamped
        // position, and other actions do nothing.
        if (trackingDone) {
            updateWheelPos(x, y);
        } else if ((MotionEvent.ACTION_UP == action)
                || (MotionEvent.ACTION_CANCEL == action)) {
            startSprintback(x, y);
        }

        return ret;
    }

    public void setStickEventListener(RcCommon.IRcStickEventListener l) {

        AssertEx.logic(l != null);
        AssertEx.logic(mStickEvtListener == null);

        mStickEvtListener = l;
    }

    private Point convertPtToWheelCenter(MotionEvent event) {

        Point p = new Point();
        p.x = (int) event.getX();
        p.y = (int) event.getY();

        p = ViewUtil.convertViewCoordinate_down(p, this, mWheelView);

        p.x -= mWheelView.getWidth() / 2;
        p.y -= mWheelView.getHeight() / 2;

        return p;
    }

    private void startSprintback(int x, int y) {

        mSprintbackX = x;
        mSprintbackY = y;

        // Expects no spring-back to be running; onTouchEvent stops any running one at each down.
        AssertEx.logic(mScroller.isFinished());
        mScroller.startScroll(0, 0, 1000, 0, SPRING_BACK_DURATION);
        invalidate();
    }

    private void finishSpringbackIf() {
        mScroller.forceFinished(true);
    }

    private void updateWheelPos(int x, int y) {

        mWheelView.setTranslationX(x);
        mWheelView.setTranslationY(y);

        // Axis values are percentages of the clamp radius, truncated toward zero; for example, x =
        // 45 with a limit of 90 gives 50.
        int newHatX = x * 100 / mWheelCenterMaxMovement;
        int newHatY = y * 100 / mWheelCenterMaxMovement;

        // A report is sent when either axis has moved by 10 or more since the last one, and
        // whenever both axes are 0, so a return to centre is always reported, even repeatedly.
        boolean needNewHat = Math.abs(newHatX - mPrevHatX) >= MIN_HAT_THRESHHOLD
                || Math.abs(newHatY - mPrevHatY) >= MIN_HAT_THRESHHOLD;

        // -100 <= hat <= 100
        needNewHat |= 0 == newHatX && 0 == newHatY;

        if (needNewHat) {

            mPrevHatX = newHatX;
            mPrevHatY = newHatY;

            if (null != mStickEvtListener) {
                mStickEvtListener.onUpdateAxis(this, newHatX, newHatY);
            }
        }
    }
}
