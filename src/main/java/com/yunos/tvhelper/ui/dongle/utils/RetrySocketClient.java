/*
 * Holds one TCP socket and its UTF-8 line reader, opening both lazily in connectIf. println writes
 * a newline-terminated line, closing and retrying once on an IOException. readLine reads from the
 * same socket with no retry. close drops both fields, so the next println or readLine connects
 * again.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * A line-based TCP client to the dongle's setup port. It connects on first use and reconnects
 * once when a send fails on a dropped connection.
 */
public class RetrySocketClient {

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final InetAddress mAddr;
    private final int mPort;
    /**
     * mSocket and mReader are always set together in connectIf and cleared together in close.
     */
    private Socket mSocket;
    private BufferedReader mReader;

    public RetrySocketClient(InetAddress addr, int port) {
        if (null == addr) {
            throw new IllegalArgumentException("no address");
        }
        mAddr = addr;
        mPort = port;
    }

    /**
     * Keeps the existing socket while it is connected and not closed; otherwise builds a new
     * socket. A failed connect throws before any field changes.
     */
    private void connectIf() throws IOException {
        if (null != mSocket && mSocket.isConnected() && !mSocket.isClosed()) {
            return;
        }
        Socket s = new Socket();
        s.connect(new InetSocketAddress(mAddr, mPort), CONNECT_TIMEOUT);
        // With a 10 s read timeout, a readLine that waits longer throws SocketTimeoutException
        // instead of blocking forever.
        s.setSoTimeout(READ_TIMEOUT);
        mSocket = s;
        mReader = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
    }

    /**
     * Attempt 0 failing closes the socket and loops again, which reconnects from scratch. Attempt
     * 1 failing closes it and rethrows that second exception, so a single line is written at most
     * twice.
     */
    public void println(String line) throws IOException {
        for (int attempt = 0; ; ++attempt) {
            try {
                connectIf();
                OutputStream out = mSocket.getOutputStream();
                out.write((line + "\n").getBytes(UTF8));
                out.flush();
                return;
            } catch (IOException e) {
                // Closing before the retry forces connectIf to open a new socket instead of
                // reusing the broken one.
                close();
                if (attempt >= 1) {
                    throw e;
                }
            }
        }
    }

    /** The next line from the dongle, or null when it closed the connection. */
    public String readLine() throws IOException {
        // Connects first if needed, so a read before any println still works. An IOException here
        // is not retried and leaves the socket open.
        connectIf();
        return mReader.readLine();
    }

    /**
     * Can be called repeatedly or before any connect; errors from closing are ignored because the
     * fields are cleared regardless.
     */
    public void close() {
        if (null != mSocket) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        mSocket = null;
        mReader = null;
    }
}
