// Stub: profile of the maker's native player (not served): it keeps what it was given.
package com.youku.nativeplayer;

import android.content.Context;

public class Profile {
    public static String sTag;
    public static String sUserAgent;
    public static Context sContext;

    public static void initProfile(String tag, String userAgent, Context context) {
        sTag = tag;
        sUserAgent = userAgent;
        sContext = context;
    }
}
