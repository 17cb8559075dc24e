/* Stand-in for the audio/video engine's callback (stubs/). */
package ali.mmpc.avengine;

import ali.mmpc.avengine.video.VideoEncoderType;

/**
 * Declares ten void event methods that an implementer must supply.
 */
public interface AvEngineCallback {
    void onUpdateRemoteVideoRender(int channel, VideoEncoderType codecType);
    void onVideoFirstDecodedFrameComing();
    void onRemoteNetworkBad();
    void onRemoteNetworkGood();
    void onRemoteNetworkLinkDecline();
    void onRemoteNetworkLinkRecover();
    void onRemoteNetworkUnAvalilable();
    void onUpdateLocalPcRender(int channel, VideoEncoderType codecType);
    void onUpdateRemotePcRender(int channel, VideoEncoderType codecType);
    void onVideoEngineStarted();
}
