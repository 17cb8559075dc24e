/*
 * Validates a request map and runs it asynchronously on a shared cached thread pool. Callers build
 * the map with genMtopApiRequestParamMap, then pass it with a callback to requestTvMtopApiService.
 * checkRequest rejects the request unless the user is logged in and both keys hold values. An
 * accepted request is wrapped in a WorkThread and submitted, so its callback fires later on a pool
 * thread.
 */
package com.yunos.tvhelper.mtoprequest;

import com.yunos.account.client.TokenManager;
import com.yunos.tvhelper.TVHelperApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TvMtopApiRequest {

    private static TvMtopApiRequest instance = null;
    /**
     * A cached pool creates threads as needed, so concurrent requests run in parallel rather than
     * waiting in a queue.
     */
    private static ExecutorService service = Executors.newCachedThreadPool();

    private TvMtopApiRequest(){
    }

    public static TvMtopApiRequest getInstance(){
        if(instance == null){
            synchronized (TvMtopApiRequest.class) {
                if(instance == null){
                    instance = new TvMtopApiRequest();
                }
            }
        }
        return instance;
    }


    public void requestTvMtopApiService(ICallback callback, Map paramsMap){
        // A rejected request gets a fail call at once, on the caller's thread; with a null
        // callback nothing is reported.
        if (checkRequest(callback, paramsMap) == false) {
            if (callback != null){
                callback.fail("{'msg':'params error.'}");
            }
            return;
        }

        WorkThread task = new WorkThread(callback, paramsMap);
        service.submit(task);
    }

    private Boolean checkRequest(ICallback callback, Map paramsMap){
        if (isUserLogined() == false)
            return false;

        if (callback == null || paramsMap == null)
            return false;

        if (paramsMap.containsKey(TvHelperConstants.MTOP_API_MAP_KEY_STR) &&
            paramsMap.containsKey(TvHelperConstants.MTOP_PARAMS_MAP_KEY_STR) &&
            paramsMap.get(TvHelperConstants.MTOP_API_MAP_KEY_STR) != null &&
            paramsMap.get(TvHelperConstants.MTOP_PARAMS_MAP_KEY_STR) != null &&
            paramsMap.get(TvHelperConstants.MTOP_PARAMS_MAP_KEY_STR).toString().length()>0){
            return true;
        }
        return false;
    }

    public Map genMtopApiRequestParamMap(String method, String params){
        Map paramsMap = new HashMap();
        paramsMap.put(TvHelperConstants.MTOP_API_MAP_KEY_STR, method);
        paramsMap.put(TvHelperConstants.MTOP_PARAMS_MAP_KEY_STR, params);
        return paramsMap;
    }

    public boolean isUserLogined(){
        return TokenManager.isLogin(TVHelperApplication.getApplication());
    }
}
