/*
 * A steering-wheel pad that rotates a wheel image from the accelerometer, turns touches into mouse
 * moves and clicks shown by an on-screen cursor, and sends key down and up events for two key
 * groups. While the fragment is resumed, accelerometer readings are taken at most every 50 ms. On
 * pause, the listener is unregistered and a Scroller, stepped in computeScroll, eases the wheel
 * back to zero. Touches pass through a GestureDetector, and ACTION_UP is caught separately in
 * onTouchEvent to hide the cursor. onLayout places the wheel vertically relative to the A key.
 */
package com.yunos.tvhelper.ui.rc.main.rcpad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcUtil;
import com.yunos.tvhelper.ui.rc.main.view.RcKeyGroup;
import com.yunos.tvhelper.ui.rc.main.view.RcTouchCursor;

public class SteeringwheelView extends BaseRcPadView {
    private String tag () {
        return LogEx.tag(this);
    }

    public SteeringwheelView(Context context) {
        super(context);
        constructor();
    }

    public SteeringwheelView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public SteeringwheelView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        // getDefaultSensor returns null on devices with no accelerometer. The resume and pause
        // code checks mGSensor for null before using it.
        mSensorMgr = (SensorManager)(LegoApp.ctx().getSystemService(Context.SENSOR_SERVICE));
        mGSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mOnFinishInflateCalled) {
            return;
        }
        mOnFinishInflateCalled = true;

        RcKeyGroup keyGroup = (RcKeyGroup)findViewById(R.id.rc_steeringwheel_ax);
        keyGroup.setKeyIds(R.id.rc_key_a, R.id.rc_key_x);
        keyGroup.setKeyEventListener(mKeyListener);

        keyGroup = (RcKeyGroup)findViewById(R.id.rc_steeringwheel_by);
        keyGroup.setKeyIds(R.id.rc_key_b, R.id.rc_key_y);
        keyGroup.setKeyEventListener(mKeyListener);

        mSteeringwheel = (ImageView)findViewById(R.id.rc_steeringwheel);
        // The pivot sits at the drawable's horizontal center and 176dp down, so the wheel turns
        // around that point and not around the view's center.
        mSteeringwheel.setPivotX(mSteeringwheel.getDrawable().getIntrinsicWidth() / 2);
        mSteeringwheel.setPivotY(STEERINGWHEEL_PIVOT_Y);

        // The A key is kept only as the vertical reference used in onLayout.
        mKeyA = findViewById(R.id.rc_key_a);

        mCursorView = (RcTouchCursor)findViewById(R.id.rc_steeringwheel_cursor);
        // The cursor stays hidden until a touch begins in onDown.
        mCursorView.hide();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs only when the bounds change. The A key's origin is converted into this view's
        // coordinates and the wheel is moved to 22dp above it. For example, with the key at
        // y=600px and a density of 2, the offset is 44px and translationY becomes 556.
        if (changed) {
            Point pt = ViewUtil.convertViewCoordinate_up(new Point(0, 0), mKeyA, this);
            mSteeringwheel.setTranslationY(pt.y - STEERINGWHEEL_TOP_PADDING);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // The scroller moves x from 0 to 1000, so fx is the fraction done and rotation is
        // start*(1-fx). For example, a start of 40 degrees with x=500 gives 20 degrees. The
        // overshoot interpolator can push x past 1000, which swings the wheel slightly past zero
        // before it settles.
        if (!mBackScroller.isFinished()) {
            if (mBackScroller.computeScrollOffset()) {
                int x = mBackScroller.getCurrX();
                float fx = x / 1000.f;

                // invalidate triggers another draw, which calls computeScroll again until the
                // scroller finishes.
                invalidate(); // 需要继续

                mSteeringwheel.setRotation(mStartBackRoation * (1.f - fx));
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean ret =  mGestureDetector.onTouchEvent(event);

        // The gesture listener has no callback for the finger lifting, so the up event is handled
        // here to end the cursor.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            mGestureListener.onCursorUp();
        }

        return ret;
    }

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        super.onFragmentViewCreated(fragment);
        checkSensor(true);
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        super.onFragmentDestroyView(fragment);
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {

        super.onFragmentResume(fragment);

        // The second argument is false here, while MotionpadView passes true.
        IbApiBu.api().sensor().enable(null, false);

        if (null != mGSensor) {
            // Stops any back-rotation left from the last pause, so it does not fight the new
            // sensor readings.
            mBackScroller.forceFinished(true);
            invalidate(); // 需要继续

            mSensorMgr.registerListener(mSensorEvtListener, mGSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {

        super.onFragmentPause(fragment);

        if (null != mGSensor) {
            mSensorMgr.unregisterListener(mSensorEvtListener, mGSensor);

            // back scroll
            mStartBackRoation = mSteeringwheel.getRotation();
            mBackScroller.startScroll(0, 0, 1000, 0, BACK_SCROLL_DURATION);
            invalidate();
        }

        IbApiBu.api().sensor().disableIf();
    }

    ///////////////////////////////////////////////////////////////////////////

    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch clears the click flag, so the up animation reflects only this
            // gesture.
            reset();

            mCursorView.show();
            // A zero-distance scroll puts the cursor under the finger and sends a mouse move of
            // 0,0.
            onScroll(e, e, 0, 0);

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mClicked = true;
            RcUtil.getInst().sendMouseClickIf(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The cursor's translation is offset by half its size, so it is centered on the
            // finger.
            mCursorView.setTranslationX(e2.getX() - mCursorView.getWidth() / 2);
            mCursorView.setTranslationY(e2.getY() - mCursorView.getHeight() / 2);

            // GestureDetector distances are the previous position minus the current one, so they
            // are negated. A finger moving 12px right gives distanceX -12, which sends +12. The
            // int cast drops fractions.
            RcUtil.getInst().sendMouseMoveIf(-(int)distanceX, -(int)distanceY);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public void onCursorUp() {
            // A tap ends with the click animation, and a drag ends with a fade-out.
            if (mClicked) {
                mCursorView.hideWithClickAnim();
            } else {
                mCursorView.hideWithFadeoutAnim();
            }
        }

        private void reset() {
            mClicked = false;
        }

        private boolean mClicked;
    }

    private Sensor mGSensor;
    private SensorManager mSensorMgr;
    private SensorEventListener mSensorEvtListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent e) {
            if (Sensor.TYPE_ACCELEROMETER != e.sensor.getType()) {
                return;
            }

            long tick = System.currentTimeMillis();
            // Events within 50 ms of the last accepted one are dropped. At a 20 ms event rate,
            // roughly one in three is used.
            if (tick - mPreTicks < SENSOR_MIN_DELTA_TICKS) { // 减缓eventFreq
                return;
            }
            mPreTicks = tick;

            // The Y reading is divided by 9.8 and multiplied by 90, so 4.9 gives 45 degrees and
            // 9.8 gives 90 degrees. Readings above 9.8 rotate past 90 degrees.
            mSteeringwheel.setRotation((e.values[1] / 9.8f) * 90);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        private long mPreTicks;
    };

    private boolean mOnFinishInflateCalled;

    private static final int SENSOR_MIN_DELTA_TICKS = 50;
    private static final int BACK_SCROLL_DURATION = 2000;
    /**
     * These dp sizes are converted to pixels once, when the class loads, using the app context.
     */
    private static final int STEERINGWHEEL_PIVOT_Y = MetricsUtil.dpToPixel_int(LegoApp.ctx(), 176);
    private static final int STEERINGWHEEL_TOP_PADDING = MetricsUtil.dpToPixel_int(LegoApp.ctx(), 22);

    private ImageView mSteeringwheel;
    private View mKeyA;
    private RcTouchCursor mCursorView;

    private GestureListener mGestureListener = new GestureListener();
    private GestureDetector mGestureDetector = new GestureDetector(LegoApp.ctx(), mGestureListener);
    private Scroller mBackScroller = new Scroller(LegoApp.ctx(), new OvershootInterpolator());
    private float mStartBackRoation;

    private RcCommon.IRcKeyEventListener mKeyListener = new RcCommon.IRcKeyEventListener() {
        @Override
        public void onKeyDown(int toeKey) {
            RcUtil.getInst().sendKeyEventIf(toeKey, true, true);
        }

        @Override
        public void onKeyUp(int toeKey) {
            RcUtil.getInst().sendKeyEventIf(toeKey, false, true);
        }

        // Presses are already sent on down and up, so click does nothing.
        @Override
        public void onKeyClick(int toeKey) {
        }
    };
}
