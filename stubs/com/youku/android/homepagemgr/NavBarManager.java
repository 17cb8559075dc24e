// Stub: the maker's home-page navigation-bar manager (not served): it only keeps whether the bar
// should show.
package com.youku.android.homepagemgr;

public class NavBarManager {
    private static final NavBarManager sInstance = new NavBarManager();
    private boolean mShown = true;

    public static NavBarManager getsInstance() {
        return sInstance;
    }

    public void showNavBar(boolean show) {
        mShown = show;
    }

    public boolean isNavBarShown() {
        return mShown;
    }
}
