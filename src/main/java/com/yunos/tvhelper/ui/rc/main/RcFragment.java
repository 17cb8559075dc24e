/*
 * Page fragment for the remote-control screen: it puts a mode picker in the titlebar center and a
 * back element on the left, and shows the pad for the chosen mode in rc_pad_container. The initial
 * mode comes from state the activity saved earlier, or else from the fragment arguments written by
 * create. Each mode the picker reports is stored through RcModeMgr, swaps in a new RcPadFragment
 * and sets the activity orientation. The picker's current mode is saved back to the activity's
 * state.
 */
package com.yunos.tvhelper.ui.rc.main;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.rcpad.RcPadFragment;

public class RcFragment extends PageFragment {

    private static final String EXTRA_RC_MODE = "rc_mode";

    private String tag() {

        return LogEx.tag(this);
    }

    public static RcFragment create(RcCommon.RcMode emMode) {
        AssertEx.logic(null != emMode);

        RcFragment ret = new RcFragment();

        // Stored as a fragment argument so the mode is still available if the framework recreates
        // the fragment.
        ret.getArgumentsEx(true)
                .putSerializable(EXTRA_RC_MODE, emMode);

        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        RcCommon.RcMode emInitMode = (RcCommon.RcMode) activity()
                .fragmentSavedStat().getSerializable(EXTRA_RC_MODE);

        // Saved state wins over the argument, so a mode picked by the user is restored instead of
        // the one the page was opened with.
        if (null != emInitMode) {
            LogEx.i(tag(), "get init mode by saved stat: " + emInitMode);
        } else {
            emInitMode = (RcCommon.RcMode) getArguments().getSerializable(EXTRA_RC_MODE);
            AssertEx.logic(null != emInitMode);
            LogEx.i(tag(), "get init mode by fragment argument: " + emInitMode);
        }

        titlebar()
                .setElemAt(new TitleElem_rcPicker(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        titlebar().view().setBackgroundResource(R.drawable.rc_titlebar_bg);

        // init has to come before the picker has a view, since it asserts that; the picker applies
        // this mode, and so calls mRcPickerListener, once its own view is created.
        titlebar().center(TitleElem_rcPicker.class).
                init(mRcPickerListener, emInitMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveStateToActivity(@NonNull Bundle outState) {
        super.onSaveStateToActivity(outState);

        if (stat().haveView()) {
            // Saved only while the view exists, because the picker is reached through the
            // titlebar.
            outState.putSerializable(EXTRA_RC_MODE, titlebar()
                    .center(TitleElem_rcPicker.class).getRcMode());
        }
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        inflater.inflate(R.layout.fragment_rc, container);
    }

    private TitleElem_rcPicker.IRcPickerListener mRcPickerListener = new TitleElem_rcPicker.IRcPickerListener() {

        @Override
        public void onRcModeSelected(RcCommon.RcMode emMode) {

            // Ignores callbacks that arrive without a view, when rc_pad_container cannot be
            // targeted.
            if (!stat().haveView()) {
                return;
            }

            RcModeMgr.getInst().updateRcGroupMode(emMode);

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.rc_pad_container, RcPadFragment.create(emMode))
                    .commit();

            activity().setRequestedOrientation(emMode.mIsPortrait
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    };

    @Override
    protected UtPublic.UtPage getUtPage() {

        return null;
    }
}
