/*
 * Shows a popup picker listing three joystick-group modes as clickable text items, and marks the
 * one RcModeMgr currently holds. Tapping an item stores that mode in RcModeMgr and finishes the
 * activity. The exit button sets mReqExit and finishes the activity as well. The result is not
 * reported at click time: when the view is destroyed, the shared RcCommon.s_mPickerListener, if
 * one is set, is told either to exit or which mode is now current. Cancelling the popup just
 * finishes the activity, so the unchanged mode gets reported.
 */
package com.yunos.tvhelper.ui.rc.main.joystickpicker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.popup.PopupWrapperView;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcModeMgr;

public class JoystickPickerFragment extends PageFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    private LinearLayout mPickerContainer;
    /**
     * Set only by the exit button. It decides whether onDestroyView calls onRequestExit or
     * onRcModeSelected on the listener.
     */
    private boolean mReqExit;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((PopupWrapperView) view().findViewById(R.id.joystickpicker_dlg_wrapper))
                .setCancelEventListener(mPopupCancelEvtListener);

        mPickerContainer = (LinearLayout) view().findViewById(R.id.joystickpicker_items);
        view().findViewById(R.id.joystickpicker_exit).setOnClickListener(mClickListener);

        // Items are appended in this order. The first gets no extra left margin and each later one
        // gets the 50dp gap that addItem applies.
        addItem(RcCommon.RcMode.JOYSTICK);
        addItem(RcCommon.RcMode.MOTIONPAD);
        addItem(RcCommon.RcMode.STEERINGWHEEL);

        // This must run after the items are added, because it marks the selection by walking the
        // container's children. It also writes the mode back to RcModeMgr.
        updateSelectedMode(RcModeMgr.getInst().getJoystickGroupMode());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is static and stays null unless a JoystickGroupFragment with a live view
        // set it. The mode reported is whatever RcModeMgr holds, which an item click has already
        // updated.
        if (null != RcCommon.s_mPickerListener) {
            if (mReqExit)
                RcCommon.s_mPickerListener.onRequestExit();
            else
                RcCommon.s_mPickerListener.onRcModeSelected(RcModeMgr.getInst().getJoystickGroupMode());
        }

        // Guarded because the container is only assigned in onViewCreated; the reference is then
        // dropped so it is not held after the view is gone.
        if (null != mPickerContainer) {
            mPickerContainer.removeAllViews();
            mPickerContainer = null;
        }
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_joystickpicker, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.GAME_HANDLE_SELECT;
    }

    private PopupDef.IPopupCancelEvtListener mPopupCancelEvtListener = new PopupDef.IPopupCancelEvtListener() {
        @Override
        public void onPopupCancelEvt() {
            // The haveView guard ignores cancel events that arrive after the view has been torn
            // down.
            if (stat().haveView())
                activity().finish();
        }
    };

    private void addItem(RcCommon.RcMode mode) {
        AssertEx.logic(null != mode);

        // Inflating with the container as root attaches the new item to it, so the item is read
        // back as the container's last child.
        View.inflate(mPickerContainer.getContext(), R.layout.rc_joystickpicker_item, mPickerContainer);
        TextView textView = (TextView) mPickerContainer.getChildAt(mPickerContainer.getChildCount() - 1);
        textView.setText(mode.mStrResId);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(mode.mImgResId), null, null);
        textView.setOnClickListener(mItemClickListener);
        // The tag carries the mode. updateSelectedMode compares it by reference, and the click
        // handler casts it back.
        textView.setTag(mode);

        // Only items after the first get the margin. With three items, the second and third each
        // get 50dp converted to pixels for the current display.
        if (mPickerContainer.getChildCount() > 1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            params.leftMargin = MetricsUtil.dpToPixel_int(getContext(), 50.0f);
        }
    }

    private void updateSelectedMode(RcCommon.RcMode mode) {
        AssertEx.logic(null != mode);

        for (int i = 0; i < mPickerContainer.getChildCount(); i++) {
            View view = mPickerContainer.getChildAt(i);
            // Only the child whose tag is this exact mode ends up selected; every other child is
            // cleared.
            view.setSelected(mode == view.getTag());
        }

        RcModeMgr.getInst().updateJoystickGroupMode(mode);
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stat().haveView()) {
                // The tracked control name appends the mode's string form to the prefix.
                SupportApiBu.api().ut().ctrlClicked("Game_Handle_Select_" + v.getTag());
                updateSelectedMode((RcCommon.RcMode) v.getTag());
                // Finishing leads to onDestroyView, which passes the newly stored mode to the
                // picker listener.
                activity().finish();
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stat().haveView()) {
                if (R.id.joystickpicker_exit == v.getId()) {
                    mReqExit = true;
                    SupportApiBu.api().ut().ctrlClicked("Game_Handle_Select_exit");
                    activity().finish();
                } else {
                    // Only the exit view is given this listener, so any other id is a logic error.
                    AssertEx.logic(false);
                }
            }
        }
    };
}
