/*
 * Hosts the pad for the chosen joystick-group mode in a child container. It installs itself as the
 * static RcCommon.s_mPickerListener for as long as its view exists. On view creation it
 * immediately shows the mode stored in RcModeMgr. Later, the picker reports a new mode or an exit
 * request through that same listener.
 */
package com.yunos.tvhelper.ui.rc.main.rcpad;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcModeMgr;

public class JoystickGroupFragment extends PageFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RcCommon.s_mPickerListener = mPickerListener;
        // Calling the listener directly loads the initial pad through the same path that later
        // selections use.
        RcCommon.s_mPickerListener.onRcModeSelected(RcModeMgr.getInst().getJoystickGroupMode());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the picker cannot call back into a fragment that has no view.
        RcCommon.s_mPickerListener = null;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_joystick_group, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // No page is reported for tracking here.
        return null;
    }

    private RcCommon.IRcPickerListener mPickerListener = new RcCommon.IRcPickerListener() {
        @Override
        public void onRcModeSelected(@Nullable RcCommon.RcMode mode) {
            LogEx.i(tag(), "hit, mode: " + mode);
            // A null mode is ignored. replace swaps out any previous pad, and
            // commitAllowingStateLoss lets the swap happen even after state was saved. The
            // orientation then follows the mode's mIsPortrait flag.
            if (stat().haveView() && null != mode) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.joystick_group_container,
                                RcPadFragment.create(mode))
                        .commitAllowingStateLoss();

                // set orientation
                activity().setRequestedOrientation(mode.mIsPortrait
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onRequestExit() {
            LogEx.i(tag(), "hit");
            // Exit only finishes the activity if the view still exists.
            if (stat().haveView())
                activity().finish();
        }
    };

}
