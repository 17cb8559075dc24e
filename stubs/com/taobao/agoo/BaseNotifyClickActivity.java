/*
 * Stand-in for the push SDK's notification-click screen (stubs/): the notification's intent
 * carries the pushed message in the extra "body"; on creation (and on a new intent) a message
 * with a body is handed to onMessage.
 */
package com.taobao.agoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseNotifyClickActivity extends Activity {
    public static final String EXTRA_BODY = "body";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatch(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatch(intent);
    }

    private void dispatch(Intent intent) {
        if (intent != null && intent.getStringExtra(EXTRA_BODY) != null) {
            onMessage(intent);
        }
    }

    public abstract void onMessage(Intent intent);
}
