/*
 * Declares the callback interface for TCP socket completions. Each callback receives the socket
 * and a success flag, and for send and recv also the buffer the caller passed in.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock;

import java.nio.ByteBuffer;

public class AsynSockPublic {

    /**
     * Completion callbacks of an AsynTcpSock. They run on the thread that created the socket,
     * never on the NIO thread.
     */
    public interface ITcpSockListener {
        void onConnect(AsynTcpSock sock, boolean bOpSucc);

        void onSend(AsynTcpSock sock, boolean bOpSucc, ByteBuffer sendBuf);

        void onRecv(AsynTcpSock sock, boolean bOpSucc, ByteBuffer recvBuf);
    }
}
