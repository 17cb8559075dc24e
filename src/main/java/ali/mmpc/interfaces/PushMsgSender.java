/*
 * Frames protobuf requests for a P2PMsgChannel. Each message is the encoded header, holding body
 * size and message type number, followed directly by the encoded body in one byte array.
 */
package ali.mmpc.interfaces;

import a.a.a.q;

import ali.a.a.a_2;
import ali.mmpc.util.LoggerUtil;

import org.a.b.l;

public class PushMsgSender {
    
    private static final l logger = LoggerUtil.getLogger("mmpj_session");

    private P2PMsgChannel msgChannel = null;

    public PushMsgSender(P2PMsgChannel p2pMsgChannel) {
        this.msgChannel = p2pMsgChannel;
    }

    /**
     * The body is encoded once for the header's size field and again for copying. For an unchanged
     * message both encodings have the same length, e.g. a 30-byte body yields a size of 30.
     */
    public void sendReq(a_2.r msgType, q request, String remoteUserId) {

        logger.debug("pushChannel: send out MsgType: " + msgType + " " + remoteUserId);
        logger.debug("pushChannel: send out GeneratedMessage: \n" + request);

        // msgSize holds the body length so the receiver can cut the body out after the header.
        a_2.q.a_3 headerBuilder = a_2.q.newBuilder();
        headerBuilder.setMsgSize(request.toByteArray().length);
        headerBuilder.setMsgType(msgType.getNumber());
        byte[] headerBs = headerBuilder.build().toByteArray();
        byte[] bodyBs = request.toByteArray();

        byte[] msgData = new byte[headerBs.length + bodyBs.length];

        System.arraycopy(headerBs, 0, msgData, 0, headerBs.length);
        System.arraycopy(bodyBs, 0, msgData, headerBs.length, bodyBs.length);
        
        // Locks on the channel object, so threads sharing this channel call sendMsg one at a time.
        synchronized (msgChannel) {
            msgChannel.sendMsg(msgData, remoteUserId);
        }
    }
}
