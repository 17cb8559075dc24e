/*
 * Loading popup with outside cancel turned off that records whether it is showing; showPopup
 * prepares it and shows it in one call.
 */
package com.yunos.tvhelper.popupwd;

import android.app.Activity;

public class LoadingPopup extends LoadingPopupWd {
    private boolean mIsShow = false;

    public LoadingPopup(Activity caller) {
        super(caller);
        setEnableOutsideCancel(false);
    }

    @Override
    protected void onShow() {
        super.onShow();
        mIsShow = true;
    }

    @Override
    protected void onDismiss(int arg) {
        super.onDismiss(arg);
        mIsShow = false;
    }

    public boolean isShow() {
        return mIsShow;
    }

    public void showPopup() {
        prepare();
        show();
    }
}
