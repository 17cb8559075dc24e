/*
 * Abstract endpoint for one connection. Each execute call takes one message head off
 * wrappedInputStream and hands it to processMessage, which must consume that message's body before
 * the next execute call, or the body bytes get read as the next head. Outgoing messages go through
 * sendMessage, which holds this object's lock while writing. needStop is shared by setNeedStop,
 * disconnect and sendMessage, and once it is set nothing more is sent.
 */
package com.yunos.tv.mediaprojection.core;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the HTTP-like messages of the projection protocol from a connection and sends messages
 * back. execute reads one message head: a request line ("POST /event?state=playing HTTP/1.1")
 * gives its path, method and query parameters; a status line ("HTTP/1.1 200 OK") gives the status
 * code as uri and no method. Header names are lower-cased. The body is left on wrappedInputStream
 * for the subclass to read.
 */
public abstract class MediaMessageProcessor {
    protected final InputStream inputStream;
    protected final OutputStream outputStream;
    protected final BufferedInputStream wrappedInputStream;
    protected final MediaMessageFactory messageFactory;
    protected volatile String sessionID;
    protected volatile boolean isReverseSession;
    private volatile boolean needStop;

    public MediaMessageProcessor(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        // Every read must go through this buffered stream: it may already hold bytes past the
        // head, and reading inputStream directly would skip them.
        this.wrappedInputStream = new BufferedInputStream(inputStream, 8192);
        this.messageFactory = new MediaMessageFactory();
    }

    protected abstract void processMessage(String uri, RequestMessage.HttpMethod method,
                                           Map<String, String> headers, Map<String, String> parms);

    /**
     * Collects bytes up to '\n' and drops every '\r', not only the one just before '\n'. It
     * decodes UTF-8 only after the whole line is read, so multi-byte characters are not split. It
     * returns null only when the stream ends before any byte of the line; a last line with no '\n'
     * is still returned.
     */
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(128);
        int c;
        while ((c = wrappedInputStream.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    /** Reads and hands over one message; a closed connection throws SocketException. */
    public void execute() throws IOException {
        String first = readLine();
        // Blank lines before the head, such as a stray CRLF after the last body, are skipped.
        while (first != null && first.isEmpty()) {
            first = readLine();
        }
        if (first == null) {
            throw new SocketException("connection closed");
        }
        Map<String, String> headers = new HashMap<String, String>();
        String line;
        // The head ends at the first empty line or at end of stream. A line with no colon, or with
        // the colon first, is ignored, and a repeated header name keeps its last value.
        while ((line = readLine()) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        // Split on single spaces, so "HTTP/1.1 200 OK" gives parts[1] "200", and "POST
        // /event?state=playing HTTP/1.1" gives parts[1] "/event?state=playing".
        String[] parts = first.split(" ");
        Map<String, String> parms = new HashMap<String, String>();
        if (parts.length >= 2 && parts[0].startsWith("HTTP/")) {
            // For a status line, the code string stands in as the uri, the method is null and
            // parms is empty.
            processMessage(parts[1], null, headers, parms);
            return;
        }
        RequestMessage.HttpMethod method = RequestMessage.HttpMethod.lookup(parts[0]);
        // A request line with no target is handled as an empty target, not an error.
        String target = parts.length >= 2 ? parts[1] : "";
        Uri uri = Uri.parse(target);
        // For "/event?state=playing" this puts state=playing into parms, and the path below
        // becomes "/event".
        for (String name : uri.getQueryParameterNames()) {
            parms.put(name, uri.getQueryParameter(name));
        }
        // When Uri gives no path, the raw target is passed instead, so processMessage never
        // receives a null uri from this branch.
        processMessage(uri.getPath() == null ? target : uri.getPath(), method, headers, parms);
    }

    /**
     * The lock stops messages written from different threads from interleaving. After a stop,
     * messages are dropped without any error.
     */
    public synchronized void sendMessage(MediaMessage message) {
        if (message != null && !needStop) {
            message.send(outputStream);
        }
    }

    public boolean isNeedStop() {
        return needStop;
    }

    public void setNeedStop() {
        needStop = true;
    }

    public void disconnect() {
        // The flag is set before the streams are closed, so sendMessage calls that check it
        // afterwards skip writing to a closed stream. Closing the buffered stream closes
        // inputStream too.
        needStop = true;
        Utility.safeClose(wrappedInputStream);
        Utility.safeClose(outputStream);
    }
}
