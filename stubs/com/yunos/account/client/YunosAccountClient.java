/*
 * Stand-in for the YunOS account open-API client (the maker's sign-in service SDK, not served):
 * an API call is an HTTP POST of the method name and its parameters to the server address the
 * caller gives, and the answer body is returned as it comes.
 */
package com.yunos.account.client;

import com.yunos.account.client.bo.OAuthPairBo;
import com.yunos.account.client.exception.OAuthException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class YunosAccountClient {
    private final String mServer;
    private final String mAppKey;
    private final String mAppSecret;

    private static android.content.Context sSubSystemCtx;

    /** Readies the account subsystem for the app (keeps its context); no server is called. */
    public static void subSystemInit(android.content.Context ctx) {
        sSubSystemCtx = ctx.getApplicationContext();
    }

    public YunosAccountClient(String server, String appKey, String appSecret) {
        mServer = server;
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    /**
     * Posts method and params (plus the app key) form-encoded to the server; the reply body.
     */
    public String callApi(String method, List<OAuthPairBo> params) throws OAuthException {
        StringBuilder body = new StringBuilder();
        try {
            append(body, "method", method);
            append(body, "app_key", mAppKey);
            if (null != params) {
                for (OAuthPairBo p : params) {
                    append(body, p.getName(), p.getValue());
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(mServer).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try {
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                int code = conn.getResponseCode();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                if (null == in) {
                    throw new OAuthException("http " + code);
                }
                try (InputStream is = in) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = is.read(b)) > 0) {
                        buf.write(b, 0, n);
                    }
                    return buf.toString("UTF-8");
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            throw new OAuthException("call " + method + " failed", e);
        }
    }

    private static void append(StringBuilder sb, String k, String v) throws IOException {
        if (null == k || null == v) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(URLEncoder.encode(k, "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
    }
}
