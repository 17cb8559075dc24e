/*
 * Declares the account contracts: login state with listeners, plus manual, QR code and token
 * requests, each answered through its own callback interface. It also holds the profile fields of
 * the signed-in user.
 */
package com.yunos.tvhelper.account.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class AcctPublic {

    /**
     * Listeners receive one of these with each change, so they can tell a replay on registration
     * from a real change.
     */
    public enum TbLoginStatChangeReason {
        /**
         * Told to a listener right when it registers.
         */
        INLINE_NOTIFY,
        AUTO_LOGIN,
        MANUAL_LOGIN,
        LOGOUT,
    }

    public interface ITbLoginStatListener {
        void onTbLoginStatChanged(TbLoginStatChangeReason reason);
    }

    public interface ITbManualLoginCb {
        void onTbManualLoginComplete(boolean succ, Object... args);
    }

    public interface ITbApplyAsoTokenCb {
        /**
         * A null token when the apply failed.
         */
        void onApplyAsoTokenResult(String asoToken);
    }

    public interface ITbQrcodeLoginCb {
        void onTbQrcodeLoginResult(String qrcode, boolean succ);
    }

    /**
     * getLoginParams is marked non-null, so callers check these fields rather than the object
     * itself.
     */
    public static class TbLoginParams {
        public String nick;
        public String userId;
        public String headPicLink;
    }

    public interface ITbLogin {
        void registerLoginListener(ITbLoginStatListener callback);

        void unregisterLoginListenerIf(ITbLoginStatListener callback);

        boolean isLogined();

        @NonNull
        TbLoginParams getLoginParams();

        /**
         * The activity the login UI is shown over; callback may be null when the caller needs no
         * result.
         */
        void showLoginUi(Activity activity, @Nullable ITbManualLoginCb callback, Object... params);

        /**
         * Shows the login over the screen on top, for callers that hold no activity.
         */
        default void showLoginUi(@Nullable ITbManualLoginCb callback, Object... params) {
            // The top activity comes from LegoApp at call time, not when the API was obtained.
            showLoginUi(com.yunos.lego.LegoApp.topActivity(), callback, params);
        }

        default void showLoginUi() {
            // The cast makes null bind to the callback parameter of the overload above.
            showLoginUi((ITbManualLoginCb) null);
        }

        void logout();
    }

    public interface ITbAsoToken {
        void apply(ITbApplyAsoTokenCb callback);

        void cancelApplyIf(ITbApplyAsoTokenCb callback);
    }

    public interface ITbQrcodeLogin {
        void performLogin(String qrcode, ITbQrcodeLoginCb cb);

        void cancelLoginIf();
    }
}
