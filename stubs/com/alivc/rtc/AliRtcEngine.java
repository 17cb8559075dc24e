/*
 * Stand-in for the RTC SDK's engine (stubs/). No media flows: it keeps the state the app sets
 * (views, tracks, mute, speaker, preview, channel) and answers the app's calls the way the call
 * flow expects: joinChannel reports its result (0 with credentials that name a user and a token,
 * -1 otherwise), leaveChannel reports 0, publish/subscribe report 0. Results reach the listeners
 * posted to the main thread. Remote users are the ones the app subscribed to in this channel.
 */
package com.alivc.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.webrtc.sdk.SophonSurfaceView;

import java.util.LinkedHashMap;
import java.util.Map;

public class AliRtcEngine {
    private static AliRtcEngine sInstance;
    private static int sLogLevel;
    private static String sLogDir;

    public enum AliRtcAudioTrack { AliRtcAudioTrackNo, AliRtcAudioTrackMic }

    public enum AliRtcVideoTrack { AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth }

    public enum AliRtcNetworkQuality { Network_Excellent, Network_Good, Network_Poor, Network_Bad, Network_VeryBad, Network_Disconnected, Network_Unknow }

    public enum AliRtcRenderMode { AliRtcRenderModeAuto, AliRtcRenderModeStretch, AliRtcRenderModeFill, AliRtcRenderModeCrop }

    public enum AliRtcRenderMirrorMode { AliRtcRenderMirrorModeOnlyFront, AliRtcRenderMirrorModeAllEnabled, AliRtcRenderMirrorModeAllDisable }

    public enum AliRtcOrientationMode { AliRtcOrientationModePortrait, AliRtcOrientationModeLandscapeLeft, AliRtcOrientationModeLandscapeRight, AliRtcOrientationModeAuto }

    public enum AliRtcLogLevel { AliRtcLogLevelDump, AliRtcLogLevelDebug, AliRtcLogLevelVerbose, AliRtcLogLevelInfo, AliRtcLogLevelWarn, AliRtcLogLevelError, AliRtcLogLevelFatal, AliRtcLogLevelNone }

    public enum AliRtcVideoProfile { AliRTCSDK_Video_Profile_Default, AliRTCSDK_Video_Profile_360_640P_15, AliRTCSDK_Video_Profile_720_1280P_20, AliRTCSDK_Video_Profile_720_1280P_30 }

    public enum AliVideoSourceType { AliVideoSourceTypeCamera, AliVideoSourceTypeScreen }

    public enum AliRTCImageFormat { ALI_IMAGE_FORMAT_YUV420P, ALI_IMAGE_FORMAT_YUVNV21, ALI_IMAGE_FORMAT_RGBA }

    public static class AliVideoCanvas {
        public SophonSurfaceView view;
        public AliRtcRenderMode renderMode = AliRtcRenderMode.AliRtcRenderModeAuto;
        public AliRtcRenderMirrorMode mirrorMode = AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
        public int textureId;
        public int textureWidth;
        public int textureHeight;
    }

    public static class AliVideoSample {
        public AliRTCImageFormat format;
        public int width;
        public int height;
        public int rotate;
        public long dataFrameY;
        public long dataFrameU;
        public long dataFrameV;
        public int strideY;
        public int strideU;
        public int strideV;
    }

    public interface AliVideoObserver {
        void onLocalVideoSample(AliVideoSourceType sourceType, AliVideoSample sample);

        void onRemoteVideoSample(String uid, AliVideoSourceType sourceType, AliVideoSample sample);
    }

    public interface AliTextureObserver {
        void onTextureCreate(String application, long timestamp);

        int onTexture(String application, int textureIn, int width, int height, int frameId, int cameraId, long timestamp);

        void onTextureDestroy(String application);
    }

    public static class AliRtcStats {
        public long sent_kbitrate;
        public long rcvd_kbitrate;
        public long sent_bytes;
        public long rcvd_bytes;
        public long video_rcvd_kbitrate;
        public long video_sent_kbitrate;
        public long call_duration;
        public float cpu_usage;
        public float system_cpu_usage;
    }

    public static class RTCRemoteVideoStats {
        public String user_id = "";
        public String track_label = "";
        public int width;
        public int height;
        public int decode_fps;
        public int render_fps;
    }

    public static class RTCLocalVideoStats {
        public String track_label = "";
        public int sent_fps;
        public int capture_fps;
        public int capture_width;
        public int capture_height;
        public int width;
        public int height;
    }

    private final Context mContext;
    private final String mExtras;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private AliRtcEngineEventListener mEventListener;
    private AliRtcEngineNotify mNotify;
    private AliRtcUsbDeviceEvent mUsbDeviceEvent;
    private final Map<String, AliRtcRemoteUserInfo> mRemoteUsers = new LinkedHashMap<String, AliRtcRemoteUserInfo>();
    private AliVideoCanvas mLocalCanvas;
    private String mChannel;
    private boolean mInCall;
    private boolean mPreviewing;
    private boolean mMicMuted;
    private boolean mCameraMuted;
    private boolean mSpeakerOn = true;
    private boolean mAutoPublish;
    private boolean mAutoSubscribe;
    private int mRecordingVolume = 100;
    private int mPlayoutVolume = 100;
    private int mCameraType = 1;
    private AliVideoObserver mVideoObserver;
    private AliTextureObserver mTextureObserver;

    private AliRtcEngine(Context context, String extras) {
        mContext = context;
        mExtras = extras;
    }

    public static synchronized AliRtcEngine getInstance(Context context, String extras) {
        if (sInstance == null) {
            sInstance = new AliRtcEngine(context, extras);
        }
        return sInstance;
    }

    public static String getSdkVersion() {
        // A fixed string is returned here, whereas the SDK reports the version of its own build.
        return "standin-1.0";
    }

    public static void setLogLevel(AliRtcLogLevel level) {
        sLogLevel = level == null ? 0 : level.ordinal();
    }

    public static int setLogDirPath(String path) {
        sLogDir = path;
        return 0;
    }

    private void post(Runnable r) {
        mMain.post(r);
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) { mEventListener = listener; }
    public void setRtcEngineNotify(AliRtcEngineNotify notify) { mNotify = notify; }
    public void setUsbDeviceEvent(AliRtcUsbDeviceEvent event) { mUsbDeviceEvent = event; }

    public int configLocalSimulcast(boolean enable, AliRtcVideoTrack track) { return 0; }
    public int configLocalAudioPublish(boolean enable) { return 0; }
    /**
     * The profile is dropped here; in the SDK it sets the resolution and frame rate of the given
     * track.
     */
    public void setVideoProfile(AliRtcVideoProfile profile, AliRtcVideoTrack track) { }

    public int setAutoPublish(boolean autoPublish, boolean autoSubscribe) {
        mAutoPublish = autoPublish;
        mAutoSubscribe = autoSubscribe;
        return 0;
    }

    public int setLocalViewConfig(AliVideoCanvas canvas, AliRtcVideoTrack track) {
        mLocalCanvas = canvas;
        return 0;
    }

    public int setRemoteViewConfig(AliVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
        AliRtcRemoteUserInfo info = mRemoteUsers.get(uid);
        if (info == null) {
            return -1;
        }
        if (track == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            info.setScreenCanvas(canvas);
        } else {
            info.setCameraCanvas(canvas);
        }
        return 0;
    }

    public void enableHighDefinitionPreview(boolean enable) { }
    public void setPreCameraType(int type) { mCameraType = type; }
    public int setDeviceOrientationMode(AliRtcOrientationMode mode) { return 0; }

    /**
     * The first-frame notice is posted at once here, with no camera opened, whereas the SDK gives
     * it only after a captured frame has been drawn.
     */
    public int startPreview() {
        mPreviewing = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (mNotify != null && mPreviewing) {
                    mNotify.onFirstLocalVideoFrameDrawn();
                }
            }
        });
        return 0;
    }

    public int stopPreview() {
        mPreviewing = false;
        return 0;
    }

    public boolean isPreviewing() { return mPreviewing; }

    /**
     * Only a non-empty user id and token are checked here, and the result is decided at once; the
     * other credential fields are never read. In the SDK, the result depends on the credentials
     * being accepted over the network.
     */
    public void joinChannel(AliRtcAuthInfo authInfo, String userName) {
        final int result;
        if (authInfo == null || TextUtils.isEmpty(authInfo.getUserId()) || TextUtils.isEmpty(authInfo.getToken())) {
            result = -1;
        } else {
            result = 0;
            mInCall = true;
            mChannel = authInfo.getConferenceId();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (mEventListener != null) {
                    mEventListener.onJoinChannelResult(result);
                    if (result == 0 && mAutoPublish) {
                        mEventListener.onPublishResult(0, "standin");
                    }
                }
            }
        });
    }

    public void leaveChannel() {
        final boolean wasInCall = mInCall;
        mInCall = false;
        mChannel = null;
        mRemoteUsers.clear();
        post(new Runnable() {
            @Override
            public void run() {
                if (mEventListener != null && wasInCall) {
                    mEventListener.onLeaveChannelResult(0);
                }
            }
        });
    }

    public boolean isInCall() { return mInCall; }

    public String[] getOnlineRemoteUsers() {
        return mRemoteUsers.keySet().toArray(new String[0]);
    }

    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        return uid == null ? null : mRemoteUsers.get(uid);
    }

    public int configRemoteAudio(String uid, boolean enable) { return 0; }
    public int configRemoteCameraTrack(String uid, boolean master, boolean enable) { return 0; }
    public int configRemoteScreenTrack(String uid, boolean enable) { return 0; }

    /** Subscribes to a user of the channel: the user counts as online from then on. */
    public int subscribe(final String uid) {
        // Any user id is accepted here while in a call, so the online list holds only subscribed
        // ids and onRemoteUserOnLineNotify never fires; in the SDK, the channel's real members are
        // reported as they come and go.
        if (TextUtils.isEmpty(uid) || !mInCall) {
            return -1;
        }
        if (!mRemoteUsers.containsKey(uid)) {
            mRemoteUsers.put(uid, new AliRtcRemoteUserInfo(uid, uid));
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (mEventListener != null) {
                    mEventListener.onSubscribeResult(uid, 0, AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcAudioTrack.AliRtcAudioTrackMic);
                }
            }
        });
        return 0;
    }

    /**
     * The mute, speaker, camera and volume calls below only store values here, whereas the SDK
     * applies them to the audio and camera devices.
     */
    public int muteLocalMic(boolean mute) {
        mMicMuted = mute;
        return 0;
    }

    public int muteLocalCamera(boolean mute, AliRtcVideoTrack track) {
        mCameraMuted = mute;
        return 0;
    }

    public boolean isLocalMicMuted() { return mMicMuted; }
    public boolean isLocalCameraMuted() { return mCameraMuted; }

    public int enableSpeakerphone(boolean enable) {
        mSpeakerOn = enable;
        return 0;
    }

    public boolean isSpeakerOn() { return mSpeakerOn; }

    public int switchCamera() {
        mCameraType = mCameraType == 0 ? 1 : 0;
        return 0;
    }

    public int setRecordingVolume(int volume) {
        mRecordingVolume = volume;
        return 0;
    }

    public int setPlayoutVolume(int volume) {
        mPlayoutVolume = volume;
        return 0;
    }

    public int startAudioCapture() { return 0; }
    public int stopAudioCapture() { return 0; }
    public int startAudioPlayer() { return 0; }
    public int stopAudioPlayer() { return 0; }

    public void registerTexturePreObserver(String uid, AliTextureObserver observer) { mTextureObserver = observer; }
    public void unRegisterTexturePreObserver(String uid) { mTextureObserver = null; }
    public void registerVideoSampleObserver(AliVideoObserver observer) { mVideoObserver = observer; }
    public void unRegisterVideoSampleObserver() { mVideoObserver = null; }

    public void destroy() {
        synchronized (AliRtcEngine.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        mInCall = false;
        mPreviewing = false;
        mRemoteUsers.clear();
        mEventListener = null;
        mNotify = null;
        mUsbDeviceEvent = null;
    }
}
