/*
 * Stand-in for the ACCS push channel (the maker's SDK, not served): an in-process channel. Data
 * sent down the channel for a service id (ACCSClient.deliverData) is handed to the service class
 * that the bound app names for that id, as a TaoBaseService.onData call, like the real channel.
 */
package com.taobao.accs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.taobao.accs.base.TaoBaseService;

import java.util.HashMap;

public class ACCSClient {
    private static final HashMap<String, ACCSClient> sClients = new HashMap<>();

    private final Context mContext;
    private final AccsClientConfig mConfig;
    private IAppReceiver mAppReceiver;
    private String mTtid;
    private String mUserId;

    private ACCSClient(Context context, AccsClientConfig config) {
        mContext = context.getApplicationContext();
        mConfig = config;
    }

    public static synchronized void init(Context context, AccsClientConfig config) throws AccsException {
        if (null == config) {
            throw new AccsException("no config");
        }
        sClients.put(config.getTag(), new ACCSClient(context, config));
    }

    public static synchronized ACCSClient getAccsClient(String tag) throws AccsException {
        ACCSClient client = sClients.get(tag);
        if (null == client) {
            throw new AccsException("no client for tag " + tag);
        }
        return client;
    }

    public void bindApp(String ttid, IAppReceiver receiver) {
        mTtid = ttid;
        mAppReceiver = receiver;
        if (null != receiver) {
            receiver.onBindApp(200);
        }
    }

    public void bindUser(String userId) {
        mUserId = userId;
        if (null != mAppReceiver) {
            mAppReceiver.onBindUser(userId, 200);
        }
    }

    public void unbindUser() {
        mUserId = null;
        if (null != mAppReceiver) {
            mAppReceiver.onUnbindUser(200);
        }
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Sends data down the channel to serviceId: the service class the app names for the id gets
     * it in onData. False when the app is not bound or names no service for the id.
     */
    public boolean deliverData(String serviceId, String dataId, byte[] data) {
        if (null == mAppReceiver) {
            return false;
        }
        String cls = mAppReceiver.getService(serviceId);
        if (null == cls) {
            return false;
        }
        Intent intent = new Intent().setComponent(new ComponentName(mContext, cls))
                .putExtra(TaoBaseService.EXTRA_COMMAND, TaoBaseService.COMMAND_DATA)
                .putExtra(TaoBaseService.EXTRA_SERVICE_ID, serviceId)
                .putExtra(TaoBaseService.EXTRA_USER_ID, mUserId)
                .putExtra(TaoBaseService.EXTRA_DATA_ID, dataId)
                .putExtra(TaoBaseService.EXTRA_DATA, data);
        return null != mContext.startService(intent);
    }
}
