/*
 * Wraps one RTC engine in a process-wide singleton that runs a single video call. It creates and
 * configures the engine, starts the local camera preview, fetches a room token through MTopSDK,
 * joins the channel, subscribes to remote streams and tears everything down again. Callers are
 * expected to run init, then initRTCEngineAndStartPreview, then call or accetpCall, and finally
 * leaveChannel. Engine callbacks arrive through mEventListener, mEngineNotify and mUsbDeviceEvent;
 * these update the shared online-user list and the timing, mute and orientation maps, and forward
 * events to the registered listener interfaces. iSDKType, picked from the device model, sets the
 * engine options, whether tracking and beauty objects exist, and when the channel is joined:
 * straight after the token arrives, or only after a USB camera connects, with the two threads
 * meeting through lock, roomTokenCondition and isGetRoomToken.
 */
package com.youku.videochatsdk.videocall;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.alivc.rtc.AliRtcUsbDeviceEvent;
import com.youku.ai.biz.beauty.enums.BeautyNameEnums;
import com.youku.ai.biz.track.entity.TrackBizOutputParam;
import com.youku.videochatsdk.bean.RTCAuthInfo;
import com.youku.videochatsdk.mtop.MTopSDK;
import com.youku.videochatsdk.utils.ConsumeTime;
import com.youku.videochatsdk.utils.ParserJsonUtils;
import com.youku.videochatsdk.utils.ThreadUtils;
import com.youku.videochatsdk.utils.UTManager;
import com.youku.videochatsdk.utils.VCAliRtcConfig;
import com.youku.videochatsdk.utils.VCLog;
import com.youku.videochatsdk.utils.VCSystemProUtils;
import com.youku.videochatsdk.vcUpdateDevice.VCSharePreference;
import com.youku.videochatsdk.youku.AbstractBeauty;
import com.youku.videochatsdk.youku.AiSdkWallpaper;
import com.youku.videochatsdk.youku.ITrackCallback;
import com.youku.videochatsdk.youku.YoukuBeautyImp;
import com.youku.videochatsdk.youku.YoukuTrackImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import mtopsdk.mtop.domain.MtopResponse;

import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;
import org.webrtc.sdk.SophonSurfaceView;

/**
 * Implements ITrackCallback so the tracking object built for non-zero iSDKType can report each
 * detection result to track().
 */
public class VideoCall implements ITrackCallback {
    /**
     * Static, so it outlives any single call; init sets it, and the engine, tracking and beauty
     * objects are created with it.
     */
    private static Context mContext;
    /**
     * Created lazily by getInstance; the private constructor does no setup, which is left to init.
     */
    private static VideoCall mInstance;
    private AliRtcEngine mAliRtcEngine;
    private SophonSurfaceView mLocalView;
    /**
     * Created by init. Most logging lines and getters dereference it without a check, so init must
     * run before any other method or engine callback.
     */
    private UserInfo mUserInfo = null;
    private OnUpdateDebugInfoListener mOnUpdateDebugInfoListener;
    private OnRemoteHangUpListener mOnHangUpListener;
    private OnUnSubscribeListener mOnUnSubscribeListener;
    private OnFirstRemoteVideoFrameDrawn mOnFirstRemoteVideoFrameDrawn;
    private OnPreviewStartListener mOnPreviewStartListener;
    private OnTrackChangeListener mOnTrackChange;

    private RTCAuthInfo rtcAuthInfo;

    /**
     * Remote uids the engine reported online in the current channel, in arrival order. joinChannel
     * and leaveChannel clear it; getOnlineRemoteUsersId and isRemoteUserInCall read it.
     */
    private ArrayList<String> mOnlineUsersIds = new ArrayList<>();

    /**
     * Maps a remote uid to the System.currentTimeMillis() of its subscribe, so
     * onFirstRemoteVideoFrameDrawn can log the latency to the first frame. The entry is removed
     * when measured or on unSubscribe.
     */
    Map<String, Long> mdataStatistics = new HashMap<>();

    /**
     * Guards isGetRoomToken and roomTokenCondition, so the token thread and the USB-connect thread
     * agree on when joinChannel may run.
     */
    private Lock lock = new ReentrantLock();

    /**
     * The USB-connect thread awaits it until a token is ready; call and accetpCall signal it on
     * iSDKType 1.
     */
    private Condition roomTokenCondition = lock.newCondition();

    /**
     * Beauty filter used as the texture pre-observer. It exists only when iSDKType is non-zero,
     * and leaveChannel destroys it and sets it to null.
     */
    private AbstractBeauty youkuBeautyImp;

    /**
     * Set after the first remote video is subscribed as the big stream; on non-zero iSDKType,
     * later videos are then subscribed small. joinChannel and leaveChannel reset it.
     */
    private boolean isSubScribeBigVideo = false;

    /**
     * Remote uid mapped to true when that user's last remote video stats showed width greater than
     * height, otherwise false; getCameraHV reads it.
     */
    Map<String, Boolean> mCameraVHData = new ConcurrentHashMap<>();

    /**
     * 0 for ordinary devices, and 1 or 2 for the device models recognised in init, which take the
     * USB camera and AI SDK path. setSDKType can override it after init.
     */
    private int iSDKType = 0;

    /**
     * Set by unSubscribe so onUnsubscribeResult can log how long the engine took to confirm.
     */
    private long mlStart = 0;

    /**
     * Remote uid mapped to whether its video is disabled. Mute and participant-status
     * notifications fill it; getCameraCloseStatus reads it.
     */
    Map<String, Boolean> mVideoStatistics = new HashMap<>();

    /**
     * Channel-level results from the engine. Most handlers only log; join, leave, subscribe,
     * unsubscribe and error results also change state or call listeners.
     */
    private AliRtcEngineEventListener mEventListener = new AliRtcEngineEventListener() {
        @Override
        public void onPerformanceLow() {
            Log.d("uilog_debug", "当前设备性能不足");
        }

        @Override
        public void onNetworkQualityProbeTest(AliRtcEngine.AliRtcNetworkQuality quality) {
            VCLog.d("ottvideochatsdk", " onNetworkQualityProbeTest = " + quality);
        }

        @Override
        public void onPermormanceRecovery() {
            VCLog.d("ottvideochatsdk", "onPermormanceRecovery");
        }

        @Override
        public void onJoinChannelResult(int result) {
            // A result of 0 means the join succeeded; only then are capture and playout volumes
            // both set to 400.
            if (result == 0) {
                if (mAliRtcEngine != null) {
                    mAliRtcEngine.setRecordingVolume(400);
                    mAliRtcEngine.setPlayoutVolume(400);
                }
                Log.d("uilog_debug", "成功加入房间, 房间号: " + mUserInfo.getmRoomId());
            } else {
                Log.d("uilog_debug", "加入房间失败，返回值:" + result);
            }
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " join channel = " + mUserInfo.getmRoomId() + " resule i = " + result);

        }

        @Override
        public void onLeaveChannelResult(int result) {
            if (result == 0) {
                Log.d("uilog_debug", "成功离开房间, 房间号: " + mUserInfo.getmRoomId());
            } else {
                Log.d("uilog_debug", "离开房间失败, 房间号: " + mUserInfo.getmRoomId());
            }

            // The engine is destroyed once the leave completes, whatever the result. leaveChannel
            // may already have destroyed it, which the null check covers.
            if (mAliRtcEngine != null) {
                mAliRtcEngine.destroy();
                mAliRtcEngine = null;
            }
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " live channel = " + mUserInfo.getmRoomId() + " resule i = " + result);

        }

        @Override
        public void onPublishResult(int result, String s) {
            if (result == 0) {
                Log.d("uilog_debug", "开始成功推流 ");
            } else {
                Log.d("uilog_debug", "推流失败，返回码" + result);
            }
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " publish resule i = " + result);

        }

        @Override
        public void onUnpublishResult(int result) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " unpublish resule i = " + result);
        }

        @Override
        public void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack videoTrack,
                                      AliRtcEngine.AliRtcAudioTrack audioTrack) {
            // Only a successful subscription goes to OnAddRemoteUser, so the view layer learns
            // which audio and video tracks now exist for that uid.
            if (result == 0) {
                Log.d("uilog_debug", "成功订阅用户" + uid + "流");
                updateRemoteDisplay(uid, audioTrack, videoTrack);
            }
            VCLog.d("ottvideochatsdk", "onSubscribeResult time = " + System.currentTimeMillis());
            VCLog.d("ottvideochatsdk", "成功订阅音频流：" + audioTrack);
            VCLog.d("ottvideochatsdk", "成功订阅视频流：" + videoTrack);

            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " onSubscribeResult resule i = " + result);
        }

        @Override
        public void onUnsubscribeResult(int result, String uid) {
            // The elapsed time is counted from mlStart, so it means something only when
            // unSubscribe ran just before.
            VCLog.d("ottvideochatsdk", "onUnsubscribeResult 从取消订阅到收到回调的时间 time  = " + (System.currentTimeMillis() - mlStart) + " ms");
            // OnUnSubscribeListener hears only about a zero result; failed unsubscribes are only
            // logged.
            if (result == 0) {
                if (mOnUnSubscribeListener != null) {
                    Log.d("uilog_debug", "取消订阅用户" + uid + "流");
                    mOnUnSubscribeListener.onUnSubscribe(uid);
                }
            }
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + "onUnsubscribeResult uid = " + uid + " i =  " + result);

        }


        @Override
        public void onOccurWarning(int warningCode) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " onOccurWarning i = " + warningCode);

        }

        @Override
        public void onOccurError(int errorCode) {
            Log.d("uilog_debug", "视频通话出错，错误码:" + errorCode);
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " error = " + errorCode);
            // Every error code is first logged and then reported to UT; processOccurError picks
            // the few codes that get extra handling.
            processOccurError(errorCode);
        }

        @Override
        public void onConnectionLost() {
            Log.d("uilog_debug", "连接丢失");
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + "连接丢失");

        }

        @Override
        public void onTryToReconnect() {
            Log.d("uilog_debug", "尝试恢复连接");
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + "尝试恢复连接");

        }

        @Override
        public void onConnectionRecovery() {
            Log.d("uilog_debug", "连接已恢复");
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + "连接已恢复");

        }

        @Override
        public void onNetworkQualityChanged(String s, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality,
                                            AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality1) {
        }
    };

    /**
     * Per-user notifications: remote users going online or offline, track availability, mute
     * changes, statistics and first-frame events.
     */
    private AliRtcEngineNotify mEngineNotify = new AliRtcEngineNotify() {

        @Override
        public void onRemoteUserUnPublish(AliRtcEngine aliRtcEngine, String uid) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " uid = " + uid +" onRemoteUserUnPublish");
        }

        @Override
        public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack,
                                                 AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {

            // A track with no video is ignored, so an audio-only user is never subscribed from
            // here; it also needs a live engine.
            if (mAliRtcEngine != null
                    && aliRtcVideoTrack != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
                // Reads as (!isSubScribeBigVideo && iSDKType != 0) || iSDKType == 0. On type 0
                // every remote video is subscribed big. On other types only the first is: with
                // users A then B, A is big and B is small.
                if ((!isSubScribeBigVideo && (iSDKType != 0) || (iSDKType == 0))) {
                    subScribe(uid, true);
                    isSubScribeBigVideo = true;
                    mBigVideoRTCUid = uid;
                    // Overwrites the timestamp subScribe just stored, so first-frame latency is
                    // counted from this point.
                    mdataStatistics.put(uid, System.currentTimeMillis());
                } else if (isSubScribeBigVideo && iSDKType != 0) {
                    subScribe(uid, false);
                    mdataStatistics.put(uid, System.currentTimeMillis());
                }
            }

        }


        @Override
        public void onUserAudioInterruptedBegin(String s) {
            VCLog.d("ottvideochatsdk", "onUserAudioInterruptedBegin s = " + s);
        }

        @Override
        public void onUserAudioInterruptedEnded(String s) {
            VCLog.d("ottvideochatsdk", "onUserAudioInterruptedEnded s = " + s);
        }

        @Override
        public void onUserWillResignActive(String s) {
            VCLog.d("ottvideochatsdk", "onUserWillResignActive s = " + s);
        }

        @Override
        public void onUserWillBecomeActive(String s) {
            VCLog.d("ottvideochatsdk", "onUserWillBecomeActive s = " + s);
        }

        public void onSubscribeChangedNotify(String s, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack,
                                             AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
            VCLog.d("ottvideochatsdk", "onSubscribeChangedNotify time = " + System.currentTimeMillis());
            VCLog.d("ottvideochatsdk", "成功订阅的视频流 onSubscribeChangedNotify s = " + s + " aliRtcVideoTrack = " + aliRtcVideoTrack);
            VCLog.d("ottvideochatsdk", "成功订阅的音频流 onSubscribeChangedNotify s = " + s + " aliRtcAudioTrack = " + aliRtcAudioTrack);

        }

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] aliSubscriberInfos, int i) {
            VCLog.d("ottvideochatsdk", "onParticipantSubscribeNotify aliSubscriberInfos = " + aliSubscriberInfos[0])
            ;
        }


        @Override
        public void onBye(int reason) {
            VCLog.d("ottvideochatsdk", " onBye = " + reason);
        }

        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] aliParticipantInfos, int i) {
            VCLog.d("ottvideochatsdk", "onParticipantUnsubscribeNotify time = " + System.currentTimeMillis());
        }

        @Override
        public void onRemoteUserOnLineNotify(String uid) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " onRemoteUserOnLineNotify uid = " + uid);
            // Duplicates are not filtered. A uid reported online twice is listed twice, and remove
            // in the offline handler drops only one copy.
            mOnlineUsersIds.add(uid);
            // addRemoteUser does nothing when the engine is gone or has no info for this uid.
            addRemoteUser(uid);
        }

        @Override
        public void onRemoteUserOffLineNotify(final String uid) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " onRemoteUserOffLineNotify = " + uid);
            mOnlineUsersIds.remove(uid);
            // An offline remote user is passed to the hang-up listener with an empty room id and
            // its uid as fromUser.
            if (mOnHangUpListener != null) {
                mOnHangUpListener.onRemoteHangUp("", uid);
            }
        }

        @Override
        public void onUserVideoMuted(String uid, boolean muted) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + "uid = " + uid + " onUserVideoMuted = " + muted);
            // This handler caches the mute state only when an OnAddRemoteUser listener is set;
            // onParticipantStatusNotify caches it itself before calling here.
            if (mOnAddRemoteUser != null) {
                mOnAddRemoteUser.onUserVideoMuted(uid, muted);
                mVideoStatistics.put(uid, muted);
            }
        }

        @Override
        public void onUserAudioMuted(String uid, boolean muted) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " uid = " + uid + " onUserAudioMuted = " + muted);
            if (mOnAddRemoteUser != null) {
                mOnAddRemoteUser.onUserAudioMuted(uid, muted);
            }
        }

        @Override
        public void onAliRtcStats(AliRtcEngine.AliRtcStats aliRtcStats) {
            // The whole-call statistics become one line-separated text block, sent with 1 as the
            // second argument; local camera stats use 0.
            if (mOnUpdateDebugInfoListener != null) {
                long sent_kbitrate = aliRtcStats.sent_kbitrate;
                long rcvd_kbitrate = aliRtcStats.rcvd_kbitrate;
                long sent_bytes = aliRtcStats.sent_bytes;
                long rcvd_bytes = aliRtcStats.rcvd_bytes;
                float cpu_usage = aliRtcStats.cpu_usage;
                float system_cpu_usage = aliRtcStats.system_cpu_usage;
                long video_rcvd_kbitrate = aliRtcStats.video_rcvd_kbitrate;
                long video_sent_kbitrate = aliRtcStats.video_sent_kbitrate;
                long call_duration = aliRtcStats.call_duration;

                String data = "实时数据：" + "\n" + "sent_kbitrate = " + sent_kbitrate + "\n" + "rcvd_kbitrate = " + rcvd_kbitrate + "\n"
                        + "sent_bytes = " + sent_bytes + "\n"
                        + "rcvd_bytes = " + rcvd_bytes + "\n"
                        + "cpu_usage = " + cpu_usage + "\n"
                        + "system_cpu_usage = " + system_cpu_usage + "\n"
                        + "video_rcvd_kbitrate = " + video_rcvd_kbitrate + "\n"
                        + "video_sent_kbitrate = " + video_sent_kbitrate + "\n"
                        + "call_duration = " + call_duration + "\n";
                mOnUpdateDebugInfoListener.updateDebugInfo(data, 1);
            }

        }

        //视频第一次渲染
        @Override
        public void onFirstRemoteVideoFrameDrawn(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack) {
            // Only the first frame after a subscribe is timed, because the entry is removed on
            // use. For example, subscribed at 1000 ms and drawn at 1350 ms logs 350.
            if (mdataStatistics.containsKey(uid)) {
                long time = mdataStatistics.remove(uid);
                VCLog.d("ottvideochatsdk", "订阅 subscribe uid = " + uid + " 到开始渲染第一帧所用时间：" + (System.currentTimeMillis() - time));
            }

            if (mOnFirstRemoteVideoFrameDrawn != null) {
                mOnFirstRemoteVideoFrameDrawn.onFirstRemoteVideoFrameDrawn(uid);
            }
            VCLog.d("ottvideochatsdk", "onFirstRemoteVideoFrameDrawn  = " + uid + " var2 = " + videoTrack);
        }

        @Override
        public void onFirstLocalVideoFrameDrawn() {
            VCLog.d("ottvideochatsdk", "onFirstLocalVideoFrameDrawn");
        }

        @Override
        public void onRtcRemoteVideoStats(AliRtcEngine.RTCRemoteVideoStats stats) {
            // Only the camera track label builds debug text, but the orientation below is recorded
            // for every track label.
            if (stats.track_label.equals("sophon_video_camera")) {
                if (mOnUpdateDebugInfoListener != null) {
                    String data = "RtcRemoteVideo: " + "uid=" + stats.user_id + "\n" + "width=" + stats.width + "\n"
                            + " height=" + stats.height + "\n" + "decode_fps=" + stats.decode_fps + "\n" + " render_fps="
                            + stats.render_fps;
                }
            }

            // Width equal to or below height stores false. A 720x1280 stream stores false and a
            // 1280x720 stream stores true.
            if (stats.width > stats.height) {
                mCameraVHData.put(stats.user_id, true);
            } else {
                mCameraVHData.put(stats.user_id, false);
            }
        }

        @Override
        public void onRtcLocalVideoStats(AliRtcEngine.RTCLocalVideoStats stats) {
            // Only the track label sophon_video_camera_large is reported, and only when a debug
            // listener is set.
            if (stats.track_label.equals("sophon_video_camera_large")) {
                if (mOnUpdateDebugInfoListener != null) {
                    int capture_fps = stats.capture_fps;
                    int sent_fps = stats.sent_fps;
                    int encode_fps = stats.sent_fps;

                    int capture_width = stats.capture_width;
                    int capture_height = stats.capture_height;

                    String data = "LocalVideo: " + "capture_fps = " + capture_fps + "\n" +
                            "                 sent_fps = " + sent_fps + "\n" +
                            "                 encode_fps = " + encode_fps + "\n" +
                            "                 capture_width = " + capture_width + "\n" +
                            "                 capture_heigth = " + capture_height;
                    mOnUpdateDebugInfoListener.updateDebugInfo(data, 0);
                }

            }
        }

        @Override
        public void onFirstPacketSent(String callId, String stream_label, String track_label, int i) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + "首包的发送回调 callId =  " + callId + " stream_label = " + stream_label + " track_label = " + track_label + " i = " + i);

        }

        @Override
        public void onFirstPacketReceived(String callId, String stream_label, String track_label, int timeCost) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId()
                    + "首包数据接收成功 callId =  " + callId + " stream_label = " + stream_label + " track_label = " + track_label + " timeCost = " + timeCost);
        }

        @Override
        public void onFirstFramereceived(String s, String s1, String s2, int i) {
            VCLog.d("ottvideochatsdk", " onFirstFramereceived s1 = " + s1 + " s2 = " + s2);
        }

        @Override
        public void onParticipantStatusNotify(AliStatusInfo[] aliStatusInfo, int count) {
            // Only the first status entry is looked at, and it is skipped when it is the local
            // user. A count of 0 skips the update entirely.
            if (count > 0 && !aliStatusInfo[0].user_id.equalsIgnoreCase(mUserInfo.getmRTCUserId())) {
                mVideoStatistics.put(aliStatusInfo[0].user_id, aliStatusInfo[0].status.video_disabled);
                // Reuses onUserVideoMuted, so OnAddRemoteUser gets the same call a mute event
                // would give.
                onUserVideoMuted(aliStatusInfo[0].user_id, aliStatusInfo[0].status.video_disabled);
            }

        }

    };

    /**
     * Consecutive tracking results without exactly one face; track() resets it to 0 when one face
     * is seen.
     */
    private int notDetectNum = 0;

    /**
     * Set under lock once a token has been parsed. It is cleared after a join has used it, and by
     * leaveChannel; the USB-connect thread waits while it is false.
     */
    private volatile boolean isGetRoomToken = false;

    public AliRtcEngine getmAliRtcEngine() {
        return mAliRtcEngine;
    }

    /**
     * Returns null when no engine exists.
     */
    public AliRtcRemoteUserInfo getRemoteUserInfo(String uid) {
        if (mAliRtcEngine != null) {
            return mAliRtcEngine.getUserInfo(uid);
        }
        return null;
    }

    public void setRemoteViewConfig(AliRtcEngine.AliVideoCanvas canvas, String uid, AliRtcEngine.AliRtcVideoTrack track) {
        if (mAliRtcEngine != null) {
            mAliRtcEngine.setRemoteViewConfig(canvas, uid, track);
        }
    }

    /**
     * Returns only the first uid the engine lists, or null when there is no engine or no remote
     * user.
     */
    public String getOnlineRemoteUsers() {
        if (mAliRtcEngine != null) {
            String[] uid = mAliRtcEngine.getOnlineRemoteUsers();
            if (uid != null && uid.length > 0) {
                return uid[0];
            }
        }
        return null;
    }

    /**
     * Counts the engine's remote users, not mOnlineUsersIds; 0 without an engine.
     */
    public int getOnlineRemoteUsersSize() {
        if (mAliRtcEngine != null) {
            String[] uid = mAliRtcEngine.getOnlineRemoteUsers();
            if (uid != null) {
                return uid.length;
            }
        }
        return 0;
    }

    public UserInfo getmUserInfo() {
        return mUserInfo;
    }

    /**
     * Needs init first, since mUserInfo is used without a check.
     */
    public void setUserState(int state) {
        mUserInfo.setmCurrentState(state);
    }

    public int getUserState() {
        return mUserInfo.getmCurrentState();
    }

    /**
     * Creates the instance on first use only; init must still run before the instance is used.
     */
    public static VideoCall getInstance() {
        if (mInstance == null) {
            synchronized (VideoCall.class) {
                if (mInstance == null) {
                    mInstance = new VideoCall();
                }
            }
        }
        return mInstance;
    }

    /**
     * Defaults to true for an empty uid or one with no stats yet, so an unknown stream is treated
     * the same as a landscape one.
     */
    public boolean getCameraHV(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            if (mCameraVHData.containsKey(uid)) {
                return mCameraVHData.get(uid);
            }
        }
        return true;
    }

    private VideoCall() {
    }

    /**
     * Must run before the other methods because it creates mUserInfo; calling it again replaces
     * the earlier UserInfo.
     */
    public void init(Context context) {
        mContext = context;
        mUserInfo = new UserInfo();
        //MagicBox设备使用USB摄像头，并初始化AI SDK
        String model = VCSystemProUtils.getDeviceModel();
        // Models with this prefix get a non-zero type and start the AI SDK. The one exact model
        // checked below gets 2, and all others with the prefix get 1.
        if (model.startsWith("MagicBox_")) {
            if (model.equals("MagicBox_M22")) {
                iSDKType = 2;
            } else {
                iSDKType = 1;
            }
            AiSdkWallpaper.instance(context).initAiSdk("YOUR_AI_SDK_APP_KEY", "YOUR_AI_SDK_APP_SECRET", null);
        } else {
            iSDKType = 0;
        }
        VCLog.d("ottvideochatsdk", " iSDKType = " + iSDKType);

    }

    public void setSDKType(int sdkType) {
        iSDKType = sdkType;
    }

    private boolean isMeetingInviter = false;

    public boolean isMeetingInviter() {
        return isMeetingInviter;
    }

    /**
     * Uses mAliRtcEngine without a check, so it must follow initRTCEngineAndStartPreview. It
     * starts or stops audio capture and playback to match the UserInfo flags.
     */
    public void openJoinChannelBeforeNeedParams() {
        if (mUserInfo.ismIsAudioCapture()) {
            mAliRtcEngine.startAudioCapture();
        } else {
            mAliRtcEngine.stopAudioCapture();
        }

        if (mUserInfo.ismIsAudioPlay()) {
            mAliRtcEngine.startAudioPlayer();
        } else {
            mAliRtcEngine.stopAudioPlayer();
        }
    }

    /**
     * Creates the engine if none exists, wires up the three listeners, sets camera publishing and
     * the local view, and starts preview at once on types 0 and 2. On type 1, preview waits for
     * onUSBDeviceConnect.
     */
    public void initRTCEngineAndStartPreview(SophonSurfaceView localView) {
        Log.d("uilog_debug", "初始化引擎");
        // Outside debug builds, engine logging is cut to errors only.
        if (!VCAliRtcConfig.DEBUG) {
            VideoCall.setRtcLogLevel(AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelError);
        }
        if (mAliRtcEngine == null) {
            JSONObject options = new JSONObject();
            // USB audio recording and USB detection are turned on only for type 1, the type whose
            // preview and join wait on USB connect.
            if (1 == iSDKType) {
                options.put("enable_audio_usb_recorder", "TRUE");
                options.put("enable_android_usb_detect", "TRUE");
            }

            // Every non-zero type gets soft small-stream decoding, the original picture for
            // pre-processing, hardware encode and decode, and small video profile level 1.
            if (iSDKType != 0) {
                options.put("small_stream_soft_decode", "TRUE");
                options.put("pre_process_use_origin_pic", "TRUE");
                options.put("user_specified_codec_type", "CODEC_TYPE_HARDWARE_ENCODER_HARDWARE_DECODER");
                options.put("small_video_profile_level", "1");
            }

            // Type 0 gets an empty option string, so the options built above are used only for
            // types 1 and 2.
            if (iSDKType == 0) {
                mAliRtcEngine = AliRtcEngine.getInstance(mContext, "");
            } else {
                mAliRtcEngine = AliRtcEngine.getInstance(mContext, options.toString());
            }
        }
        // Listeners are set on every call, including when an existing engine is reused.
        mAliRtcEngine.setUsbDeviceEvent(mUsbDeviceEvent);
        mAliRtcEngine.setRtcEngineEventListener(mEventListener);
        mAliRtcEngine.setRtcEngineNotify(mEngineNotify);

        VCLog.d("ottvideochatsdk", "mAliRtcEngine configLocalSimulcast");
        // Simulcast is set up for the camera track; on the receiving side subScribe picks the big
        // or small camera stream.
        mAliRtcEngine.configLocalSimulcast(true,
                AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);

        mAliRtcEngine.configLocalAudioPublish(true);
        mAliRtcEngine.setVideoProfile(AliRtcEngine.AliRtcVideoProfile.AliRTCSDK_Video_Profile_720_1280P_20,
                AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        // The first flag turns on automatic publishing and the second stays false, which is why
        // remote tracks are subscribed by hand in onRemoteTrackAvailableNotify.
        mAliRtcEngine.setAutoPublish(true, false);
        // The local view is placed below other windows, since isOnTop is false.
        initLocalView(localView, false);
        String val = AliRtcEngine.getSdkVersion();
        VCLog.d("ottvideochatsdk", "getSdkVersion = " + val);
        // Type 2 sets the preferred camera type to 0 before preview starts.
        if (2 == iSDKType) {
            mAliRtcEngine.setPreCameraType(0);
        }
        // Tracking and beauty exist only on non-zero types. The beauty object becomes the track
        // listener, so each face result in track() reaches it.
        if (iSDKType != 0) {
            youkuTrackImpl = new YoukuTrackImpl(mContext);
            youkuTrackImpl.setTrackCallback(this);

            youkuBeautyImp = new YoukuBeautyImp(mContext);

            youkuBeautyImp.setFilterOn(false);
            setmOnTrackChangeListener(youkuBeautyImp);
        }

        // Type 1 skips this step; its preview and onPreviewStart come from onUSBDeviceConnect.
        if (iSDKType == 0 || 2 == iSDKType) {
            Log.d("uilog_debug", "手机设备");
            mAliRtcEngine.enableHighDefinitionPreview(true);
            startPreview();
            if (mOnPreviewStartListener != null) {
                mOnPreviewStartListener.onPreviewStart();
            }
        }

    }

    private YoukuTrackImpl youkuTrackImpl;
    private int videoChatType;

    public void setmOnTrackChangeListener(OnTrackChangeListener onTrackChange) {
        this.mOnTrackChange = onTrackChange;
    }

    /**
     * Affects only type 0 and does nothing before the engine exists.
     */
    public void setDeviceOrientationMode() {
        if (iSDKType == 0 && mAliRtcEngine != null) {
            mAliRtcEngine.setDeviceOrientationMode(AliRtcEngine.AliRtcOrientationMode.AliRtcOrientationModeLandscapeLeft);
        }
    }

    @Override
    public void track(boolean detected, TrackBizOutputParam param) {
        if (detected && param.getFaceInfos() != null && param.getFaceInfos().length == 1) {
            notDetectNum = 0;
            VCLog.d("ottvideochatsdk", "检测到人脸!");
            if (mOnTrackChange != null) {
                mOnTrackChange.OnTrackChange(param);
            }
        } else {
            ++notDetectNum;
            //连续10次以上没有检测到人脸再执行动作
            if (mOnTrackChange != null && notDetectNum > 10) {
                mOnTrackChange.OnTrackChange(null);
            }
        }
    }

    /**
     * Needs an existing engine. It registers or removes both frame observers together, then sets
     * tracking and the beauty position flag to the same value.
     */
    public void setTrack(boolean track) {
        if (track) {
            mAliRtcEngine.registerTexturePreObserver("", youkuBeautyImp);
            mAliRtcEngine.registerVideoSampleObserver(youkuTrackImpl);
        } else {
            mAliRtcEngine.unRegisterTexturePreObserver("");
            mAliRtcEngine.unRegisterVideoSampleObserver();
        }

        if (youkuTrackImpl != null) {
            youkuTrackImpl.setTrack(track);
        }

        if (youkuBeautyImp != null) {
            youkuBeautyImp.setCPositionOn(track);
        }
    }


    public void setmOnPreviewStartListener(OnPreviewStartListener mOnPreviewStartListener) {
        this.mOnPreviewStartListener = mOnPreviewStartListener;
    }


    /**
     * USB camera events from the engine; on connect, preview starts and the join is coordinated
     * with the token thread.
     */
    private AliRtcUsbDeviceEvent mUsbDeviceEvent = new AliRtcUsbDeviceEvent() {
        @Override
        public void onUSBDeviceConnect(int s) {
            // The work runs on a worker thread because it can block waiting for the room token.
            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    VCLog.d("ottvideochatsdk", "onUSBDeviceConnect 线程名: " + Thread.currentThread().getName());
                    long recordTime = System.currentTimeMillis();
                    Log.d("uilog_debug", "检测到USB连接");
                    VCLog.d("ottvideochatsdk", "onUSBDeviceConnect ");
                    mAliRtcEngine.enableHighDefinitionPreview(true);
                    startPreview();
                    if (mOnPreviewStartListener != null) {
                        mOnPreviewStartListener.onPreviewStart();
                    }
                    ConsumeTime.getConsumeTime("onUSBDeviceConnect1", recordTime);
                    try {
                        lock.lock();
                        VCLog.d("ottvideochatsdk", "onUSBDeviceConnect lock");
                        // Waits while no token is ready and checks again after each wake-up. If
                        // the token arrived first, the flag is already true and the join runs at
                        // once.
                        while (!isGetRoomToken) {
                            try {
                                VCLog.d("ottvideochatsdk", "isGetRoomToken == false onUSBDeviceConnect roomTokenCondition.await");
                                roomTokenCondition.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        VCLog.d("ottvideochatsdk", " onUSBDeviceConnect joinChannel");
                        joinChannel(rtcAuthInfo, 1);
                        // Clearing the flag while still holding the lock means a later connect
                        // waits for a fresh token instead of reusing this one.
                        isGetRoomToken = false;
                    } finally {
                        lock.unlock();
                    }
                    VCLog.d("ottvideochatsdk", "onUSBDeviceConnect unlock");
                    ConsumeTime.getConsumeTime("onUSBDeviceConnect2", recordTime);
                }
            });
        }

        @Override
        public void onUSBDeviceDisconnect() {
            VCLog.d("ottvideochatsdk", "onUSBDeviceDisconnect ");
            // Disconnect and cancel both reach the listener as onUsbDisConnect.
            if (mOnPreviewStartListener != null) {
                mOnPreviewStartListener.onUsbDisConnect();
            }
        }

        @Override
        public void onUSBDeviceCancel() {
            VCLog.d("ottvideochatsdk", "onUSBDeviceCancel ");
            if (mOnPreviewStartListener != null) {
                mOnPreviewStartListener.onUsbDisConnect();
            }
        }
    };


    private OnAddRemoteUser mOnAddRemoteUser;

    /**
     * Acts only on non-zero types that have a beauty object. Turning it on registers the beauty as
     * texture pre-observer, turning it off removes it, and the flag is then passed to the beauty
     * itself.
     */
    public void setFilterOn(boolean on) {
        if (youkuBeautyImp != null && (iSDKType != 0)) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " setFilterOn on = " + on);
            if (on) {
                mAliRtcEngine.registerTexturePreObserver("", youkuBeautyImp);
            } else {
                mAliRtcEngine.unRegisterTexturePreObserver("");
            }

            youkuBeautyImp.setFilterOn(on);
        }
    }


    /**
     * Resets call state even when no engine exists. Observers are removed and the beauty destroyed
     * before preview stops and the channel is left, then the engine is destroyed right away.
     */
    public void leaveChannel() {
        mOnlineUsersIds.clear();
        isSubScribeBigVideo = false;
        isGetRoomToken = false;
        if (mAliRtcEngine != null) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " leaveChannel");
            mAliRtcEngine.unRegisterTexturePreObserver("");
            mAliRtcEngine.unRegisterVideoSampleObserver();

            if ((iSDKType != 0)) {
                if (youkuBeautyImp != null) {
                    youkuBeautyImp.destroy();
                    youkuBeautyImp = null;
                }
            }
            mAliRtcEngine.stopPreview();

            mAliRtcEngine.leaveChannel();
        }
        // Uses mUserInfo before mUserInfo.clear runs below, so the room id is emptied while the
        // object still exists.
        setmRoomId("");
        destoryEngine();
        mUserInfo.clear();
        mdataStatistics.clear();
        mVideoStatistics.clear();
    }

    /**
     * Returns false when nothing is known for the uid.
     */
    public boolean getCameraCloseStatus(String uid) {
        if (mVideoStatistics.containsKey(uid)) {
            return mVideoStatistics.get(uid);
        }
        return false;
    }

    public void stopPreview() {
        if (mAliRtcEngine != null) {
            mAliRtcEngine.stopPreview();
        }
    }

    public void call(String toUser) {
        call(toUser, null);
    }

    /**
     * Marks this side as the inviter and asks MTopSDK for a room token for toUser. On success it
     * parses the token on a worker thread, invites the users and joins. listener.onCall(true)
     * fires as soon as the request succeeds, before the join.
     */
    public void call(String toUser, OnCallListener listener) {
        isMeetingInviter = true;
        MTopSDK.OnMTopCallbackListener onMTopCallbackListener = new MTopSDK.OnMTopCallbackListener() {
            @Override
            public void onSuccess(MtopResponse mtopResponse) {
                ThreadUtils.runOnSubThread(new Runnable() {
                    @Override
                    public void run() {
                        long recordTime = System.currentTimeMillis();
                        Log.d("uilog_debug", "获取Token成功");
                        // Uses the raw response bytes when present and the response's toString
                        // otherwise; the parsed JSON must contain a data object.
                        String tmpResult = mtopResponse.getBytedata() != null ? new String(mtopResponse.getBytedata()) : mtopResponse.toString();
                        JSONObject result = JSON.parseObject(tmpResult);
                        JSONObject jsonData = result.getJSONObject("data");
                        String info = jsonData.toJSONString();
                        rtcAuthInfo = ParserJsonUtils.parserLoginJson(info);
                        setmRoomId(rtcAuthInfo.data.getRoomId());
                        setmRTCUserId(rtcAuthInfo.data.getUserid());
                        VCSharePreference.saveRTCUserId(rtcAuthInfo.data.getUserid());

                        VCLog.d("ottvideochatsdk", "start call get token onSuccess");
                        // Runs before the join and uses the room id stored just above; it also
                        // sets videoChatType to 6.
                        inviteFriends(toUser);
                        try {
                            lock.lock();
                            VCLog.d("ottvideochatsdk", "videocall call lock");
                            isGetRoomToken = true;
                            // Types 0 and 2 join at once and clear the flag. Type 1 leaves the
                            // flag set and signals, waking the USB thread if it is waiting, or
                            // letting it join as soon as it checks.
                            if (mAliRtcEngine != null && (iSDKType == 0 || 2 == iSDKType)) {
                                VCLog.d("ottvideochatsdk", "join channel in call iSDKType = " + iSDKType);
                                joinChannel(rtcAuthInfo, 0);
                                isGetRoomToken = false;
                            } else if (mAliRtcEngine != null && 1 == iSDKType) {
                                VCLog.d("ottvideochatsdk", "join channel in call set isGetRoomToken true and notify");
                                roomTokenCondition.signal();
                            }
                        } finally {
                            lock.unlock();
                        }
                        VCLog.d("ottvideochatsdk", "videocall call unlock");
                        ConsumeTime.getConsumeTime("call", recordTime);
                    }
                });

                if (listener != null) {
                    listener.onCall(true);
                }
            }

            @Override
            public void onSystemError(MtopResponse mtopResponse) {
                VCLog.d("ottvideochatsdk", "start call get token onSystemError");
                Log.d("uilog_debug", "获取Token失败, 系统错误" + mtopResponse.getRetCode());
                if (listener != null) {
                    listener.onCall(false);
                }
            }

            @Override
            public void onNormalError(MtopResponse mtopResponse) {
                VCLog.d("ottvideochatsdk", "start call get token onNormalError");
                Log.d("uilog_debug", "获取Token失败, 常规错误 ：" + mtopResponse.getRetCode());
                if (listener != null) {
                    listener.onCall(false);
                }
            }
        };
        VCLog.d("ottvideochatsdk", "start call getRoomToken");
        // More than one comma-separated entry gives 6 and a single user gives 5, so "a,b" gives 6
        // and "a" gives 5.
        videoChatType = toUser.split(",").length > 1 ? 6 : 5;
        Log.d("uilog_debug", "开始获取Token");
        MTopSDK.getRoomToken(null, toUser, onMTopCallbackListener);
    }

    public int getVideoChatType() {
        return videoChatType;
    }

    public void rejectCall(String roomId, String fromUser) {
        VCLog.d("ottvideochatsdk", " rejectCall roomId = " + roomId + " fromUser = " + fromUser);
    }

    public boolean accetpCall(String roomId) {
        return accetpCall(roomId, null);
    }


    /**
     * Returns false without any request when the engine is already in a call. true only means the
     * token request was sent; the join happens later on a worker thread.
     */
    public boolean accetpCall(String roomId, OnCallListener listener) {

        if (mAliRtcEngine != null && mAliRtcEngine.isInCall()) {
            VCLog.d("ottvideochatsdk", "accept failure because mAliRtcEngine return is isInCall");
            if (listener != null) {
                listener.onCall(false);
            }
            return false;
        }
        Log.d("uilog_debug", "你已接视频电话, 开始取Token!");
        isMeetingInviter = false;
        MTopSDK.OnMTopCallbackListener onMTopCallbackListener = new MTopSDK.OnMTopCallbackListener() {
            @Override
            public void onSuccess(MtopResponse mtopResponse) {
                ThreadUtils.runOnSubThread(new Runnable() {
                    @Override
                    public void run() {
                        VCLog.d("ottvideochatsdk", "accetpCall 线程名: " + Thread.currentThread().getName());
                        long recordTime = System.currentTimeMillis();
                        Log.d("uilog_debug", "取Token成功!");
                        VCLog.d("ottvideochatsdk", "accetpCall roomId = " + roomId + "  getRoomToken onSuccess");
                        String tmpResult = mtopResponse.getBytedata() != null ? new String(mtopResponse.getBytedata()) : mtopResponse.toString();
                        JSONObject result = JSON.parseObject(tmpResult);
                        JSONObject jsonData = result.getJSONObject("data");
                        String info = jsonData.toJSONString();
                        rtcAuthInfo = ParserJsonUtils.parserLoginJson(info);
                        setmRoomId(rtcAuthInfo.data.getRoomId());
                        if (rtcAuthInfo != null && rtcAuthInfo.data != null) {
                            // Invited users are appended and never cleared, so entries from
                            // earlier calls stay visible to getSubUser.
                            setSubUserList(rtcAuthInfo.data.inviteUserBOList);
                        }
                        // The token's userid is used both as user name and as RTC user id.
                        setmUserName(rtcAuthInfo.data.getUserid());
                        setmRTCUserId(rtcAuthInfo.data.getUserid());

                        VCLog.d("ottvideochatsdk", "accetpCall roomId = " + roomId + "  start joinChannel");

                        ConsumeTime.getConsumeTime("accetpCall1", recordTime);

                        try {
                            lock.lock();
                            VCLog.d("ottvideochatsdk", "accetpCall  lock");
                            isGetRoomToken = true;
                            if (mAliRtcEngine != null && (iSDKType == 0 || 2 == iSDKType)) {
                                VCLog.d("ottvideochatsdk", "join channel in acceptcall iSDKType = " + iSDKType);
                                joinChannel(rtcAuthInfo, 0);
                                isGetRoomToken = false;
                            } else if (mAliRtcEngine != null && 1 == iSDKType) {
                                VCLog.d("ottvideochatsdk", "join channel in acceptcall set isGetRoomToken true and notify");
                                roomTokenCondition.signal();
                            }
                        } finally {
                            lock.unlock();
                        }
                        VCLog.d("ottvideochatsdk", "accetpCall  unlock");
                        ConsumeTime.getConsumeTime("accetpCall2", recordTime);
                    }
                });
                if (listener != null) {
                    listener.onCall(true);
                }

            }

            @Override
            public void onSystemError(MtopResponse mtopResponse) {
                Log.d("uilog_debug", "取Token失败，系统错误:" + mtopResponse.getRetCode());
                VCLog.d("ottvideochatsdk", "accetpCall roomId = " + roomId + "  getRoomToken onSystemError");
                if (listener != null) {
                    listener.onCall(false);
                }
            }

            @Override
            public void onNormalError(MtopResponse mtopResponse) {
                VCLog.d("ottvideochatsdk", "accetpCall roomId = " + roomId + "  getRoomToken onNormalError");
                Log.d("uilog_debug", "取Token失败，常规错误:" + mtopResponse.getRetCode());
                if (listener != null) {
                    listener.onCall(false);
                }
            }
        };
        VCLog.d("ottvideochatsdk", "accetpCall roomId = " + roomId + " start getRoomToken");
        MTopSDK.getRoomToken(roomId, null, onMTopCallbackListener);
        return true;
    }

    /**
     * Only logs locally and sends the busy notice through MTopSDK, with no callback.
     */
    public void busyCall(String roomId, String fromUser) {
        VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " busyCall" + "  roomId = " + roomId + " fromUser = " + fromUser);
        MTopSDK.busyInvite(roomId, fromUser, null);
    }

    public boolean isBusy() {
        // Returns the busy flag from UserInfo; the engine's isInCall is only logged. Returns false
        // when no engine exists.
        if (mAliRtcEngine != null) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " isBusy = " + mAliRtcEngine.isInCall());
            return mUserInfo.isBusy();
        }
        return false;
    }

    public void enableSpeakerphone(boolean isEnable) {
        VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " enableSpeakerphone enable = " + isEnable);
        if (mAliRtcEngine != null) {
            mAliRtcEngine.enableSpeakerphone(isEnable);
        }
    }

    /**
     * Returns the remote ids followed by this user's id, so remotes [a, b] give [a, b, self].
     * Outside a call it returns a one-element array holding null.
     */
    public String[] getOnlineRemoteUsersId() {
        if (mAliRtcEngine != null && mAliRtcEngine.isInCall()) {
            String[] remoteUsers = new String[mOnlineUsersIds.size() + 1];
            ArrayList<String> users = new ArrayList<>(mOnlineUsersIds);
            users.add(getmRTCUserId());
            return users.toArray(remoteUsers);
        }
        return new String[1];

    }

    /**
     * Matches by prefix, so uid "12" matches an online "123", and an empty uid matches any online
     * user.
     */
    public boolean isRemoteUserInCall(String uid) {
        for (String uidp : mOnlineUsersIds) {
            if (uidp.startsWith(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag is inverted for muteLocalMic, so true enables the microphone.
     */
    public void enableAudioCapture(boolean isEnable) {
        if (mAliRtcEngine != null) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " muteVideoCapture enable = " + isEnable);
            mAliRtcEngine.muteLocalMic(!isEnable);
        }

    }

    /**
     * true mutes the camera track and false unmutes it; does nothing without an engine.
     */
    public void muteVideoCapture(boolean on) {
        if (mAliRtcEngine != null) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " muteVideoCapture mute = " + on);
            mAliRtcEngine.muteLocalCamera(on, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        }
    }

    private String mBigVideoRTCUid;

    public String getmBigVideoRTCUid() {
        return mBigVideoRTCUid;
    }

    /**
     * Returns -1 when no engine exists, otherwise whatever the engine returns.
     */
    public int switchCamera() {
        if (mAliRtcEngine != null) {
            return mAliRtcEngine.switchCamera();
        }
        return -1;
    }


    public void destoryEngine() {
        if (mAliRtcEngine != null) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " destoryEngine ");
            mAliRtcEngine.destroy();
            mAliRtcEngine = null;
        }
    }


    /**
     * Turns audio on, the screen track off and the camera track on, with isBigScreen choosing the
     * stream, then calls subscribe to apply it. It records the uid as big when asked and stamps
     * the subscribe time.
     */
    public void subScribe(String uid, boolean isBigScreen) {
        if (mAliRtcEngine != null) {
            if (isBigScreen) {
                //订阅大屏幕时记录其uid
                mBigVideoRTCUid = uid;
            }
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " mAliRtcEngine.subscribe uid = " + uid + " mBigVideoRTCUid = " + mBigVideoRTCUid);
            mAliRtcEngine.configRemoteAudio(uid, true);
            mAliRtcEngine.configRemoteScreenTrack(uid, false);
            mAliRtcEngine.configRemoteCameraTrack(uid, isBigScreen, true);
            mAliRtcEngine.subscribe(uid);
            mdataStatistics.put(uid, System.currentTimeMillis());
        }
    }

    /**
     * Turns every remote track off and calls subscribe again so the engine applies the empty
     * setup. The reply arrives in onUnsubscribeResult, which mlStart times.
     */
    public void unSubscribe(String uid) {
        if (mAliRtcEngine != null) {
            mlStart = System.currentTimeMillis();
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " mAliRtcEngine.subscribe uid = " + uid);
            mAliRtcEngine.configRemoteAudio(uid, false);
            mAliRtcEngine.configRemoteScreenTrack(uid, false);
            mAliRtcEngine.configRemoteCameraTrack(uid, false, false);
            mAliRtcEngine.subscribe(uid);
            mdataStatistics.remove(uid);
        }
    }

    /**
     * Errors from startPreview are only logged; neither a non-zero return nor an exception reaches
     * the caller.
     */
    private void startPreview() {
        if (mAliRtcEngine == null) {
            VCLog.d("ottvideochatsdk", "mAliRtcEngine.startPreview failure  mAliRtcEngine is null");
            return;
        }
        try {
            int i = mAliRtcEngine.startPreview();
            if (i == 0) {
                Log.d("uilog_debug", "打开摄像头成功，开始预览！");
            } else {
                Log.d("uilog_debug", "打开摄像头失败，预览黑屏！");
            }
            VCLog.d("ottvideochatsdk", "mAliRtcEngine.startPreview ret = " + i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes the surface translucent and orders it by isOnTop. The canvas mirrors only the front
     * camera and uses automatic render mode; it is applied only when an engine exists.
     */
    private void initLocalView(SophonSurfaceView localView, boolean isOnTop) {
        mLocalView = localView;
        mLocalView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        mLocalView.setZOrderOnTop(isOnTop);

        mLocalView.setZOrderMediaOverlay(isOnTop);

        AliRtcEngine.AliVideoCanvas aliVideoCanvas = new AliRtcEngine.AliVideoCanvas();

        aliVideoCanvas.mirrorMode = AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
        aliVideoCanvas.view = mLocalView;

        aliVideoCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;

        if (mAliRtcEngine != null) {
            mAliRtcEngine.setLocalViewConfig(aliVideoCanvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        }

    }

    public SophonSurfaceView getmLocalView() {
        return mLocalView;
    }

    /**
     * Sends room id, RTC user id and error code to UT for every error. Two specific codes are
     * passed on to noSessionExit, which logs them.
     */
    private void processOccurError(int error) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", getmRoomId());
        params.put("rtcUserId", getmRTCUserId());
        params.put("error_code", String.valueOf(error));
        UTManager.instance().sendRequestToUT(params);
        switch (error) {
            case 16908812:
            case 33620229:
                noSessionExit(error);
                break;

            default:
                break;
        }
    }

    private void noSessionExit(int code) {
        VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " noSessionExit = " + code);
    }


    private void updateRemoteDisplay(String uid, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
        if (mOnAddRemoteUser != null) {
            mOnAddRemoteUser.updateRemoteDisplay(uid, aliRtcAudioTrack, aliRtcVideoTrack);
        }
    }

    public void setmOnAddRemoteUser(OnAddRemoteUser listen) {
        this.mOnAddRemoteUser = listen;
    }

    /**
     * Passes the engine's info for a newly online user with status true; does nothing when the
     * engine or the info is missing or no listener is set.
     */
    private void addRemoteUser(final String uid) {
        if (mAliRtcEngine == null) {
            return;
        }
        AliRtcRemoteUserInfo remoteUserInfo = mAliRtcEngine.getUserInfo(uid);
        if (remoteUserInfo != null && mOnAddRemoteUser != null) {
            mOnAddRemoteUser.updateData(remoteUserInfo, true);

        }
    }


    public void setmOnUpdateDebugInfoListener(OnUpdateDebugInfoListener listener) {
        this.mOnUpdateDebugInfoListener = listener;
    }

    public void setmOnHangUpListener(OnRemoteHangUpListener listener) {
        this.mOnHangUpListener = listener;
    }

    public void setmOnUnSubscribeListener(OnUnSubscribeListener listener) {
        this.mOnUnSubscribeListener = listener;
    }

    public void setmOnFirstRemoteVideoFrameDrawn(OnFirstRemoteVideoFrameDrawn listener) {
        this.mOnFirstRemoteVideoFrameDrawn = listener;
    }

    /**
     * Does nothing before init. Sends the invite for the current room and sets videoChatType to 6
     * whatever the number of users.
     */
    public void inviteFriends(String toUsers) {
        if (mUserInfo != null) {
            VCLog.d("ottvideochatsdk", "userid = " + mUserInfo.getmRTCUserId() + " in channel = " + mUserInfo.getmRoomId() + " inviteFriends friends = " + toUsers);
            MTopSDK.inviteFriends(mUserInfo.getmRoomId(), toUsers, null);
            videoChatType = 6;
        }
    }

    /**
     * Builds the engine auth info from the token data but takes the conference id from mUserInfo,
     * so setmRoomId must run first. The online list and big-stream flag are cleared because a new
     * channel starts.
     */
    public void joinChannel(RTCAuthInfo authInfo, int time) {
        if (mAliRtcEngine != null && mUserInfo != null) {
            mOnlineUsersIds.clear();
            isSubScribeBigVideo = false;
            AliRtcAuthInfo aliRtcAuthInfo = new AliRtcAuthInfo();
            aliRtcAuthInfo.setAppid(authInfo.data.appid);
            aliRtcAuthInfo.setNonce(authInfo.data.nonce);
            aliRtcAuthInfo.setTimestamp(authInfo.data.timestamp);
            aliRtcAuthInfo.setUserId(authInfo.data.userid);
            aliRtcAuthInfo.setGslb(authInfo.data.gslb);
            aliRtcAuthInfo.setToken(authInfo.data.token);
            aliRtcAuthInfo.setConferenceId(mUserInfo.getmRoomId());
            mUserInfo.setmUserName(authInfo.data.userid);
            VCLog.d("ottvideochatsdk", "*******************joinChannel userinfo start************************** ");
            VCLog.d("ottvideochatsdk", " appid = " + authInfo.data.appid);
            VCLog.d("ottvideochatsdk", " nonce = " + authInfo.data.nonce);
            VCLog.d("ottvideochatsdk", " timestamp = " + authInfo.data.timestamp);
            VCLog.d("ottvideochatsdk", " userid = " + authInfo.data.userid);
            VCLog.d("ottvideochatsdk", " gslb = " + authInfo.data.gslb);
            // The token value is replaced by asterisks in the log; only an empty token prints as
            // empty.
            VCLog.d("ottvideochatsdk", " token = " + (TextUtils.isEmpty(authInfo.data.token) ? "" : "******"));
            VCLog.d("ottvideochatsdk", " ConferenceId = " + mUserInfo.getmRoomId());
            VCLog.d("ottvideochatsdk", " UserName = " + authInfo.data.userid);
            VCLog.d("ottvideochatsdk", "*******************joinChannel userinfo end************************** ");

            VCLog.d("uilog_debug", "开始加入房间, 房间号: " + mUserInfo.getmRoomId());
            // The name passed is the token's userid, set into mUserInfo a few lines above.
            mAliRtcEngine.joinChannel(aliRtcAuthInfo, mUserInfo.getmUserName());
        } else {
            VCLog.d("ottvideochatsdk", "accetpCall join channel failure because mAliRtcEngine == null || mUserInfo == nul");
        }
    }


    public String getmRTCUserId() {
        if (mUserInfo == null) {
            return null;
        }
        return mUserInfo.getmRTCUserId();
    }

    public void setmRTCUserId(String mRTCUserId) {
        mUserInfo.setmRTCUserId(mRTCUserId);
    }

    public void setmUserName(String mUserName) {
        mUserInfo.setmUserName(mUserName);
    }

    public void setmRoomId(String mRoomId) {
        mUserInfo.setmRoomId(mRoomId);
    }

    public String getmRoomId() {
        return mUserInfo.getmRoomId();
    }


    private ArrayList<RTCAuthInfo.SubUserInfo> mSubUserList = new ArrayList<RTCAuthInfo.SubUserInfo>();

    /**
     * Null or empty lists are ignored; otherwise entries are appended after any already stored.
     */
    private void setSubUserList(ArrayList<RTCAuthInfo.SubUserInfo> subUserList) {
        if (mSubUserList != null && subUserList != null && subUserList.size() > 0) {
            mSubUserList.addAll(subUserList);
        }
    }

    /**
     * Matches the phone exactly and returns the first match; returns null for an empty phone or
     * when nothing matches.
     */
    public RTCAuthInfo.SubUserInfo getSubUser(String userPhone) {
        if (mSubUserList != null && mSubUserList.size() > 0) {
            for (RTCAuthInfo.SubUserInfo subUser : mSubUserList) {
                if (subUser != null && !TextUtils.isEmpty(userPhone) && userPhone.equals(subUser.phone)) {
                    return subUser;
                }
            }
        }
        return null;
    }


    /**
     * Remote user events: updateData with true when a user comes online, video and audio mute
     * changes, and the tracks of each successful subscription.
     */
    public interface OnAddRemoteUser {
        void updateData(AliRtcRemoteUserInfo remoteUserInfo, boolean status);

        void onUserVideoMuted(String uid, boolean mute);

        void onUserAudioMuted(String uid, boolean mute);

        void updateRemoteDisplay(String uid, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack);

    }

    /**
     * Called with an empty room id and the remote uid when a remote user goes offline.
     */
    public interface OnRemoteHangUpListener {
        void onRemoteHangUp(String roomId, String fromUser);
    }

    /**
     * isSmallVideo is 1 for whole-call stats and 0 for local camera stats, as mEngineNotify sends
     * them.
     */
    public interface OnUpdateDebugInfoListener {
        void updateDebugInfo(String info, int isSmallVideo);
    }

    /**
     * param is null after more than ten results in a row without exactly one face.
     */
    public interface OnTrackChangeListener {
        void OnTrackChange(TrackBizOutputParam param);
    }

    public interface OnUnSubscribeListener {
        void onUnSubscribe(String uid);
    }

    public interface OnFirstRemoteVideoFrameDrawn {
        void onFirstRemoteVideoFrameDrawn(String uid);
    }

    /**
     * onPreviewStart follows a preview start on types 0 and 2, or on USB connect; onUsbDisConnect
     * follows both USB disconnect and cancel.
     */
    public interface OnPreviewStartListener {
        void onPreviewStart();

        void onUsbDisConnect();
    }

    /**
     * result is true once the token request succeeds, and false on either MTop error or, for
     * accetpCall, when already in a call.
     */
    public interface OnCallListener {
        void onCall(boolean result);
    }


    /**
     * Sets the engine-wide log level; initRTCEngineAndStartPreview calls it with the error level
     * outside debug builds.
     */
    public static void setRtcLogLevel(AliRtcEngine.AliRtcLogLevel level) {
        AliRtcEngine.setLogLevel(level);
    }

    public static void setLogDirPath(String path) {
        AliRtcEngine.setLogDirPath(path);
    }

    public void setBeautyName(BeautyNameEnums name) {
    }
}
