/*
 * Android Service that hands out an IAccountService binder backed by TokenManager and UserDao. One
 * AccountServiceImpl is built in onCreate and returned from every onBind, so all clients share it.
 * loadToken answers synchronously from TokenManager. asyncRefreshToken returns at once and reports
 * to the client's IRemoteServiceCallback from a new thread.
 */
package com.yunos.tvhelper.accountservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.yunos.account.dao.Token;
import com.yunos.account.dao.UserDao;
import com.yunos.lib.tvhelperengine.account.TokenManager;

public class AccountService extends Service {
    
    private void logD(String msg) {
    }
    
    private AccountServiceImpl mServiceImpl = null;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Built here rather than in a field initializer because the inner class reads
        // getApplicationContext, which needs the Service's context to be attached.
        this.mServiceImpl = new AccountServiceImpl();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        logD("onBind");
        return this.mServiceImpl;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        logD("onUnbind");
        return super.onUnbind(intent);
    }
    
    public class AccountServiceImpl extends IAccountService.Stub {
        
        /**
         * Initialized before the constructor body runs, so the TokenManager.isLogin call below
         * already has the application context.
         */
        private final Context mContext = getApplicationContext();
    
        public AccountServiceImpl() {
            TokenManager.isLogin(this.mContext);
        }
    
        @Override
        public boolean asyncRefreshToken(final String callId, final IRemoteServiceCallback callback) throws RemoteException {
            final Result result = new Result();
            final UserDao.LoginResult loginResult = new UserDao.LoginResult();
            
            // One new thread per request; concurrent requests each read and write the TokenManager
            // token with no ordering between them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Token oauthToken = TokenManager.getToken();
                    Token cachedAccessToken = UserDao.refreshAccessToken(loginResult, oauthToken);
                    
                    // Only a non-null refreshed token replaces the cached one and is persisted;
                    // otherwise the previous token stays in place.
                    if (null != cachedAccessToken) {
                        //update cached token!
                        TokenManager.setToken(cachedAccessToken);
                        
                        TokenManager.saveTokenAndLoginTime(getApplicationContext(), cachedAccessToken);
                    }
                    
                    if (null != callback) {
                        try {
                            // The status fields of loginResult are copied in both the success and
                            // the failure case, so the client can inspect the message even when no
                            // token comes back.
                            result.setResultMsg(loginResult.getResultMsg());
                            result.setResultData(loginResult.getResultData());
                            result.setResultStatusCode(loginResult.getResultStatusCode());
                            if (null != cachedAccessToken) {
                                final TokenInfo serviceTok = new TokenInfo(cachedAccessToken.loginId, cachedAccessToken.kp, cachedAccessToken.access_token);
                                callback.onResult(callId, result, serviceTok, true);
                            } else {
                                callback.onResult(callId, result, null, false);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            
            // True only means the refresh thread was started.
            return true;
        }
    
        @Override
        public TokenInfo loadToken() throws RemoteException {
            final Token token = TokenManager.getToken();
            // A token lacking kp or access_token is reported as null rather than as a partial
            // TokenInfo; loginId may still be null.
            if (null != token && null != token.kp && null != token.access_token) {
                return new TokenInfo(token.loginId, token.kp, token.access_token);
            }
            
            return null;
        }
    
        @Override
        public int getLoginStatus() throws RemoteException {
            // Always 0, whatever the token state.
            return 0;
        }
    }

}
