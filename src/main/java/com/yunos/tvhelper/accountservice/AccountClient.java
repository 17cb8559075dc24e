/*
 * Binds to the AccountService component by its explicit class name, keeps the IAccountService
 * handle it receives, and forwards token calls to it. A caller sets a Callback and calls
 * bindService. Once onServiceConnected has stored the handle, canCall turns true and loadToken,
 * getLoginStatus and asyncRefreshToken may be used; before that, each throws
 * IllegalAccessException. Results of asyncRefreshToken come back through serviceCallback, which
 * reposts them onto the static handler before they reach the Callback.
 */
package com.yunos.tvhelper.accountservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public final class AccountClient {

    private final static String TAG = AccountClient.class.getSimpleName();

    public static interface Callback {

        public void onServiceConnected(AccountClient client);

        public void onServiceDisconnected(AccountClient client);

        public void onResult(String callId, Result result, TokenInfo tokenInfo, boolean isSucess);

    }

    /**
     * Non-null from bindService until a disconnect, a failed bind or unbindService; while it is
     * set, bindService returns early, so a pending or live binding is never duplicated.
     */
    private ServiceConnection conn = null;

    /**
     * Set only in onServiceConnected; while it is null, canCall is false and every service call is
     * refused.
     */
    private IAccountService accountService = null;

    private Callback callback = null;

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean canCall() {
        return null != accountService;
    }

    public void bindService(final Context ctx) {
        if (null != conn) {
            return;
        }
        conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logD("onServiceDisconnected " + name);
                // Clearing conn as well as the handle lets a later bindService create a fresh
                // binding instead of returning early.
                accountService = null;
                conn = null;
                if (null != callback) {
                    callback.onServiceDisconnected(AccountClient.this);
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logD("onServiceConnected " + name);

                accountService = IAccountService.Stub.asInterface(service);
                 if (null != callback) {
                     callback.onServiceConnected(AccountClient.this);
                 }
            }
        };

        final Intent intent = new Intent();
        intent.setClassName("com.yunos.tvhelper", "com.yunos.tvhelper.accountservice.AccountService");
        // If binding fails, the connection object is dropped so that bindService can be retried;
        // no Callback method is called in that case.
        if (!ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            Log.w(TAG, "bindService failed");
            conn = null;
            accountService = null;
        }
    }

    /**
     * Unlike a disconnect reported by the system, this clears both fields without notifying the
     * Callback.
     */
    public void unbindService(final Context ctx) {
        if (null != conn) {
            ctx.unbindService(conn);
            accountService = null;
            conn = null;
        }
    }

    /**
     * Created when the class is initialized, so it posts to the looper of the thread that first
     * loads AccountClient; every onResult is delivered there.
     */
    private final static Handler handler = new Handler();

    public boolean asyncRefreshToken(final String callId) throws RemoteException, IllegalAccessException {
        if (!canCall()) {
            throw new IllegalAccessException("asyncRefreshToken, can't call");
        }

        // A null callId is replaced by the literal "asyncRefreshToken", so the service sees a
        // non-null id. The returned boolean only reports that the request was accepted; the
        // outcome arrives later through serviceCallback.
        return this.accountService.asyncRefreshToken(callId != null? callId : "asyncRefreshToken", serviceCallback);
    }

    private final IRemoteServiceCallback serviceCallback = new IRemoteServiceCallback.Stub() {
        @Override
        public void onResult(final String callId, final Result result, final TokenInfo token, final boolean isSuccess) throws RemoteException {
            logD("onResult, callId: " + callId + ", result:" + result + ", hasToken:" + (token != null)  + ", isSuccess=" + isSuccess);
            // onResult may run on a binder thread or on the service's worker thread. Posting moves
            // delivery to the handler's thread. The callback field is read only when the Runnable
            // runs, so a Callback replaced or cleared before then receives the result or drops it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        logD("onResult, run, callId: " + callId);
                        callback.onResult(callId, result, token, isSuccess);
                    }
                }
            });

        }
    };

    public TokenInfo loadToken() throws RemoteException, IllegalAccessException {
        if (!canCall()) {
            throw new IllegalAccessException("loadToken, can't call");
        }

        return this.accountService.loadToken();
    }

    public int getLoginStatus() throws RemoteException, IllegalAccessException {
        if (!canCall()) {
            throw new IllegalAccessException("getLoginStatus, can't call");
        }

        return this.accountService.getLoginStatus();
    }

    private void logD(String msg) {
        Log.v(TAG, msg);
    }

}
