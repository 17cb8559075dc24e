/*
 * Declares the device id service; both getters are marked non-null, so callers need no null check.
 */
package com.yunos.tvhelper.support.api;

import android.support.annotation.NonNull;

public class TaidPublic {

    /**
     * The app's device id: the raw UT device id, and its upper-case MD5 that the servers know.
     */
    public interface ITaid {
        @NonNull
        String getTaid();

        @NonNull
        String getRawTaid();
    }
}
