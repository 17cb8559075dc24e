/*
 * Hosts the remote-control pads. The titlebar holds a mode picker in the center and a back element
 * with a close image on the left, and a child container is refilled with
 * RcPadFragment.create(mode) each time the picker reports a mode. Each selection also locks the
 * activity to the mode's portrait or landscape orientation. On every resume the activity finishes
 * itself if a dongle is connected.
 */
package com.yunos.tvhelper.ui.rc.main.rcpad;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.titleelem.TitleElem_rcPicker;

public class RcGroupFragment extends PageFragment {
    private String tag () {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view,
            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar()
        .setElemAt(new TitleElem_rcPicker(), TitlebarDef.TitlebarRoomId.CENTER)
        .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        // l1 and center look up elements by class, so these calls must come after the setElemAt
        // calls above.
        titlebar().l1(TitleElem_back.class).setCustomizedBackImg(R.drawable.ic_rc_close_selector);
        titlebar().center(TitleElem_rcPicker.class).setPickerListener(mRcPickerListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this is checked on each resume, connecting a dongle while the page is in the
        // background closes it on return.
        if (UiApiBu.dongle().isDongleConnect(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater,
            ViewGroup superView) {
        super.onCreatePageContentView(inflater, superView);
        inflater.inflate(R.layout.fragment_rc_group, superView);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    private RcCommon.IRcPickerListener mRcPickerListener = new RcCommon.IRcPickerListener() {
        @Override
        public void onRcModeSelected(@Nullable RcCommon.RcMode rcMode) {
            LogEx.i(tag(), "mode: " + rcMode);

            // A null mode is only logged, and the current pad and orientation stay as they are.
            if (null != rcMode) {
                // commitAllowingStateLoss lets the swap go through even after state has been
                // saved; the cost is that the change may be missing when state is restored.
                getChildFragmentManager().beginTransaction()
                .replace(R.id.rc_group_container, RcPadFragment.create(rcMode))
                .commitAllowingStateLoss();

                // For example, a mode with mIsPortrait true gives SCREEN_ORIENTATION_PORTRAIT, and
                // any other mode gives landscape.
                activity().setRequestedOrientation(rcMode.mIsPortrait ?
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onRequestExit() {
            // An exit request from the picker counts as a logic error in this page.
            AssertEx.logic(false);
        }
    };
}
