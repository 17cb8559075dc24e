/*
 * Connects this app to the push agent service and routes push messages in both directions.
 * Outgoing messages go out as a broadcast built by sendByType. Incoming broadcasts reach
 * onReceive, which unpacks the extras into one MessageListener call. Binding is tracked by a
 * single static MessageRoutClient whose ServiceConnection also reports connect and disconnect to
 * that listener. The listener and the client are static, so every receiver instance the system
 * creates shares them.
 */
package com.yunos.mmpc.externaldependencies;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.yunos.tvhelper.pushagent.PushMessage;

public class MessageRouteManager extends BroadcastReceiver {
    /**
     * Static so that receiver instances created by the system still see the listener installed
     * through setListener; a later call replaces it.
     */
    private static MessageListener listener = null;
    private static MessageRoutClient client = new MessageRoutClient();

    private static class MessageRoutClient {
        private static final String TAG = MessageRoutClient.class.getSimpleName();
        /**
         * Non-null from the moment a bind is requested until unbind, disconnection or a failed
         * bind clears it; isConnected reports only this, so it is already true before
         * onServiceConnected arrives.
         */
        private ServiceConnection conn = null;

        public void bindService(Context cxt) {
            // Repeated calls are ignored while a connection object exists, so the service is bound
            // at most once.
            if (this.conn != null) {
                return;
            }

            this.conn = new ServiceConnection() {

                @Override
                public void onServiceConnected(final ComponentName name, final IBinder service) {
                    Log.v(TAG, "onServiceConnected " + name);

                    if (null != MessageRouteManager.listener) {
                        MessageRouteManager.listener.onServiceConnected();
                    }
                }

                @Override
                public void onServiceDisconnected(final ComponentName name) {
                    Log.v(TAG, "onServiceDisconnected " + name);

                    // Clearing the reference lets a later bindService build a fresh connection; no
                    // unbind is made here.
                    MessageRoutClient.this.conn = null;

                    if (null != MessageRouteManager.listener) {
                        MessageRouteManager.listener.onServiceDisconnected();
                    }
                }
            };

            Intent intent = new Intent();
            intent.setClassName("com.yunos.tvhelper",
                    "com.yunos.tvhelper.pushagent.AgentService");
            // If the bind is refused, the connection is dropped so that a later call can try
            // again.
            if (!cxt.bindService(intent, this.conn, Context.BIND_AUTO_CREATE)) {
                Log.w(TAG, "bindService failed");
                this.conn = null;
            }
        }

        public void unbindService(Context cxt) {
            // Nulling after unbinding makes a second unbindService a no-op.
            if (this.conn != null) {
                cxt.unbindService(this.conn);
                this.conn = null;
            }
        }

        public boolean isConnected() {
            if (this.conn != null) {
                return true;
            } else {
                return false;
            }
        }
    }


    public MessageRouteManager() {
    }

    public static MessageListener getListener() {
        return listener;
    }

    public static void setListener(MessageListener listener) {
        MessageRouteManager.listener = listener;
    }

    public static void sendByType(Context context, int type, String to, String apptype, int cmd,
            String action, String dat) {
        Intent intent = new Intent();
        intent.setAction("com.yunos.tvhelper.pushagent.SEND_PUSH_MESSSAGE_ACTION");
        // The type chooses which extra carries the recipient: "kp" or "deviceid". Any other type
        // sets neither keytype nor recipient, and `to` is discarded.
        if (type == PushMessage.KEY_TYPE_KP) {
            intent.putExtra("keytype", PushMessage.KEY_TYPE_KP);
            intent.putExtra("kp", to);
        } else if (type == PushMessage.KEY_TYPE_DEVICEID) {
            intent.putExtra("keytype", PushMessage.KEY_TYPE_DEVICEID);
            intent.putExtra("deviceid", to);
        }

        intent.putExtra("apptype", apptype);
        intent.putExtra("cmd", cmd);
        intent.putExtra("action", action);
        intent.putExtra("dat", dat);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("HomeActivity", "onReceive" + listener);
        if (null != listener) {
            Bundle bundle = intent.getExtras();
            String kp = bundle.getString("kp");
            String id = bundle.getString("id");
            String deviceID = bundle.getString("deviceid");
            String apptype = bundle.getString("apptype");

            // cmd is -1 when the broadcast carries no "cmd" extra.
            int cmd = bundle.getInt("cmd", -1);
            String action = bundle.getString("action");
            String dat = bundle.getString("dat");
            Log.v("HomeActivity", "kp:" + kp + ";id:" + id + ";appType" + apptype + "data:" + dat);
            // The "kp" extra is passed as fromid and the "id" extra as msgid, in the interface's
            // parameter order.
            MessageRouteManager.listener.onReceive(kp, deviceID, id, apptype, cmd, action, dat);
        }
    }

    public static void bindService(Context cxt) {
        client.bindService(cxt);
    }

    public static void unbindService(Context cxt) {
        client.unbindService(cxt);
    }

    /**
     * Instance method, but it reads the shared static client, so every instance gives the same
     * answer.
     */
    public boolean isConnected() {
        return client.isConnected();
    }

    public interface MessageListener {
        public void onReceive(String fromid, String deviceID, String msgid, String appType,
                int cmd, String action, String dat);

        public void onServiceConnected();

        public void onServiceDisconnected();
    }
}
