/*
 * Turns touches on a remote-control pad into key events sent through RcUtil, with a cursor and a
 * gesture overlay as feedback. onTouchEvent feeds each event to one of two GestureDetectors,
 * picked by mIsLongPressed, and calls the chosen listener's onUp on ACTION_UP or ACTION_CANCEL.
 * The normal listener turns scroll distance into direction clicks and a tap into a center click;
 * holding still after a direction keeps that key held. A long press switches to the wheel
 * listener, which shows a keys-wheel popup and sends the chosen key on release. The fragment
 * callbacks set up and remove the titlebar guide, the key interceptor and the popup.
 */
package com.yunos.tvhelper.ui.rc.main.rcpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcUtil;
import com.yunos.tvhelper.ui.rc.main.activity.TouchpadGuideActivity;
import com.yunos.tvhelper.ui.rc.main.titleelem.TitleElem_rcGuide;
import com.yunos.tvhelper.ui.rc.main.view.RcGeneralKeysView;
import com.yunos.tvhelper.ui.rc.main.view.RcKeysWheel;
import com.yunos.tvhelper.ui.rc.main.view.RcTouchCursor;
import com.yunos.tvhelper.ui.rc.main.view.RcTouchGesture;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.Properties;

public class TouchpadView extends BaseRcPadView {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Guards the setup in onFinishInflate so it runs only once, even if the method is called
     * again.
     */
    private boolean mOnFinishInflateCalled;
    private KeysWheelPopup mKeysWheelPopup = new KeysWheelPopup();
    private RcGeneralKeysView mGeneralKeysView;
    private RcTouchCursor mCursorView;
    private RcTouchGesture mGestureView;

    /**
     * True only for the back, home and menu key ids; the key interceptor shows the gesture overlay
     * for these keys alone.
     */
    private boolean needShowGesture(int rcKeyId) {
        return R.id.rc_key_back == rcKeyId
                || R.id.rc_key_home == rcKeyId
                || R.id.rc_key_menu == rcKeyId;
    }

    public TouchpadView(Context context) {
        super(context);
        constructor();
    }

    public TouchpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public TouchpadView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            mGeneralKeysView = (RcGeneralKeysView) findViewById(R.id.rc_general_keys);
            // Inflates the touchpad's extra layout into the general keys view's "more" container,
            // using the app context.
            inflate(LegoApp.ctx(), R.layout.rc_touchpad_more, mGeneralKeysView.getMoreContainer());

            mCursorView = (RcTouchCursor) findViewById(R.id.rc_touchpad_cursor);
            // The cursor and the gesture overlay start hidden and appear only while a touch or a
            // matching key is active.
            mCursorView.hide();

            mGestureView = (RcTouchGesture) findViewById(R.id.rc_touchpad_gesture);
            mGestureView.hide(false);

            // Turns off long press on the wheel detector, so holding the finger still while the
            // wheel is open does not fire another long press.
            mGestureDetector_lp.setIsLongpressEnabled(false);
        }
    }

    /**
     * GestureDetector has no callback for finger-up, so onTouchEvent calls onUp itself on
     * ACTION_UP or ACTION_CANCEL.
     */
    private interface IMyGestureListener extends GestureDetector.OnGestureListener {
        void onUp();
    }

    private static class GestureListener_normal implements IMyGestureListener {
        private TouchpadView mThis;

        public GestureListener_normal (TouchpadView thiz) {
            mThis = thiz;
            // Sets the hold-still timeout to twice the system long-press timeout; with a 500 ms
            // timeout, a finger that stays still for 1000 ms after a direction enters repeat mode.
            CHECK_NO_MOVE_TIMEOUT = ViewConfiguration.getLongPressTimeout() * 2;
        }

        /**
         * Scroll distance added up since the last direction was sent. The compound assignment
         * truncates each float sum back to int.
         */
        private int mDistX;
        private int mDistY;
        private boolean mClicked;
        /**
         * -1 means no direction has fired yet in the current gesture.
         */
        private int mLastWayId = -1;
        private boolean mInRepeatMode;

        /**
         * Anchor point for hold-still detection; it moves only when the finger leaves the touch
         * slop around it.
         */
        private int mNoMoveX, mNoMoveY;
        private VelocityTracker mVt = VelocityTracker.obtain();

        /**
         * Distance, 80dp converted to pixels, the finger must travel in one axis before a
         * direction fires.
         */
        private final int EFFECTIVE_DIST = MetricsUtil.dpToPixel_int(
                LegoApp.ctx(), 80);
        private int CHECK_NO_MOVE_TIMEOUT;

        /**
         * Runs once the finger has stayed near the anchor for CHECK_NO_MOVE_TIMEOUT. It presses
         * and holds the last direction until onUp or a change of direction. reset removes this
         * callback, so it cannot fire twice in one gesture.
         */
        private Runnable mNoMoveRunnable = new Runnable() {
            @Override
            public void run() {
                AssertEx.logic(!mInRepeatMode);
                mInRepeatMode = true;

                RcUtil.getInst().longVibrateIf();
                RcUtil.getInst().sendKeyEventIf(mLastWayId, true, false);
                sendRepeatModeUt(mLastWayId, true);
            }
        };

        @Override
        public boolean onDown(MotionEvent e) {
            // Clears the previous gesture and shows the cursor. The zero-distance onScroll call
            // only places the cursor under the finger, because the totals were just reset and 0
            // cannot reach EFFECTIVE_DIST.
            reset();
            mThis.mCursorView.show();

            onScroll(e, e, 0, 0);

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mClicked = true;

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            boolean hv = false;
            int wayId = -1;

            // Centers the cursor on the current touch point.
            mThis.mCursorView.setTranslationX(e2.getX() - mThis.mCursorView.getWidth()/2);
            mThis.mCursorView.setTranslationY(e2.getY() - mThis.mCursorView.getHeight()/2);

            // GestureDetector passes the previous position minus the current one, so a positive
            // total means the finger moved left. Example with EFFECTIVE_DIST at 200px: a total of
            // 210 selects left. The horizontal checks come first, so a diagonal swipe that passes
            // both limits picks left or right.
            mDistX += distanceX;
            mDistY += distanceY;
            if (mDistX >= EFFECTIVE_DIST) { // scroll to the left
                wayId = R.attr.state_5way_pressed_left;
            } else if (mDistX < -EFFECTIVE_DIST) {
                wayId = R.attr.state_5way_pressed_right;
            } else if (mDistY >= EFFECTIVE_DIST) {
                wayId = R.attr.state_5way_pressed_up;
            } else if (mDistY < -EFFECTIVE_DIST) {
                wayId = R.attr.state_5way_pressed_down;
            }

            // Clears both totals after a direction fires, so the next one needs another full
            // EFFECTIVE_DIST of travel.
            if (-1 != wayId) {
                hv = true;
                mDistX = 0;
                mDistY = 0;
            }

            if (hv) {
                mThis.mGestureView.show(wayId);

                // In repeat mode the key is already held, so the same direction sends nothing. A
                // new direction sends the old key with false and the new key with true, the same
                // flags onUp and the runnable use to end and start a held key.
                if (mInRepeatMode) {
                    if (mLastWayId != wayId) { // way changed
                        RcUtil.getInst().sendKeyEventIf(mLastWayId, false, true);
                        RcUtil.getInst().sendKeyEventIf(wayId, true, true);
                        sendRepeatModeUt(wayId, false);
                    }
                } else {
                    if (-1 != mLastWayId) {
                        // Compares squared distances to avoid a square root. If the finger has
                        // left the slop circle around the anchor, the hold timer restarts from the
                        // new point; otherwise it keeps running.
                        if ((e2.getX() - mNoMoveX) * (e2.getX() - mNoMoveX) + (e2.getY() - mNoMoveY) * (e2.getY() - mNoMoveY)
                                > mThis.mViewCfg.getScaledTouchSlop() * mThis.mViewCfg.getScaledTouchSlop()) {
                            LegoApp.handler().removeCallbacks(mNoMoveRunnable);
                            mNoMoveX = Math.round(e2.getX());
                            mNoMoveY = Math.round(e2.getY());
                            LegoApp.handler().postDelayed(mNoMoveRunnable, CHECK_NO_MOVE_TIMEOUT);
                        }
                    }

                    // Velocity is in pixels per second because of the 1000 ms unit, and only the
                    // axis of the chosen direction counts.
                    mVt.addMovement(e2);
                    mVt.computeCurrentVelocity(1000);
                    int scrollSpeed = 0;
                    if (R.attr.state_5way_pressed_left == wayId || R.attr.state_5way_pressed_right == wayId) {
                        scrollSpeed = Math.abs(Math.round(mVt.getXVelocity()));
                    } else if (R.attr.state_5way_pressed_up == wayId || R.attr.state_5way_pressed_down == wayId) {
                        scrollSpeed = Math.abs(Math.round(mVt.getYVelocity()));
                    } else {
                        AssertEx.logic(false);
                    }

                    // A fast swipe of 10000 px/s or more sends two clicks and anything slower
                    // sends one; at 12000 px/s, two clicks go out.
                    int times = scrollSpeed < 10000 ? 1 : 2;
                    for (; times > 0; times--) {
                        RcUtil.getInst().sendKeyClickEventIf(wayId, false);
                    }

                    // The first direction of a gesture vibrates and starts the hold timer from the
                    // current point.
                    if (-1 == mLastWayId) { // first way of this gesture
                        RcUtil.getInst().vibrateIf();
                        mNoMoveX = Math.round(e2.getX());
                        mNoMoveY = Math.round(e2.getY());
                        LegoApp.handler().postDelayed(mNoMoveRunnable, CHECK_NO_MOVE_TIMEOUT);
                    }
                }

                mLastWayId = wayId;
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Ends the normal gesture first, then sets mIsLongPressed. It replays a fresh
            // ACTION_DOWN at the same point, which onTouchEvent now routes to the wheel detector,
            // so the wheel opens under the finger. The second onUp clears the normal listener's
            // state again after the replay.
            onUp();

            if (! mThis.mIsLongPressed) {
                mThis.mIsLongPressed = true;

                long now = SystemClock.uptimeMillis();
                MotionEvent me = MotionEvent.obtain(now, now,
                        MotionEvent.ACTION_DOWN, e.getX(), e.getY(),
                        e.getPressure(), e.getSize(), e.getMetaState(),
                        e.getXPrecision(), e.getYPrecision(), e.getDeviceId(),
                        e.getEdgeFlags());
                mThis.onTouchEvent(me);
                // The synthetic event came from MotionEvent.obtain, so it is recycled once
                // dispatched.
                me.recycle();

                onUp();
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {

            return false;
        }

        @Override
        public void onUp() {
            // A tap sends a center click and plays the click animation. Otherwise, in repeat mode,
            // the held direction key is released.
            if (mClicked) {
                RcUtil.getInst().sendKeyClickEventIf(R.attr.state_5way_pressed_center, true);
                mThis.mCursorView.hideWithClickAnim();

                mThis.sendActionUt(TouchpadAct.SINGLE_CLICK, null);
            } else {
                if (mInRepeatMode) {
                    RcUtil.getInst().sendKeyEventIf(mLastWayId, false, false);
                }

                mThis.mCursorView.hideWithFadeoutAnim();
            }

            mThis.mGestureView.hide(true);

            reset();
        }

        /**
         * Also removes the pending hold timer, so it cannot fire after the gesture ends, and
         * clears the VelocityTracker so speed is measured per gesture.
         */
        private void reset() {
            mDistX = 0;
            mDistY = 0;
            mClicked = false;
            mLastWayId = -1;
            mInRepeatMode = false;

            mNoMoveX = 0;
            mNoMoveY = 0;
            mVt.clear();
            LegoApp.handler().removeCallbacks(mNoMoveRunnable);
        }

        /**
         * Reports repeat mode with the direction's resource entry name and whether this is the
         * first key held in the gesture.
         */
        private void sendRepeatModeUt(int keyId, boolean firstTime) {
            Properties p = new Properties();
            p.setProperty("way", LegoApp.ctx().getResources().getResourceEntryName(keyId));
            p.setProperty("is_first", String.valueOf(firstTime));
            mThis.sendActionUt(TouchpadAct.REPEAT_MODE, p);
        }
    }

    private static class GestureListener_lp implements IMyGestureListener {
        private TouchpadView mThis;

        public GestureListener_lp(TouchpadView thiz) {
            mThis = thiz;
        }

        /**
         * mImgWay is -1 when nothing is selected. mView is null outside a wheel gesture, which
         * guards onScroll.
         */
        private int mImgWay = -1;
        private RcKeysWheel mView;
        private int mAngle;

        @Override
        public boolean onDown(MotionEvent e) {
            reset();

            mThis.sendActionUt(TouchpadAct.KEYSWHEEL_POPUP, null);
            mThis.mKeysWheelPopup.showAsPopup();

            mView = mThis.mKeysWheelPopup.view(RcKeysWheel.class);
            updateImgWay(R.attr.state_keywheel_center);
            // Measures with unspecified specs (0, 0) to get the wheel's size before layout, so the
            // wheel can be centered on the touch point.
            mView.measure(0, 0);

            // Converts the touch point from this view's coordinates to the activity's content
            // view, then centers the wheel there. This assumes the context is a BaseActivity.
            Point pt = new Point(Math.round(e.getX()), Math.round(e.getY()));
            ViewGroup parentView = (ViewGroup) ((BaseActivity) mThis.getContext())
                    .getWindow().findViewById(android.R.id.content);
            pt = ViewUtil.convertViewCoordinate_up(pt, mThis, parentView);

            mView.setTranslationX(pt.x - mView.getMeasuredWidth()/2);
            mView.setTranslationY(pt.y - mView.getMeasuredHeight()/2);

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (null != mView) {
                // dy is negated so that up is positive, as atan2 expects. A finger moving straight
                // up gives an angle of 90, right gives 0 and left gives 180.
                int dx = Math.round(e2.getX() - e1.getX());
                int dy = - Math.round(e2.getY() - e1.getY());
                mAngle = (int) Math.toDegrees(Math.atan2(dy, dx));

                // Squared distance from the touch-down point, checked against the squared center
                // radius. With radius 60, dx 40 and dy 50 give 4100 > 3600, which selects back;
                // anything inside the radius selects center.
                int dist = dx * dx + dy * dy;

                if (dist > mView.getCenterRadius() * mView.getCenterRadius()) {
                    updateImgWay(R.attr.state_keywheel_back);
                } else {
                    updateImgWay(R.attr.state_keywheel_center);
                }
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onUp() {
            // Dismisses the popup only if it is currently showing.
            if (PopupDef.PopupStat.SHOW == mThis.mKeysWheelPopup.getPopupStat()) {
                mThis.mKeysWheelPopup.dismissIf();
            }

            // Only a non-center selection sends a key, so releasing inside the center sends
            // nothing. The overlay is shown and then hidden only while a fragment is attached.
            if (-1 != mImgWay && R.attr.state_keywheel_center != mImgWay) {
                if (mThis.haveFragment()) {
                    mThis.mGestureView.show(mImgWay);
                    mThis.mGestureView.hide(true);
                }

                RcUtil.getInst().sendKeyClickEventIf(mImgWay, true);

                Properties p = new Properties();
                p.setProperty("way", LegoApp.ctx().getResources().getResourceEntryName(mImgWay));
                p.setProperty("angel", String.valueOf(mAngle));
                mThis.sendActionUt(TouchpadAct.KEYSWHEEL_POPUP_SCROLL, p);
            }

            reset();
        }

        /**
         * Pushes the selection to the wheel view only when it changes, and only while a view is
         * held.
         */
        private void updateImgWay(int newImgWay) {
            if (mImgWay != newImgWay) {
                mImgWay = newImgWay;

                if (null != mView) {
                    mView.setImgWay(mImgWay);
                }
            }
        }

        private void reset() {
            mView = null;
            mImgWay = -1;
            mAngle = 0;
        }
    }

    /**
     * Gives the touch slop used by the hold-still check in the normal listener.
     */
    private ViewConfiguration mViewCfg = ViewConfiguration.get(LegoApp.ctx());

    private IMyGestureListener mGestureListener_normal =
            new GestureListener_normal(this);
    /**
     * Both detectors are built with the app context while the fields initialize, before any
     * constructor body runs.
     */
    private GestureDetector mGestureDetector_normal =
            new GestureDetector(LegoApp.ctx(), mGestureListener_normal);

    private IMyGestureListener mGestureListener_lp =
            new GestureListener_lp(this);
    private GestureDetector mGestureDetector_lp =
            new GestureDetector(LegoApp.ctx(), mGestureListener_lp);

    /**
     * Picks which detector gets touch events. The normal listener's onLongPress sets it, and an up
     * or cancel in wheel mode clears it.
     */
    private boolean  mIsLongPressed;

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent e) {
        int action = e.getActionMasked();

        if (mIsLongPressed) {
            mGestureDetector_lp.onTouchEvent(e);

            if (MotionEvent.ACTION_UP == action ||
                    MotionEvent.ACTION_CANCEL == action) {
                mGestureListener_lp.onUp();
                mIsLongPressed = false;
            }
        } else {
            mGestureDetector_normal.onTouchEvent(e);

            if (MotionEvent.ACTION_UP == action ||
                    MotionEvent.ACTION_CANCEL == action) {
                mGestureListener_normal.onUp();
            }
        }

        // Always returns true, so this view keeps receiving the rest of each touch stream.
        return true;
    }

    /**
     * Shows the gesture overlay while back, home or menu is pressed on the general keys view, and
     * hides it on release, only while a fragment is attached.
     */
    private RcCommon.IRcKeyEventListener mRcKeyEventListener = new RcCommon.IRcKeyEventListener() {
        @Override
        public void onKeyDown(int rcKeyId) {
            if (haveFragment()) {
                if (needShowGesture(rcKeyId)) {
                    mGestureView.show(rcKeyId);
                }
            }
        }

        @Override
        public void onKeyUp(int rcKeyId) {
            if (haveFragment()) {
                if (needShowGesture(rcKeyId)) {
                    mGestureView.hide(true);
                }
            }
        }

        @Override
        public void onKeyClick(int rcKeyId) {
        }
    };

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        super.onFragmentViewCreated(fragment);

        fragment.page().titlebar().setElemAt(
                new TitleElem_rcGuide(),
                TitlebarDef.TitlebarRoomId.RIGHT_1);
        // Passes the fragment's remote-control mode to the guide element that was just placed at
        // RIGHT_1.
        fragment.page().titlebar().r1(TitleElem_rcGuide.class).setRcMode(fragment().getRcMode());

        mGeneralKeysView.setRcKeyEventInterceptor(mRcKeyEventListener);

        mKeysWheelPopup.setCaller((BaseActivity)getContext());
        // No mask and no closing on outside touch, because the finger stays in this view and the
        // wheel listener's onUp dismisses the popup.
        mKeysWheelPopup.prepare(new PopupDef.PopupOpt().setNeedMask(false).setCloseOnTouchOutside(false));

        // The guide opens only while the flag is unset (it defaults to true). The flag is written
        // as false with a synchronous commit before the guide activity opens, so the guide appears
        // once.
        if (SpMgr.getInst().getBoolean(SpMgr.getInst().versionSp(), SPK_SHOW_TOUCHPAD_GUIDE, true)) {
            SharedPreferences.Editor editor = SpMgr.getInst().newVersionSpEditor();
            editor.putBoolean(SPK_SHOW_TOUCHPAD_GUIDE, false);
            editor.commit();

            TouchpadGuideActivity.open(fragment.activity());
        }
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        super.onFragmentDestroyView(fragment);

        // Undoes onFragmentViewCreated: closes the popup, drops the key interceptor and removes
        // the titlebar element.
        mKeysWheelPopup.closeObj();
        mGeneralKeysView.clearRcKeyEventInterceptor();

        fragment.page().titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
        super.onFragmentResume(fragment);
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
        super.onFragmentPause(fragment);

        // Runs both listeners' finger-up path on pause, so no direction key stays held and the
        // wheel popup is dismissed.
        mGestureListener_normal.onUp();
        mGestureListener_lp.onUp();
    }

    private void constructor() {
    }

    /**
     * Adds the action name as "type" and reports it under "Gesture"; a null map is replaced by an
     * empty one.
     */
    private void sendActionUt(TouchpadAct act, @Nullable Properties p) {
        if (null == p) {
            p = new Properties();
        }

        p.setProperty("type", act.name());
        SupportApiBu.api().ut().ctrlClicked("Gesture", p);
    }

    /**
     * Popup that inflates the keys-wheel layout and gives a long vibration each time it is shown.
     */
    private static class KeysWheelPopup extends PopupBase {
        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.rc_touchpad_keyswheel, parent);
        }

        @Override
        protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        }

        @Override
        protected void onPopupShow() {
            super.onPopupShow();

            RcUtil.getInst().longVibrateIf();
        }

        @Override
        protected void onPopupDismissedIf(PopupDef.PopupDismissParam p) {
            super.onPopupDismissedIf(p);
        }
    }

    /**
     * Action names sent as the "type" property by sendActionUt.
     */
    private enum TouchpadAct {
        SINGLE_CLICK,
        REPEAT_MODE,
        KEYSWHEEL_POPUP,
        KEYSWHEEL_POPUP_SCROLL,
    }

    /**
     * Key of the flag that decides whether the touchpad guide still needs to be shown.
     */
    private static final String SPK_SHOW_TOUCHPAD_GUIDE = "show_touchpad_guide";
}
