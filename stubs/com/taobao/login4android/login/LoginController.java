/*
 * Stand-in for the Taobao login SDK (login4android; the maker's sign-in service, not served and
 * not rebuilt).
 */
package com.taobao.login4android.login;

import android.os.Bundle;

import com.youku.usercenter.passport.PassportManager;

/**
 * Sign-in requests of the Youku pages go to the passport stand-in's sign-in page.
 */
public class LoginController {
    private static final LoginController sInst = new LoginController();

    public static LoginController getInstance() {
        return sInst;
    }

    public void userLogin(boolean showUi, boolean fromHome, Bundle params) {
        if (!showUi || null == PassportManager.getInstance().getConfig()) {
            return;
        }
        PassportManager.getInstance().startLoginActivity(
                PassportManager.getInstance().getConfig().mContext, "login_controller", params);
    }
}
