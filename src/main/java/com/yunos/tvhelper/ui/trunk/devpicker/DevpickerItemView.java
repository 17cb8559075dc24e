/*
 * A list row for one device in the picker, to be inflated from a layout that holds the name and
 * status text views. onFinishInflate finds those views, and setDevName and setItemStat then write
 * into them. Neither may be called before inflation ends.
 */
package com.yunos.tvhelper.ui.trunk.devpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tvhelper.ui.trunk.R;

/**
 * One device of the picker: its name and whether it is idle, being connected or connected.
 */
public class DevpickerItemView extends LinearLayout {

    private TextView mNameView;
    private TextView mStatView;

    public DevpickerItemView(Context context) {
        super(context);
    }

    public DevpickerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DevpickerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNameView = (TextView) findViewById(R.id.devpicker_item_name);
        mStatView = (TextView) findViewById(R.id.devpicker_item_stat);
    }

    public void setDevName(String name) {
        mNameView.setText(name);
    }

    void setItemStat(DevpickerDef.DevpickerItemStat stat) {
        if (DevpickerDef.DevpickerItemStat.CONNECTED == stat) {
            mStatView.setText(R.string.devpicker_item_connected);
        } else if (DevpickerDef.DevpickerItemStat.CONNECTING == stat) {
            mStatView.setText(R.string.devpicker_item_connecting);
        } else {
            mStatView.setText("");
        }
        // Any stat other than IDLE, null included, marks the row selected, so selected-state
        // styling applies to connecting and connected rows.
        setSelected(DevpickerDef.DevpickerItemStat.IDLE != stat);
    }
}
