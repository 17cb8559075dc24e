/* Stand-in for the RTC SDK's result listener (stubs/): the engine stand-in calls it on the main thread. */
package com.alivc.rtc;

public abstract class AliRtcEngineEventListener {
    public void onJoinChannelResult(int result) {}
    public void onLeaveChannelResult(int result) {}
    public void onPublishResult(int result, String publishId) {}
    public void onUnpublishResult(int result) {}
    public void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcAudioTrack audioTrack) {}
    public void onUnsubscribeResult(int result, String uid) {}
    public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality up, AliRtcEngine.AliRtcNetworkQuality down) {}
    public void onNetworkQualityProbeTest(AliRtcEngine.AliRtcNetworkQuality quality) {}
    public void onOccurWarning(int warningCode) {}
    public void onOccurError(int errorCode) {}
    public void onPerformanceLow() {}
    public void onPermormanceRecovery() {}
    public void onConnectionLost() {}
    public void onTryToReconnect() {}
    public void onConnectionRecovery() {}
}
