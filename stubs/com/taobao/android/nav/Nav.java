// Stub: the maker's navigation router (not served): a URI opens the activity that handles it.
package com.taobao.android.nav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Nav {
    private final Context mContext;

    private Nav(Context context) {
        mContext = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    /** True when an activity took the URI. */
    public boolean toUri(String uri) {
        if (mContext == null || uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
