/*
 * Base FrameLayout for remote-control pad layouts, which tracks its owning RcPadFragment through
 * fragment lifecycle callbacks. While that fragment is resumed, it listens for the IDC connection.
 * Once the connection is established, it listens for input-boost availability and switches input
 * boost to the fragment's RC mode, falling back to DEFAULT when unavailable. It also publishes the
 * on-screen centre of the joystick picker key to RcCommon.s_mPickerKeyPos and repositions the ASR
 * button on each layout. Subclasses get a helper that shows a once-only toast about missing motion
 * sensors.
 */
package com.yunos.tvhelper.ui.rc.main.rcpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.asr.AsrFragment;
import com.yunos.tvhelper.ui.rc.asr.AsrView;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.activity.JoystickGuideActivity;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class BaseRcPadView extends FrameLayout implements UiAppDef.IFragmentEvtListener {

    private String tag() {
        return LogEx.tag(this);
    }

    public BaseRcPadView(Context context) {
        super(context);
        constructor();
    }

    public BaseRcPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public BaseRcPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Not every layout has this key, so every later use checks it for null first.
        mJoystickPickerKey = findViewById(R.id.rc_key_joystick_picker);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Returns null until a fragment is attached, because the search starts from mFragment.
        AsrFragment asrFragment = getAsrFragment();
        if (null != asrFragment)
            asrFragment.view(AsrView.class).adjustBtnPos();
    }

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        // The cast assumes every host fragment is an RcPadFragment.
        mFragment = (RcPadFragment) fragment;

        if (null != mJoystickPickerKey)
            mJoystickPickerKey.addOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        if (null != mJoystickPickerKey)
            mJoystickPickerKey.removeOnLayoutChangeListener(mOnLayoutChangeListener);

        // From here on, haveFragment returns false and fragment() fails its assertion.
        mFragment = null;
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
        // Paired with the unregister in onFragmentPause, so connection events are handled only
        // while the fragment is resumed.
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    /**
     * Precondition: callers must be between onFragmentViewCreated and onFragmentDestroyView.
     */
    public RcPadFragment fragment() {
        AssertEx.logic(null != mFragment);
        return mFragment;
    }

    public boolean haveFragment() {
        return null != mFragment;
    }

    /**
     * strId stays -1 when a gyro is present. With only a G-sensor it becomes rc_no_gyro, and with
     * neither it becomes rc_no_gsensor. A message is only shown when showToast is also true.
     */
    protected void checkSensor(boolean showToast) {
        int strId = -1;
        if (IbApiBu.api().sensor().haveGyroSensor()) {
            // 有陀螺仪
        } else if (IbApiBu.api().sensor().haveGSensor()) {
            strId = R.string.rc_no_gyro;
        } else {
            strId = R.string.rc_no_gsensor;
        }

        if (-1 != strId && showToast) {
            if (SpMgr.getInst().getBoolean(SpMgr.getInst().versionSp(),
                    getSensorToastSpKey(), false)) {
                // not notify anymore
                return;
            }

            // The flag is written before the toast, so each subclass shows it at most once.
            SharedPreferences.Editor ed = SpMgr.getInst().newVersionSpEditor();
            ed.putBoolean(getSensorToastSpKey(), true);
            ed.apply();

            Toast.makeText(LegoApp.ctx(), LegoApp.ctx().getString(strId), Toast.LENGTH_SHORT).show();
        }
    }

    private RcPadFragment mFragment;
    private View mJoystickPickerKey;

    private OnLayoutChangeListener mOnLayoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Layout changes can arrive after the fragment detached, and the conversion below
            // needs mFragment's activity.
            if (null == mFragment)
                return;

            if (mJoystickPickerKey == v) {
                // Converts the key's centre into coordinates of the activity content view. For
                // example, a 120x80 key starts from local point (60,40).
                RcCommon.s_mPickerKeyPos = ViewUtil.convertViewCoordinate_up(new Point(
                                mJoystickPickerKey.getWidth() / 2, mJoystickPickerKey.getHeight() / 2),
                                mJoystickPickerKey,
                                (ViewGroup) mFragment.activity().findViewById(android.R.id.content));

                // With no position listener registered, the one-time guide is considered;
                // otherwise only the listener is notified.
                if (null == RcCommon.s_mPickerKeyPosListener)
                    showJoystickGuideIf();
                else
                    RcCommon.s_mPickerKeyPosListener.onRcPickerKeyPosUpdated();
            }
        }
    };

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            // Availability is watched only while the IDC link is up and dropped on disconnect.
            IbApiBu.api().observer().registerAvailListener(mIbAvailListener);
        }

        @Override
        public void onDisconnected() {
            IbApiBu.api().observer().unregisterAvailListener(mIbAvailListener);
        }
    };

    private IbPublic.IIbAvailListener mIbAvailListener = new IbPublic.IIbAvailListener() {
        @Override
        public void onIbAvailable() {
            // fragment() asserts a fragment is attached, and the input-boost mode comes from the
            // fragment's current RC mode.
            IbApiBu.api().ib().changeMode(fragment().getRcMode().mIbMode);
        }

        @Override
        public void onIbUnavailable() {
            IbApiBu.api().ib().changeMode(IbPublic.IbMode.DEFAULT);
        }
    };

    private void showJoystickGuideIf() {
        // The flag defaults to true, so the guide opens the first time. commit writes the false
        // value synchronously, before the guide activity opens.
        final String JOYSTICK_GUIDE_SP_KEY = "show_joystick_guide";
        final boolean showGuide = SpMgr.getInst().getBoolean(
                SpMgr.getInst().versionSp(), JOYSTICK_GUIDE_SP_KEY, true);
        if (showGuide) {
            SharedPreferences.Editor ed = SpMgr.getInst().newVersionSpEditor();
            ed.putBoolean(JOYSTICK_GUIDE_SP_KEY, false);
            ed.commit();
            JoystickGuideActivity.open(mFragment.activity());
        }
    }

    private void constructor() {
    }

    @Nullable
    private AsrFragment getAsrFragment() {
        // Walks from the pad fragment up through its parents, checking each child manager for
        // asr_fragment; the nearest match wins.
        Fragment ancestor = mFragment;
        AsrFragment asrFragment = null;

        while (null != ancestor) {
            asrFragment = (AsrFragment) ancestor.getChildFragmentManager()
                    .findFragmentById(R.id.asr_fragment);
            if (null != asrFragment)
                break;

            ancestor = ancestor.getParentFragment();
        }

        return asrFragment;
    }

    private String getSensorToastSpKey() {
        // Keyed by simple class name, so each subclass has its own once-only toast flag.
        return "SP_KEY_NeedSensorToast_" + getClass().getSimpleName();
    }

}
