/*
 * A compact floating remote pad. The five-way pad and the home, menu, back and OK keys forward
 * each press and release through RcUtil, with a vibration on press. The exit key reacts only to a
 * click, which vibrates and finishes the hosting activity.
 */
package com.yunos.tvhelper.ui.rc.floatingpad;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcUtil;
import com.yunos.tvhelper.ui.rc.main.view.RcFivewayView;
import com.yunos.tvhelper.ui.rc.main.view.RcKeyContainer;

public class RcFloatingpadFragment extends BaseFragment {
    private String tag() {
        return LogEx.tag(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_rc_floatingpad, container, false);
    }

    /**
     * The five-way pad and four keys share one listener, which lets RcUtil map each view or state
     * id to a remote key; the exit key gets a separate listener.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((RcFivewayView) view().findViewById(R.id.rc_floatingpad_fiveway)).setKeyEventListener(mKeyListener);

        ((RcKeyContainer) view().findViewById(R.id.rc_key_home)).setKeyEventListener(mKeyListener);
        ((RcKeyContainer) view().findViewById(R.id.rc_key_menu)).setKeyEventListener(mKeyListener);
        ((RcKeyContainer) view().findViewById(R.id.rc_key_back)).setKeyEventListener(mKeyListener);
        ((RcKeyContainer) view().findViewById(R.id.rc_key_ok)).setKeyEventListener(mKeyListener);

        ((RcKeyContainer) view().findViewById(R.id.rc_exit)).setKeyEventListener(mExitKeyListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private RcCommon.IRcKeyEventListener mKeyListener = new RcCommon.IRcKeyEventListener() {
        @Override
        public void onKeyDown(int viewId) {
            // Down and up are sent separately so the receiver sees a held key; the true last
            // argument vibrates on down only, because sendKeyEventIf ignores it for up.
            RcUtil.getInst().sendKeyEventIf(viewId, true, true);
        }

        @Override
        public void onKeyUp(int viewId) {
            RcUtil.getInst().sendKeyEventIf(viewId, false, true);
        }

        @Override
        public void onKeyClick(int viewId) {
        }
    };

    private RcCommon.IRcKeyEventListener mExitKeyListener = new RcCommon.IRcKeyEventListener() {
        @Override
        public void onKeyDown(int viewId) {
        }

        @Override
        public void onKeyUp(int viewId) {
        }

        @Override
        public void onKeyClick(int viewId) {
            // Clicks that arrive while the fragment has no view are dropped before the activity is
            // touched.
            if (!stat().haveView()) {
                return;
            }

            // Only the rc_exit id closes the activity, after a short vibration when the vibrate
            // preference is on.
            if (R.id.rc_exit == viewId) {
                RcUtil.getInst().vibrateIf();
                activity().finish();
            }
        }
    };
}
