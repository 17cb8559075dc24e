/*
 * Performs one request on a pool thread. It refreshes the token's request credentials, installs
 * them in the SDK, sends the request built from the map's method and params values, and reports
 * the reply through the callback. Both values are cast to String, so the map must hold strings
 * under those keys.
 */
package com.yunos.tvhelper.mtoprequest;

import com.yunos.account.client.TokenManager;
import com.yunos.account.dao.Token;
import com.yunos.tvhelper.login.LoginBase;
import com.yunos.lib.tvhelperengine.mtop.TVMtopRequest;
import com.yunos.tvhelper.mtop.TVMtopRequestCreater;
import com.yunos.tvhelper.mtop.TVMtopSDK;

import java.util.Map;
import java.util.concurrent.Callable;

public class WorkThread implements Callable<Object> {

    private static TvMtopApiRequest requestApi = TvMtopApiRequest.getInstance();
    private ICallback callback = null;
    private Map paramsMap = null;

    public WorkThread(ICallback calllback, Map params){
        this.callback = calllback;
        this.paramsMap = params;
    }

    @Override
    public Object call() throws Exception {
        String response = requestMtopService();
        // A null or empty reply counts as a failure and is reported through fail with an empty
        // string.
        if (response != null && response.length() != 0) {
            callback.success(response);
        }else {
            callback.fail("");
        }
        return null;
    }

    private String requestMtopService(){
        Token token = TokenManager.getToken();

        boolean bGetMtopTokenInfoSuc = LoginBase.getMtopTokenInfo(token);
        // The token is saved back only when the refresh succeeds; otherwise its existing session
        // values are still used below.
        if (bGetMtopTokenInfoSuc) {
            TokenManager.setToken(token);
        }

        TVMtopSDK.setMtopSid(token.mtopSid);
        TVMtopSDK.setMtopEcode(token.mtopEcode);

        TVMtopRequest request = null;
        request = TVMtopRequestCreater.CreateMtopRequest((String) paramsMap.get(TvHelperConstants.MTOP_API_MAP_KEY_STR), (String)paramsMap.get(TvHelperConstants.MTOP_PARAMS_MAP_KEY_STR));
        return TVMtopSDK.sendRequest(request);
    }

}
