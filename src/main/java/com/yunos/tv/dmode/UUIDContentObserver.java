/*
 * ContentObserver that also carries a Context, null until setAppContext, so an onChange override
 * can reach a ContentResolver.
 */
package com.yunos.tv.dmode;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class UUIDContentObserver extends ContentObserver {

    public UUIDContentObserver(Handler handler) {
        super(handler);
    }

    private Context mAppContext;

    public Context getAppContext() {
        return mAppContext;
    }

    public void setAppContext(Context context) {
        mAppContext = context;
    }
}
