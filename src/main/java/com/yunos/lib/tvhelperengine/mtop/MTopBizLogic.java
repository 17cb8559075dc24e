/*
 * Holds one process-wide instance that checks request parameters and hands valid requests to a
 * shared cached thread pool. createInst must run once before getInst is used, and freeInstIf
 * clears the instance and drops its Context. requestTvMtopApiService reports invalid input to the
 * callback's fail method on the caller's thread. Otherwise it submits a WorkThread, so the request
 * completes asynchronously. genMtopApiRequestParamMap builds a map in the shape that checkRequest
 * expects.
 */
package com.yunos.lib.tvhelperengine.mtop;

import android.content.Context;

import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MTopBizLogic {

    private Context mContext;
    /**
     * The pool is static, so it outlives any single instance and is shared across create and free
     * cycles.
     */
    private static ExecutorService service = Executors.newCachedThreadPool();
    private static MTopBizLogic instance = null;


    private MTopBizLogic(Context ctx) {
        LogEx.i(tag(), "hit create instance");
        mContext = ctx;
    }

    public static void createInst(Context ctx) {
        AssertEx.logic(null == instance);
        instance = new MTopBizLogic(ctx);
    }

    public static void freeInstIf() {
        if (null != instance) {
            // The static field is cleared before closeObj runs, so haveInst already reports false
            // during teardown.
            MTopBizLogic bak = instance;
            instance = null;
            bak.closeObj();
        }
    }

    public static MTopBizLogic getInst() {
        AssertEx.logic(null != instance);
        return instance;
    }

    public static boolean haveInst() {
        return null != instance;
    }

    private void closeObj() {
        LogEx.i(tag(), "hit destroy instance");

        mContext = null;
    }

    public void requestTvMtopApiService(IMtopCallback callback, Map<?, ?> params){
    	// A logged-out user also fails here and gets the same params error message.
    	if (!checkRequest(callback, params)) {
            if (null != callback) {
                callback.fail("{'msg':'params error.'}");
            }
            return;
        }
    	WorkThread t = new WorkThread(callback, params);
    	service.submit(t);
    }
    
    private Boolean checkRequest(IMtopCallback callback, Map<?, ?> paramsMap) {
    	// Requires a logged-in token and non-null method and params entries, and params must also
    	// render to a non-empty string. For example, params "" fails while "{}" passes.
    	return TokenManager.isLogin(mContext)
    			&& null != callback && null != paramsMap
    			&& paramsMap.containsKey(TVMtopConstants.MTOP_API_MAP_KEY_STR)
    			&& paramsMap.containsKey(TVMtopConstants.MTOP_PARAMS_MAP_KEY_STR)
    			&& null != paramsMap.get(TVMtopConstants.MTOP_API_MAP_KEY_STR)
    			&& null != paramsMap.get(TVMtopConstants.MTOP_PARAMS_MAP_KEY_STR)
                && paramsMap.get(TVMtopConstants.MTOP_PARAMS_MAP_KEY_STR).toString().length() > 0;
    }

    public Map genMtopApiRequestParamMap(String method, String params) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(TVMtopConstants.MTOP_API_MAP_KEY_STR, method);
        paramsMap.put(TVMtopConstants.MTOP_PARAMS_MAP_KEY_STR, params);
        return paramsMap;
    }

    private String tag() {
    	return LogEx.tag(this);
    }
}
