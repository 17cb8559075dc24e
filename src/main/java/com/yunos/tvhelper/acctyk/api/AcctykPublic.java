/*
 * Declares the public contract of the Youku account module. It covers callbacks for token and
 * login results, the reasons a login state can change, the fields of a logged-in profile, and the
 * token and login service interfaces. It holds no logic; YkLogin implements IYkLogin.
 */
package com.yunos.tvhelper.acctyk.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class AcctykPublic {
    // callback or listener
    public static interface IYkApplyAccessTokenCb {
        void onApplyAccessTokenResult(@Nullable String token);
    }

    public static enum YkLoginStatChangeReason {
        MANUAL_LOGIN,
        LOGOUT,
        /**
         * YkLogin sends this to a listener immediately on registration, before any real state
         * change.
         */
        INLINE_NOTIFY,
    }

    public static interface IYkLoginStatListener {
        void onYkLoginStatChanged(YkLoginStatChangeReason reason);
    }

    public static interface IYkManualLoginCb {
        /**
         * YkLogin passes true when the user was already logged in and no UI was shown. It passes
         * false when completion came from a MANUAL_LOGIN change. testArgs are the varargs given to
         * showLoginUi, passed back unchanged.
         */
        void onYkManualLoginComplete(boolean bytest, Object... testArgs);
    }

    // data structure
    public static class YkLoginParams {
        /**
         * Every profile field, including isVip and expTime, is held as a String.
         */
        public String yktk;
        public String mobile;
        public String id;
        public String name;
        public String isVip;
        public String memberName;
        public String tickets;
        public String avatarLarge;
        public String expTime;
    }

    // api interface
    public static interface IYkToken {
        @NonNull
        String stoken();

        void applyAccessToken(IYkApplyAccessTokenCb callback);

        void cancelApplyAccessTokenIf(IYkApplyAccessTokenCb callback);
    }

    public static interface IYkLogin {
        void registerLoginListener(IYkLoginStatListener callback);

        void unregisterLoginListenerIf(IYkLoginStatListener callback);

        boolean isLogined();

        @NonNull
        YkLoginParams getLoginParams();

        void showLoginUi(Activity activity, @Nullable IYkManualLoginCb callback, Object... testArgs);

        void logout();
    }
}
