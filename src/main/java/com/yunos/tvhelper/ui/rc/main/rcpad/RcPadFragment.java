/*
 * Shows the pad layout of one RcMode. create puts the mode in the fragment arguments, getRcMode
 * reads it back, and onCreateView inflates that mode's mLayoutResId. The mode must therefore be
 * set through create before the view is made.
 */
package com.yunos.tvhelper.ui.rc.main.rcpad;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.rc.main.RcCommon;

/**
 * Shows one remote-control pad: the layout of its mode, whose root (a BaseRcPadView) follows this
 * fragment's lifecycle.
 */
public class RcPadFragment extends BaseFragment {

    private static final String EXTRA_RC_MODE = "rc_mode";

    private String tag() {
        return LogEx.tag(this);
    }

    public static RcPadFragment create(RcCommon.RcMode mode) {
        // A null mode fails here, at creation, rather than later in getRcMode.
        AssertEx.logic(null != mode);
        RcPadFragment ret = new RcPadFragment();
        ret.getArgumentsEx(true).putSerializable(EXTRA_RC_MODE, mode);
        return ret;
    }

    @NonNull
    public RcCommon.RcMode getRcMode() {
        // The mode is read from the arguments on each call; it was stored as a Serializable, so
        // the cast restores the RcMode.
        RcCommon.RcMode mode = (RcCommon.RcMode) getArgumentsEx(false).getSerializable(EXTRA_RC_MODE);
        AssertEx.logic("no rc mode", null != mode);
        return mode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getRcMode().mLayoutResId, container, false);
    }
}
