/*
 * Stand-in for the Taobao login SDK (login4android; the maker's sign-in service, not served and
 * not rebuilt).
 */
package com.taobao.login4android.constants;

import android.content.Context;

public class LoginStatus {
    /** Who asked for the current sign-in. */
    public static volatile String mFrom;

    public static void init(Context context) {
    }
}
