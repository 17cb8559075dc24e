/*
 * Presents relay traffic through the AsynTcpSock interface: connect, send and recv start
 * operations, and results come back to the listener as onConnect, onSend and onRecv. Only one send
 * and one recv may be pending at a time, held in mSendBuf and mRecvBuf until done. Received chunks
 * wait in mRecvQueue until a recv asks for them. Completions are posted to mHandler, so the
 * listener is never called from inside send or recv. closeObj drops the listener, the buffers and
 * posted callbacks, then lets the plugin disconnect.
 */
package com.renretra.tv.lib.ali_tvidclib.conn;

import android.os.Handler;

import com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock.AsynSockPublic;
import com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock.AsynTcpSock;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * A socket whose bytes go through the relay instead of TCP, so that an IdcConnection can run over
 * it. The plugin (the relay manager) connects, sends and disconnects; it hands the connect result
 * and the received bytes back with onRelayConnectResult and onRelayRecvData on the main thread.
 */
public class IdcRelaySock extends AsynTcpSock {

    public interface IRelayPlugin {
        void doRelayConnect(IdcRelaySock sock);

        /** Returns the count of bytes taken, or a negative value on failure. */
        int doRelaySend(byte[] buf, int offset, int len);

        void doRelayDisconnectIf();
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private IRelayPlugin mPlugin;
    private final String mPeerAddr;
    private final boolean mIsEncrypted;
    private AsynSockPublic.ITcpSockListener mListener;
    /**
     * new Handler() binds to the looper of the thread that constructs this socket, so that thread
     * must have one.
     */
    private final Handler mHandler = new Handler();
    private final LinkedList<byte[]> mRecvQueue = new LinkedList<>();
    /**
     * Counts how many bytes of the queue's head chunk have already been copied out.
     */
    private int mRecvQueueOffset;
    private ByteBuffer mSendBuf;
    private ByteBuffer mRecvBuf;
    private boolean mRecvFill;
    /**
     * True between connect and its result; a result that arrives while it is false, such as a
     * second one, is ignored.
     */
    private boolean mConnecting;

    public IdcRelaySock(IRelayPlugin plugin, String peerAddr, boolean isEncrypted) {
        AssertEx.logic(null != plugin);
        AssertEx.logic(StrUtil.isValidStr(peerAddr));
        mPlugin = plugin;
        mPeerAddr = peerAddr;
        mIsEncrypted = isEncrypted;
    }

    public String getPeerAddr() {
        return mPeerAddr;
    }

    public boolean isEncrypted() {
        return mIsEncrypted;
    }

    @Override
    public void setAcceptedSocketListener(AsynSockPublic.ITcpSockListener listener) {
        AssertEx.logic(null != listener);
        mListener = listener;
    }

    @Override
    public Socket getNativeSocket() {
        // No real socket backs this, so callers get null.
        return null;
    }

    /** addr is not used: the peer is the relay address given at construction. */
    @Override
    public void connect(SocketAddress addr) {
        AssertEx.logic(null != mPlugin);
        // Calling connect again before the first result arrives is a logic error.
        AssertEx.logic(!mConnecting);
        LogEx.i(tag(), "relay connect: " + mPeerAddr);
        mConnecting = true;
        mPlugin.doRelayConnect(this);
    }

    public void onRelayConnectResult(boolean bSucc) {
        LogEx.i(tag(), "relay connect result: " + bSucc);
        if (!mConnecting) {
            return;
        }
        mConnecting = false;
        if (null != mListener) {
            mListener.onConnect(this, bSucc);
        }
    }

    /**
     * Hands the bytes to the relay. What the relay does not take now is handed on when it reports
     * the channel idle again; the send completes once everything is taken.
     */
    @Override
    public void send(ByteBuffer buf) {
        AssertEx.logic(null != mPlugin);
        // Only one send may be outstanding; completeSend clears mSendBuf before the listener hears
        // of it.
        AssertEx.logic("send pending", null == mSendBuf);
        mSendBuf = buf;
        doSend();
    }

    /** The relay can take more data. */
    public void onRelayChannelIdle() {
        if (null != mSendBuf && null != mPlugin) {
            doSend();
        }
    }

    private void doSend() {
        int len = mSendBuf.remaining();
        // Uses the backing array, so buf must be array-backed rather than direct; the offset adds
        // arrayOffset to position.
        int sent = mPlugin.doRelaySend(mSendBuf.array(), mSendBuf.arrayOffset() + mSendBuf.position(), len);
        if (sent < 0) {
            LogEx.e(tag(), "relay send failed: " + sent);
            completeSend(false);
        } else {
            // Advances by what was taken, capped at len. For example, with 1000 bytes remaining
            // and 600 taken, 400 wait for the next onRelayChannelIdle; a zero return just waits.
            mSendBuf.position(mSendBuf.position() + Math.min(sent, len));
            if (!mSendBuf.hasRemaining()) {
                completeSend(true);
            }
        }
    }

    private void completeSend(final boolean bSucc) {
        final ByteBuffer buf = mSendBuf;
        // Cleared before posting, so a new send can start at once, even from inside onSend.
        mSendBuf = null;
        // completion is reported later, like a socket's
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mListener) {
                    mListener.onSend(IdcRelaySock.this, bSucc, buf);
                }
            }
        });
    }

    @Override
    public void recv(ByteBuffer buf, boolean bFill) {
        AssertEx.logic("recv pending", null == mRecvBuf);
        mRecvBuf = buf;
        // With bFill true the recv waits until buf is full; with it false, the recv completes as
        // soon as any byte arrives.
        mRecvFill = bFill;
        deliverRecv();
    }

    public void onRelayRecvData(byte[] data) {
        // Empty chunks are dropped, so the queue never holds a zero-length head.
        if (null == data || 0 == data.length) {
            return;
        }
        mRecvQueue.addLast(data);
        deliverRecv();
    }

    private void deliverRecv() {
        if (null == mRecvBuf) {
            return;
        }
        int got = 0;
        while (mRecvBuf.hasRemaining() && !mRecvQueue.isEmpty()) {
            byte[] head = mRecvQueue.getFirst();
            // Copies the smaller of the bytes left in the head chunk and the room in buf. For
            // example, a 10-byte head with 4 used and 3 bytes of room copies 3 and leaves the
            // offset at 7.
            int n = Math.min(head.length - mRecvQueueOffset, mRecvBuf.remaining());
            got += n;
            mRecvBuf.put(head, mRecvQueueOffset, n);
            mRecvQueueOffset += n;
            if (mRecvQueueOffset == head.length) {
                mRecvQueue.removeFirst();
                mRecvQueueOffset = 0;
            }
        }
        // Completes when buf is full, or in non-fill mode once something arrived. A non-fill recv
        // with nothing queued stays pending until onRelayRecvData.
        if (!mRecvBuf.hasRemaining() || (!mRecvFill && got > 0)) {
            final ByteBuffer buf = mRecvBuf;
            mRecvBuf = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mListener) {
                        // Success is always reported here.
                        mListener.onRecv(IdcRelaySock.this, true, buf);
                    }
                }
            });
        }
    }

    @Override
    public void closeObj() {
        LogEx.i(tag(), "hit");
        mListener = null;
        mSendBuf = null;
        mRecvBuf = null;
        mRecvQueue.clear();
        // Drops completions already posted, so no onSend or onRecv follows close.
        mHandler.removeCallbacksAndMessages(null);
        if (null != mPlugin) {
            // mPlugin is cleared before the call, so a re-entrant closeObj does not disconnect
            // twice, and later send or connect fail their null checks.
            IRelayPlugin bak = mPlugin;
            mPlugin = null;
            bak.doRelayDisconnectIf();
        }
    }
}
