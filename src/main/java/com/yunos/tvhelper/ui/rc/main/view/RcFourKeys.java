/*
 * Vertical, centered column of remote keys: home, back and menu send key-down and key-up events
 * through RcUtil, while the joystick picker key opens the joystick picker screen on click. The
 * children are looked up by id once inflation finishes, so the inflated layout must contain these
 * four ids as RcKeyContainer views. The hosting fragment is remembered between its view-created
 * and destroy-view callbacks and supplies the activity the picker is launched from.
 */
package com.yunos.tvhelper.ui.rc.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcUtil;
import com.yunos.tvhelper.ui.rc.main.activity.JoystickPickerActivity;

public class RcFourKeys extends LinearLayout implements UiAppDef.IFragmentEvtListener {

    private String tag() {
        return LogEx.tag(this);
    }

    public RcFourKeys(Context context) {
        super(context);
        constructor();
    }

    public RcFourKeys(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public RcFourKeys(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The flag makes the listener wiring run at most once even if onFinishInflate is called
        // again.
        if (mOnFinishInflateCalled) {
            return;
        }

        mOnFinishInflateCalled = true;

        ((RcKeyContainer)(findViewById(R.id.rc_key_home)))
                .setKeyEventListener(mKeyListener);
        ((RcKeyContainer)(findViewById(R.id.rc_key_back)))
                .setKeyEventListener(mKeyListener);
        ((RcKeyContainer)(findViewById(R.id.rc_key_menu)))
                .setKeyEventListener(mKeyListener);

        ((RcKeyContainer)(findViewById(R.id.rc_key_joystick_picker)))
                .setKeyEventListener(mPickerKeyListener);
    }

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        mFragment = null;
    }

    private boolean mOnFinishInflateCalled;

    private BaseFragment mFragment;

    private RcCommon.IRcKeyEventListener mKeyListener = new RcCommon.IRcKeyEventListener() {

        @Override
        public void onKeyClick(int keyId) {
        }

        @Override
        public void onKeyDown(int keyId) {
            // The key id reaches RcUtil unchanged; the second argument is true for down and false
            // for up.
            RcUtil.getInst().sendKeyEventIf(keyId, true, true);
        }

        @Override
        public void onKeyUp(int keyId) {
            RcUtil.getInst().sendKeyEventIf(keyId, false, true);
        }
    };

    private RcCommon.IRcKeyEventListener mPickerKeyListener = new RcCommon.IRcKeyEventListener() {

        @Override
        public void onKeyClick(int keyId) {

            // Without a fragment there is no activity to launch from, so clicks outside the
            // fragment's view lifetime are dropped.
            if (null == mFragment) {
                return;
            }

            if (R.id.rc_key_joystick_picker == keyId) {
                JoystickPickerActivity.open(mFragment.activity());

            } else {
                // This listener is wired only to the joystick picker key, so any other id fails
                // the assertion.
                AssertEx.logic(false);
            }
        }

        @Override
        public void onKeyDown(int keyId) {
        }

        @Override
        public void onKeyUp(int keyId) {
        }
    };
}
