/*
 * Stand-in for the agoo push channel's receiving service (the maker's SDK, not served): a pushed
 * message reaches the app as an Intent started on this service with "command"="message" and the
 * message's extras ("id", "source", "body"); "registration", "unregistered" and "error" commands
 * reach the other callbacks. sendMessage is the channel's sending end.
 */
package com.taobao.agoo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class TaobaoBaseIntentService extends IntentService {
    public static final String EXTRA_COMMAND = "command";
    public static final String COMMAND_MESSAGE = "message";
    public static final String COMMAND_REGISTRATION = "registration";
    public static final String COMMAND_UNREGISTERED = "unregistered";
    public static final String COMMAND_ERROR = "error";

    public TaobaoBaseIntentService() {
        super("TaobaoBaseIntentService");
    }

    /**
     * Pushes one message to the app's receiving service cls.
     */
    public static void sendMessage(Context context, Class<? extends TaobaoBaseIntentService> cls,
                                   String id, String source, String body) {
        context.startService(new Intent(context, cls)
                .putExtra(EXTRA_COMMAND, COMMAND_MESSAGE)
                .putExtra("id", id)
                .putExtra("source", source)
                .putExtra("body", body));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        String cmd = intent.getStringExtra(EXTRA_COMMAND);
        if (COMMAND_MESSAGE.equals(cmd)) {
            onMessage(this, intent);
        } else if (COMMAND_REGISTRATION.equals(cmd)) {
            onRegistered(this, intent.getStringExtra("registration_id"));
        } else if (COMMAND_UNREGISTERED.equals(cmd)) {
            onUnregistered(this, intent.getStringExtra("registration_id"));
        } else if (COMMAND_ERROR.equals(cmd)) {
            onError(this, intent.getStringExtra("error"));
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String error);
}
