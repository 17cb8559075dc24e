/*
 * execute handles exactly one message per call, so a reading thread calls it repeatedly.
 * sendMessage serializes writes under sendLock so other threads may send at the same time, and
 * disconnect ends a blocked read by closing the streams.
 */
package com.yunos.tvhelper.localprojection.biz.core;

import com.yunos.tvhelper.localprojection.biz.core.RequestMessage.HttpMethod;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads HTTP-style messages (see MediaMessage) from a stream one at a time and hands each to
 * processMessage: the request path (or, for a response, its status code as text), the method
 * (null for a response), the headers (names matched ignoring case) and the query parameters. The
 * body is left in wrappedInputStream for processMessage to read.
 */
public abstract class MediaMessageProcessor {
    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected InputStream wrappedInputStream;
    protected MediaMessageFactory messageFactory = new MediaMessageFactory();
    protected String sessionID;
    protected boolean isReverseSession = false;

    /**
     * Volatile so a flag set on one thread is seen by a thread checking isNeedStop.
     */
    private volatile boolean needStop = false;
    private final Object sendLock = new Object();

    public MediaMessageProcessor(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.wrappedInputStream = new BufferedInputStream(inputStream);
    }

    protected abstract void processMessage(String request, HttpMethod method,
            Map<String, String> fields, Map<String, String> params);

    /**
     * Reads one message and processes it. The end of the stream is reported as a SocketException,
     * as a closed connection is.
     */
    public void execute() throws IOException {
        String firstLine = readLine();
        if (firstLine == null) {
            throw new SocketException("connection closed");
        }
        if (firstLine.length() == 0) {
            // A blank line where a first line should be, such as one left between messages, is
            // consumed and nothing is processed.
            return;
        }
        // Header names match ignoring case; a repeated name keeps its last value.
        Map<String, String> fields = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        String line;
        while ((line = readLine()) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            // Lines without a colon, or starting with one, are skipped; the loop ends at the blank
            // line or at the end of the stream.
            if (colon > 0) {
                fields.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }

        String[] parts = firstLine.split(" ");
        String request;
        HttpMethod method = null;
        Map<String, String> params = new HashMap<String, String>();
        if (parts[0].startsWith("HTTP/")) {
            // A response line such as "HTTP/1.1 404 Not Found" gives request "404" and a null
            // method.
            request = parts.length > 1 ? parts[1] : "";
        } else {
            // Example: "GET /play?url=a%20b&x HTTP/1.1" gives the method for "GET", request
            // "/play" and params {url: "a b"}; "x" has no '=' and is dropped, as is a pair like
            // "=v"; a repeated name keeps its last value.
            method = HttpMethod.lookup(parts[0]);
            String uri = parts.length > 1 ? parts[1] : "/";
            int query = uri.indexOf('?');
            request = query < 0 ? uri : uri.substring(0, query);
            if (query >= 0) {
                for (String pair : uri.substring(query + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
        }
        processMessage(request, method, fields, params);
    }

    /** One line without its CR LF, or null at the end of the stream. */
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Every CR is dropped, not only one before LF.
        while ((c = wrappedInputStream.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        // A last line without LF is still returned; null comes only when nothing was read.
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    public void sendMessage(MediaMessage message) {
        if (message == null || outputStream == null) {
            return;
        }
        synchronized (sendLock) {
            message.send(outputStream);
        }
    }

    public boolean isNeedStop() {
        return needStop;
    }

    public void setNeedStop() {
        needStop = true;
    }

    /** Closes both streams, which ends a blocked execute(). */
    public void disconnect() {
        Utility.safeClose(wrappedInputStream);
        Utility.safeClose(inputStream);
        Utility.safeClose(outputStream);
    }
}
