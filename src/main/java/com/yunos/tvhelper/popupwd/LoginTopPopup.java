/*
 * Concrete login prompt: showPopup prepares and shows the window, the show and dismiss hooks keep
 * a visibility flag, and the login action opens LoginActivity only when TokenManager reports no
 * login.
 */
package com.yunos.tvhelper.popupwd;

import android.app.Activity;
import android.content.Intent;

import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.tvhelper.login.LoginActivity;

public class LoginTopPopup extends LoginTopPopupWd {

    public LoginTopPopup(Activity caller) {
        super(caller);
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

    @Override
    public void gotoLoginTop() {
        boolean isLogin = TokenManager.isLogin(mCaller);
        // A logged-in user gets nothing; otherwise the activity starts for a result with request
        // code 1, which arrives in the caller's onActivityResult.
        if (!isLogin) {
            Intent intent = new Intent(mCaller, LoginActivity.class);
            mCaller.startActivityForResult(intent, 1);
        }
    }

    private boolean mIsShow = false;
}
