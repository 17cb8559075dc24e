/*
 * Lays out a two-button login prompt inside the NewPopupBase frame and routes its clicks: the
 * login button calls the subclass's gotoLoginTop and then closes the popup, the cancel button only
 * closes it.
 */
package com.yunos.tvhelper.popupwd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;

public abstract class LoginTopPopupWd extends NewPopupBase implements View.OnClickListener {

    private String tag() {
        return LogEx.tag(this);
    }

    public LoginTopPopupWd(Activity caller) {
        super(caller);
    }

    @Override
    protected View createContentView(ViewGroup root) {
        View ret = mCaller.getLayoutInflater().inflate(R.layout.popup_login_view, root);

        tv_goto_login_top = (TextView) ret.findViewById(R.id.tv_goto_login_top);
        // The popup itself listens to both buttons, so onClick tells them apart by view id.
        tv_goto_login_top.setOnClickListener(this);

        tv_cancle_popup = (TextView) ret.findViewById(R.id.tv_cancle_popup);
        tv_cancle_popup.setOnClickListener(this);

        return ret;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_goto_login_top:
                // gotoLoginTop runs while the popup is still showing, before dismiss closes it
                // with reason 0.
                gotoLoginTop();
                dismiss();
                break;
            case R.id.tv_cancle_popup:
                dismiss();
                break;
            default:
                break;
        }
    }

    public abstract void gotoLoginTop();

    private TextView tv_goto_login_top;
    private TextView tv_cancle_popup;
}
