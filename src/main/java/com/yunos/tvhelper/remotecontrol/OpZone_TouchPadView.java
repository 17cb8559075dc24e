/*
 * Turns drags and taps on a touch pad area into remote-control key presses while drawing a cursor
 * under the finger. onTouchEvent feeds every event to a GestureDetector whose listener accepts a
 * touch on down only outside the triple-button area. After that it moves the cursor on each scroll
 * and sends at most one arrow key per touch, once the drag passes a distance threshold. A tap
 * sends DPAD_CENTER, and an up or screen-off plays either a click or a disappear animation on the
 * cursor. An arrow key also shows a rotated arrow image, which a handler hides after a short
 * delay.
 */
package com.yunos.tvhelper.remotecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.R;

public class OpZone_TouchPadView extends OpZoneView {
    private String tag() {
        return LogEx.tag(this);
    }

    public OpZone_TouchPadView(Context context) {
        super(context);

        constructor();
    }

    public OpZone_TouchPadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        constructor();
    }

    public OpZone_TouchPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        constructor();
    }

    /**
     * Shared by all three constructors. The listener loads its threshold, animations and bitmap
     * from the context here, so they exist before any touch arrives.
     */
    private void constructor() {
        mGestureListener = new TouchPadGestureListener();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
    }

    @Override
    public void closeObj() {
        LogEx.i(tag(), "hit");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lookups below can only find views from the gesture layout after this inflate, so it
        // must come first.
        LayoutInflater.from(getContext()).inflate(R.layout.rc_opzone_gesture,
                (ViewGroup) findViewById(R.id.rc_opzone_topcontainer));

        mTripleBtns = (ViewGroup) findViewById(R.id.rc_triplebtns);

        mCursorContainer = findViewById(R.id.rc_touch_cursor_container);
        mCursorImg = (ImageView) findViewById(R.id.rc_touch_cursor);

        mGestureImg = (ImageView) findViewById(R.id.id_touchpad_gesture);

        // The cursor stays hidden until a touch is accepted on down.
        mCursorImg.setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int act = event.getAction();

        // If onDown returned false for this down, the result is false and Android sends no later
        // events of that touch to this view, so no cursor, keys or up handling happen.
        boolean bRet = mGestureDetector.onTouchEvent(event);

        // GestureDetector has no up callback, so the listener is told here. This runs after the
        // detector, so onSingleTapUp has already set the click flag that picks the click
        // animation.
        if (MotionEvent.ACTION_UP == act)
            mGestureListener.onUp(event);

        return bRet;
    }

    @Override
    public void handleScreenOn() {
    }

    @Override
    public void handleScreenOff() {
        // Runs the same cursor finish as an up, for a touch cut short by screen-off.
        mGestureListener.handleScreenOff();
    }

    private class TouchPadGestureListener implements GestureDetector.OnGestureListener {
        /**
         * Drag distance in dp that fires one arrow key; it is converted to pixels once, in the
         * constructor.
         */
        private static final int CFG_EFFECTIVE_MOVE_DIST = 64; // (dp)
        /**
         * How long the arrow image stays visible after an arrow key.
         */
        private static final int GESTURE_HIDE_DELAY = 400; // (ms)

        /**
         * Drag totals in pixels, with right and down positive. They are zeroed when an arrow key
         * fires and on a new down.
         */
        private float mDistX;
        private float mDistY;
        /**
         * Set by a tap and read when the touch ends, to choose the click animation over the
         * disappear one. It is cleared at each start and finish.
         */
        private boolean mIsClick;
        private float mEffectiveDist;
        /**
         * True from an accepted down until the first arrow key of that touch, so one drag sends at
         * most one key.
         */
        private boolean mEnableArrowKey;

        private Animation mClickAnim;
        private Animation mDisapperAnim;

        /**
         * Up-pointing arrow, rotated on demand for the other three directions.
         */
        private Bitmap mGestureUpBmp;

        TouchPadGestureListener() {
            mEffectiveDist = MetricsUtil.dpToPixel(getContext(), CFG_EFFECTIVE_MOVE_DIST);

            mClickAnim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.remotecontrol_cursor_click);

            mDisapperAnim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.remotecontrol_cursor_disapper);

            mGestureUpBmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.rc_touch_arrow_up);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            boolean bNeed = needHandle(e);
            // Only accepted touches reset the drag totals and re-arm the arrow key. A rejected
            // down leaves them as they were.
            if (bNeed) {
                mEnableArrowKey = true;
                mDistX = 0;
                mDistY = 0;

                drawCursor_start();
                drawCursor_update(e);
            }

            return bNeed;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The cursor follows the finger on every scroll, even after this touch's arrow key has
            // fired.
            drawCursor_update(e2);

            if (mEnableArrowKey) {
                if (processArrowKey(e2, distanceX, distanceY))
                    mEnableArrowKey = false;
            }

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Marks the touch as a tap so the later up picks the click animation; every tap sends
            // DPAD_CENTER.
            mIsClick = true;

            RcCommon.sendKeyOp(KeyEvent.KEYCODE_DPAD_CENTER);

            return true;
        }

        public void onUp(MotionEvent e) {
            drawCursor_finish();
        }

        public void handleScreenOff() {
            drawCursor_finish();
        }

        /**
         * Accepts a down only if it lies outside the triple-button area. The area's rect is worked
         * out on the first down and then kept. While the buttons have no size, the rect stays
         * empty and every down is rejected.
         */
        private boolean needHandle(MotionEvent e)
        {
            boolean bNeedHandle = false;

            if (mTripleBtnsRect.isEmpty())
            {
                // The returned point becomes the rect's top-left corner: a corner of (0, 600) with
                // a 720x120 size gives the rect (0, 600)-(720, 720).
                Point pt = ViewUtil.convertViewCoordinate_up(new Point(0, 0), mTripleBtns, OpZone_TouchPadView.this);
                mTripleBtnsRect.left = pt.x;
                mTripleBtnsRect.top = pt.y;
                mTripleBtnsRect.right = mTripleBtnsRect.left + mTripleBtns.getWidth();
                mTripleBtnsRect.bottom = mTripleBtnsRect.top + mTripleBtns.getHeight();
            }

            if (mTripleBtnsRect.isEmpty())
            {
                bNeedHandle = false;
            }
            else if (mTripleBtnsRect.contains((int) e.getX(), (int) e.getY()))
            {
                bNeedHandle = false;
            }
            else
            {
                bNeedHandle = true;
            }

            return bNeedHandle;
        }

        /**
         * Hides the arrow image. It is posted after each arrow key and removed on the next
         * accepted down.
         */
        private Runnable mHideGestureRunnable = new Runnable() {
            @Override
            public void run() {
                mGestureImg.setVisibility(View.GONE);
            }
        };

        /**
         * GestureDetector passes scroll distances as previous minus current position, so negating
         * them sums the drag in screen direction. Horizontal is checked before vertical, so a
         * diagonal drag past both thresholds sends left or right. Example: with a 128 px
         * threshold, scrolls totalling 130 px to the right give mDistX 130, which sends DPAD_RIGHT
         * and an arrow rotated 90 degrees.
         */
        private boolean processArrowKey(MotionEvent e, float distanceX, float distanceY) {
            boolean bEffective = true;

            mDistX += -distanceX;
            mDistY += -distanceY;

            int keyCode = -1;
            int rotateAngle = -1;

            if (mDistX >= mEffectiveDist) {
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                rotateAngle = 90;
            } else if (mDistX <= -mEffectiveDist) {
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                rotateAngle = 270;
            } else if (mDistY >= mEffectiveDist) {
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                rotateAngle = 180;
            } else if (mDistY <= -mEffectiveDist) {
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
                rotateAngle = 0;
            } else {
                bEffective = false;
            }

            // Zeroing the totals means any later key would need a fresh full threshold. The flag
            // cleared below stops further keys until the next down.
            if (bEffective) {
                mDistX = 0;
                mDistY = 0;

                RcCommon.sendKeyOp(keyCode);

                mGestureImg.setImageBitmap(getGestureBitmap(rotateAngle));
                mGestureImg.setVisibility(View.VISIBLE);

                mHandler.postDelayed(mHideGestureRunnable, GESTURE_HIDE_DELAY);

                mEnableArrowKey = false;
            }

            return bEffective;
        }

        private void drawCursor_start() {
            mCursorImg.setVisibility(View.VISIBLE);
            mCursorImg.clearAnimation();

            // A new touch cancels the pending hide and removes any arrow still showing from the
            // last one.
            mHandler.removeCallbacks(mHideGestureRunnable);
            mGestureImg.setVisibility(View.GONE);

            mIsClick = false;
        }

        private void drawCursor_update(MotionEvent e) {
            // Offsets by half the cursor size so its centre, not its corner, sits under the
            // finger: a 40 px cursor at touch (100, 200) goes to (80, 180).
            int x = (int) (e.getX() - mCursorImg.getWidth() / 2);
            int y = (int) (e.getY() - mCursorImg.getHeight() / 2);

            // Scrolling the container by the negative offset moves its content right by x and down
            // by y, which carries the cursor there.
            mCursorContainer.scrollTo(-x, -y);
        }

        private void drawCursor_finish() {
            // A tap ends with the click animation; any other touch ends with the disappear one.
            Animation anim = mIsClick ? mClickAnim : mDisapperAnim;
            mCursorImg.startAnimation(anim);
            mIsClick = false;
        }

        private Bitmap getGestureBitmap(int angle) {
            Bitmap rotatedBitmap;

            // An angle of zero needs no rotation, so the loaded bitmap is returned as is. Other
            // angles build a new rotated bitmap on each call: 90 points right, 180 down and 270
            // left.
            if (angle == 0) {
                rotatedBitmap = mGestureUpBmp;
            } else {
                Matrix matrix = new Matrix();
                matrix.preRotate(angle);
                rotatedBitmap = Bitmap.createBitmap(mGestureUpBmp, 0, 0, mGestureUpBmp.getWidth(),
                        mGestureUpBmp.getHeight(), matrix, true);
            }

            return rotatedBitmap;
        }
    } // TouchPadGestureListener

    private GestureDetector mGestureDetector;
    private TouchPadGestureListener mGestureListener;
    /**
     * Triple-button bounds in this view's coordinates, filled lazily by needHandle.
     */
    private Rect mTripleBtnsRect = new Rect();
    /**
     * Posts the delayed hide of the arrow image.
     */
    private Handler mHandler = new Handler();

    private View mCursorContainer;
    private ImageView mCursorImg;

    private ImageView mGestureImg;

    private ViewGroup mTripleBtns;
}
