/*
 * Runnable that posts a query-app-info request over HTTP, parses the JSON reply and reports
 * through a GameStoreTask.Callback. Failures in connecting or reading are reported with code -1,
 * and an unparseable or incomplete reply with -2. Any resultCode other than 1000 is passed on with
 * the server's resultMsg. A run reports at most once, because each failure path returns right
 * after calling onError.
 */
package com.yunos.tvhelper.ui.gamestore.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.gamestore.UIGamestoreConfig;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreQueryAppInfoRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GameStoreQueryAppInfoTask implements Runnable {
    private GameStoreQueryAppInfoRequest mRequest;
    private GameStoreTask.Callback mCallback;
    private Object mUserObj;
    
    public GameStoreQueryAppInfoTask(GameStoreQueryAppInfoRequest request,
        GameStoreTask.Callback callback, Object userData) {
        mRequest = request;
        mCallback = callback;
        mUserObj = userData;
    }
    
    @Override
    public void run() {
        // Runs before sendRequest serializes mRequest, so anything it sets on the request goes
        // into the posted data.
        mRequest.calculateSing();
        String resp = sendRequest();
        // Null means sendRequest has already called onError, so returning here avoids a second
        // report.
        if (null == resp) {
            return;
        }

        LogEx.v(tag(), resp);
        
        JSONObject result = null;
        // Parse failures surface as RuntimeException and leave result null, which is then reported
        // as -2.
        try {
            result = JSON.parseObject(resp);
        } catch (RuntimeException e) {
            LogEx.e(tag(), e.getMessage());
        }
        if (null == result) {
            if (null != mCallback) {
                mCallback.onError(-2, "parse response error.", mUserObj);
            }
            return;
        }
        Integer serverCode = result.getInteger("resultCode");
        if (null == serverCode) {
            if (null != mCallback) {
                mCallback.onError(-2, "no resultCode found.", mUserObj);
            }
            return;
        }
        // The unboxing is reached only after the null check above.
        int serverRet = serverCode;
        String serverMsg = result.getString("resultMsg");
        // 1000 is the only code treated as success; serverMsg may be null if the reply has no
        // resultMsg.
        if (serverRet != 1000) {
            if (null != mCallback) {
                mCallback.onError(serverRet, serverMsg, mUserObj);
            }
            return;
        }
        
        JSONObject innerResult = result.getJSONObject("result");
        if (null == innerResult) {
            if (null != mCallback) {
                mCallback.onError(-2, "no result found.", mUserObj);
            }
            return;
        }

        if (null != mCallback) {
            mCallback.onDone(innerResult, mUserObj);
        }
    }
    
    /**
     * Returns the raw response body, or null after calling onError(-1, ...). The finally block
     * closes both streams and disconnects on every path.
     */
    private String sendRequest() {
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        InputStream is = null;
        try {
            URL url = null;
            try {
                url = new URL(getServerAddr());
            } catch (MalformedURLException e) {
                LogEx.e(tag(), e.getMessage());
                if (null != mCallback) {
                    mCallback.onError(-1, e.getMessage(), mUserObj);
                }
                return null;
            }
            conn = (HttpURLConnection) url.openConnection();
            if (null == conn) {
                LogEx.e(tag(), String.format("connect to %s error.", url.toString()));
                if (null != mCallback) {
                    mCallback.onError(-1, String.format("connect to %s error.", url.toString()), mUserObj);
                }
                return null;
            }
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            // indicate we want to write output to this connection
            conn.setDoOutput(true);
            // indicate we want read input to this connection
            conn.setDoInput(true);
            // no caching for this connection
            conn.setUseCaches(false);

            // connect to URL
            conn.connect();

            dos = new DataOutputStream(conn.getOutputStream());
            // The body is a single form field: "reqData=" followed by the Gson JSON of the whole
            // request.
            String data = "reqData=" + new Gson().toJson(mRequest);
            dos.writeBytes(data);
            dos.flush();
            
            is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readCount = 0;
            // Reads 1024-byte chunks until read returns -1, so responses of any length are
            // collected whole.
            while ((readCount = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, readCount);
            }
            // Decodes with the platform default charset.
            return new String(baos.toByteArray());
        } catch (Exception e) {
            LogEx.e(tag(), e.getMessage());
            if (null != mCallback) {
                mCallback.onError(-1, e.getMessage(), mUserObj);
            }
            return null;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogEx.e(tag(), e.getMessage());
                }
            }
            if (null != dos) {
                try {
                    dos.close();
                } catch (IOException e) {
                    LogEx.e(tag(), e.getMessage());
                }
            }
            if (null != conn) {
                conn.disconnect();
            }
        }
    }

    /**
     * The online flag selects the endpoint, and in the online case a system property can override
     * it.
     */
    private String getServerAddr() {
        if (UIGamestoreConfig.isOnlineEnv()) {
            return System.getProperty("tvhelper.gamestore.appinfo.url", "https://tvapps.example/v2/as.htm");
        } else {
            return "http://10.125.58.111/v2/as.htm";
        }
    }
    
    private String tag() {
        return LogEx.tag(GameStoreQueryAppInfoTask.this);
    }
}
