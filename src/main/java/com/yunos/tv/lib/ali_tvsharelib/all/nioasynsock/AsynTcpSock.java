/*
 * Implements a non-blocking TCP socket whose work runs on the single NioMgr thread. A user-thread
 * call posts a task that records the pending buffer and deadline, tries the I/O at once, and
 * otherwise registers interest ops. NioMgr then calls onNioReady when the channel is ready and
 * onNioTick each round to expire stalled operations. Each completion clears its pending state,
 * refreshes the interest ops and posts the listener call back to the creating thread. closeObj
 * sets mClosed on the user thread, so completions posted earlier are dropped.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Non-blocking TCP socket. connect, send and recv start an operation on the NIO thread and return
 * at once; each completes with one callback on the creating thread. At most one send and one recv
 * may be pending. An operation that makes no progress within the timeout fails.
 */
public class AsynTcpSock extends AsynSockBase {

    /** Same callbacks as AsynSockPublic.ITcpSockListener, under the socket's own name. */
    public interface ITcpSockListener extends AsynSockPublic.ITcpSockListener {
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private final SocketChannel mChannel;
    private AsynSockPublic.ITcpSockListener mListener;
    /**
     * Written on the user thread and read on both the NIO thread and the user thread, so it is
     * volatile.
     */
    private volatile boolean mClosed;
    private volatile int mTimeoutSec;

    // state below is touched on the NIO thread only
    private boolean mConnecting;
    /**
     * Each deadline is an absolute time in milliseconds, or 0 for no limit; each one counts only
     * while its operation is pending.
     */
    private long mConnectDeadline;
    private ByteBuffer mSendBuf;
    private long mSendDeadline;
    /**
     * mRecvBuf is non-null exactly while a recv is pending; mSendBuf works the same way for send.
     */
    private ByteBuffer mRecvBuf;
    private boolean mRecvFill;
    private long mRecvDeadline;

    /**
     * Creates an unconnected socket for connect().
     *
     * @throws IOException the channel could not be opened
     */
    public AsynTcpSock(AsynSockPublic.ITcpSockListener listener) throws IOException {
        AssertEx.logic(null != listener);
        mListener = listener;
        // The channel is made non-blocking here, because the selector requires that before
        // register.
        mChannel = SocketChannel.open();
        mChannel.configureBlocking(false);
    }

    /** Wraps a channel that an acceptor has already accepted; call setAcceptedSocketListener. */
    public AsynTcpSock(SocketChannel accepted) throws IOException {
        AssertEx.logic(null != accepted);
        mChannel = accepted;
        mChannel.configureBlocking(false);
    }

    /** For a socket that carries its bytes another way and overrides the operations. */
    protected AsynTcpSock() {
        mChannel = null;
    }

    public void setAcceptedSocketListener(AsynSockPublic.ITcpSockListener listener) {
        AssertEx.logic(null != listener);
        mListener = listener;
    }

    /** Seconds an operation may go without progress; 0 for no limit. */
    public void setTimeout(int seconds) {
        AssertEx.logic(seconds >= 0);
        mTimeoutSec = seconds;
    }

    public Socket getNativeSocket() {
        return mChannel.socket();
    }

    public void connect(final SocketAddress addr) {
        NioThreadUtil.userThreadOpAssert(this, "connect");
        AssertEx.logic(null != addr);
        AssertEx.logic(!mClosed);
        NioMgr.getInst().post(new Runnable() {
            @Override
            public void run() {
                // closeObj may have run between the post and this task, so a closed socket starts
                // nothing.
                if (mClosed) {
                    return;
                }
                try {
                    // A true result means the connection completed at once, so it completes
                    // without waiting for OP_CONNECT.
                    if (mChannel.connect(addr)) {
                        completeConnect(true);
                    } else {
                        mConnecting = true;
                        mConnectDeadline = deadline();
                        updateInterest();
                    }
                } catch (IOException | RuntimeException e) {
                    LogEx.w(tag(), "connect " + addr + " failed: " + e);
                    completeConnect(false);
                }
            }
        });
    }

    /**
     * Call this only after onConnect has reported success. Before that, write throws
     * NotYetConnectedException, which doWrite reports as a failed send.
     */
    public void send(final ByteBuffer buf) {
        NioThreadUtil.userThreadOpAssert(this, "send");
        AssertEx.logic(null != buf);
        AssertEx.logic(!mClosed);
        NioMgr.getInst().post(new Runnable() {
            @Override
            public void run() {
                if (mClosed) {
                    return;
                }
                // On failure the AssertError is caught and logged by NioMgr.runSafely, so an
                // overlapping second send is dropped with no callback.
                AssertEx.logic("send pending", null == mSendBuf);
                mSendBuf = buf;
                mSendDeadline = deadline();
                // The write is tried at once, so a small buffer often completes without a selector
                // round.
                doWrite();
            }
        });
    }

    /**
     * @param bFill true: complete only when buf is full; false: complete on the first bytes read
     */
    public void recv(final ByteBuffer buf, final boolean bFill) {
        NioThreadUtil.userThreadOpAssert(this, "recv");
        AssertEx.logic(null != buf);
        AssertEx.logic(!mClosed);
        NioMgr.getInst().post(new Runnable() {
            @Override
            public void run() {
                if (mClosed) {
                    return;
                }
                // As with send, a second recv issued while one is pending is dropped with no
                // callback.
                AssertEx.logic("recv pending", null == mRecvBuf);
                mRecvBuf = buf;
                mRecvFill = bFill;
                mRecvDeadline = deadline();
                doRead();
            }
        });
    }

    /** Closes the socket; no callback comes after this returns. */
    public void closeObj() {
        NioThreadUtil.userThreadOpAssert(this, "closeObj");
        // This is set before posting the close. Every completion runnable checks mClosed on this
        // same thread, so none delivers a callback after this method returns.
        mClosed = true;
        mListener = null;
        final AsynSockBase me = this;
        NioMgr.getInst().post(new Runnable() {
            @Override
            public void run() {
                // Cancelling the key and leaving mSocks first stops later onNioTick and onNioReady
                // calls for this socket.
                NioMgr.getInst().forget(mChannel, me);
                try {
                    mChannel.close();
                } catch (IOException e) {
                    LogEx.w(tag(), "close: " + e);
                }
            }
        });
    }

    private long deadline() {
        int sec = mTimeoutSec;
        // The long multiply avoids int overflow. For example, with a timeout of 30 this gives now
        // plus 30000, and with 0 it gives 0, meaning no deadline.
        return sec > 0 ? System.currentTimeMillis() + sec * 1000L : 0;
    }

    @Override
    void onNioReady(int readyOps) {
        if (mClosed) {
            return;
        }
        if (mConnecting && 0 != (readyOps & SelectionKey.OP_CONNECT)) {
            boolean bSucc;
            try {
                bSucc = mChannel.finishConnect();
            } catch (IOException e) {
                LogEx.w(tag(), "finish connect failed: " + e);
                bSucc = false;
            }
            // A false result while the connection is still pending keeps mConnecting set and waits
            // for the next OP_CONNECT or the deadline.
            if (bSucc || !mChannel.isConnectionPending()) {
                completeConnect(bSucc);
            }
        }
        // A connect, a send and a recv can all be handled in the same ready call, each guarded by
        // its own op bit.
        if (null != mSendBuf && 0 != (readyOps & SelectionKey.OP_WRITE)) {
            doWrite();
        }
        if (null != mRecvBuf && 0 != (readyOps & SelectionKey.OP_READ)) {
            doRead();
        }
    }

    @Override
    long onNioTick(long now) {
        if (mClosed) {
            return 0;
        }
        // Each complete method clears its pending flag or buffer, so an expired operation does not
        // count in the nearest deadline below.
        if (mConnecting && expired(mConnectDeadline, now)) {
            LogEx.w(tag(), "connect timeout");
            completeConnect(false);
        }
        if (null != mSendBuf && expired(mSendDeadline, now)) {
            LogEx.w(tag(), "send timeout");
            completeSend(false);
        }
        if (null != mRecvBuf && expired(mRecvDeadline, now)) {
            LogEx.w(tag(), "recv timeout");
            completeRecv(false);
        }
        long nearest = 0;
        if (mConnecting) {
            nearest = earlier(nearest, mConnectDeadline);
        }
        if (null != mSendBuf) {
            nearest = earlier(nearest, mSendDeadline);
        }
        if (null != mRecvBuf) {
            nearest = earlier(nearest, mRecvDeadline);
        }
        return nearest;
    }

    private static boolean expired(long deadline, long now) {
        // A deadline of 0 never expires.
        return deadline > 0 && now >= deadline;
    }

    private static long earlier(long a, long b) {
        if (0 == b) {
            return a;
        }
        // 0 means no deadline on either side. So earlier(0, 7) is 7, earlier(5, 3) is 3, and
        // earlier(0, 0) is 0.
        return (0 == a || b < a) ? b : a;
    }

    private void doWrite() {
        try {
            int n = mChannel.write(mSendBuf);
            if (n > 0) {
                // Any progress pushes the deadline out again, so the timeout bounds idle time, not
                // total time. For example, a large send that writes something every second never
                // expires under a 10-second timeout.
                mSendDeadline = deadline();
            }
            if (!mSendBuf.hasRemaining()) {
                completeSend(true);
            } else {
                // A partial write waits for OP_WRITE to send the rest.
                updateInterest();
            }
        } catch (IOException | RuntimeException e) {
            LogEx.w(tag(), "write failed: " + e);
            completeSend(false);
        }
    }

    private void doRead() {
        try {
            int n = mChannel.read(mRecvBuf);
            // A result of -1 means the peer closed. Even in fill mode the recv fails, and the
            // buffer is handed back holding whatever was read.
            if (n < 0) {
                LogEx.i(tag(), "peer closed");
                completeRecv(false);
                return;
            }
            if (n > 0) {
                mRecvDeadline = deadline();
            }
            // With bFill false, a read of 0 bytes waits and a read of 12 completes. With bFill
            // true, a 64-byte buffer holding 40 bytes waits for more.
            if (!mRecvBuf.hasRemaining() || (!mRecvFill && n > 0)) {
                completeRecv(true);
            } else {
                updateInterest();
            }
        } catch (IOException | RuntimeException e) {
            LogEx.w(tag(), "read failed: " + e);
            completeRecv(false);
        }
    }

    /**
     * Builds the ops from the pending state, so an op that has just completed drops out of the
     * key. NioMgr registers the channel on its first call.
     */
    private void updateInterest() throws IOException {
        int ops = 0;
        if (mConnecting) {
            ops |= SelectionKey.OP_CONNECT;
        }
        if (null != mSendBuf) {
            ops |= SelectionKey.OP_WRITE;
        }
        if (null != mRecvBuf) {
            ops |= SelectionKey.OP_READ;
        }
        NioMgr.getInst().setInterest(mChannel, this, ops);
    }

    private void refreshInterestQuietly() {
        // Once the channel is closed there is nothing to update. Errors are only logged, so the
        // completion callback is still posted.
        if (!mChannel.isOpen()) {
            return;
        }
        try {
            updateInterest();
        } catch (IOException | RuntimeException e) {
            LogEx.w(tag(), "update interest: " + e);
        }
    }

    private void completeConnect(final boolean bSucc) {
        // The flag is cleared before the refresh, so OP_CONNECT leaves the key and the selector
        // does not keep reporting it.
        mConnecting = false;
        refreshInterestQuietly();
        postToUser(new Runnable() {
            @Override
            public void run() {
                // closeObj may null mListener, so it is read once into a local.
                AsynSockPublic.ITcpSockListener listener = mListener;
                if (!mClosed && null != listener) {
                    listener.onConnect(AsynTcpSock.this, bSucc);
                }
            }
        });
    }

    private void completeSend(final boolean bSucc) {
        // The buffer is handed back to the listener; its position shows how far the write or read
        // got.
        final ByteBuffer buf = mSendBuf;
        mSendBuf = null;
        refreshInterestQuietly();
        postToUser(new Runnable() {
            @Override
            public void run() {
                AsynSockPublic.ITcpSockListener listener = mListener;
                if (!mClosed && null != listener) {
                    listener.onSend(AsynTcpSock.this, bSucc, buf);
                }
            }
        });
    }

    private void completeRecv(final boolean bSucc) {
        final ByteBuffer buf = mRecvBuf;
        mRecvBuf = null;
        refreshInterestQuietly();
        postToUser(new Runnable() {
            @Override
            public void run() {
                AsynSockPublic.ITcpSockListener listener = mListener;
                if (!mClosed && null != listener) {
                    listener.onRecv(AsynTcpSock.this, bSucc, buf);
                }
            }
        });
    }
}
