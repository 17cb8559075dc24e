// Stub: the maker's TV passport SDK (not served). It answers from the passport sign-in stand-in
// (stubs/com/youku/usercenter/passport), so the app has one sign-in state. The stand-in has no
// membership service, so nobody is a VIP; it has no sign-out page, so signing out happens at once.
package com.youku.passport;

import android.content.Context;

public class PassportManager {
    private static final PassportManager sInstance = new PassportManager();

    public static PassportManager getInstance() {
        return sInstance;
    }

    private static com.youku.usercenter.passport.PassportManager passport() {
        return com.youku.usercenter.passport.PassportManager.getInstance();
    }

    public boolean isLogin() {
        return passport().isLogin();
    }

    public String getSToken() {
        return passport().getSToken();
    }

    /** The signed-in user, or null when nobody is signed in. */
    public UserInfo getUserInfo() {
        com.youku.usercenter.passport.result.UserInfo info = passport().getUserInfo();
        if (info == null) {
            return null;
        }
        UserInfo u = new UserInfo();
        u.ytid = info.mYid;
        u.nickname = info.mNickName;
        u.avatarUrl = info.avatarUrl;
        u.isOttVip = false;
        return u;
    }

    public void launchLoginUI(Context context, String from) {
        passport().launchLoginUI(context, from);
    }

    public void launchLogoutUI(Context context, String from) {
        passport().logout(from);
    }
}
