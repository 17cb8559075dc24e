/*
 * Stand-in for the Youku passport SDK (the maker's sign-in service, not served and not rebuilt):
 * accounts are signed in on this phone by the stand-in login page, which accepts any account name
 * with a password and keeps the session in the app's preferences. The listeners and tokens the
 * app reads behave as the app expects from the real service.
 */
package com.youku.usercenter.passport;

public class PassportTheme {
    public static final PassportTheme THEME_YOUKU = new PassportTheme("youku");
    public static final PassportTheme THEME_TUDOU = new PassportTheme("tudou");

    public final String mName;
    public int mLogo;

    private PassportTheme(String name) {
        mName = name;
    }

    public PassportTheme setLogo(int logoResId) {
        mLogo = logoResId;
        return this;
    }
}
