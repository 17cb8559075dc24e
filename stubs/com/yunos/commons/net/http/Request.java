/*
 * Replacement for the maker's commons HTTP request (stub of an outside library, called members
 * only): a GET (parameters appended to the URL) or a form POST, answered with the body.
 */
package com.yunos.commons.net.http;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Request {

    public enum HttpMethod {
        Get,
        Post
    }

    private final HttpMethod mMethod;
    private final String mUrl;
    private final List<NameValuePair> mParams = new ArrayList<NameValuePair>();

    public Request(HttpMethod method, String url) {
        mMethod = method;
        mUrl = url;
    }

    public void setParams(List<? extends NameValuePair> params) {
        mParams.clear();
        mParams.addAll(params);
    }

    private String encodedParams() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : mParams) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(null != p.getValue() ? p.getValue() : "", "UTF-8"));
        }
        return sb.toString();
    }

    public Response execute() throws IOException {
        String query = encodedParams();
        String url = mUrl;
        if (HttpMethod.Get == mMethod && query.length() > 0) {
            url = mUrl + (mUrl.endsWith("?") || mUrl.endsWith("&") ? "" : (mUrl.contains("?") ? "&" : "?")) + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (HttpMethod.Post == mMethod) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (null != in) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
                in.close();
            }
            if (code >= 400) {
                throw new IOException("http " + code);
            }
            return new Response(code, bos.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
