/*
 * A one-button dialog. Once the base class builds its content view, it sets a voice-error title
 * and adds a single acknowledge button tagged with the value 1.
 */
package com.yunos.tvhelper.remotecontrol;

import android.app.Activity;

import com.yunos.tvhelper.R;
import com.yunos.tvhelper.newpopup.DialogBase;

/**
 * 语音错误提示气泡
 */
public class RcPopup_ConfirmMic extends DialogBase {

    public RcPopup_ConfirmMic(Activity caller) {
        super(caller);
        prepare(true, false);
    }

    @Override
    protected void onContentViewCreated() {
        super.onContentViewCreated();

        setTitleText(mCaller.getString(R.string.vcmic_error_title));

        addBtn(mCaller.getString(R.string.vcmic_i_know),
                                 1);
    }

}
