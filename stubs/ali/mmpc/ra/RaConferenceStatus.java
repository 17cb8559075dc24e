// Stub: stand-in for the maker's conferencing engine (MMPC, not in the tree): states of a
// remote-assistance conference.
package ali.mmpc.ra;

public enum RaConferenceStatus {
    CS_IDLE,
    CS_CONNECTING,
    CS_CONNECTED,
    CS_CHANNLE_IDLE,
    CS_DISCONNECTED,
}
