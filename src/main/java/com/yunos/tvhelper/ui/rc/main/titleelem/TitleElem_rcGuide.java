/*
 * Title-bar image button that shows the remote-control guide icon and, when clicked while the
 * remote is in touchpad mode, opens the touchpad guide screen; the mode must be pushed in through
 * setRcMode before a click for it to open anything.
 */
package com.yunos.tvhelper.ui.rc.main.titleelem;

import android.os.Bundle;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.activity.TouchpadGuideActivity;

public class TitleElem_rcGuide extends TitleElem_imgbtn {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setImg(R.drawable.ic_rc_guide_selector);
        setClickListener(mClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setRcMode(RcCommon.RcMode rcMode) {
        mRcMode = rcMode;
    }

    private RcCommon.RcMode mRcMode;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clicks that arrive after the element's view is gone are dropped before activity() is
            // used.
            if (!stat().haveView()) {
                return;
            }

            if (RcCommon.RcMode.TOUCHPAD == mRcMode) {
                TouchpadGuideActivity.open(activity());

            } else {
                // Any other mode, including null when setRcMode was never called, fails the logic
                // assertion and nothing opens.
                AssertEx.logic("unexpected rc mode: " + mRcMode, false);
            }
        }
    };
}
