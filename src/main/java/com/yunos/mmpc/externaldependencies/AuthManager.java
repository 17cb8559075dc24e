/*
 * Wraps an AccountClient so that one AuthCallback receives TokenInfo values. A token is loaded
 * right away by getToken when the client's canCall() returns true, and again whenever the service
 * connects. Results that the client reports through its own callback are forwarded to the same
 * AuthCallback. Only one AuthCallback is held at a time; setCallback replaces it.
 */
package com.yunos.mmpc.externaldependencies;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.yunos.tvhelper.accountservice.AccountClient;
import com.yunos.tvhelper.accountservice.Result;
import com.yunos.tvhelper.accountservice.TokenInfo;

public class AuthManager implements AccountClient.Callback {
    private static final String TAG = AuthManager.class.getSimpleName();
    /**
     * Shared instance; the constructor is still public, and each AuthManager registers itself with
     * its own AccountClient.
     */
    private static AuthManager gInstance = new AuthManager();
    private final AccountClient mAccountClient = new AccountClient();
    private AuthCallback mCallback = null;

    public static AuthManager instance() {
        return gInstance;
    }

    public AuthManager() {
        // Registers this object so that the connection events and asynchronous results below reach
        // it.
        mAccountClient.setCallback(this);
    }

    public AuthCallback getCallback() {
        return mCallback;
    }

    public void setCallback(AuthCallback mCallback) {
        this.mCallback = mCallback;
    }

    public void bindService(Context cxt) {
        Log.i(TAG, "bindService");
        this.mAccountClient.bindService(cxt);
    }

    public void unbindService(Context cxt) {
        Log.i(TAG, "unbindService");
        this.mAccountClient.unbindService(cxt);
    }

    /**
     * When canCall() is false nothing happens here; the token is then delivered by run() once
     * onServiceConnected fires.
     */
    public void getToken() {
        if (this.mAccountClient.canCall()) {
            this.run();
        }
    }

    public interface AuthCallback {
        public void onResult(TokenInfo token);
    }

    @Override
    public void onResult(String callId, Result result, TokenInfo token, boolean succ) {
        // Only the token is passed on; callId, result and succ are dropped, so the callback also
        // receives the token when succ is false.
        if(null != this.mCallback) {
            this.mCallback.onResult(token);
        }
    }

    @Override
    public void onServiceConnected(AccountClient client) {
        run();
    }

    @Override
    public void onServiceDisconnected(AccountClient client) {
    }

    /**
     * On a RemoteException or IllegalAccessException the error is only logged and the callback is
     * not called.
     */
    private void run() {
        try {
            TokenInfo info = mAccountClient.loadToken();
            if (this.mCallback != null) {
                this.mCallback.onResult(info);
            }
        } catch (RemoteException e) {
            Log.v(TAG, "Caught: " + e, e);
        } catch (IllegalAccessException e) {
            Log.v(TAG, "Caught: " + e, e);
        }
    }
}
