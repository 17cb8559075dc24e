/*
 * A power-off confirmation dialog whose content is filled in after the base class creates the
 * view. It sets a title and a message, then adds a cancel button tagged 2 and an OK button tagged
 * 1, in that order.
 */
package com.yunos.tvhelper.remotecontrol;

import android.app.Activity;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.newpopup.DialogBase;

public class RcPopup_ConfirmPowerOff extends DialogBase {

    private String tag() {
        return LogEx.tag(this);
    }

    public RcPopup_ConfirmPowerOff(Activity caller) {
        super(caller);
        prepare(true, true);
    }

    @Override
    protected void onContentViewCreated() {
        super.onContentViewCreated();

        setTitleText(mCaller.getString(R.string.rc_confirm_poweroff_title));
        setMsgText(mCaller.getString(R.string.rc_confirm_poweroff_msg));

        addBtn(mCaller.getString(R.string.cancel),
               2);
        addBtn(mCaller.getString(R.string.ok),
               1);
    }

}
