/*
 * Gamepad pad layout that wires two analog sticks, a five-way pad, trigger and bumper keys,
 * select/start and an X/Y/A/B group to listeners. Stick movement is sent through RcUtil as
 * per-stick axis percentages. Keys send separate down and up events, and clicks are ignored.
 */
package com.yunos.tvhelper.ui.rc.main.rcpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcUtil;
import com.yunos.tvhelper.ui.rc.main.view.RcFivewayImg;
import com.yunos.tvhelper.ui.rc.main.view.RcKeyContainer;
import com.yunos.tvhelper.ui.rc.main.view.RcKeyGroup;
import com.yunos.tvhelper.ui.rc.main.view.RcStickView;

public class JoystickView extends BaseRcPadView {

    private String tag() {
        return LogEx.tag(this);
    }

    public JoystickView(Context context) {
        super(context);
        constructor();
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @Override
    protected void onFinishInflate() {
        // super runs first so the base class can look up the optional picker key.
        super.onFinishInflate();

        ((RcStickView) findViewById(R.id.rc_stick_left)).setStickEventListener(mStickListener);
        ((RcStickView) findViewById(R.id.rc_stick_right)).setStickEventListener(mStickListener);

        ((RcFivewayImg) findViewById(R.id.rc_joystick_fiveway)).setKeyEventListener(mKeyListener);
        ((RcKeyContainer) findViewById(R.id.rc_key_lt)).setKeyEventListener(mKeyListener);
        ((RcKeyContainer) findViewById(R.id.rc_key_lb)).setKeyEventListener(mKeyListener);

        ((RcKeyContainer) findViewById(R.id.rc_key_rb)).setKeyEventListener(mKeyListener);
        ((RcKeyContainer) findViewById(R.id.rc_key_rt)).setKeyEventListener(mKeyListener);

        ((RcKeyContainer) findViewById(R.id.rc_key_select)).setKeyEventListener(mKeyListener);
        ((RcKeyContainer) findViewById(R.id.rc_key_start)).setKeyEventListener(mKeyListener);

        // The group is told its member ids in X, Y, A, B order.
        RcKeyGroup keyGroup = (RcKeyGroup) findViewById(R.id.rc_joystick_xyab);
        keyGroup.setKeyIds(
                R.id.rc_key_x,
                R.id.rc_key_y,
                R.id.rc_key_a,
                R.id.rc_key_b
        );
        keyGroup.setKeyEventListener(mKeyListener);
    }

    private void constructor() {
    }

    private RcCommon.IRcStickEventListener mStickListener = new RcCommon.IRcStickEventListener() {
        @Override
        public void onUpdateAxis(View v, int xPercent, int yPercent) {
            // Only the left stick sets isLeft. An unexpected id fails the assertion and, if
            // execution continues, is sent as the right stick.
            boolean isLeft = false;
            if (R.id.rc_stick_left == v.getId()) {
                isLeft = true;
            } else if (R.id.rc_stick_right == v.getId()) {
            } else {
                AssertEx.logic(false);
            }

            // The percentages are passed through unchanged; RcUtil decides whether to send.
            RcUtil.getInst().sendStickEventIf(isLeft, xPercent, yPercent);
        }
    };

    private RcCommon.IRcKeyEventListener mKeyListener = new RcCommon.IRcKeyEventListener() {
        // Clicks are ignored because the down and up events already carry the full press.
        @Override
        public void onKeyClick(int id) {
        }

        @Override
        public void onKeyDown(int id) {
            // The down and up handlers differ only in the second argument; the third is true for
            // both.
            RcUtil.getInst().sendKeyEventIf(id, true, true);
        }

        @Override
        public void onKeyUp(int id) {
            RcUtil.getInst().sendKeyEventIf(id, false, true);
        }
    };

}
