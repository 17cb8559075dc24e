/*
 * Runs one client TCP connection. connect opens the socket on a short-lived thread,
 * startRecvPacket then runs a reader thread that splits the byte stream into packets, and
 * sendPacket queues encoded packets on a single sender thread. Results come back to the creating
 * thread's looper through mHandler, which delivers onConnect, onRecvPacket and onError and alone
 * touches mErrorReported. The volatile mSocket, mClosed and mKey fields are shared by all threads.
 * Calls are expected in this order: connect, then startRecvPacket after onConnect reports success,
 * then closeObj once; the object can't be reused after that.
 */
package com.yunos.tvhelper.virtualaudio;

import android.os.Handler;
import android.os.Looper;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TCP connection of the virtual microphone. Connecting, sending and receiving run on threads
 * of their own; every result reaches the callbacks on the thread that made the connection.
 */
public class AsyncConnection {
    /** The key a connection has before the server grants one. */
    public static final int UNASSIGNED_KEY = 20141010;
    /**
     * Connect timeout in milliseconds; past it, connect reports failure.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Largest accepted body, 1 MiB. A header claiming more, or a negative length, ends the
     * connection with an error instead of allocating the array.
     */
    private static final int MAX_BODY = 1024 * 1024;

    public interface IOnConnect {
        void onConnect(AsyncConnection conn, boolean bOpSucc);
    }

    public interface IConnectionListener {
        void onRecvPacket(AsyncConnection conn, BasePacket packet);

        void onError(AsyncConnection conn);
    }

    private final Handler mHandler;
    private final List<IConnectionListener> mListeners = new CopyOnWriteArrayList<IConnectionListener>();
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    private volatile Socket mSocket;
    private volatile boolean mClosed = false;
    /**
     * Stamped onto every outgoing packet by sendPacket. It is volatile because sends may come from
     * any thread after the key is assigned.
     */
    private volatile int mKey = UNASSIGNED_KEY;
    /**
     * Read and written only inside runnables posted to mHandler, so it needs no locking. It makes
     * a failing reader and a failing sender together raise onError just once.
     */
    private boolean mErrorReported = false;

    public AsyncConnection() {
        Looper looper = Looper.myLooper();
        // If the constructing thread has no looper, callbacks go to the main thread instead.
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public int getConnectionKey() {
        return mKey;
    }

    public void assignConnectionKey(int key) {
        mKey = key;
    }

    public void connect(final SocketAddress addr, final IOnConnect onConnect) throws IOException {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean succ;
                try {
                    Socket s = new Socket();
                    // Blocks this thread for up to CONNECT_TIMEOUT; a refused or timed-out connect
                    // lands in the catch and reports false.
                    s.connect(addr, CONNECT_TIMEOUT);
                    s.setTcpNoDelay(true);
                    mSocket = s;
                    // If closeObj ran during the connect, the result is failure.
                    succ = !mClosed;
                } catch (IOException e) {
                    LogEx.w(tag(), "connect to " + addr + " failed: " + e);
                    succ = false;
                }
                final boolean result = succ;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After closeObj the caller hears nothing, not even a failure.
                        if (!mClosed) {
                            onConnect.onConnect(AsyncConnection.this, result);
                        }
                    }
                });
            }
        }, "virtualaudio-connect");
        t.setDaemon(true);
        t.start();
    }

    /** Reads packets until the connection ends; each goes to the listeners. */
    public void startRecvPacket() {
        // Needs a connected socket. Before onConnect succeeds, or after closeObj, it returns
        // without starting a reader, and a second call would start a second reader on the same
        // stream.
        final Socket s = mSocket;
        if (s == null) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    // Reused for every header, which works because each header is fully decoded
                    // before the next read overwrites the array.
                    byte[] headBytes = new byte[BasePacket.HEADER_LENGTH];
                    while (!mClosed) {
                        // readFully blocks until all 20 header bytes arrive. A peer that closes
                        // throws EOFException, which ends the loop as an error.
                        in.readFully(headBytes);
                        PacketHeader header = new PacketHeader();
                        // Returns the body length from the header. For example, a PacketCmd
                        // carrying 2 bytes of text gives 2, so exactly 2 more bytes are read
                        // below.
                        int len = header.decodeHeader(ByteBuffer.wrap(headBytes));
                        if (len < 0 || len > MAX_BODY) {
                            throw new IOException("bad packet length " + len);
                        }
                        byte[] body = new byte[len];
                        in.readFully(body);
                        final BasePacket packet = create(header.getPacketID());
                        // The header's id is copied onto the packet, so an unknown id read into a
                        // PacketEmpty keeps its real value for listeners.
                        packet.setPacketID(header.getPacketID());
                        packet.setKey(header.getKey());
                        packet.setCompressType(header.getCompressType());
                        packet.setReserved(header.getReserved());
                        // decodeBody sees only this packet's body, wrapped on its own array.
                        if (!packet.decodeBody(ByteBuffer.wrap(body))) {
                            throw new IOException("bad packet body " + packet);
                        }
                        // Packets reach listeners in arrival order through the handler queue.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mClosed) {
                                    for (IConnectionListener l : mListeners) {
                                        l.onRecvPacket(AsyncConnection.this, packet);
                                    }
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    // closeObj closing the socket also lands here; mClosed tells that case apart
                    // from a real failure, so no error is raised for it.
                    if (!mClosed) {
                        LogEx.w(tag(), "receive failed: " + e);
                        triggerConnError();
                    }
                }
            }
        }, "virtualaudio-recv");
        t.setDaemon(true);
        t.start();
    }

    /** A packet of the id; an unknown id gets an empty body. */
    private static BasePacket create(int id) {
        switch (id) {
            case PacketCmd.ID:
                return new PacketCmd();
            case PacketAudio.ID:
                return new PacketAudio();
            default:
                return new PacketEmpty();
        }
    }

    public void registerConnectionListener(IConnectionListener l) {
        // Registering the same listener twice keeps one entry. The copy-on-write list lets
        // listeners unregister while a dispatch is iterating.
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void unregisterConnectionListenerIf(IConnectionListener l) {
        mListeners.remove(l);
    }

    /** Sends the packet with this connection's key. */
    public void sendPacket(final BasePacket packet) {
        // Before connect succeeds, or after closeObj, the packet is dropped and the caller is not
        // told.
        if (mClosed || mSocket == null) {
            return;
        }
        // The key is stamped and the packet encoded on the caller's thread, so later changes to
        // the packet or to mKey don't affect this send. Writes go out one at a time, in call
        // order, on the single sender thread.
        packet.setKey(mKey);
        final ByteBuffer data = packet.encode();
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                Socket s = mSocket;
                if (mClosed || s == null) {
                    return;
                }
                try {
                    OutputStream out = s.getOutputStream();
                    // encode flips the buffer, so position is 0 and limit is header plus body
                    // length; writing array() from 0 to limit sends exactly the packet.
                    out.write(data.array(), 0, data.limit());
                    out.flush();
                } catch (IOException e) {
                    if (!mClosed) {
                        LogEx.w(tag(), "send failed: " + e);
                        triggerConnError();
                    }
                }
            }
        });
    }

    /** Reports the connection as broken to the listeners, once. */
    public void triggerConnError() {
        // Posted rather than run directly because the reader and sender threads call it, while
        // mErrorReported belongs to the handler thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClosed || mErrorReported) {
                    return;
                }
                mErrorReported = true;
                for (IConnectionListener l : mListeners) {
                    l.onError(AsyncConnection.this);
                }
            }
        });
    }

    public void closeObj() {
        // Set first, so any reader, sender or posted runnable still running sees it and stays
        // quiet.
        mClosed = true;
        mListeners.clear();
        // Interrupts a running send and discards queued ones.
        mSender.shutdownNow();
        Socket s = mSocket;
        mSocket = null;
        if (s != null) {
            try {
                // Closing the socket makes the reader's blocked readFully throw, which ends that
                // thread.
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }
}
