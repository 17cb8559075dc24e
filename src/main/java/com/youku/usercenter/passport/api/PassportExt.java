/*
 * Obtains session values from an external member SDK. It first makes sure a login has completed
 * through Passport.checkAndLoginTaobao, then reads the SDK's current InternalSession. getTaobaoSid
 * and getTaobaoSession share one pattern: a result object is built up front, the asynchronous
 * login callback fills it, and an exception thrown while starting the call becomes a failure.
 * handleSidExpireError chains two asynchronous steps: it logs out through TbAuthService and, only
 * after that logout succeeds, logs in again and forwards the final outcome.
 */
package com.youku.usercenter.passport.api;

import android.util.Log;

import com.ali.user.open.core.AliMemberSDK;
import com.ali.user.open.service.impl.SessionManager;
import com.ali.user.open.session.InternalSession;
import com.ali.user.open.tbauth.TbAuthService;
import com.ali.user.open.tbauth.callback.LogoutCallback;
import com.youku.passport.result.CommonResult;
import com.youku.usercenter.passport.api.callback.IRequestCallback;
import com.youku.usercenter.passport.api.result.Result;

import java.util.HashMap;
import java.util.Map;

public final class PassportExt {
    public static final String TAG = "PassportExtAliMemberSDK";

    /**
     * Reports the session sid through aCallback after a login check; a null callback makes the
     * method a no-op. Success is reported with result code 0 even when no session exists, in which
     * case content stays unset.
     */
    public static void getTaobaoSid(IRequestCallback<CommonResult<String>> aCallback) {
        Log.e(TAG, "call getTaobaoSid");
        if(aCallback == null) return;
        try {
            final CommonResult<String> result = new CommonResult<String>();
            // Copied into a final local so the anonymous callback can capture it.
            final IRequestCallback<CommonResult<String>> aCallback$ = aCallback;
            Passport.checkAndLoginTaobao(new IRequestCallback<Result>() {
                @Override
                public void onSuccess(Result aT) {
                    result.setResultCode(0);
                    InternalSession session = SessionManager.INSTANCE.getInternalSession();
                    if (session != null) {
                        result.content = session.sid;
                    }
                    aCallback$.onSuccess(result);
                }

                @Override
                public void onFailure(Result aT) {
                    result.setResultCode(aT.getResultCode());
                    result.setResultMsg(aT.getResultMsg());
                    aCallback$.onFailure(result);
                }
            });
        } catch (Exception e) {
            // Reached only for exceptions thrown while starting the login check, not for failures
            // reported later through onFailure; the result carries just the exception message and
            // no code.
            CommonResult<String> result = new CommonResult<String>();
            result.setResultMsg(e.getMessage());
            aCallback.onFailure(result);
        }
    }

    /**
     * Same flow as getTaobaoSid, but the content map is created before the call so it is never
     * null. On success it holds "sid" and "userId" when a session exists and is empty otherwise.
     */
    public static void getTaobaoSession(IRequestCallback<CommonResult<Map<String, String>>> aCallback) {
        Log.e(TAG, "call getTaobaoSession");
        if(aCallback == null) return;
        try {
            final CommonResult<Map<String, String>> result = new CommonResult<Map<String, String>>();
            result.content = new HashMap<String, String>();
            final IRequestCallback<CommonResult<Map<String, String>>> aCallback$ = aCallback;
            Passport.checkAndLoginTaobao(new IRequestCallback<Result>() {
                @Override
                public void onSuccess(Result aT) {
                    result.setResultCode(0);
                    InternalSession session = SessionManager.INSTANCE.getInternalSession();
                    if (session != null) {
                        result.content.put("sid", session.sid);
                        result.content.put("userId", session.userId);
                    }
                    aCallback$.onSuccess(result);
                }

                @Override
                public void onFailure(Result aT) {
                    // Failure copies the code and message from the login result, leaving the map
                    // empty.
                    result.setResultCode(aT.getResultCode());
                    result.setResultMsg(aT.getResultMsg());
                    aCallback$.onFailure(result);
                }
            });
        } catch (Exception e) {
            CommonResult<Map<String, String>> result = new CommonResult<Map<String, String>>();
            result.setResultMsg(e.getMessage());
            aCallback.onFailure(result);
        }
    }

    /**
     * Forces a fresh session. If no TbAuthService is registered the method returns without
     * invoking aCallback; otherwise it logs out and, only on a successful logout, runs the login
     * check again and forwards its result. A null aCallback is tolerated at every step.
     */
    public static void handleSidExpireError(final IRequestCallback<Result> aCallback) {
        Log.e(TAG, "call handleSidExpireError");
        TbAuthService authService = AliMemberSDK.getService(TbAuthService.class);
        if(authService == null) return;
        try {
            authService.logout(new LogoutCallback() {
                @Override
                public void onSuccess() {
                    Passport.checkAndLoginTaobao(new IRequestCallback<Result>() {
                        @Override
                        public void onSuccess(Result aT) {
                            if (aCallback != null) {
                                aCallback.onSuccess(aT);
                            }
                        }

                        @Override
                        public void onFailure(Result aT) {
                            if (aCallback != null) {
                                aCallback.onFailure(aT);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {
                    // A failed logout stops the chain: no new login is attempted, and the SDK's
                    // code and message are passed on.
                    if (aCallback != null) {
                        Result result = new Result();
                        result.setResultCode(code);
                        result.setResultMsg(msg);
                        aCallback.onFailure(result);
                    }
                }
            });
        } catch (Exception e) {
            if (aCallback != null) {
                Result result = new Result();
                result.setResultMsg(e.getMessage());
                aCallback.onFailure(result);
            }
        }
    }
}
