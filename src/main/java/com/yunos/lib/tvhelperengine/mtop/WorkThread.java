/*
 * Runs one mtop call as a Callable and reports the outcome through the callback. The request is
 * sent only when a token is present. The callback gets success with the body, or fail with an
 * empty string when there is no token or the body is null or empty. call always returns null.
 */
package com.yunos.lib.tvhelperengine.mtop;

import android.util.Log;

import com.yunos.account.dao.Token;
import com.yunos.lib.tvhelperengine.account.TokenManager;

import java.util.Map;
import java.util.concurrent.Callable;

public class WorkThread implements Callable<Object> {
    private static String TAG = "tvhelper";
    private Map<?, ?> paramsMap;
    private IMtopCallback callback;

    public WorkThread(IMtopCallback calllback, Map<?, ?> params) {
        this.callback = calllback;
        paramsMap = params;
    }

    @Override
    public Object call() throws Exception {
        String response = requestMtopService();
        if (response == null || response.length() == 0) {
            this.callback.fail("");
        } else {
            this.callback.success(response);
        }
        return null;
    }

    private String requestMtopService() {
        Token token = TokenManager.getToken();
        Log.d(TAG,"Work Thread:request mtop service");
        if (null == token) {
            return null;
        }

        // Both map values must be Strings, or the cast throws out of call.
        final TVMtopRequest request = TVMtopRequestCreater.CreateMtopRequest(
                (String) paramsMap.get("method"),
                (String) paramsMap.get("params"));
        return TVMtopSDK.sendRequest(request);
    }

}
