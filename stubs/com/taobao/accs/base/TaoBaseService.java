/*
 * Stand-in for the ACCS push channel (the maker's SDK, not served): an in-process channel. Data
 * sent down the channel for a service id (ACCSClient.deliverData) is handed to the service class
 * that the bound app names for that id, as a TaoBaseService.onData call, like the real channel.
 */
package com.taobao.accs.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.Serializable;

public abstract class TaoBaseService extends Service {
    public static final String EXTRA_COMMAND = "accs_command";
    public static final String COMMAND_DATA = "data";
    public static final String COMMAND_CONNECTED = "connected";
    public static final String COMMAND_DISCONNECTED = "disconnected";
    public static final String EXTRA_SERVICE_ID = "accs_service_id";
    public static final String EXTRA_USER_ID = "accs_user_id";
    public static final String EXTRA_DATA_ID = "accs_data_id";
    public static final String EXTRA_DATA = "accs_data";

    public static class ExtraInfo implements Serializable {
        public String fromHost;
        public String fromPackage;
    }

    public static class ConnectInfo implements Serializable {
        public String host;
        public boolean isInapp;
        public boolean isCenterHost;
        public int errorCode;
        public String errordetail;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            String cmd = intent.getStringExtra(EXTRA_COMMAND);
            if (COMMAND_DATA.equals(cmd)) {
                onData(intent.getStringExtra(EXTRA_SERVICE_ID), intent.getStringExtra(EXTRA_USER_ID),
                        intent.getStringExtra(EXTRA_DATA_ID), intent.getByteArrayExtra(EXTRA_DATA),
                        new ExtraInfo());
            } else if (COMMAND_CONNECTED.equals(cmd)) {
                onConnected(new ConnectInfo());
            } else if (COMMAND_DISCONNECTED.equals(cmd)) {
                onDisconnected(new ConnectInfo());
            }
        }
        return START_NOT_STICKY;
    }

    public void onConnected(ConnectInfo info) {
    }

    public void onDisconnected(ConnectInfo info) {
    }

    public abstract void onData(String serviceId, String userId, String dataId, byte[] data, ExtraInfo extraInfo);

    public abstract void onBind(String serviceId, int errorCode, ExtraInfo extraInfo);

    public abstract void onUnbind(String serviceId, int errorCode, ExtraInfo extraInfo);

    public abstract void onSendData(String serviceId, String dataId, int errorCode, ExtraInfo extraInfo);

    public abstract void onResponse(String serviceId, String dataId, int errorCode, byte[] response, ExtraInfo extraInfo);
}
