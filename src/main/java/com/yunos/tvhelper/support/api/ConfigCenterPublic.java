/*
 * Shared-preference key names for user-agreement and privacy updates, plus a contract for loading
 * remote config and reading the user, privacy and policy-history URLs.
 */
package com.yunos.tvhelper.support.api;

import android.support.annotation.NonNull;

public class ConfigCenterPublic {

    // sp key
    public static final String SP_USER_PRIVACY_HAS_UPDATE = "user_privacy_has_update";
    public final static String SP_USER_PRIVACY_UPDATE_CONTENT = "user_privacy_update_content";
    public final static String SP_USER_PRIVACY_UPDATE_VERSION = "user_privacy_update_version";

    /**
     * Unlike the keys above, these two use their own upper-case constant names as values.
     */
    public static final String SP_PRIVACY_URL = "SP_PRIVACY_URL";
    public static final String SP_USER_URL = "SP_USER_URL";

    public interface IConfigCenter {

        @NonNull
        void loadConfig();

        String getUserUrl();

        String getPrivacyUrl();

        String getPolicyHistoryUrl();
    }
}
