package com.yunos.tvhelper.popupwd;

import android.app.Activity;

public class LoadingPopup extends LoadingPopupWd {
    private boolean mIsShow = false;

    public LoadingPopup(Activity caller) {
        super(caller);
        // Outside taps do not cancel the loading popup.
        setEnableOutsideCancel(false);
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    public boolean isShow() {
        return mIsShow;
    }

    public void showPopup() {
        // Prepares and shows in a single call.
        prepare();
        show();
    }
}
