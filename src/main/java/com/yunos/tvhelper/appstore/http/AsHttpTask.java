/*
 * Performs one HTTP POST of a caller-supplied byte body in the background and hands the whole
 * response body back to a listener. The caller sets mUrl and mReqData before running the task.
 * doInBackground writes the body, reads the reply into memory and closes the connection.
 * new_onPostExecute then passes the bytes, or null after an I/O error, to the listener given at
 * construction.
 */
package com.yunos.tvhelper.appstore.http;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AsyncTask_fixAndroidBug;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsHttpTask extends AsyncTask_fixAndroidBug<Object, Object, byte[]> {

    // ==========================================================
    // interface
    // ==========================================================

    public interface AsHttpTaskListener {
        /**
         * Receives the full response body, or null when connecting, sending or reading threw an
         * IOException.
         */
        public void onTaskResult(AsHttpTask task, byte[] resp);
    } // AsHttpTaskListener

    // ==========================================================
    // instance variables
    // ==========================================================

    private AsHttpTaskListener mTaskListener;

    /**
     * Target of the POST; it must be set before the task runs, because doInBackground reads it
     * directly.
     */
    public String mUrl;
    /**
     * Request body, sent unchanged; it must be non-null because its length fills the
     * Content-Length header.
     */
    public byte[] mReqData;

    // ==========================================================
    // override methods
    // ==========================================================

    private String tag() {
        return LogEx.tag(this);
    }

    public AsHttpTask(AsHttpTaskListener taskListener) {
        mTaskListener = taskListener;
    }

    /**
     * Connect and read each time out after 10 seconds; any IOException is logged and leaves the
     * result null instead of propagating.
     */
    @Override
    protected byte[] doInBackground(Object... params) {
        HttpURLConnection httpConn = null;
        OutputStream outs = null;
        InputStream ins = null;
        byte[] buf = new byte[1024 * 4];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] retBuf = null;

        try {
            URL url = new URL(mUrl);
            httpConn = (HttpURLConnection) url.openConnection();

            httpConn.setRequestMethod("POST");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setConnectTimeout(10 * 1000);
            httpConn.setReadTimeout(10 * 1000);
            httpConn.setUseCaches(false);
            httpConn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            httpConn.addRequestProperty("Accept-Charset", "UTF8");
            httpConn.addRequestProperty("Connection", "Keep-Alive");
            httpConn.addRequestProperty("Cache-Control", "no-cache");
            httpConn.addRequestProperty("Content-Length", String.valueOf(mReqData.length));

            outs = new DataOutputStream(httpConn.getOutputStream());
            outs.write(mReqData);
            outs.flush();

            ins = new DataInputStream(httpConn.getInputStream());
            // Reads in 4 KB chunks until read returns -1, so a 10,000-byte reply is appended as
            // 4096, 4096 and then 1808 bytes, in order.
            for (;;) {
                int ret = ins.read(buf);
                if (-1 == ret) {
                    break;
                }

                baos.write(buf, 0, ret);
            }

            retBuf = baos.toByteArray();
        } catch (IOException ex) {

            LogEx.e(tag(), "IOException: " + ex.toString());
        }

        // Cleanup runs after both success and failure, and each resource is closed only if it was
        // created before any error occurred.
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
        } catch (IOException ex) {
            LogEx.e(tag(), "IOException on final: " + ex.toString());
        }

        return retBuf;
    }

    @Override
    protected void new_onPostExecute(byte[] result) {
        // Forwards doInBackground's result to the listener passed to the constructor, which is
        // called without a null check.
        mTaskListener.onTaskResult(this, result);
    }

} // AsHttpTask
