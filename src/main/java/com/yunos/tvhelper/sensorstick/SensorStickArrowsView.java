/*
 * Turns touches on a round arrow pad into up, down, left and right key presses. Once layout has
 * measured the arrows image, a touch listener on it maps each DOWN or MOVE point to an arrow or to
 * the central dead zone, and maps UP or CANCEL back to the centre. updateArrowsStat is the one
 * place the status changes: it swaps the pad image through a MultiImgLoader, then reports a key_up
 * for the old arrow and a key_down for the new one. closeObj releases the loader, and
 * handleScreenOff lets go of any arrow still held.
 */
package com.yunos.tvhelper.sensorstick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.sensorstick.SensorStickKey.SensorStickEventType;
import com.yunos.tvhelper.sensorstick.SensorStickKey.SensorStickKeyEvent;
import com.yunos.tvhelper.sensorstick.SensorStickKey.SensorStickKeyListener;
import com.yunos.tvhelper.sensorstick.SensorStickKey.SensorStickKeyValue;
import com.yunos.tvhelper.util.MultiImgLoader;

public class SensorStickArrowsView extends ImageView {

    private String tag() {
        return LogEx.tag(this);
    }

    public SensorStickArrowsView(Context context) {
        super(context);
        constructor();
    }

    public SensorStickArrowsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public SensorStickArrowsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        // Radius of the central dead zone: 25 dp converted by MetricsUtil, then rounded to the
        // nearest pixel by adding 0.5 before truncating.
        ARROWS_INNER_RADIUS_PX = (int) (MetricsUtil.dpToPixel(getContext(), 25.0f) + 0.5);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // An ImageView has no children, so findViewById can only return this view itself, and only
        // when its id is sensorstick_arrows; the loader and the touch listener then work on that
        // view.
        mArrowsImg = (ImageView) findViewById(R.id.sensorstick_arrows);
        loadArrowDrawables();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The size is read once, at the first layout that gives a width above zero. The touch
        // listener is attached only then, so the centre used for the direction tests is known;
        // later size changes are not picked up.
        if (mArrowsWidth <= 0) {
            mArrowsWidth = mArrowsImg.getWidth();
            mArrowsHeight = mArrowsImg.getHeight();
            LogEx.i(tag(), "arrows panel: " + mArrowsWidth + "*" + mArrowsHeight);
            mArrowsImg.setOnTouchListener(mArrowsTouchListener);
        }
    }

    /**
     * Takes exactly one non-null listener for the view's lifetime; a second call trips the
     * duplicated-call assertion.
     */
    public void setSensorStickKeyListener(SensorStickKeyListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic("duplicated call", null == mKeyListener);
        mKeyListener = listener;
    }

    public void handleScreenOn() {
    }

    public void handleScreenOff() {
        // Forcing normal sends key_up for any arrow still held, so no key stays down while the
        // screen is off.
        updateArrowsStat(ArrowsStatus.normal);
    }

    public void closeObj() {
        LogEx.i(tag(), "hit");

        if (null != mImgLoader) {
            mImgLoader.closeObj();
            mImgLoader = null;
        }
    }

    private void loadArrowDrawables() {
        // The loader is bound to mArrowsImg and gets the image of every status except invalid;
        // updateArrowsStat later picks among them by resource id.
        mImgLoader = MultiImgLoader.create(getContext());
        mImgLoader.setServedImgView(mArrowsImg);

        ArrowsStatus[] emValues = ArrowsStatus.values();
        for (ArrowsStatus emStat : emValues) {
            if (ArrowsStatus.invalid != emStat) {
                mImgLoader.addResIDs(emStat.mResID);
            }
        }

        mImgLoader.start();
    }

    private void updateArrowsStat(ArrowsStatus emStat) {
        // mImgLoader is created in onFinishInflate and cleared by closeObj; the cancel that comes
        // when the closed screen's window goes still releases the key, with no image to change.
        AssertEx.logic(emStat != ArrowsStatus.invalid);
        AssertEx.logic(mArrowsStat != ArrowsStatus.invalid);

        // Repeated reports of the same status, such as many MOVE events within one quadrant, do
        // nothing, so each arrow press yields one key_down and one key_up.
        if (emStat != mArrowsStat) {
            if (null != mImgLoader) {
                mImgLoader.setDrawable(emStat.mResID);
            }

            if (null != mKeyListener) {
                // The release is sent before the press, so moving from up to right gives
                // key_up(up), then key_down(right); normal maps to no key and sends neither.
                if (mArrowsStat != ArrowsStatus.normal) {
                    // keyEvent is one shared object rewritten for every callback, so a listener
                    // that keeps a reference sees later values.
                    keyEvent.mKeyVal = mArrowsStat.mKeyVal;
                    keyEvent.mEventType = SensorStickEventType.key_up;
                    mKeyListener.onSensorStickButtonEvent(keyEvent);
                }
                if (emStat != ArrowsStatus.normal) {
                    keyEvent.mKeyVal = emStat.mKeyVal;
                    keyEvent.mEventType = SensorStickEventType.key_down;
                    mKeyListener.onSensorStickButtonEvent(keyEvent);
                }
            }

            mArrowsStat = emStat;
        }
    }

    /**
     * Set in constructor() from the display metrics, not a compile-time constant.
     */
    private int ARROWS_INNER_RADIUS_PX;

    private ImageView mArrowsImg;
    private int mArrowsWidth;
    private int mArrowsHeight;
    private SensorStickKeyListener mKeyListener;
    /**
     * Starts at normal and never becomes invalid; updateArrowsStat asserts this on both the old
     * and the new value.
     */
    private ArrowsStatus mArrowsStat = ArrowsStatus.normal;
    private SensorStickKeyEvent keyEvent = new SensorStickKeyEvent();

    private MultiImgLoader mImgLoader;

    private OnTouchListener mArrowsTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AssertEx.logic(v == mArrowsImg);
            ArrowsStatus emStat = ArrowsStatus.invalid;
            int act = event.getAction();

            // coordinates relative to the panel center, y axis pointing up
            int x = (int) (event.getX() + 0.5) - (mArrowsWidth / 2);
            // Worked case for a 200×200 panel: a touch at (150, 60) gives x = 50 and y = 40.
            int y = -(int) (event.getY() + 0.5) + (mArrowsHeight / 2);

            // within the circle ?
            int dist_square = x * x + y * y;
            // Only DOWN and MOVE are classified by position. UP and CANCEL return to normal, and any
            // other action leaves emStat invalid, so the current status is kept.
            if (MotionEvent.ACTION_DOWN != act
                    && MotionEvent.ACTION_MOVE != act) {
                if (MotionEvent.ACTION_UP == act || MotionEvent.ACTION_CANCEL == act) {
                    emStat = ArrowsStatus.normal;
                }
            } else if (dist_square < ARROWS_INNER_RADIUS_PX * ARROWS_INNER_RADIUS_PX) {
                emStat = ArrowsStatus.normal;
            } else {
                // rotate by 45 degrees so each quadrant maps to one arrow
                int new_x = (int) (0.7071 * (x + y));
                // Continuing with x = 50, y = 40 and a 50 px radius: 4100 is not below 2500, so
                // new_x = (int)(0.7071 × 90) = 63 and new_y = (int)(0.7071 × −10) = −7, which
                // selects right. There is no outer radius, so a point dragged past the panel edge
                // still picks the arrow on that side.
                int new_y = (int) (0.7071 * (-x + y));

                if (new_x >= 0) {
                    if (new_y >= 0) {
                        emStat = ArrowsStatus.up;
                    } else {
                        emStat = ArrowsStatus.right;
                    }
                } else {
                    if (new_y >= 0) {
                        emStat = ArrowsStatus.left;
                    } else {
                        emStat = ArrowsStatus.down;
                    }
                }
            }

            if (emStat != ArrowsStatus.invalid) {
                updateArrowsStat(emStat);
            }

            // Every event is consumed, so this view keeps receiving the whole gesture after DOWN.
            return true;
        }
    };

    /**
     * Pairs each status with the pad image to show and the key it reports; normal shows the
     * resting image and reports no key, while invalid only marks "no change" inside onTouch.
     */
    private static enum ArrowsStatus {
        normal(R.drawable.sensorstick_direction_normal, SensorStickKeyValue.invalid),
        up(R.drawable.sensorstick_direction_up, SensorStickKeyValue.up),
        down(R.drawable.sensorstick_direction_bottom, SensorStickKeyValue.down),
        left(R.drawable.sensorstick_direction_left, SensorStickKeyValue.left),
        right(R.drawable.sensorstick_direction_right, SensorStickKeyValue.right),
        invalid(-1, SensorStickKeyValue.invalid);

        public int mResID;
        public SensorStickKeyValue mKeyVal;
        private ArrowsStatus(int resId, SensorStickKeyValue emKeyVal) {
            mResID = resId;
            mKeyVal = emKeyVal;
        }
    }
}
