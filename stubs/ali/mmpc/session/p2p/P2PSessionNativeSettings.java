// Stub: stand-in for the maker's conferencing engine (MMPC, not in the tree): the settings of an
// incoming call.
package ali.mmpc.session.p2p;

public class P2PSessionNativeSettings {
    public String peerId;
    public String selfId;
    public String extraInfo;
}
