/*
 * Static front end for sending MTOP requests. init loads XState, sets fixed deviceId, appKey and
 * ttid values, and then initializes the URL builder's signer. The setters feed session values into
 * XState. sendRequest builds the signed URL, issues a GET, and returns the whole body as a string,
 * or null on any failure.
 */
package com.yunos.tvhelper.mtop;

import com.yunos.lib.tvhelperengine.mtop.TVMtopRequest;

import android.content.Context;

import com.yunos.lib.tvhelperengine.util.Global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import mtopsdk.xstate.XState;

public class TVMtopSDK {
    private static String mSsoToken;
    static final int timeoutInMilliSeconds = 10000;

    /**
     * TVMtopApiUrlBuilder.init runs last, so it reads imei and imsi only after XState has been
     * initialized.
     */
    public static void init(Context c) {
        XState.init(c);
        XState.setValue("deviceId", "test_android");
        XState.setValue("appKey", Global.getCurrentAppKey());
        XState.setValue("ttid", "tvhelper@tvhelper_android_1.0.0");
        TVMtopApiUrlBuilder.init(c);
    }

    public static void uninit() {
        XState.unInit();
    }

    public static String getMtopAppkey() {
        return Global.getCurrentAppKey();
    }

    public static String getMtopTtid() {
        return XState.getTtid();
    }

    public static String getMtopDeviceId() {
        return XState.getDeviceId();
    }

    public static String getMtopSid() {
        return XState.getSid();
    }

    public static String getMtopEcode() {
        return XState.getEcode();
    }

    /**
     * Values stored here are read back by genHttpParamsMapForApi3 when it builds sid and ecode for
     * the next request.
     */
    public static void setMtopSid(String strSid) {
        XState.setValue("sid", strSid);
    }

    public static void setMtopEcode(String strEcode) {
        XState.setValue("ecode", strEcode);
    }

    public static String sendRequest(TVMtopRequest mtopRequest) {
        HttpURLConnection conn = null;
        boolean streamOpen = false;
        OutputStream outStream = null;
        InputStream inputStream = null;
        try {
            String paraString = TVMtopApiUrlBuilder.genApiFullUrl(mtopRequest);
            // null here means the request was invalid or signing failed, so nothing is sent.
            if (paraString == null) {
                return null;
            }
            URL url = null;// http://host:port/path?query;
            try {
                url = new URL(TVMtopConstants.getMTopUrl() + paraString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            // Only the connect timeout is set, to 10 seconds; reads use the connection's default
            // timeout.
            conn.setConnectTimeout(timeoutInMilliSeconds);

            // getInputStream throws for HTTP error status codes; that exception lands in the catch
            // below and the method returns null.
            inputStream = conn.getInputStream();
            // 返回支持从字节数组读写数据的缓冲输出流。
            ByteArrayOutputStream byteArrayBuff = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int l;
            // The body is copied in chunks of up to 1024 bytes until read returns -1 at end of
            // stream.
            while ((l = inputStream.read(buff, 0, buff.length)) != -1) {
                byteArrayBuff.write(buff, 0, l);
            }
            // 字节转化为字符串
            return new String(byteArrayBuff.toByteArray());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (streamOpen) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }

            }
            // disconnect runs whether or not the request succeeded, after the input stream has
            // been closed.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }
}
