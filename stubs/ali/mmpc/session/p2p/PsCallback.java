/* Stand-in for the conferencing engine's push-server message callback (stubs/). */
package ali.mmpc.session.p2p;

public interface PsCallback {
    void onReceivePsMsg(byte[] msg, int len);
}
