/*
 * Wraps a peer-to-peer conference client and a camera capture object behind one shared instance
 * that the app uses to place, accept and end video calls. Setup runs init, which creates the
 * client, fills a P2PSettings builder and marks the instance ready. The call methods then add
 * self, peer and caller role to that builder, and build it when a conference starts, either on a
 * new thread or through ConferenceManager. Engine and session callbacks only post coded messages
 * to mHandler, whose handleMessage forwards each one to the registered ConferenceCallback and
 * updates the application chat mode. The local preview methods share one VideoCapture and one
 * SurfaceView, and a static flag lets the first preview frame after each start send a single
 * broadcast.
 */
package com.yunos.videochat.base.conference;

import ali.mmpc.avengine.AvEngineCallback;
import ali.mmpc.avengine.camera.VideoCapture;
import ali.mmpc.avengine.camera.VideoCaptureError;
import ali.mmpc.avengine.camera.VideoCaptureException;
import ali.mmpc.avengine.video.VideoCodecImplType;
import ali.mmpc.avengine.video.VideoDenoiseType;
import ali.mmpc.avengine.video.VideoEncoderType;
import ali.mmpc.avengine.video.VideoFrameRateType;
import ali.mmpc.avengine.video.VideoFrameType;
import ali.mmpc.avengine.video.VideoSpec;
import ali.mmpc.interfaces.AvEngineCommand;
import ali.mmpc.interfaces.ClientFactory;
import ali.mmpc.interfaces.ConferenceClient;
import ali.mmpc.interfaces.ConferenceClientType;
import ali.mmpc.interfaces.ConferenceErrorCode;
import ali.mmpc.interfaces.ConferenceException;
import ali.mmpc.interfaces.P2PSettings;
import ali.mmpc.session.AppInfo;
import ali.mmpc.session.CallerInfo;
import ali.mmpc.session.SessionCallback;
import ali.mmpc.util.NetState;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.yunos.videochat.base.app.TestConfig;
import com.yunos.videochat.base.app.VideoChatApplication;
import com.yunos.videochat.base.business.AbsManager;
import com.yunos.videochat.base.business.AbsTask;
import com.yunos.videochat.base.business.ConferenceManager;
import com.yunos.videochat.base.business.RtmpManager;
import com.yunos.videochat.base.businessdata.ClientDevType;
import com.yunos.videochat.base.common.ChatMode;

import org.webrtc.videoengineapp.IViEAndroidCallback;


/**
 * Serves as the video engine's stats callback and as the capture callback that delivers grabbed
 * frames; the engine, session and request listeners below are fields of this same object.
 */
public class AliVideoConference implements IViEAndroidCallback
                                            , VideoCapture.VideoCaptureCallBack{
    private static final String TAG = "AliVideoConference";
    /**
     * Created lazily by getInstance; the handler's incoming-call branch also goes through
     * getInstance to store the caller.
     */
    private static AliVideoConference  mInstance  = null;
    /**
     * Collects every conference option set by this class; each conference start builds a fresh
     * P2PSettings from its current values, so setters here only take effect at the next start.
     */
    private P2PSettings.Builder mP2PSettingsBuilder = new P2PSettings.Builder();
    /**
     * Capture size and rate for local preview; with no encoder it only drives camera setup and the
     * fallback in getCaptureFrameType.
     */
    private VideoSpec mCapVideoSpec = new VideoSpec(VideoFrameType.w360p,
                                            VideoFrameRateType.fps15, null);
    /**
     * Encode spec copied into the builder by setPSPsettings; init lowers its frame rate to fps10
     * for non-TV devices before that copy happens.
     */
    private VideoSpec mEncVideoSpec = new VideoSpec(VideoFrameType.w360p,
                                        VideoFrameRateType.fps15, VideoEncoderType.h264);
    /**
     * These enable flags are only read by setPSPsettings to seed the builder; the setEnable*
     * methods below act on the running engine and do not touch them.
     */
    private boolean mEnableVideoSend  = true;
    private boolean mEnableVideoRecv  = true;
    private boolean mEnableAudioSend  = true;
    private boolean mEnableAudioRecv  = true;
    private boolean mEnableVideoSpec  = true;
    /**
     * When true, init initialises the AV engine right away and setPSPsettings passes the matching
     * audio-spec option to the builder; it must be set before init to matter there.
     */
    private boolean mEnabelHaierAudioSpec = false;
    private boolean mEnableRoutingMode = false;
    /**
     * Read by the startLocalPreview overloads to pick the camera; only setFrontCamera changes it.
     */
    private boolean mUsingForwardCamera = false;

    /**
     * Only logged in init; nothing in this class passes it on.
     */
    private int mSpeakerVolume = 25;

    private SenderInfo mSelfInfo = null;
    private SenderInfo mPeerInfo = null;
    /**
     * Becomes true at the end of setPSPsettings, or on a repeat init call when a client already
     * exists.
     */
    private boolean mIsInited = false;
    /**
     * Guards initAvEngine so the engine is initialised at most once per client; init sets it to
     * false for TV devices, which load the engine library lazily.
     */
    private boolean mIsAvEngineInited = false;
    /**
     * Decides whether the stop-completed reply resets chat mode to IDLE; stopConference writes it
     * and both accept paths set it back to true.
     */
    private boolean mIsChangeChatMode = true;
    /**
     * True from stopConference until the stop-completed reply; while set, a late peer-accept
     * message is not forwarded to the listener.
     */
    private boolean mIsInStopConference = false;
    /**
     * Receiver of every handler message; when null, the handler stops any conference instead of
     * notifying.
     */
    private ConferenceCallback mCallback = null;
    private ConferenceClient mP2PConference = null;
    private VideoCapture mCameraPreview = null;
    private SurfaceView mLocalView;
    /**
     * Port carried by the prepared-remote-mic message; stays -1 until one is handled.
     */
    private int mRemoteMicPort = -1;
    /**
     * Receives bitmaps from startCaptureFrame, either directly or later through onCurrentFrame.
     */
    private CaptureFrameListener mCaptureFrameListener;

    /**
     * Gets one grabbed camera frame together with its frame type.
     */
    public interface CaptureFrameListener {
        public void onCaptureFrame(VideoCapture.CurrentFrameType frameType, Bitmap curBitmap);
    };

    /**
     * Implemented by the UI layer; each method is invoked from mHandler.handleMessage for one of
     * the message codes below, so all of them run on the handler's thread.
     */
    public interface ConferenceCallback {

        public void notifyPeerBusy();

        public void notifyPeerCancelCall();

        public void notifyPeerHungUp();

        public void notifyHungUp();

        public void notifyPeerAcceptCall();

        public void notifyIncomingCall();

        /**
         * msg.obj holds the ConferenceErrorCode, or null when the failure came from starting the
         * conference on its own thread.
         */
        public void notifyConferenceFailed(Message msg);

        public void notifyInitVideoRender(Message msg);

        public void notifyPeerReceiveCall();

        public void notifyNetworkAbnormal(Message msg);

        /**
         * codecType is the ordinal of the engine's VideoEncoderType, because the message carries
         * it as an int in arg2.
         */
        public void notifyAppToUpdateRemoteVideoRender(int channel, int codecType);

        /**
         * true and false arrive through two separate message codes that map onto this one method.
         */
        public void notifyPeerEnableVideoSend(boolean enable);

        /**
         * Called after the port is cached, so getRemoteMicPort already returns the same value
         * inside this callback.
         */
        public void notifyAppToPreparedRemoteMic(int port);

        public void notifyAppToPeerHasNoCamera();

        public void notifyAppToPeerCameraOpenFailed();

        /**
         * Arguments come from the ReceiveID and Data entries of the message bundle.
         */
        public void notifyRemoteData(String receiverId, byte[] data);

        public void notifyAppToVideoFirstDecodedFrameComing();

        public void notifyAppToP2PType(int p2pType);

        public void notifyAppNetworkLinkDecline();

        public void notifyAppNetworkLinkRecover();

        public void notifyAppNetEngineReconnect();

        public void notifyAppNetEngineDisconnect();

        public void notifyAppRemoteNetworkBad();

        public void notifyAppRemoteNetworkUnAvalilable();

        public void notifyAppRemoteNetworkGood();

        /**
         * When posted from the engine callback, the first value is the width the engine reported
         * and the second is its encoder type's ordinal.
         */
        public void notifyAppLocalPcRender(int width, int height);

        public void notifyAppRemotePcRender(int width, int height);

        public void notifyOtherDeviceAccept();

        public void notifyAppStopProjection();

        public void notifyAppMmpServerUnavailable();

        public void notifyAppVideoEngineStarted();

        public void notifyAppPsConnected();

        public void notifyAppPsDisConnect();

        public void notifyAppStartConfFailed();

        /**
         * info is the status value received by the session's app-info update notification.
         */
        public void notifyAppPeerInfo(int info);
    };

    /**
     * Message codes for mHandler; each session and engine callback below posts one of these, and
     * handleMessage maps each code to a ConferenceCallback method.
     */
    private final static int NotifyError                                = -1;
    private final static int NotifyAppToIncomingCall                    = 0;
    private final static int NotifyAppToHungUp                          = 1;
    private final static int NotifyAppToConferenceFailed                = 2;
    private final static int NotifyAppToInitVideoRender                 = 3;
    private final static int NotifyAppToSendRemoteData                  = 4;
    private final static int NotifyAppToPeerHungUp                      = 5;
    private final static int NotifyAppToPeerAcceptCall                  = 6;
    private final static int NotifyAppToPeerCancelCall                  = 7;
    private final static int NotifyAppToPeerBusy                        = 8;
    private final static int NotifyAppToPeerReceiveCall                 = 9;
    private final static int NotifyAppToOtherDeviceAcceptCall           = 10;
    private final static int NotifyAppToNetworkAbnormal                 = 11;
    private final static int NotifyAppToPeerStartVideoSend              = 12;
    private final static int NotifyAppToPeerStopVideoSend               = 13;
    private final static int NotifyAppToUpdateRemoteVideoRender         = 14;
    private final static int NotifyAppToPreparedRemoteMic               = 15;
    private final static int NotifyAppToPeerHasNoCamera                 = 16;
    private final static int NotifyAppToPeerCameraOpenFailed            = 18;
    private final static int NotifyAppToVideoFirstDecodedFrameComing    = 19;
    private final static int NotifyAppToP2PType                         = 20;
    private final static int NotifyAppNetworkLinkDecline                = 21;
    private final static int NotifyAppNetworkLinkRecover                = 22;
    private final static int NotifyAppNetEngineReconnect                = 23;
    private final static int NotifyAppNetEngineDisconnect               = 24;
    private final static int NotifyAppRemoteNetworkBad                  = 25;
    private final static int NotifyAppRemoteNetworkUnAvalilable         = 26;
    private final static int NotifyAppRemoteNetworkGood                 = 27;
    private final static int NotifyAppLocalPcRender                     = 28;
    private final static int NotifyAppRemotePcRender                    = 29;
    private final static int NotifyAppStopProjection                    = 30;
    private final static int NotifyAppMmpServerUnavailable              = 31;
    private final static int NotifyAppVideoEngineStarted                = 32;
    private final static int NotifyAppPsConnected                       = 33;
    private final static int NotifyAppPsDisConnect                      = 34;
    private final static int NotifyAppStartConfFailed                      = 35;
    private final static int NotifyAppPeerInfoNotify                    = 36;

    /**
     * Reads the peer type from the shared P2PSettings instance rather than from the builder, and
     * falls back to UnKnown so callers never get null.
     */
    public ConferenceClientType getPeerClientType() {
        ConferenceClientType conferenceClientType = P2PSettings.getInstance().getPeerConferenceClientType();
        if (conferenceClientType == null) {
            conferenceClientType = ConferenceClientType.UnKnown;
        }
        return conferenceClientType;
    }

    /**
     * Only stored in the builder, so it reaches the engine at the next conference start.
     */
    public void setPeerClientType(ConferenceClientType clientType) {
        mP2PSettingsBuilder.setPeerConferenceClientType(clientType);
    }

    /**
     * Static so every VideoCapture subclass below can clear it; the startLocalPreview overloads
     * set it and the next preview frame consumes it to send one broadcast.
     */
    private static boolean mPreviewStarted = false;

    /**
     * Lazily creates the shared instance on the first call and returns the same object afterwards.
     */
    public static AliVideoConference getInstance() {
        if (mInstance == null) {
            mInstance = new AliVideoConference();
        }
        return mInstance;
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs the singleton; every notification to the UI passes through handleMessage here.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // With no listener a pending call cannot be shown or answered, so any conference is
            // stopped and the message is dropped.
            if (mCallback == null) {
                Log.w(TAG, "Conference Callback is null");
                if (null != mP2PConference) {
                    mP2PConference.stopConference();
                }
                return;
            }
            Log.d(TAG, "handleMessage, msg.what=" + msg.what);
            switch (msg.what) {
                case NotifyError:
                    break;
                case NotifyAppToPeerBusy:
                    mCallback.notifyPeerBusy();
                    break;
                case NotifyAppToPeerHungUp:
                    mCallback.notifyPeerHungUp();
                    break;
                case NotifyAppToPeerCancelCall:
                    // A cancel while ringing moves CALLIN to CALLIN_CANCEL; in any other mode the
                    // mode stays as it is before the listener is told.
                    if (VideoChatApplication.getInstance().getChatMode() == ChatMode.CALLIN) {
                        VideoChatApplication.getInstance().setChatMode(ChatMode.CALLIN_CANCEL);
                    }
                    mCallback.notifyPeerCancelCall();
                    break;
                case NotifyAppToHungUp:
                    mCallback.notifyHungUp();
                    break;
                case NotifyAppToPeerAcceptCall:
                    // Suppressed while a stop request is outstanding, so the UI does not show a
                    // connected call that is being torn down.
                    if (!mIsInStopConference) {
                        mCallback.notifyPeerAcceptCall();
                    }
                    break;
                case NotifyAppToPeerReceiveCall:
                    mCallback.notifyPeerReceiveCall();
                    break;
                case NotifyAppToIncomingCall:
                    // Only an IDLE app takes the call: it switches to CALLIN and records the
                    // caller as the peer; for example, when the mode is already CALLIN from
                    // another call, the new call is refused by stopping the conference and the
                    // listener hears nothing.
                    if (VideoChatApplication.getInstance().getChatMode() == ChatMode.IDLE) {
                        VideoChatApplication.getInstance().setChatMode(ChatMode.CALLIN);
                        String id = (String)msg.obj;
                        // The caller id fills every id-like field, with an empty string for the
                        // remaining text field and -1 for the last value; setPeerInfo then also
                        // puts the id into the builder as peer id.
                        SenderInfo peerInfo = new SenderInfo(id, id, "", id, -1);
                        AliVideoConference.getInstance().setPeerInfo(peerInfo);
                        mCallback.notifyIncomingCall();
                    } else {
                        Log.v(TAG,"reject, chat mode:" + VideoChatApplication.getInstance().getChatMode());
                        if (null != mP2PConference) {
                            mP2PConference.stopConference();
                        }
                    }
                    break;
                case NotifyAppToNetworkAbnormal:
                    mCallback.notifyNetworkAbnormal(msg);
                    break;
                case NotifyAppToInitVideoRender:
                    mCallback.notifyInitVideoRender(msg);
                    break;
                case NotifyAppToSendRemoteData: {
                        // The bundle keys must match the ones the sender used; a missing key
                        // yields null for that argument.
                        String receiverId = msg.getData().getString("ReceiveID");
                        byte[] data = msg.getData().getByteArray("Data");
                        mCallback.notifyRemoteData(receiverId, data);
                    }
                    break;
                case NotifyAppToPeerStartVideoSend:
                    mCallback.notifyPeerEnableVideoSend(true);
                    break;
                case NotifyAppToPeerStopVideoSend:
                    mCallback.notifyPeerEnableVideoSend(false);
                    break;
                case NotifyAppToUpdateRemoteVideoRender:
                    mCallback.notifyAppToUpdateRemoteVideoRender(msg.arg1, msg.arg2);
                    break;
                case NotifyAppToOtherDeviceAcceptCall:
                    mCallback.notifyOtherDeviceAccept();
                    break;
                case NotifyAppToConferenceFailed:
                    mCallback.notifyConferenceFailed(msg);
                    break;
                case NotifyAppToPreparedRemoteMic:
                    // Cached before notifying so getRemoteMicPort is already current inside the
                    // callback.
                    mRemoteMicPort = msg.arg1;
                    mCallback.notifyAppToPreparedRemoteMic(mRemoteMicPort);
                    break;
                case NotifyAppToPeerHasNoCamera:
                    mCallback.notifyAppToPeerHasNoCamera();
                    break;
                case NotifyAppToPeerCameraOpenFailed:
                    mCallback.notifyAppToPeerCameraOpenFailed();
                    break;
                case NotifyAppToVideoFirstDecodedFrameComing:
                    mCallback.notifyAppToVideoFirstDecodedFrameComing();
                    break;
                case NotifyAppToP2PType:
                    mCallback.notifyAppToP2PType(msg.arg1);
                    break;
                case NotifyAppNetworkLinkDecline:
                    mCallback.notifyAppNetworkLinkDecline();
                    break;
                case NotifyAppNetworkLinkRecover:
                    mCallback.notifyAppNetworkLinkRecover();
                    break;
                case NotifyAppNetEngineReconnect:
                    mCallback.notifyAppNetEngineReconnect();
                    break;
                case NotifyAppNetEngineDisconnect:
                    mCallback.notifyAppNetEngineDisconnect();
                    break;
                case NotifyAppRemoteNetworkBad:
                    mCallback.notifyAppRemoteNetworkBad();
                    break;
                case NotifyAppRemoteNetworkUnAvalilable:
                    mCallback.notifyAppRemoteNetworkUnAvalilable();
                    break;
                case NotifyAppRemoteNetworkGood:
                    mCallback.notifyAppRemoteNetworkGood();
                    break;
                case NotifyAppLocalPcRender:
                    mCallback.notifyAppLocalPcRender(msg.arg1,msg.arg2);
                    break;
                case NotifyAppRemotePcRender:
                    mCallback.notifyAppRemotePcRender(msg.arg1,msg.arg2);
                    break;
                case NotifyAppStopProjection:
                    mCallback.notifyAppStopProjection();
                    break;
                case NotifyAppMmpServerUnavailable:
                    mCallback.notifyAppMmpServerUnavailable();
                    break;
                case NotifyAppVideoEngineStarted:
                    mCallback.notifyAppVideoEngineStarted();
                    break;
                case NotifyAppPsConnected:
                    mCallback.notifyAppPsConnected();
                    break;
                case NotifyAppPsDisConnect:
                    mCallback.notifyAppPsDisConnect();
                    break;
                case NotifyAppStartConfFailed:
                    mCallback.notifyAppStartConfFailed();
                    break;
                case NotifyAppPeerInfoNotify:
                    mCallback.notifyAppPeerInfo(msg.arg1);
                    break;
                default:
                    Log.w(TAG, "unknown message: " + msg);
                    break;

            }
        }
    };

    /**
     * Sets the self info, then on first use creates the P2P client, fills AppInfo from the device
     * type and credentials, and initialises the client with the engine and session callbacks
     * defined below. TV devices get delayed engine-library loading and keep mIsAvEngineInited
     * false so initAvEngine can run later; other devices get a 10 fps encode rate. A repeat call
     * with a client already present only updates self info and marks the instance ready.
     */
    public void init(String userName, String token, String appKey, SenderInfo selfInfo, Context appContext, String appVersion) {
        Log.v(TAG, "Init VideoConference with  selfInfo !!!!!!");
        // selfInfo must be non-null here because its kp is read again below as the client's self
        // id.
        setSelfInfo(selfInfo);
        if (null == mP2PConference) {
            Log.v(TAG,"Init VideoConference mSpeakerVolume:"+mSpeakerVolume);
            mP2PConference = ClientFactory.createClient(ConferenceClient.ClientType.P2P);
            AppInfo.AppInfoBulider appInfoBulider = new AppInfo.AppInfoBulider();
            if (VideoChatApplication.getInstance().getDevType() == ClientDevType.TV) {
                appInfoBulider.setConferenceClientType(ConferenceClientType.TV);
                appInfoBulider.setAvEngineLibDelayLoad(true);
                mIsAvEngineInited = false;
            } else {
                appInfoBulider.setConferenceClientType(ConferenceClientType.PHONE);
                // Must happen before setPSPsettings copies mEncVideoSpec into the builder, or the
                // default 15 fps would be used.
                mEncVideoSpec.frameRate = VideoFrameRateType.fps10;
            }
            appInfoBulider.setSelfId(selfInfo.getKp());
            // userName serves as both the first token and the uuid, while token is the second
            // token.
            appInfoBulider.setToken1(userName);
            appInfoBulider.setToken2(token);
            appInfoBulider.setUuid(userName);
            appInfoBulider.setOsVersion(Build.VERSION.RELEASE);
            appInfoBulider.setRtmpAppType("10");
            appInfoBulider.setAuthAppType(2);
            appInfoBulider.setAppVersion(appVersion);
            if (TestConfig.isRtmpPreTest()) {
                Log.v(TAG,"rtmp pre test configed");
                appInfoBulider.setRtmpAddress("media-staging.example");
            }
            // The callbacks are handed over once here; every later engine or session event arrives
            // through mVEngCallback and mSessionCallback.
            mP2PConference.init(appInfoBulider.build(), mVEngCallback, mSessionCallback);
            // Seeds the builder and sets mIsInited, so isInited turns true only after the client
            // has been initialised.
            setPSPsettings(appContext);
            // With the audio-spec flag on, the engine is initialised immediately instead of
            // waiting for the app to call initAvEngine.
            if (mEnabelHaierAudioSpec) {
                initAvEngine();
            }
        } else {
            mIsInited = true;
        }
    }

    /**
     * Initialises the AV engine once per client; does nothing before init or after an earlier
     * successful call.
     */
    public void initAvEngine() {
        if (null != mP2PConference && !mIsAvEngineInited) {
            Log.v(TAG, "initAvEngine");
            mP2PConference.initAvEngine();
            mIsAvEngineInited = true;
        }
    }

    /**
     * Has no body; calling it changes nothing.
     */
    public void setSoftVideoCodecSettings() {
    }

    /**
     * Copies the stored enable flags and the encode spec into the builder; ANDROID_PHONE devices
     * also get software encode and decode and the loudspeaker. The fields are read at call time,
     * so changing them later needs another call before the next start.
     */
    public void setPSPsettings(Context appContext) {
        mP2PSettingsBuilder.setAppContext(appContext);
        mP2PSettingsBuilder.enableVideoReceive(mEnableVideoRecv);
        mP2PSettingsBuilder.enableVideoSend(mEnableVideoSend);
        mP2PSettingsBuilder.enableAudioReceive(mEnableAudioRecv);
        mP2PSettingsBuilder.enableAudioSend(mEnableAudioSend);

        mP2PSettingsBuilder.setVideoFrameType(mEncVideoSpec.frameType);
        mP2PSettingsBuilder.setVideoEncoderType(mEncVideoSpec.encoderType);
        mP2PSettingsBuilder.setVideoFrameRateType(mEncVideoSpec.frameRate);
        mP2PSettingsBuilder.setVideoSpecEnable(mEnableVideoSpec);           //use external setting of video
        mP2PSettingsBuilder.setEnableHaierAudioSpec(mEnabelHaierAudioSpec);//whether use haier audio spec.

        if(VideoChatApplication.getInstance().getDevType() == ClientDevType.ANDROID_PHONE) {
            mP2PSettingsBuilder.setVideoEncodeImplType(VideoCodecImplType.sw);
            mP2PSettingsBuilder.setVideoDecodeImplType(VideoCodecImplType.sw);
            mP2PSettingsBuilder.enableLoudspeaker(true);
        }
        mP2PSettingsBuilder.enableRoutingMode(mEnableRoutingMode);
        mP2PSettingsBuilder.setVideoDenoiseType(VideoDenoiseType.auto);
        mIsInited = true;
   }

    /**
     * Guarded against a missing client, so calling it before init does nothing.
     */
    private void reconnectPs() {
        if (null != mP2PConference) {
            mP2PConference.reconnectPs();
        }
    }

    /**
     * Hands the reconnect to RtmpManager's request runner instead of running it on the caller's
     * thread.
     */
    public void reconnectPsInThread() {
        RtmpManager.getInstance().doRequest(new Runnable() {

            @Override
            public void run() {
                reconnectPs();
            }
        });
    }

    private void disconnectPs() {
        if (null != mP2PConference) {
            mP2PConference.disconnectPs();
        }
    }

    /**
     * Same pattern as reconnectPsInThread, for the disconnect.
     */
    public void disconnectPsInThread() {
        RtmpManager.getInstance().doRequest(new Runnable() {

            @Override
            public void run() {
                disconnectPs();
            }
        });
    }

    public boolean isInited() {
        return mIsInited;
    }

    /**
     * Returns false and keeps the previous self info when selfInfo or its kp is null.
     */
    public boolean setSelfInfo(SenderInfo selfInfo) {
        boolean result = true;
        Log.v(TAG,"setSelfInfo");
        if (selfInfo == null || selfInfo.getKp() == null) {
            result = false;
        } else {
            mSelfInfo = selfInfo;
        }
        return result;
    }

    public SenderInfo getSelfInfo() {
        return mSelfInfo;
    }

    /**
     * A valid peer needs both id and kp; its kp becomes the builder's peer id, so this must
     * precede any conference start. Invalid input returns false and leaves mPeerInfo and the
     * builder unchanged.
     */
    public boolean setPeerInfo(SenderInfo peerInfo) {
        boolean result = true;
        Log.v(TAG,"setPeerInfo");
        if (peerInfo == null || peerInfo.getId() == null || peerInfo.getKp() == null) {
            result = false;
        } else {
            mPeerInfo = peerInfo;
            mP2PSettingsBuilder.setPeerId(peerInfo.getKp());
        }
        return result;
    }

    public SenderInfo getPeerInfo() {
        return mPeerInfo;
    }

    /**
     * -1 until a prepared-remote-mic message has been handled.
     */
    public int getRemoteMicPort() {
        return mRemoteMicPort;
    }

    /**
     * Acts on the running engine through AvEngineCommand; unlike the mEnable* fields, it does not
     * change the settings used at the next start.
     */
    public void setEnableVideoSend(boolean enable) {
        Log.d(TAG, "setEnableVideoSend, b = " + enable);
        AvEngineCommand.enableVideoSend.execute(enable);
    }

    public void setEnableVideoRecv(boolean enable) {
        Log.d(TAG, "setEnableVideoRecv, b = " + enable);
        AvEngineCommand.enableVideoReceive.execute(enable);
    }

    public void setEnableAudioSend(boolean enable) {
        Log.d(TAG, "setEnableAudioSend, b = " + enable);
        AvEngineCommand.enableAudioSend.execute(enable);
    }

    public void setEnableAudioRecv(boolean enable) {
        Log.d(TAG, "setEnableAudioRecv, b = " + enable);
        AvEngineCommand.enableAudioReceive.execute(enable);
    }

    /**
     * Mute is its own engine command, separate from turning audio sending on or off.
     */
    public void setMicMute(boolean enable) {
        Log.d(TAG, "setMicMute, b = " + enable);
        AvEngineCommand.setMicMute.execute(enable);
    }

    public void setEnableAgc(boolean enable) {
        Log.d(TAG,"setEnableAgc, b = "+enable);
        AvEngineCommand.enableAgc.execute(enable);
    }

    public void setEnablePhoneLoudSpeaker(boolean enable) {
        Log.d(TAG,"setenableSpeaker, b = "+enable);
        AvEngineCommand.enablePhoneLoudSpeaker.execute(enable);
    }

    public void setEnableRoutingMode(boolean enable) {
        Log.d(TAG,"setEnableRoutingMode, enable = "+enable);
        AvEngineCommand.enableRoutingMode.execute(enable);
    }

    public void setEnableRecordingDevice(boolean enable) {
        Log.d(TAG,"setEnableRecordingDevice, enable = "+enable);
        AvEngineCommand.enableRecordingDevice.execute(enable);
    }

    /**
     * Tells the engine to refresh master volume; no value is passed from here.
     */
    public void setUpdateMasterVolume() {
        Log.d(TAG,"setUpdateMasterVolume");
        AvEngineCommand.updateMasterVolume.execute();
    }

    /**
     * Needs a capture object created by preStartLocalPreview or startLocalPreview; a
     * VideoCaptureException is logged and not passed on.
     */
    public void switchCamera(Context ctx, boolean forward) {
        try {
            mCameraPreview.switchCamera(ctx,forward);
        } catch (VideoCaptureException exception) {
            Log.e(TAG, "switchCamera",exception);
        }
    }

    /**
     * Also needs the capture object to exist; the degrees go straight to it.
     */
    public void setCamearaOrientation(int degrees) {
        mCameraPreview.setCamearaOrientation(degrees);
    }

    /**
     * Only stores the choice for the next startLocalPreview call; the camera in use does not
     * change.
     */
    public void setFrontCamera(boolean forwardCamera) {
        mUsingForwardCamera = forwardCamera;
    }

    /**
     * Unlike setFrontCamera, switches the engine's camera right away and leaves
     * mUsingForwardCamera untouched.
     */
    public void setUsingForwardCamera(boolean enable) {
        Log.d(TAG,"setUsingForwardCamera, use = "+enable);
        AvEngineCommand.switchCamera.execute(enable);
    }

    /**
     * Replaces any earlier listener; all later handler messages go to this one.
     */
    public void setCallback(ConferenceCallback callback) {
        mCallback = callback;
    }

    /**
     * Clears only if the given listener is still the current one, so a screen being torn down
     * cannot remove a listener registered later by another screen.
     */
    public void resetCallback(ConferenceCallback callback) {
        if (mCallback == callback) {
            mCallback = null;
        }
    }

    /**
     * Caller path started directly: peer and self ids go into the builder with caller set to true,
     * then startConferenceInner builds the settings on a new thread. mSelfInfo must already be set
     * by init or setSelfInfo.
     */
    public void inviteCall(Context ctx, SenderInfo sInfo) {
        // The result is ignored; an invalid sInfo leaves the previous peer id in the builder.
        setPeerInfo(sInfo);
        mP2PSettingsBuilder.setSelfId(mSelfInfo.getId());
        mP2PSettingsBuilder.setCaller(true);
        mP2PSettingsBuilder.setAppContext(ctx);
        startConferenceInner();
    }

    /**
     * Same builder setup as inviteCall, but the start goes through ConferenceManager, whose
     * replies land in mRequestListener.
     */
    public void inviteCallCm(Context ctx, SenderInfo sInfo) {
        setPeerInfo(sInfo);
        mP2PSettingsBuilder.setSelfId(mSelfInfo.getId());
        mP2PSettingsBuilder.setCaller(true);
        mP2PSettingsBuilder.setAppContext(ctx);
        ConferenceManager.getInstance().requestStartConf(mRequestListener);
    }

    /**
     * Callee path: caller is false and no peer is set here, because the incoming-call message
     * already stored the peer through setPeerInfo. mIsChangeChatMode returns to true so a later
     * stop resets chat mode.
     */
    public void acceptCall(Context ctx) {
        this.mIsChangeChatMode = true;
        mP2PSettingsBuilder.setSelfId(mSelfInfo.getId());
        mP2PSettingsBuilder.setCaller(false);
        mP2PSettingsBuilder.setAppContext(ctx);
        startConferenceInner();
    }

    /**
     * Same setup as acceptCall, but started through ConferenceManager with replies going to
     * mRequestListener.
     */
    public void acceptCallCm(Context ctx) {
        mIsChangeChatMode = true;
        mP2PSettingsBuilder.setSelfId(mSelfInfo.getId());
        mP2PSettingsBuilder.setCaller(false);
        mP2PSettingsBuilder.setAppContext(ctx);
        ConferenceManager.getInstance().requestStartConf(mRequestListener);
    }

    /**
     * Stops the client directly and sets chat mode to IDLE at once, without waiting for any stop
     * reply.
     */
    public void hungUp() {
        stopCall();
        VideoChatApplication.getInstance().setChatMode(ChatMode.IDLE);
    }

    /**
     * Stops the client but leaves the current chat mode as it is.
     */
    public void hungUpWithHold() {
        stopCall();
    }

    public void stopCall() {
        Log.d(TAG,"stopCall");
        if (null != mP2PConference) {
            mP2PConference.stopConference();
        }
    }

    /**
     * Stops through ConferenceManager and resets chat mode to IDLE once the stop completes.
     */
    public void stopConference() {
        stopConference(true);
    }

    /**
     * Asynchronous: the stop is requested from ConferenceManager, mIsInStopConference blocks late
     * accept messages meanwhile, and the stop-completed reply clears it and, when isChangeChatMode
     * is true, sets chat mode to IDLE. For example, stopConference(false) ends the call but keeps
     * the mode.
     */
    public void stopConference(boolean isChangeChatMode) {
        Log.d(TAG, "stopConference");
        mIsChangeChatMode = isChangeChatMode;
        mIsInStopConference = true;
        ConferenceManager.getInstance().requestStopConf(mRequestListener);
    }

    /**
     * Shared by the start and stop requests above; onRequestDone returns false for every message
     * type.
     */
    private AbsManager.IRequestListener mRequestListener = new AbsManager.IRequestListener() {
        
        @Override
        public boolean onRequestDone(int msgType, AbsTask task) {
            Log.v(TAG, "onRequestDone:" + msgType);
            switch (msgType) {
                case 2: // conference start failed
                    // Removing a queued copy first keeps at most one start-failed notice pending.
                    mHandler.removeMessages(NotifyAppStartConfFailed);
                    mHandler.sendEmptyMessage(NotifyAppStartConfFailed);
                    break;
                case 3: // conference stopped
                    mIsInStopConference = false;
                    if (mIsChangeChatMode) {
                        VideoChatApplication.getInstance().setChatMode(ChatMode.IDLE);
                    }
                    break;
                case 4: // microphone closed
                    VideoChatApplication.getInstance().handleNoMic();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Each method turns a session event into a handler message so the listener only runs on the
     * handler's thread; a peer reject and a peer hang-up map to the same peer-hung-up code.
     */
    SessionCallback mSessionCallback = new SessionCallback() {
        
        @Override
        public void onRemoteNoCamera() {
            Message msg = mHandler.obtainMessage();
            Log.v(TAG, "REMOTE_NO_CAMERA");
            msg.what = NotifyAppToPeerHasNoCamera;
            mHandler.sendMessage(msg);
        }
        
        @Override
        public void onRemoteCameraOpenFailed() {
            Message msg = mHandler.obtainMessage();
            Log.v(TAG, "REMOTE_CAMERA_OPENFAILED");
            msg.what = NotifyAppToPeerCameraOpenFailed;
            mHandler.sendMessage(msg);
        }
        
        @Override
        public void onPsConnectStatus(boolean isConnect) {
            Message msg = mHandler.obtainMessage();
            // The same log text is written for both connected and disconnected; the message code
            // carries the actual state.
            Log.v(TAG, "PS_CONNECTED");
            if (isConnect) {
                msg.what = NotifyAppPsConnected;
            } else {
                msg.what = NotifyAppPsDisConnect;
            }
            mHandler.sendMessage(msg);
        }
        
        @Override
        public void onPeerRejectCall() {
            Message msg = mHandler.obtainMessage();
            Log.v(TAG, "PEER_REJECT_CALL");
            msg.what = NotifyAppToPeerHungUp;
            mHandler.sendMessage(msg);
        }
        
        @Override
        public void onPeerHungUp() {
            Message msg = mHandler.obtainMessage();
            Log.v(TAG, "PEER_HUNG_UP");
            msg.what = NotifyAppToPeerHungUp;
            // Drops any queued hang-up first so repeated hang-up events notify once.
            mHandler.removeMessages(NotifyAppToPeerHungUp);
            mHandler.sendMessage(msg);
        }
        
        @Override
        public void onPeerBusy() {
            Message msg = mHandler.obtainMessage();
            Log.v(TAG, "PEER_BUSY");
            msg.what = NotifyAppToPeerBusy;
            // Posted 500 ms later rather than at once.
            mHandler.sendMessageDelayed(msg, 500);
        }
        
        @Override
        public void onPeerAcceptCall() {
            Message msg = mHandler.obtainMessage();
            Log.v(TAG, "PEER_ACCEPT_CALL");
            msg.what = NotifyAppToPeerAcceptCall;
            mHandler.sendMessage(msg);
        }
        
        @Override
        public void onNetEngineConnectType(int p2pType) {
            Message msg = mHandler.obtainMessage();
            Log.d(TAG, "OnRemoteNetworkLinkRecover p2pType=" + p2pType);
            msg.what = NotifyAppToP2PType;
            msg.arg1 = p2pType;
            mHandler.sendMessage(msg);
        }
        
        @Override
        public void onMmpServerUnAvailable() {
            Message msg = mHandler.obtainMessage();
            msg.what = NotifyAppMmpServerUnavailable;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onIncomingCall(CallerInfo callerInfo) {
            Log.v(TAG, "INCOMING_CALL");
            Message msg = mHandler.obtainMessage();
            msg.what = NotifyAppToIncomingCall;
            // Only the caller id travels in the message; the handler builds the full peer info
            // from it.
            msg.obj = callerInfo.getId();
            mHandler.sendMessage(msg);
        }
        
        @Override
        public void onConnectServerTimeout() {
        }
        
        @Override
        public void onCallerCancelTheCall() {
            Message msg = mHandler.obtainMessage();
            Log.v(TAG, "CALLER_CANCELLED_INVITE");
            msg.what = NotifyAppToPeerCancelCall;
            // Drops an incoming-call notice that has not been handled yet, so a call cancelled
            // right away never reaches the listener as incoming.
            mHandler.removeMessages(NotifyAppToIncomingCall);
            mHandler.sendMessage(msg);
        }
        
        @Override
        public void onAppInfoUpdateNotify(int updateStatus) {
            Message msg = mHandler.obtainMessage();
            Log.v(TAG, "PEER_APP_INFO");
            msg.what = NotifyAppPeerInfoNotify;
            msg.arg1 = Integer.valueOf(updateStatus);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onCalleeRecvDialing() {
            Message msg = mHandler.obtainMessage();
            Log.v(TAG, "CALLEE_RECEIVED_DIALING");
            msg.what = NotifyAppToPeerReceiveCall;
            mHandler.sendMessage(msg);
        }
        
        @Override
        public void onConferenceFailed(ConferenceErrorCode errorCode) {
            Log.v(TAG, "CONFERENCE_FAILURE, ErrorCode: " + errorCode);
            // The engine's error code travels as msg.obj to notifyConferenceFailed.
            sendFailToStartConference(errorCode);
        }

        @Override
        public void onStopProjection() {
            Log.v(TAG, "STOP_PROJECTION");
            Message msg = mHandler.obtainMessage();
            msg.what = NotifyAppStopProjection;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Builds a new Message instead of using obtainMessage; obj is null when the failure came from
     * startConferenceInner.
     */
    private void sendFailToStartConference(ConferenceErrorCode errorCode) {
        Message msg = new Message();
        msg.what = NotifyAppToConferenceFailed;
        msg.obj = errorCode;
        mHandler.sendMessage(msg);
    }

    /**
     * Builds settings and starts on the calling thread. Returns false when building or starting
     * throws; with no client it only logs and returns true.
     */
    public boolean startConference() {
        boolean resule = false;
        try {
            if (null != mP2PConference) {
                 mP2PConference.startConference(mP2PSettingsBuilder.build());
            } else {
                Log.w(TAG,"mP2PConference is null");
            }
            resule = true;
        } catch (ConferenceException e) {
            Log.v(TAG,"ConferenceException e");
            Log.e(TAG, "startConference, ConferenceException", e);
        } catch (Exception e) {
            Log.v(TAG,"Exception e");
            Log.e(TAG, "startConference, Exception", e);
        }
        return resule;
    }

    /**
     * Builds and starts on a new thread so the caller does not block; any exception from build or
     * start is reported as a conference failure with a null error code, and the outer catch covers
     * failing to create or start the thread.
     */
    private void startConferenceInner() {
        try {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (null != mP2PConference) {
                            Log.w(TAG, "startConference begin");
                            mP2PConference.startConference(mP2PSettingsBuilder.build());
                            Log.w(TAG, "startConference done");
                        } else {
                            Log.w(TAG,"mP2PConference is null");
                        }
                    } catch (ConferenceException e) {
                        Log.v(TAG,"ConferenceException e");
                        Log.e(TAG, "startConference, ConferenceException", e);
                        sendFailToStartConference(null);
                    } catch (Exception e) {
                        Log.v(TAG,"Exception e");
                        Log.e(TAG, "startConference, Exception", e);
                        sendFailToStartConference(null);
                    }
                }
            }).start();
        } catch (Exception e) {
            sendFailToStartConference(null);
        }
    }

    /**
     * Falls back to the configured capture frame type while no capture object exists.
     */
    public VideoFrameType getCaptureFrameType() {
        return (mCameraPreview !=null) ? mCameraPreview.getCaptureFrameType() : mCapVideoSpec.frameType;
    }

    /**
     * Creates the shared capture object once, with a preview-frame hook that sends one broadcast
     * after each start, and registers this class for grabbed frames; later calls return the same
     * object. The SurfaceView overload taking a PreviewView relies on this having run.
     */
    public VideoCapture preStartLocalPreview(Context appContext) {
        if (null == mCameraPreview) {
            mCameraPreview = new VideoCapture() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    super.onPreviewFrame(data, camera);
                    // Cleared on the first frame so the broadcast fires once per start, not once
                    // per frame.
                    if (mPreviewStarted) {
                        mPreviewStarted = false;
                        Log.i(TAG, "mPreviewStarted, onPreviewFrame :"+android.os.Process.myTid());
                        Intent intent = new Intent();
                        intent.setAction("com.yunos.tvvideo.intent.CAMERA");
                        intent.putExtra("camera", 2);
                        VideoChatApplication.getInstance().sendBroadcast(intent);
                    }
                }
            };
            mCameraPreview.setCallback(this);
        }
        return mCameraPreview;
    }

    /**
     * Restarts capture from scratch: the old capture stops, the flag is armed and a new view is
     * created. A null previewType uses the capture spec's frame type, so with defaults the width
     * and height come from w360p. Unknown and NoCamera errors are rethrown; other capture errors
     * return null, and any other exception also returns null.
     */
    public SurfaceView startLocalPreview(VideoCapture.PreviewView scrollLayoutView, Context appContext,
            int oritentationDegrees, VideoFrameType previewType) throws VideoCaptureException {
        Log.i(TAG, "startLocalPreview1, begin, mLocalView="+mLocalView);
        Log.v(TAG,"mFrameType:"+mCapVideoSpec.frameType + ";set type:"+previewType);
        boolean mForwardCamera = mUsingForwardCamera;
        if (previewType == null) {
            previewType = mCapVideoSpec.frameType;
        }
        int mVideoWidth = previewType.getFrameSize().getWidth();
        int mVideoHeigth = previewType.getFrameSize().getHeight();
        try {
                // Stopping first also nulls mLocalView, so a failed start returns null instead of
                // the old view.
                stopLocalPreview();
                mPreviewStarted = true;
                mLocalView = mCameraPreview.startCapture(scrollLayoutView,appContext, mForwardCamera,
                        mCapVideoSpec.frameRate, mVideoWidth, mVideoHeigth, oritentationDegrees);
                Log.d(TAG, "startLocalPreview, after startCapture, mLocalView=" + mLocalView);
        } catch (VideoCaptureException e) {
            Log.w(TAG, "startCapture, VideoCaptureException", e);
            if (e.getErrorCode().equals(VideoCaptureError.Unknown)
                || e.getErrorCode().equals(VideoCaptureError.NoCamera)) {
                throw e;
            }
        } catch (Exception e) {
            Log.w(TAG, "startCapture, Exception", e);
            return null;
        }
        Log.i(TAG, "startLocalPreview, return mLocalView=" + mLocalView);
        return mLocalView;
    }

    /**
     * Starts capture into a caller-provided SurfaceTexture, creating the capture object with the
     * same broadcast hook if needed. A null texture raises Unknown, which is rethrown like
     * NoCamera; other errors are only logged and the method returns normally.
     */
    public void startLocalPreview(SurfaceTexture surfaceTexture,
            int oritentationDegrees) throws VideoCaptureException {
        Log.i(TAG, "startLocalPreview, begin, surfaceTexture="+surfaceTexture);
        Log.v(TAG,"mFrameType:"+mCapVideoSpec.frameType);
        boolean mForwardCamera = mUsingForwardCamera;
        int mVideoWidth = mCapVideoSpec.frameType.getFrameSize().getWidth();
        int mVideoHeigth = mCapVideoSpec.frameType.getFrameSize().getHeight();
        try {
            if (null == mCameraPreview) {
                mCameraPreview = new VideoCapture() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        super.onPreviewFrame(data, camera);
                        if (mPreviewStarted) {
                            mPreviewStarted = false;
                            Log.i(TAG, "mPreviewStarted, onPreviewFrame");
                            Intent intent = new Intent();
                            intent.setAction("com.yunos.tvvideo.intent.CAMERA");
                            intent.putExtra("camera", 2);
                            VideoChatApplication.getInstance().sendBroadcast(intent);
                        }
                    }
                };
                mCameraPreview.setCallback(this);
            }
            mPreviewStarted = true;
            if (null == surfaceTexture) {
                throw new VideoCaptureException(VideoCaptureError.Unknown);
            }
            mCameraPreview.setSurfaceTexture(surfaceTexture);
            mCameraPreview.startCapture(mForwardCamera, mCapVideoSpec.frameRate, mVideoWidth,
                    mVideoHeigth, oritentationDegrees);
            Log.d(TAG, "startLocalPreview, after startCapture, surfaceTexture=" + surfaceTexture);
        } catch (VideoCaptureException e) {
            Log.w(TAG, "startCapture, VideoCaptureException", e);
            if (e.getErrorCode().equals(VideoCaptureError.Unknown)
                || e.getErrorCode().equals(VideoCaptureError.NoCamera)) {
                throw e;
            }
        } catch (Exception e) {
            Log.w(TAG, "startCapture, Exception", e);
        }
        Log.i(TAG, "startLocalPreview, return surfaceTexture=" + surfaceTexture);
    }

    /**
     * Restarts capture on the chosen camera at the configured size and rate; the capture object
     * must exist, mUsingForwardCamera is left as it is, and a start failure is only printed.
     */
    public void switchCamera(boolean forwardCamera, int oritentationDegrees) {
        int mVideoWidth = mCapVideoSpec.frameType.getFrameSize().getWidth();
        int mVideoHeigth = mCapVideoSpec.frameType.getFrameSize().getHeight();
        mCameraPreview.stopCapture();
        try {
            mCameraPreview.startCapture(forwardCamera, mCapVideoSpec.frameRate, mVideoWidth,
                    mVideoHeigth, oritentationDegrees);
        } catch (VideoCaptureException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Unlike the PreviewView overload, this one keeps an existing preview: when mLocalView is
     * already set it returns that view without touching the camera. Unknown and NoCamera are
     * rethrown; other failures return null because mLocalView was still null.
     */
    public SurfaceView startLocalPreview(Context appContext, int oritentationDegrees)
                throws VideoCaptureException {
        Log.i(TAG, "startLocalPreview, begin, mLocalView="+mLocalView);
        Log.v(TAG,"mFrameType:"+mCapVideoSpec.frameType);
        boolean mForwardCamera = mUsingForwardCamera;
        int mVideoWidth = mCapVideoSpec.frameType.getFrameSize().getWidth();
        int mVideoHeigth = mCapVideoSpec.frameType.getFrameSize().getHeight();
        try {
            if (null == mLocalView) {
                if (null == mCameraPreview) {
                    mCameraPreview = new VideoCapture() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera camera) {
                            super.onPreviewFrame(data, camera);
                            if (mPreviewStarted) {
                                mPreviewStarted = false;
                                Log.i(TAG, "mPreviewStarted, onPreviewFrame");
                                Intent intent = new Intent();
                                intent.setAction("com.yunos.tvvideo.intent.CAMERA");
                                intent.putExtra("camera", 2);
                                VideoChatApplication.getInstance().sendBroadcast(intent);
                            }
                        }
                    };
                    mCameraPreview.setCallback(this);
                }
                mPreviewStarted = true;
                mLocalView = mCameraPreview.startCapture(appContext, mForwardCamera,
                    mCapVideoSpec.frameRate, mVideoWidth, mVideoHeigth, oritentationDegrees);
            }
            Log.d(TAG, "startLocalPreview, after startCapture, mLocalView=" + mLocalView);
        } catch (VideoCaptureException e) {
            Log.w(TAG, "startCapture, VideoCaptureException", e);
            if (e.getErrorCode().equals(VideoCaptureError.Unknown)
                || e.getErrorCode().equals(VideoCaptureError.NoCamera)) {
                throw e;
            }
        } catch (Exception e) {
            Log.w(TAG, "startCapture, Exception", e);
            return null;
        }
        Log.i(TAG, "startLocalPreview, return mLocalView=" + mLocalView);
        return mLocalView;
    }

    /**
     * Re-attaches the preview to the current view's surface holder; does nothing until a
     * SurfaceView start has produced mLocalView.
     */
    public void startPreview() {
        Log.d(TAG, "startPreview, mLocalView=" + mLocalView);
        if (null != mCameraPreview && null != mLocalView) {
            mCameraPreview.startPreview(mLocalView.getHolder());
        }
    }

    /**
     * Nulls mLocalView even when no capture object exists, so the next Context overload of
     * startLocalPreview creates a fresh view.
     */
    public void stopLocalPreview() {
        Log.d(TAG, "stopLocalPreview, mLocalView=" + mLocalView);
        if (null != mCameraPreview) {
            mCameraPreview.stopCapture();
        }
        mLocalView = null;
    }

    /**
     * Does nothing before init creates the client.
     */
    public void stopVideoEngine() {
        if (null != mP2PConference) {
            mP2PConference.stopVideoEngine();
        }
    }

    /**
     * Engine events, like session events, are posted to mHandler; the link decline and recover
     * events also switch video sending directly before posting.
     */
    AvEngineCallback mVEngCallback = new AvEngineCallback() {
        public void onVideoEngineStarted() {
            Log.d(TAG, "onVideoEngineStarted");
            Message msg = mHandler.obtainMessage(NotifyAppVideoEngineStarted);
            mHandler.sendMessage(msg);
        }

        public void onVideoFirstDecodedFrameComing() {
            Log.d(TAG, "onVideoFirstDecodedFrameComing");
            Message msg = mHandler.obtainMessage(NotifyAppToVideoFirstDecodedFrameComing);
            mHandler.sendMessage(msg);
        }

        public void onUpdateRemoteVideoRender(int remoteChannel, VideoEncoderType encoder) {
            Log.d(TAG, "onUpdateRemoteVideoRender, channel=" + remoteChannel + ", codecType=" + encoder);
            Message msg = new Message();
            msg.obj = "to update remote video render";
            msg.what = NotifyAppToUpdateRemoteVideoRender;
            msg.arg1 = remoteChannel;
            // The enum travels by ordinal in arg2 and reaches the listener as the codecType int.
            msg.arg2 = encoder.ordinal();
            mHandler.sendMessage(msg);
        }

        public void onRemoteNetworkLinkDecline() {
            Log.d(TAG, "OnRemoteNetworkLinkDecline");
            // Video sending stops here immediately, before the UI hears of the decline.
            AvEngineCommand.enableVideoSend.execute(false);
            // Any queued decline notice is removed first so only one stays pending.
            mHandler.removeMessages(NotifyAppNetworkLinkDecline);
            mHandler.sendEmptyMessageAtTime(NotifyAppNetworkLinkDecline, 20 * 1000L);
        }

        public void onRemoteNetworkLinkRecover() {
            Log.d(TAG, "OnRemoteNetworkLinkRecover");
            // Video sending resumes before the UI is notified, and a queued recover notice is
            // replaced the same way.
            AvEngineCommand.enableVideoSend.execute(true);
            mHandler.removeMessages(NotifyAppNetworkLinkRecover);
            mHandler.sendEmptyMessageAtTime(NotifyAppNetworkLinkRecover, 20 * 1000L);
        }

        public void onRemoteNetworkBad() {
            Log.d(TAG, "onRemoteNetworkBad");
            Message msg = mHandler.obtainMessage(NotifyAppRemoteNetworkBad);
            mHandler.sendMessage(msg);
        }

        public void onRemoteNetworkUnAvalilable() {
            Log.d(TAG, "onRemoteNetworkUnAvalilable");
            Message msg = mHandler.obtainMessage(NotifyAppRemoteNetworkUnAvalilable);
            mHandler.sendMessage(msg);
        }

        public void onRemoteNetworkGood() {
            Message msg = mHandler.obtainMessage(NotifyAppRemoteNetworkGood);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onUpdateLocalPcRender(int width, VideoEncoderType codecType) {
            Log.d(TAG, "onUpdateLocalPcRender");
            Message msg = mHandler.obtainMessage(NotifyAppLocalPcRender);
            msg.obj = "to update remote video render";
            msg.arg1 = width;
            msg.arg2 = codecType.ordinal();
            mHandler.sendMessage(msg);
        }

        @Override
        public void onUpdateRemotePcRender(int width, VideoEncoderType codecType) {
            Log.d(TAG, "onUpdateRemotePcRender");
            Message msg = mHandler.obtainMessage(NotifyAppRemotePcRender);
            msg.obj = "to update remote video render";
            msg.arg1 = width;
            msg.arg2 = codecType.ordinal();
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Stats hook of the engine callback interface; the values are only logged and 0 is returned.
     */
    @Override
    public int updateStats(int inFrameRateI, int inBitRateI, int inPacketLoss, int inFrameRateO,
            int inBitRateO) {
        Log.d(TAG, "updateStats, inFrameRateI=" + inFrameRateI + ", inBitRateI=" + inBitRateI
                + ", inPacketLoss=" + inPacketLoss + ", inFrameRateO=" + inFrameRateO + ", inBitRateO=" + inBitRateO);
        return 0;
    }

    /**
     * Only logs; no state is released or reset.
     */
    public void clearEnv() {
        Log.d(TAG, "clearEnv");
    }

    public void setCaptureFrameListener(CaptureFrameListener captureFrameListener) {
        this.mCaptureFrameListener = captureFrameListener;
    }

    /**
     * With a capture object, asks it to grab the current frame into the bitmap, and the result
     * returns later through onCurrentFrame; without one, the listener is called at once with
     * Default type and the bitmap as passed. With neither, nothing happens.
     */
    public void startCaptureFrame(Bitmap bitmap) {
        if (null != mCameraPreview) {
            Log.d(TAG, "startCaptureFrame");
            mCameraPreview.startGetCurFrame(bitmap);
        } else if(null != this.mCaptureFrameListener){
            mCaptureFrameListener.onCaptureFrame(VideoCapture.CurrentFrameType.Default, bitmap);
        }
    }

    /**
     * Capture callback registered when the capture object is created; forwards the frame only when
     * a listener is set.
     */
    @Override
    public void onCurrentFrame(VideoCapture.CurrentFrameType frameType, Bitmap curBitmap) {
        Log.v(TAG, "onCurrentFrame:" + mCaptureFrameListener);
        if(null != this.mCaptureFrameListener){
            mCaptureFrameListener.onCaptureFrame(frameType, curBitmap);
        }
    }

    /**
     * Returns an empty string instead of null when there is no client or no current call.
     */
    public String getCurCallId(){
        String result = "";
        if (null != mP2PConference && null != mP2PConference.getCurCallId()) {
            result = mP2PConference.getCurCallId();
        }
        return result;
    }

    /**
     * Read from the shared P2PSettings instance, not from the builder.
     */
    public NetState getPeerNetState() {
        NetState serverAddr  = P2PSettings.getInstance().getPeerNetState();
        Log.v(TAG,"getPeerNetState:"+serverAddr);
        return serverAddr;
    }

    /**
     * Only changes the builder, so it affects the next conference start, unlike setEnableAudioSend
     * which acts on the running engine.
     */
    public void enableAudioSend(boolean enable) {
        mP2PSettingsBuilder.enableAudioSend(enable);
    }

    /**
     * -1 means no client exists; otherwise the client's own result is returned.
     */
    public int sendAppInfoUpdateNotify(int updateInfo) {
        int result = -1;
        if (null != mP2PConference) {
            result = mP2PConference.sendAppInfoUpdateNotify(updateInfo);
        }
        return result;
    }

    /**
     * Read by init and setPSPsettings, so it must be set before init to take effect for that
     * client.
     */
    public void setEnableHaierAudioSpec(boolean enable) {
        this.mEnabelHaierAudioSpec = enable;
    }
}
