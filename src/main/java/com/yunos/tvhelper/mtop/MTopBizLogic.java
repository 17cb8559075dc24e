/*
 * Runs an MTOP API call on a background thread and reports the result to a WindVane callback on
 * the main thread. The worker refreshes the account token, copies its sid and ecode into the SDK
 * state, builds a request from the API name and the parameter string, and sends it. The raw
 * response text, or an error, is then posted through a main-looper Handler.
 */
package com.yunos.tvhelper.mtop;

import com.yunos.lib.tvhelperengine.mtop.TVMtopRequest;

import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.util.Log;

import com.yunos.account.client.TokenManager;
import com.yunos.account.dao.Token;
import com.yunos.tvhelper.login.LoginBase;

public class MTopBizLogic {

    // ===== for singleton class
    private static class MTopBizLogicInstance {
        /**
         * The instance is created when getInstance first touches this nested holder class.
         */
        private static MTopBizLogic mInstanceObj = new MTopBizLogic();

        public static MTopBizLogic getMTopBizLogicInstance() {
            return mInstanceObj;
        }
    }

    /**
     * Posting through this main-looper Handler makes callback.success and callback.error run on
     * the UI thread rather than on the worker.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());

    public static MTopBizLogic getInstance() {
        return MTopBizLogicInstance.getMTopBizLogicInstance();
    }

    public void callMtopApi(final String api, final String params,
                            final WVCallBackContext callback) {
        Thread tThread = new Thread(new Runnable() {
            public void run() {
                try {
                    //
                    // 从服务器获取Mtop相关参数
                    //
                    Token token = TokenManager.getToken();
                    boolean bGetMtopTokenInfoSuc = LoginBase.getMtopTokenInfo(token);
                    // The token is saved back only when the MTOP info fetch succeeds, but its sid
                    // and ecode are pushed into the SDK either way.
                    if (bGetMtopTokenInfoSuc) {
                        TokenManager.setToken(token);
                    }
                    TVMtopSDK.setMtopSid(token.mtopSid);
                    TVMtopSDK.setMtopEcode(token.mtopEcode);

                    TVMtopRequest request = TVMtopRequestCreater.CreateMtopRequest(api, params);

                    // sendRequest returns null on failure instead of throwing, so a failed request
                    // reaches callback.success with a null response. Only exceptions thrown inside
                    // this block go to callback.error.
                    String resp = TVMtopSDK.sendRequest(request);
                    Log.i("MTopBizLogic", "resp:" + resp);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.success(resp);
                        }
                    });
                } catch (Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.error();
                        }
                    });
                }
            }
        });
        tThread.start();
    }

}
