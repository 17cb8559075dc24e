/*
 * Title-bar mode picker that lists the keypad and touchpad remote modes as tappable text items and
 * marks the item matching the current mode as selected. On view creation it builds the items and
 * then applies the mode stored in RcModeMgr; every applied mode is written back to RcModeMgr and
 * reported to the optional picker listener. A tap on an unselected item runs the same apply path,
 * while a tap on the already selected item does nothing.
 */
package com.yunos.tvhelper.ui.rc.main.titleelem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.uielem.titlebar.BaseTitleElem;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcModeMgr;

public class TitleElem_rcPicker extends BaseTitleElem {

    private String tag() {
        return LogEx.tag(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rc_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPickerContainer = (LinearLayout)view.findViewById(R.id.rc_picker_container);

        addItem(RcCommon.RcMode.KEYPAD);
        addItem(RcCommon.RcMode.TOUCHPAD);

        applyMode(RcModeMgr.getInst().getRcGroupMode());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mPickerContainer != null) {
            mPickerContainer.removeAllViews();
            mPickerContainer = null;
        }
    }

    public void setPickerListener(RcCommon.IRcPickerListener listener) {
        // Must be set once, with a non-null listener, before the view exists, so the listener also
        // receives the initial mode applied in onViewCreated.
        AssertEx.logic(null != listener);
        AssertEx.logic(!stat().haveView());
        AssertEx.logic(null == mPickerListener);

        mPickerListener = listener;
    }

    private void addItem(RcCommon.RcMode entry) {
        AssertEx.logic(null != entry);

        // Inflating with the container as root attaches the item and returns the container, so the
        // new item is fetched as its last child.
        View.inflate(mPickerContainer.getContext(),
                R.layout.rc_picker_item, mPickerContainer);

        TextView item = (TextView)mPickerContainer.getChildAt(
                mPickerContainer.getChildCount() - 1);
        item.setText(entry.mStrResId);
        item.setOnClickListener(mItemClickListener);
        // The mode itself is the tag, which applyMode compares by identity and the click handler
        // casts back.
        item.setTag(entry);
    }

    private void applyMode(RcCommon.RcMode mode) {
        AssertEx.logic(null != mode);
        LogEx.i(tag(), "mode: " + mode);

        for (int i = 0; i < mPickerContainer.getChildCount(); ++i) {
            View item = mPickerContainer.getChildAt(i);
            item.setSelected(mode == item.getTag());
        }

        // This also runs for the initial mode, so creating the view writes back the value just
        // read from RcModeMgr.
        RcModeMgr.getInst().updateRcGroupMode(mode);

        if (null != mPickerListener) {
            mPickerListener.onRcModeSelected(mode);
        }
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!stat().haveView()) {
                return;
            }

            if (v.isSelected()) {
                return;
            }

            applyMode((RcCommon.RcMode)v.getTag());
        }
    };

    private LinearLayout mPickerContainer;
    private RcCommon.IRcPickerListener mPickerListener;
}
