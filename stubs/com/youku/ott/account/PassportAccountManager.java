// Stub: the maker's OTT account SDK (not served): it keeps the registered callback and hands out
// the token store.
package com.youku.ott.account;

public class PassportAccountManager {
    private static final PassportAccountManager sInstance = new PassportAccountManager();
    private final HavanaTokenManager mTokenManager = new HavanaTokenManager();
    private IPassportCallback mCallback;

    public static PassportAccountManager getInstance() {
        return sInstance;
    }

    public HavanaTokenManager getHavanaTokenManager() {
        return mTokenManager;
    }

    public void setPassportCallback(IPassportCallback callback) {
        mCallback = callback;
    }

    public IPassportCallback getPassportCallback() {
        return mCallback;
    }

    public void release() {
        mCallback = null;
    }
}
