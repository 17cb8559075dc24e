// Stub: the maker's crash-guard SDK (not served): it keeps no record of the app being killed.
package com.aliott.firebrick.safemode;

import android.content.Context;

import java.io.InputStream;

public class ForegroundBekill {
    public static InputStream readForegroundBekillReocrd(Context context) {
        return null;
    }
}
