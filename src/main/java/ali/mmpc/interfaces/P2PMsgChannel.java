/*
 * Byte-level peer messaging contract: sendMsg addresses a remote user id, registerReceiver takes
 * inbound bytes.
 */
package ali.mmpc.interfaces;

public interface P2PMsgChannel {
    interface Receiver {
        void receiveMsg(byte[] bytes) throws Exception;
    }
    
    void sendMsg(byte[] bytes, String remoteUserId);
    void registerReceiver(Receiver receiver);
}
