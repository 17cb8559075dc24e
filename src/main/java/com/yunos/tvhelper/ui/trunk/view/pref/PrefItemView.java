/*
 * Routes the click handling of SettingItem_more, through onSettingItemClicked, to one listener set
 * after the view is built.
 */
package com.yunos.tvhelper.ui.trunk.view.pref;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;
import com.yunos.tvhelper.ui.trunk.setting.SettingItem_more;

/**
 * A row that opens something when clicked: a settings row with the "more" arrow whose click goes
 * to the page's IPrefItemClickListener, which tells rows apart by their view id.
 */
public class PrefItemView extends SettingItem_more {

    private UiTrunkDef.IPrefItemClickListener mPrefItemClickListener;

    public PrefItemView(Context context) {
        super(context);
    }

    public PrefItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrefItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPrefItemClickListener(UiTrunkDef.IPrefItemClickListener listener) {
        // Passing null trips the assertion.
        AssertEx.logic(null != listener);
        mPrefItemClickListener = listener;
    }

    @Override
    protected void onSettingItemClicked() {
        // A click before setPrefItemClickListener is dropped; the view passes itself so the
        // listener can read its id.
        if (null != mPrefItemClickListener) {
            mPrefItemClickListener.onPrefItemClicked(this);
        }
    }
}
