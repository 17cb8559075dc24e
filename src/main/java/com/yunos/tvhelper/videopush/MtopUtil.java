/*
 * Runs a named remote API request off the main thread and hands the response text, or an error, to
 * a WebView bridge callback on the main thread. Each callApi call starts its own thread. That
 * thread refreshes the token, builds the request, sends it and then posts the outcome through one
 * Handler that all calls share.
 */
package com.yunos.tvhelper.videopush;

import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.yunos.lib.tvhelperengine.mtop.TVMtopRequest;
import com.yunos.lib.tvhelperengine.mtop.TVMtopRequestCreater;
import com.yunos.lib.tvhelperengine.mtop.TVMtopSDK;

public class MtopUtil {
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker thread posts
     * them.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Created eagerly when the class loads; getInst and getInstance return the same object.
     */
    private static MtopUtil mInst = new MtopUtil();
    
    public static MtopUtil getInst() {
        return mInst;
    }

    public static MtopUtil getInstance() {
        return getInst();
    }
    
    /**
     * Returns at once, so the result arrives only through the callback. A null callback is
     * allowed: the request still runs and the outcome is dropped.
     */
    public void callApi(final String strMtopApi, final String strMtopApiParams, final WVCallBackContext callback) {
        Thread t = new Thread(new Runnable(){
         
            @Override
            public void run() {
                try {
                    // Runs before the request is created, so the request is built after the token
                    // refresh. An exception here skips the send and reports an error.
                    TVMtopSDK.updateMtopTokenInfo();
                    
                    TVMtopRequest request = TVMtopRequestCreater.CreateMtopRequest(strMtopApi, strMtopApiParams);                   
                    
                    // A blocking call; it is safe here only because this runs on the worker
                    // thread.
                    final String response = TVMtopSDK.sendRequest(request);
                    
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.success(response);
                            }
                        }
                        
                    });
                    
                } catch (Exception e) {
                    // Any exception from refreshing, building or sending ends up here and is
                    // reported as a bare error with no details.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.error();
                            }
                        }
                        
                    });
                }
            }
            
        });
        
        t.start();
    }
}
