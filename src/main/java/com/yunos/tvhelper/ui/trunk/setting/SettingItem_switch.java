/*
 * Settings row backed by a stored boolean. After inflation it adds a switch, attaches the change
 * listener and loads the switch state from SettingMgr under the item key, defaulting to false. A
 * click on the row toggles the switch, and each change writes the new value back under the same
 * key.
 */
package com.yunos.tvhelper.ui.trunk.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.utils.setting.SettingMgr;

public class SettingItem_switch extends SettingItemView {

    private String tag() {
        return LogEx.tag(this);
    }

    private boolean mOnFinishInflateCalled;

    public SettingItem_switch(Context context) {
        super(context);
        constructor();
    }

    public SettingItem_switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public SettingItem_switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        // nothing to do
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            setWgt(R.layout.setting_wgt_switch);
            // The listener is attached before setChecked, so loading a stored true fires it once
            // and writes the same value back.
            wgt(CompoundButton.class).setOnCheckedChangeListener(mOnCheckedChanged);
            wgt(CompoundButton.class).setChecked(SettingMgr.getInst().getBoolean(getItemKey(), false));
        }
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // getItemKey asserts if the XML gave no key.
            SettingMgr.getInst().setBoolean(getItemKey(), isChecked);
        }
    };
    
    @Override
    protected void onSettingItemClicked() {
        // The base method does nothing; it is called only to keep the chain.
        super.onSettingItemClicked();

        wgt(CompoundButton.class).toggle(); // will fire onCheckedChanged()
    }
}
