/*
 * Wraps one asynchronous TCP socket as a packet connection to a fixed port on the given host,
 * using a one-shot state machine of idle, connecting, connected and error. A caller calls connect
 * once and waits for its IIbOnConnect callback. After success it may queue packets with sendPacket
 * and register IIbConnListener objects for received packets and errors. Outgoing packets go out
 * one at a time: each socket send completion removes the packet just sent and starts the next. A
 * failed send empties the queue, moves to error and tells every listener, and each listener must
 * unregister itself during that call.
 */
package com.yunos.lib.tvhelperengine.inputboost;

import com.yunos.lib.tvhelperengine.inputboost.packet.BaseIbPacket;
import com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock.AsynTcpSock;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.LinkedList;

class IbConn {
    private static enum IbConnStat {
        idle, connecting, connected, error,
    }

    private static enum RecvStat {
        idle, recvHeader, recvBody,
    }

    /**
     * Owned by this object; closeObj closes it and sets it to null, so no other method may be
     * called afterwards.
     */
    private AsynTcpSock mSock;
    private IbConnStat mConnStat = IbConnStat.idle;
    private IIbOnConnect mOnConnectListener;
    private LinkedList<IIbConnListener> mConnListeners = new LinkedList<>();
    /**
     * New packets are added at the head and the tail is the one in flight, so packets go out in
     * FIFO order; a non-empty queue means a send is outstanding.
     */
    private LinkedList<BaseIbPacket> mSendList = new LinkedList<>();
    private RecvStat mRecvStat = RecvStat.idle;

    public IbConn() throws IOException {
        mSock = new AsynTcpSock(mTcpSockListener);
    }

    /**
     * Registered listeners must already be removed, as the assertion checks; any queued packets
     * are dropped without notice.
     */
    public void closeObj() {
        LogEx.i(tag(), "hit");
        if (mSock != null) {
            mSock.closeObj();
            mSock = null;
        }
        mConnStat = IbConnStat.idle;
        AssertEx.logic("all connection listener should be removed", mConnListeners.isEmpty());
        mOnConnectListener = null;
        mSendList.clear();
        mRecvStat = RecvStat.idle;
    }

    public static interface IIbOnConnect {
        void onConnect(boolean bOpSucc);
    }

    public static interface IIbConnListener {
        void onRecvPacket(BaseIbPacket packet);

        void onError();
    }

    /**
     * onConnect relays the result to the listener stored by connect, which is why connect stores
     * it before starting the socket connect.
     */
    private AsynTcpSock.ITcpSockListener mTcpSockListener = new AsynTcpSock.ITcpSockListener() {
        @Override
        public void onConnect(AsynTcpSock sock, boolean bOpSucc) {
            if(bOpSucc) {
                mConnStat = IbConnStat.connected;
                // Replaces the shorter timeout set for the connect attempt with a longer one used
                // while connected.
                mSock.setTimeout(40);
            } else {
                mConnStat = IbConnStat.error;
            }
            mOnConnectListener.onConnect(bOpSucc);
        }

        @Override
        public void onSend(AsynTcpSock sock, boolean bOpSucc, ByteBuffer sendBuf) {
            AssertEx.logic(IbConnStat.connected == mConnStat);
            AssertEx.logic(! mSendList.isEmpty());
            // The tail is the packet whose send just completed; it is removed before the result is
            // checked, so it is dropped on failure too.
            mSendList.removeLast();
            if(bOpSucc) {
                // Chains the next queued packet; sendPacket skips doSend when the queue was
                // non-empty and relies on this step instead.
                if(! mSendList.isEmpty()) {
                    doSend();
                }
            } else {
                LogEx.e(tag(), "send packet failed");
                mSendList.clear();
                notifyConnErr();
            }
        }
        @Override
        public void onRecv(AsynTcpSock sock, boolean bOpSucc, ByteBuffer recvBuf) {
        }
    };

    public void registerConnListener(IIbConnListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic("duplicated registered", ! mConnListeners.contains(listener));
        mConnListeners.addLast(listener);
    }

    public boolean unregisterConnectionListenerIf(IIbConnListener listener) {
        AssertEx.logic(listener != null);
        return mConnListeners.remove(listener);
    }

    /**
     * Only allowed from idle with no stored listener, so each IbConn connects at most once; the
     * state stays connecting until the socket reports back.
     */
    public void connect(String ip, IIbOnConnect listener) {
        AssertEx.logic(StrUtil.isValidStr(ip));
        AssertEx.logic(listener != null);
        AssertEx.logic(IbConnStat.idle == mConnStat);
        AssertEx.logic(mOnConnectListener == null);
        mOnConnectListener = listener;
        mSock.setTimeout(6);
        mSock.connect(new InetSocketAddress(ip, 12345));
        mConnStat = IbConnStat.connecting;
    }

    /**
     * Must not be called before connect; connecting and error both report false.
     */
    public boolean isConnected() {
        AssertEx.logic(mConnStat != IbConnStat.idle);
        return IbConnStat.connected == mConnStat;
    }

    /**
     * Only a packet put into an empty queue starts a send. For example, with A in flight, sending
     * B gives [B, A], and B goes out when A's onSend fires. doSend asserts the connected state, so
     * sending before the connection succeeds fails that assertion.
     */
    public void sendPacket(BaseIbPacket packet) {
        AssertEx.logic(packet != null);
        boolean bIsEmpty = mSendList.isEmpty();
        mSendList.addFirst(packet);
        if(bIsEmpty) {
            doSend();
        }
    }

    private void doSend() {
        AssertEx.logic(IbConnStat.connected == mConnStat);
        AssertEx.logic(! mSendList.isEmpty());
        BaseIbPacket packet = mSendList.getLast();
        LogEx.v(tag(), "send packet: " + packet);
        ByteBuffer buf = packet.encode();
        // encode returns a buffer written to its end; rewind moves the position back to 0 so the
        // whole packet is sent.
        buf.rewind();
        mSock.send(buf);
    }

    private void recvPacketHeader() {
        AssertEx.logic(IbConnStat.connected == mConnStat);
        AssertEx.logic(RecvStat.idle == mRecvStat);
        ByteBuffer headerBuf = ByteBuffer.allocate(BaseIbPacket.IB_PACKET_HEADER_LENGTH);
        mSock.recv(headerBuf, true);
        mRecvStat = RecvStat.recvHeader;
    }

    private boolean processRecvHeader(ByteBuffer buf) {
        AssertEx.logic(IbConnStat.connected == mConnStat);
        AssertEx.logic(RecvStat.recvHeader == mRecvStat);
        return false;
    }

    private boolean processRecvBody(ByteBuffer buf) {
        AssertEx.logic(IbConnStat.connected == mConnStat);
        AssertEx.logic(RecvStat.recvBody == mRecvStat);
        return false;
    }

    private void notifyRecvPacket(BaseIbPacket packet) {
        AssertEx.logic(packet != null);
        AssertEx.logic(IbConnStat.connected == mConnStat);
        LogEx.v(tag(), "receive packet: " + packet);
        mConnStat = IbConnStat.error;
        for(Object iter : mConnListeners.toArray()) {
            IIbConnListener listener = (IIbConnListener) iter;
            listener.onRecvPacket(packet);
        }
    }

    /**
     * Listeners are called newest first over a snapshot array, so each may unregister itself
     * inside onError; afterwards none may remain.
     */
    private void notifyConnErr() {
        AssertEx.logic(IbConnStat.connected == mConnStat);
        LogEx.i(tag(), "hit");
        mConnStat = IbConnStat.error;
        Object[] arr = mConnListeners.toArray();
        for(int i = arr.length - 1; i >= 0; -- i) {
            IIbConnListener listener = (IIbConnListener) arr[i];
            listener.onError();
        }
        AssertEx.logic("all connection listener should be removed when error occurred", mConnListeners.isEmpty());
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
