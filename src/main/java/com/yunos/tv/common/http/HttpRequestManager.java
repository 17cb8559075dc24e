/*
 * Runs blocking GET requests through one lazily built OkHttp client and hands back the raw
 * response, a reader over the body, or the whole body as text. Every path builds its call with
 * request; all but the raw variant then pass through successful, which closes a failing response
 * and throws HttpRequestException instead. The shared client and the debug reader are static state
 * guarded by the class lock.
 */
package com.yunos.tv.common.http;

import com.yunos.tv.common.http.exception.HttpRequestException;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Synchronous HTTP GETs over the app's shared OkHttp client.
 */
public class HttpRequestManager {
    /**
     * Null until the first read, or after being set to null; getDefaultHttpClient then builds a
     * fresh client.
     */
    private static OkHttpClient sDefaultClient;

    /**
     * Builds the client once, with 10-second connect and read timeouts; synchronized so two first
     * callers cannot each build a client.
     */
    public static synchronized OkHttpClient getDefaultHttpClient() {
        if (sDefaultClient == null) {
            sDefaultClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return sDefaultClient;
    }

    /**
     * Replaces the client returned to later callers; calls already made keep the client they were
     * given.
     */
    public static synchronized void setDefaultHttpClient(OkHttpClient client) {
        sDefaultClient = client;
    }

    private static com.yunos.tv.common.internal.DebugOptionReader sDebugReader;

    /** Where the debug switch of the HTTP calls is read from. */
    public static synchronized void setDebug(com.yunos.tv.common.internal.DebugOptionReader reader) {
        sDebugReader = reader;
    }

    /**
     * False while no reader has been set.
     */
    public static synchronized boolean isDebug() {
        return sDebugReader != null && sDebugReader.isDebug();
    }

    /** Headers of a request that expects JSON. */
    public static Map<String, String> commonJsonHttpHeader() {
        // A new map per call, so a caller may add headers without touching other requests.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    private static Request request(String url, Map<String, String> headers) {
        Request.Builder b = new Request.Builder().url(url).get();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // header replaces any value already set under the same name, so each key yields
                // one header line.
                b.header(e.getKey(), e.getValue());
            }
        }
        return b.build();
    }

    /** The response, whatever its status; the caller closes it. */
    public static Response getHttpResponseSync(OkHttpClient client, String url, Map<String, String> headers) throws IOException {
        // Only network or protocol failures throw; a 404 or 500 comes back as a normal response.
        return client.newCall(request(url, headers)).execute();
    }

    private static Response successful(OkHttpClient client, String url, Map<String, String> headers) throws IOException, HttpRequestException {
        Response response = getHttpResponseSync(client, url, headers);
        // Any status outside 200..299 fails here; for example, a 304 answer is closed and thrown
        // as HttpRequestException with code 304.
        if (!response.isSuccessful() || response.body() == null) {
            int code = response.code();
            // Closing before the throw releases the connection, since the caller never sees this
            // response.
            response.close();
            throw new HttpRequestException(code, "HTTP " + code + " for " + url);
        }
        return response;
    }

    /** A reader over the body of a successful answer; the caller closes it. */
    public static Reader getHttpReaderSync(OkHttpClient client, String url, Map<String, String> headers) throws IOException, HttpRequestException {
        // Closing the returned reader closes the response body.
        return successful(client, url, headers).body().charStream();
    }

    public static String getHttpContentSync(OkHttpClient client, String url, Map<String, String> headers) throws IOException, HttpRequestException {
        Response response = successful(client, url, headers);
        try {
            // string reads the whole body into memory; the finally closes the response even when
            // reading fails.
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
