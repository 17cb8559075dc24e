/*
 * Runs one HTTP GET or POST off the caller's thread through an AsyncTask subclass and hands the
 * whole response body, or null on I/O failure, to a listener via new_onPostExecute. Callers fix
 * the method in the constructor, then set the URL, the listener and, for POST only, a body;
 * onPreExecute asserts that URL and listener are present before the request runs. doInBackground
 * opens the connection, writes any body, reads the reply into memory in 4 KB chunks and closes
 * everything. The task passes itself to the listener so one listener can tell tasks apart.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.http;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AsyncTask_fixAndroidBug;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTask extends AsyncTask_fixAndroidBug<Object, Object, byte[]> {
    
    private String tag() {
        return LogEx.tag(this);
    }
    
    public static enum HttpReqType {
        POST,
        GET,
    }
    
    /**
     * Set by the setters before execution and only read afterwards on the background thread.
     */
    private HttpReqType     mReqType;
    private String          mUrl;
    private byte[]          mReqData;
    private HttpTaskListener    mTaskListener;
    
    public interface HttpTaskListener {
        public void onTaskResult(HttpTask task, byte[] result);
    }
    
    public HttpTask(HttpReqType emType) {
        AssertEx.logic(null != emType);
        mReqType = emType;
    }
    
    public void setUrl(String url) {
        AssertEx.logic(StrUtil.isValidStr(url));
        mUrl = url;
    }
    
    public void setTaskListener(HttpTaskListener listener) {
        AssertEx.logic(null != listener);
        mTaskListener = listener;
    }
    
    public void setReqData(byte[] data) {
        // A GET never carries a body, so mReqData stays null for GET tasks.
        AssertEx.logic("only available for http post", HttpReqType.POST == mReqType);
        AssertEx.logic(null != data);
        
        mReqData = data;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        AssertEx.logic("no url", StrUtil.isValidStr(mUrl));
        AssertEx.logic("no task listener", null != mTaskListener);
    }

    @Override
    protected byte[] doInBackground(Object... params) {
        HttpURLConnection httpConn = null;
        OutputStream outs = null;
        InputStream ins = null;
        final int RX_BUF_SZ = 1024 * 4;
        byte[] buf = new byte[RX_BUF_SZ];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        byte[] retBuf = null;
        
        try {
            httpConn = (HttpURLConnection)(new URL(mUrl)).openConnection();

            // The enum names "POST" and "GET" are exactly the method strings HttpURLConnection
            // accepts.
            httpConn.setRequestMethod(mReqType.toString());

            httpConn.setDoInput(true);
            httpConn.setDoOutput(HttpReqType.POST == mReqType);
            // Ten-second connect and read limits; a timeout raises an IOException subclass, so the
            // result becomes null.
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(10000);
            httpConn.setUseCaches(false);
            
            httpConn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            httpConn.addRequestProperty("Accept-Charset", "UTF8");
            httpConn.addRequestProperty("Connection", "Keep-Alive");
            httpConn.addRequestProperty("Cache-Control", "no-cache");
            
            // A POST without data still sends Content-Length 0.
            if (null != mReqData && mReqData.length > 0) {
                httpConn.addRequestProperty("Content-Length",
                        String.valueOf(mReqData.length));
                outs = new DataOutputStream(httpConn.getOutputStream());
                outs.write(mReqData);
                outs.flush();
            }
            else {
                httpConn.addRequestProperty("Content-Length", "0");
            }
            
            // HttpURLConnection's getInputStream throws for error status codes, so any 4xx or 5xx
            // reply also yields a null result.
            ins = new DataInputStream(httpConn.getInputStream());
            while (true) {
                // read returns up to 4096 bytes per call and -1 at end of stream.
                int ret = ins.read(buf);
                if (-1 == ret) {
                    break;
                }
                baos.write(buf, 0, ret);
            }
            
            // retBuf is set only here, so any earlier exception leaves it null.
            retBuf = baos.toByteArray();
        }
        catch (IOException e) {
            LogEx.e(tag(), "IOException: " + e.toString());
        }
        
        // Cleanup runs after both success and failure; errors while closing are only logged and do
        // not discard a body already read.
        try {
            if (null != httpConn) {
                httpConn.disconnect();
            }
            if (null != outs) {
                outs.close();
            }
            if (null != ins) {
                ins.close();
            }
            if (null != baos) {
                baos.close();
            }
        }
        catch (IOException ex) {
            LogEx.e(tag(), "IOException on final: " + ex.toString());
        }
        
        return retBuf;
    }
    
    @Override
    protected void new_onPostExecute(byte[] result) {
        // result is null after any I/O failure, so the listener must handle null.
        mTaskListener.onTaskResult(this, result);
    }
    
}
