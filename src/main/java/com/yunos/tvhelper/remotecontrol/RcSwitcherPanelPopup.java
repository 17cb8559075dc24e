/*
 * A popup that lists every RcCommon.RcMode as a clickable text item. Picking one closes the popup
 * with that mode's ordinal, and onDismiss turns the value back into a mode for the single
 * registered RcSwitcherListener. setCurrentItem keeps at most one item marked selected to show the
 * active mode.
 */
package com.yunos.tvhelper.remotecontrol;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.newpopup.PopupBase;

public class RcSwitcherPanelPopup extends PopupBase {

    private String tag() {
        return LogEx.tag(this);
    }

    public RcSwitcherPanelPopup(Activity caller) {
        super(caller);
    }

    @Override
    protected View createContentView(ViewGroup root) {
        return LayoutInflater.from(mCaller).inflate(R.layout.rc_switcher_panel_content, root);
    }

    @Override
    protected void onContentViewCreated() {
        // Each mode's view is found by its mViewID and tagged with the mode itself, so the click
        // handler can recover the mode from the clicked view.
        for (RcCommon.RcMode iter : RcCommon.RcMode.values()) {
            TextView v = (TextView) getPopupContentView().findViewById(iter.mViewID);
            v.setOnClickListener(mSwitchItemClickListener);
            v.setText(mCaller.getString(iter.mStrResID));
            v.setTag(iter);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss(int param) {
        super.onDismiss(param);

        AssertEx.logic(null != mListener);
        // A non-negative param is an RcMode ordinal from a click, and a negative one is reported
        // as null. The listener must be set before the popup is dismissed, or the assertion fails.
        mListener.onSelect(param >= 0 ? RcCommon.RcMode.values()[param] : null);
    }

    private View.OnClickListener mSwitchItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissIf(((RcCommon.RcMode) v.getTag()).ordinal());
        }
    };

    /**
     * mode must be non-null. The previous mode's view is deselected before the new one is
     * selected, and passing the current mode again does nothing.
     */
    public void setCurrentItem(RcCommon.RcMode mode) {
        if (mode != mCurMode) {
            if (null != mCurMode) {
                getPopupContentView().findViewById(mCurMode.mViewID).setSelected(false);
            }
            getPopupContentView().findViewById(mode.mViewID).setSelected(true);
            mCurMode = mode;
        }
    }

    private RcCommon.RcMode mCurMode;

    public interface RcSwitcherListener {
        void onSelect(RcCommon.RcMode mode);
    }

    private RcSwitcherListener mListener;

    public void setRcSwitcherListener(RcSwitcherListener listener) {
        // The listener may be set only once, and never to null.
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated called", null == mListener);
        mListener = listener;
    }

}
