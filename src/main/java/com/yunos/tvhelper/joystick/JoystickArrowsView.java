/*
 * Turns touches on a round arrows panel into joystick direction key events. Once layout gives the
 * panel a size, a touch listener moves each touch point to coordinates centred on the panel with
 * up positive. Points inside a small centre circle count as no direction, and the rest become up,
 * down, left or right by rotating the axes 45 degrees. updateArrowsStat is the only method that
 * changes the current state. It swaps the shown drawable through the image loader and sends key_up
 * for the old direction before key_down for the new one.
 */
package com.yunos.tvhelper.joystick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyEvent;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyEventType;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyListener;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyValue;
import com.yunos.tvhelper.util.MultiImgLoader;

public class JoystickArrowsView extends ImageView {

    private String tag() {
        return LogEx.tag(this);
    }

    public JoystickArrowsView(Context ctx) {
        super(ctx);
        constructor();
    }

    public JoystickArrowsView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        constructor();
    }

    public JoystickArrowsView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        constructor();
    }

    /**
     * Shared by all three constructors; adding 0.5 before the int cast rounds the dp-to-pixel
     * result to the nearest pixel instead of truncating it.
     */
    private void constructor() {
        // 25 dp means centre circle of arrows panel
        ARROWS_INNER_RADIUS_PX = (int) (0.5 + MetricsUtil.dpToPixel(getContext(), 25));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Looked up after inflation so that loadArrowDrawables has a view for the loader to serve.
        mArrowsImg = (ImageView) findViewById(R.id.joystick_arrows);
        loadArrowDrawables();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The block runs again on later layouts while the stored width is zero or less, so a panel
        // that first lays out at zero size is measured again. The listener is attached here
        // because onTouch needs these sizes to find the centre.
        if (mArrowsWidth <= 0) {
            mArrowsWidth = mArrowsImg.getWidth();
            mArrowsHeight = mArrowsImg.getHeight();
            LogEx.i(tag(), "arrows panel: " + mArrowsWidth + "*" + mArrowsHeight);

            mArrowsImg.setOnTouchListener(mArrowsTouchListener);
        }
    }

    /**
     * Only one listener may be set; a second call fails the assertion. Until one is set, state
     * changes update the drawable but send no key events.
     */
    public void setJoystickKeyListener(JoystickKeyListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic("duplicated call", mKeyListener == null);

        mKeyListener = listener;
    }

    public void handleScreenOn() {
    }

    /**
     * Moving to normal sends key_up for a held direction; if nothing is held, the state already
     * matches and no event goes out.
     */
    public void handleScreenOff() {
        // send key_up event
        updateArrowsStat(ArrowsStatus.normal);
    }

    /**
     * Once the loader is released, later state changes still reach the listener but no longer
     * change the drawable.
     */
    public void closeObj() {
        LogEx.i(tag(), "hit");

        if (mImgLoader != null) {
            mImgLoader.closeObj();
            mImgLoader = null;
        }
    }

    /**
     * Registers the drawable of every status except invalid, whose resource ID is -1, then starts
     * the loader; setDrawable later switches among these IDs.
     */
    private void loadArrowDrawables() {
        mImgLoader = MultiImgLoader.create(getContext());
        mImgLoader.setServedImgView(mArrowsImg);
        for (ArrowsStatus emStat : ArrowsStatus.values()) {
            if (ArrowsStatus.invalid != emStat) {
                mImgLoader.addResIDs(emStat.mResID);
            }
        }
        mImgLoader.start();
    }

    private OnTouchListener mArrowsTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AssertEx.logic(v == mArrowsImg);

            // invalid here means no decision yet, and it is never passed to updateArrowsStat.
            ArrowsStatus emStat = ArrowsStatus.invalid;

            final int act = event.getAction();
            // Adding 0.5 before the cast rounds the touch point, and subtracting half the size
            // moves the origin to the panel centre. For a 200 by 200 panel, a touch at (100, 20)
            // gives x = 0 and y = -20 + 100 = 80, a point above the centre.
            final int x = (int) (0.5 + event.getX()) - mArrowsWidth / 2;
            final int y = -(int) (0.5 + event.getY()) + mArrowsHeight / 2; // be careful, up is positive on Y axis
            final int dist_square = x * x + y * y;

            if (MotionEvent.ACTION_DOWN == act
                    || MotionEvent.ACTION_MOVE == act) {
                // A touch inside the centre circle counts as no direction, which releases any held
                // arrow; comparing squared distances avoids a square root.
                if (dist_square < ARROWS_INNER_RADIUS_PX * ARROWS_INNER_RADIUS_PX) {
                    emStat = ArrowsStatus.normal;
                } else {
                    // rotate coordinate for 45 degregs anticlockwise, and quadrant of new coordinate system matches udlr area
                    int new_x = (int) (0.7071 * (x + y)); // cos(45) == sin(45) == 0.7071 == b / sqrt(a^2 + b^2)
                    int new_y = (int) (0.7071 * (-x + y));

                    // After rotation each quadrant holds one arrow's 90-degree sector. Straight up
                    // (0, 50) becomes (35, 35) and reads up, right (50, 0) becomes (35, -35), left
                    // (-50, 0) becomes (-35, 35), and down (0, -50) becomes (-35, -35). A point
                    // exactly on a new axis goes to the side tested with >= 0.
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

            } else if (MotionEvent.ACTION_UP == act || MotionEvent.ACTION_CANCEL == act) {
                // Lifting or cancelling releases the arrow wherever the finger is.
                emStat = ArrowsStatus.normal;
            }

            // Any action other than down, move, up or cancel leaves the state unchanged. Returning true
            // keeps the rest of the gesture coming here.
            if (emStat != ArrowsStatus.invalid) {
                updateArrowsStat(emStat);
            }

            return true;
        }
    };

    /**
     * The current state is kept away from invalid, and a repeated state returns early, so a finger
     * held in one sector gives a single key_down rather than one per move event.
     */
    private void updateArrowsStat(ArrowsStatus emStat) {
        AssertEx.logic(emStat != ArrowsStatus.invalid);
        AssertEx.logic(mArrowsStat != ArrowsStatus.invalid);
        if (emStat == mArrowsStat) {
            return;
        }

        // Null after closeObj; the cancel sent as the window goes still releases the key.
        if (mImgLoader != null) {
            mImgLoader.setDrawable(emStat.mResID);
        }

        // Release comes before press, so sliding from up to right sends key_up for up and then
        // key_down for right. Normal carries no key, so entering or leaving it sends just one
        // event.
        if (mKeyListener != null) {
            if (mArrowsStat != ArrowsStatus.normal) {
                // keyEvent is one object refilled for every call, so a listener that holds on to
                // it sees it overwritten by the next event.
                keyEvent.mKeyVal = mArrowsStat.mKeyVal;
                keyEvent.mEventType = JoystickKeyEventType.key_up;
                mKeyListener.onJoystickButtonEvent(keyEvent);
            }

            if (emStat != ArrowsStatus.normal) {
                keyEvent.mKeyVal = emStat.mKeyVal;
                keyEvent.mEventType = JoystickKeyEventType.key_down;
                mKeyListener.onJoystickButtonEvent(keyEvent);
            }
        }

        mArrowsStat = emStat;
    }

    /**
     * Each state pairs the drawable shown with the key it sends; normal sends no key, and invalid
     * only marks "no decision" in onTouch.
     */
    private enum ArrowsStatus {
        normal(R.drawable.joystick_direction_normal, JoystickKeyValue.invalid),
        up(R.drawable.joystick_direction_top, JoystickKeyValue.up),
        down(R.drawable.joystick_direction_bottom, JoystickKeyValue.down),
        left(R.drawable.joystick_direction_left, JoystickKeyValue.left),
        right(R.drawable.joystick_direction_right, JoystickKeyValue.right),
        invalid(-1, JoystickKeyValue.invalid);

        ArrowsStatus(int resID, JoystickKeyValue emKeyVal) {
            mResID = resID;
            mKeyVal = emKeyVal;
        }

        public int mResID;
        public JoystickKeyValue mKeyVal;
    }

    private ImageView mArrowsImg;
    private MultiImgLoader mImgLoader;
    /**
     * Starts at normal and changes only in updateArrowsStat.
     */
    private ArrowsStatus mArrowsStat = ArrowsStatus.normal;
    private int mArrowsWidth;
    private int mArrowsHeight;
    /**
     * Centre circle radius in pixels, set once in constructor.
     */
    private int ARROWS_INNER_RADIUS_PX;
    private JoystickKeyListener mKeyListener;
    private JoystickKeyEvent keyEvent = new JoystickKeyEvent();
}
