/* Stand-in for the RTC SDK's channel notifications (stubs/): the engine stand-in calls it on the main thread. */
package com.alivc.rtc;

import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;

public abstract class AliRtcEngineNotify {
    public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {}
    public void onRemoteUserOnLineNotify(String uid) {}
    public void onRemoteUserOffLineNotify(String uid) {}
    public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {}
    public void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {}
    public void onParticipantSubscribeNotify(AliSubscriberInfo[] infos, int count) {}
    public void onParticipantUnsubscribeNotify(AliParticipantInfo[] infos, int count) {}
    public void onParticipantStatusNotify(AliStatusInfo[] infos, int count) {}
    public void onUserAudioInterruptedBegin(String uid) {}
    public void onUserAudioInterruptedEnded(String uid) {}
    public void onUserWillResignActive(String uid) {}
    public void onUserWillBecomeActive(String uid) {}
    public void onBye(int reason) {}
    public void onUserVideoMuted(String uid, boolean muted) {}
    public void onUserAudioMuted(String uid, boolean muted) {}
    public void onAliRtcStats(AliRtcEngine.AliRtcStats stats) {}
    public void onFirstRemoteVideoFrameDrawn(String uid, AliRtcEngine.AliRtcVideoTrack track) {}
    public void onFirstLocalVideoFrameDrawn() {}
    public void onRtcRemoteVideoStats(AliRtcEngine.RTCRemoteVideoStats stats) {}
    public void onRtcLocalVideoStats(AliRtcEngine.RTCLocalVideoStats stats) {}
    public void onFirstPacketSent(String callId, String streamLabel, String trackLabel, int timeCost) {}
    public void onFirstPacketReceived(String callId, String streamLabel, String trackLabel, int timeCost) {}
    public void onFirstFramereceived(String callId, String streamLabel, String trackLabel, int timeCost) {}
}
