/*
 * Settings row that puts the setting_wgt_more layout in its widget area once, after inflation. It
 * has no click behaviour of its own, so clicks go only to the external listener.
 */
package com.yunos.tvhelper.ui.trunk.setting;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.trunk.R;

public class SettingItem_more extends SettingItemView {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * A separate flag, because the base class's flag is private. It stops setWgt from running
     * twice and tripping its duplicate assert.
     */
    private boolean mOnFinishInflateCalled;

    public SettingItem_more(Context context) {
        super(context);
        constructor();
    }

    public SettingItem_more(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public SettingItem_more(Context context, AttributeSet attrs, int defStyleAttr) {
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

            setWgt(R.layout.setting_wgt_more);
        }
    }
}
