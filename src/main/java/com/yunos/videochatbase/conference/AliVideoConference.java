/*
 * Wraps a single conference client for one-to-one video calls, together with local camera capture,
 * preview and snapshot, and turns the client's asynchronous callbacks into calls on a
 * ConferenceCallback. init creates the client, an EventHandler bound to a looper and a
 * SessionCallbackImpl. Options and peer data gather in mP2PSettingsBuilder, and inviteCall or
 * acceptCall build settings from it and start the conference on a new worker thread. Session,
 * engine, PS and camera callbacks post Messages to EventHandler, which first does internal work
 * (JPEG snapshots, capture stop, stop retries) and then forwards the rest to the registered
 * ConferenceCallback on the looper thread. Teardown goes through stopCall, which posts
 * stopCallRunnable and bumps mCallIndex so that a start still pending on its worker thread is
 * dropped. loadOptions has to run before init for stored options to apply, since setPSPsettings
 * copies the enable flags into the builder at that point.
 */
package com.yunos.videochatbase.conference;

import ali.mmpc.avengine.AvEngineCallback;
import ali.mmpc.avengine.camera.VideoCapture;
import ali.mmpc.avengine.video.VideoCodecImplType;
import ali.mmpc.avengine.video.VideoEncoderType;
import ali.mmpc.avengine.video.VideoFrameRateType;
import ali.mmpc.avengine.video.VideoFrameType;
import ali.mmpc.interfaces.AppType;
import ali.mmpc.interfaces.AvEngineCommand;
import ali.mmpc.interfaces.ClientFactory;
import ali.mmpc.interfaces.ConferenceClient;
import ali.mmpc.interfaces.ConferenceClientType;
import ali.mmpc.interfaces.ConferenceErrorCode;
import ali.mmpc.interfaces.ConferenceEventPublisher;
import ali.mmpc.interfaces.ConferenceException;
import ali.mmpc.interfaces.P2PSettings;
import ali.mmpc.session.AppInfo;
import ali.mmpc.session.CallerInfo;
import ali.mmpc.session.SessionCallback;
import ali.mmpc.session.p2p.PsCallback;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * All call state lives in the one instance returned by getInstance, but mPreviewStarted and
 * mPreviewContext are static, so their values carry over to a new instance created after
 * unInstance.
 */
public class AliVideoConference{
    
    private static final String TAG="AliVideoConference";
    
    /**
     * Each Notify id is the what value of a Message sent to EventHandler and selects which
     * ConferenceCallback method runs; NotifyPSConnected is routed to the PsConnectCallback
     * instead.
     */
    private static final int NotifyError = -1;
    private static final int NotifyAppToAcceptCall = 0;
    private static final int NotifyAppToHungUp = 1;
    private static final int NotifyAppToConferenceFailed = 2;
    private static final int NotifyAppToInitVideoRender = 3;
    private static final int NotifyAppToSendRemoteData = 4;
    private static final int NotifyAppToPeerHungUp = 5;
    private static final int NotifyAppToPeerAcceptCall = 6;
    private static final int NotifyAppToPeerCancelCall = 7;
    private static final int NotifyAppToPeerBusy = 8;
    private static final int NotifyAppToPeerReceiveCall = 9;
    private static final int NotifyAppToOtherDeviceAcceptCall = 10;
    private static final int NotifyAppToNetworkAbnormal = 11;
    private static final int NotifyAppToUpdateRemoteVideoRender = 12;
    private static final int NotifyVideoFirstDecodedFrameComing = 13;
    private static final int NotifyCameraOpenFail = 14;
    private static final int NotifyReceivedRtmpMsg = 15;
    private static final int NotifyPSConnected = 18;
    /**
     * Internal ids handled in EventHandler's first switch, for the snapshot JPEG encode and the
     * stop-call watchdog; MSG_ID_StopCapture, declared further down, belongs to the same group.
     */
    private static final int MSG_ID_Snap_YUV = 1016;
    private static final int MSG_ID_StopCall_Retry = 1017;
    
    /**
     * Created lazily by getInstance and cleared by unInstance; onIncomingCall also reaches the
     * object through getInstance rather than through the enclosing instance.
     */
    private static  AliVideoConference mInstance=null;
    private Handler mHandler;
    /**
     * Accumulates every call setting. startConferenceInner builds a fresh P2PSettings from it on
     * each start, so a setter called after a start only affects the next one. Caller flag and peer
     * id are written here per call, most of the rest once in setPSPsettings.
     */
    private P2PSettings.Builder mP2PSettingsBuilder=new P2PSettings.Builder();
    private VideoFrameRateType mVideoFrameRateType=VideoFrameRateType.fps15;
    
    private VideoEncoderType mVideoEncoderType=VideoEncoderType.h264;
    
    /**
     * Armed by restartLocalCapture or startLocalPreview and cleared by the first non-null preview
     * frame in mCameraDevice, which then calls mStartPreviewDone once per armed preview.
     */
    private static boolean mPreviewStarted=false;
    private static Context mPreviewContext=null;
    private startPreviewDone mStartPreviewDone=null;
    
    /**
     * Copies the current enable flags into the builder and fixes qvga frames at fps15 with the
     * audio engine off. Values read by loadOptions reach the builder only if loadOptions ran
     * before this. init calls it, and this is where mIsInited becomes true on first setup.
     */
    public void setPSPsettings(Context appContext){
        
        mP2PSettingsBuilder.setAppType(AppType.sf);
        mP2PSettingsBuilder.enableVideoReceive(mEnableVideoRecv);
        mP2PSettingsBuilder.enableVideoSend(mEnableVideoSend);
        mP2PSettingsBuilder.enableAudioReceive(mEnableAudioRecv);
        mP2PSettingsBuilder.enableAudioSend(mEnableAudioSend);
        mP2PSettingsBuilder.enableAudioEngine(false);
        
        mP2PSettingsBuilder.setVideoFrameType(VideoFrameType.qvga);
        mP2PSettingsBuilder.setVideoEncoderType(mVideoEncoderType);
        mP2PSettingsBuilder.setVideoFrameRateType(VideoFrameRateType.fps15);
        mP2PSettingsBuilder.setAppContext(appContext);
        mIsInited = true;
    }
    
    private PsConnectCallback mPSConnectCb;
    
    public void setPsConnectCallback(PsConnectCallback callback){
        mPSConnectCb = callback;
    }
    
    /**
     * Creates the instance on the first call and returns that same object on later calls until
     * unInstance clears it.
     */
    public static AliVideoConference getInstance(){
        
        if(mInstance==null){
            
            mInstance=new AliVideoConference();
        }
        return mInstance;    
    }
    
    /**
     * Terminates the client if one exists and drops the singleton reference, so the next
     * getInstance returns a fresh object with default fields, and init has to run again to create
     * a new client.
     */
    public void unInstance(){
        if(mP2PConference != null){
            mP2PConference.termiate();
            mIsInited = false;
        }
        if(mInstance !=null){
            mInstance=null;
        }
    }

    public boolean inConferenceNow(){
        return mConferenceRunning;
    }
    
    public int getCallIndex(){
        return mCallIndex;
    }
    
    /**
     * On the first call it rejects selfInfo without id or kp and leaves mIsInited false. Otherwise
     * it creates the handler, the client, the AppInfo for this side (self id from getKp, uuid as
     * both uuid and token1, a2 as token2) and the session callback, then applies the P2P settings.
     * Later calls, with a client present, only replace the self info.
     */
    public void init(String mmpcAppVersion, String uuid, String a2, String ownerAccount, SenderInfo selfInfo, Context appContext){
        if(mP2PConference == null){
            if(!setSelfInfo(selfInfo)){  
                mIsInited = false;
                return;
            }
            // Binds EventHandler to the calling thread's looper when it has one, else to the main
            // looper, so every ConferenceCallback method later runs on that thread. With no looper
            // mHandler stays null and sendMessage drops events.
            Looper looper;
            if ((looper = Looper.myLooper()) != null) {
                mHandler = new EventHandler(this, looper);
            } else if ((looper = Looper.getMainLooper()) != null) {
                mHandler = new EventHandler(this, looper);
            } else {
                mHandler = null;
            }
            mP2PConference = ClientFactory.createClient(AppType.sf);
            String client_type = ConferenceClientType.TVMonitor.getName();
            
            AppInfo.AppInfoBulider builder = new AppInfo.AppInfoBulider();
            builder.setConferenceClientType(ConferenceClientType.TVMonitor);
            builder.setSelfId(selfInfo.getKp());
            builder.setToken1(uuid);
            builder.setToken2(a2);
            builder.setUuid(uuid);
            builder.setOsVersion(Build.VERSION.RELEASE);
            builder.setAppVersion(mmpcAppVersion);
            builder.setPsCallback(psCallback);
            builder.setRtmpAppType("12");
            builder.setAuthAppType(0);
            
            selfIdType = client_type;
            // Built after mHandler is chosen because SessionCallbackImpl keeps this handler
            // reference for onPeerBusy. The client receives it together with mVEngCallback and the
            // built AppInfo.
            mSessionCallback = new SessionCallbackImpl(mHandler);
            mP2PConference.init(builder.build(), mVEngCallback, mSessionCallback);
            setPSPsettings(appContext);
            
            Log.v(TAG,"Init VideoConference done！");
        }
        else{
            // The client already exists, so nothing is recreated: only the self info is refreshed
            // and the object is marked initialised.
            setSelfInfo(selfInfo);
            mIsInited = true;
        }
    }
    
    public boolean isInited(){
        return mIsInited;
    }
    
    /**
     * Accepts only a non-null SenderInfo whose id and kp are both non-null; on false the stored
     * self info is left unchanged.
     */
    public boolean setSelfInfo(SenderInfo self){
        if(self == null || self.getId() == null || self.getKp() == null){
            return false;
        }
        mSelfInfo = self;
        return true;
    }
    
    public SenderInfo getSelfInfo(){
        return mSelfInfo;
    }
    
    /**
     * Same check as setSelfInfo. On success the peer's kp becomes the builder's peer id, which the
     * next startConference uses.
     */
    public boolean setPeerInfo(SenderInfo peer){
        Log.v(TAG,"setPeerInfo");
        if(peer == null || peer.getId() == null || peer.getKp() == null){
            return false;
        }
        mPeerInfo = peer;
        mP2PSettingsBuilder.setPeerId(peer.getKp());
        return true;
    }
    
    public SenderInfo getPeerInfo(){
        return mPeerInfo;
    }
    
    /**
     * Call_Missing marks an incoming call announced by onIncomingCall but not yet started.
     * startConferenceInner turns it into Call_in, and stopCallRunnable resets any type to UnKown.
     */
    public enum CallType {
        UnKown, Call_in, Call_out, Call_Missing
    };
    
    public CallType getCurrentCallType(){
        return mCurrentCallType;
    }
    
    private void setCurrentCallType(CallType ctype){
        mCurrentCallType = ctype;
    }
    
    /**
     * Reads the flags from the private "options" preferences. Defaults are video on in both
     * directions, voice off in both directions, agc off, and ec, nr and speaker on. These keys are
     * the item names saveOptions writes.
     */
    public void loadOptions(Context ctx) {
        SharedPreferences shareData = ctx.getSharedPreferences("options", Context.MODE_PRIVATE);
        mEnableVideoSend = shareData.getBoolean("enable-video-send", true);
        mEnableVideoRecv = shareData.getBoolean("enable-video-recv", true);
        mEnableAudioSend = shareData.getBoolean("enable-voice-send", false);
        mEnableAudioRecv = shareData.getBoolean("enable-voice-recv", false);
        mEnableAgc = shareData.getBoolean("enable-agc", false);
        mEnableEc = shareData.getBoolean("enable-ec", true);
        mEnableNr = shareData.getBoolean("enable-nr", true);
        mEnableSpeaker=shareData.getBoolean("enable-speaker", true);
    }
    
    /**
     * Writes one flag with a synchronous commit. The in-memory fields and the builder keep their
     * values until loadOptions and setPSPsettings run again.
     */
    public void saveOptions(Context ctx,String itemName, boolean value) {
        SharedPreferences shareData = ctx.getSharedPreferences("options", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putBoolean(itemName, value);
        editor.commit();
    }
    
    /**
     * Keeps the field and the builder in step, so getVideoEncoderType reports what the next build
     * of the settings will use.
     */
    public void setVideoEncoderType(VideoEncoderType VideoEncoderType){
        
        this.mVideoEncoderType = VideoEncoderType;
        mP2PSettingsBuilder.setVideoEncoderType(mVideoEncoderType);
    }
    public void setTsAVdataCallback(long tsAVdataCallback){
        mP2PSettingsBuilder.setTsAvdataCallback(tsAVdataCallback);
    }
    
    public VideoEncoderType getVideoEncoderType(){
        
        return mVideoEncoderType;
    }
    

    
    public VideoFrameRateType getVideoFrameRateType(){
        
        return mVideoFrameRateType;
    }
    
    /**
     * Same pattern for the frame rate: the field and the builder change together, and the new rate
     * applies from the next build of the settings.
     */
    public void setVideoFrameRateType(VideoFrameRateType videoFrameRateType){
        
        this.mVideoFrameRateType = videoFrameRateType;
        mP2PSettingsBuilder.setVideoFrameRateType(mVideoFrameRateType);
    }
    
    
    
    public void setVideoDecodeImplType(VideoCodecImplType ideoCodecImplType) {
        
        mP2PSettingsBuilder.setVideoDecodeImplType(ideoCodecImplType);
    }
    
    public void setVideoEnCodeImplType(VideoCodecImplType videoEnCodeImplType) {
        
        mP2PSettingsBuilder.setVideoEncodeImplType(videoEnCodeImplType);
    }
    
    public void setVideoKeyFrameInterval(int keyFrameInterval) {
        
        mP2PSettingsBuilder.setVideoKeyFrameInterval(keyFrameInterval);
    } 
    
    private boolean mEnableVideoSend=true;
    private boolean mEnableVideoRecv=true;
    private boolean mEnableAudioRecv=false;
    private boolean mEnableAudioSend=false;
    private boolean mEnableNr=true;
    private boolean mEnableAgc=false;
    private boolean mEnableEc=true;
    private boolean mEnableSpeaker=true;
    
    private boolean mUsingForwardCamera=false;
    
    public boolean getEnableAudioSend(){
        
        return mEnableAudioSend;
    }
    
    /**
     * Applies the change to the running engine at once through AvEngineCommand and records it in
     * the field, which setPSPsettings later copies into the builder.
     */
    public void setEnableAudioSend(boolean enableAudioSend){
        this.mEnableAudioSend= enableAudioSend;
        AvEngineCommand.enableAudioSend.execute(enableAudioSend);
    }
    
    public boolean getEnableVoiceRecv(){
        return mEnableAudioRecv;
    }
    
    /**
     * This setter and the two video setters also write the builder, so the flag applies both to
     * the running engine and to the next started call.
     */
    public void setEnableVoiceRecv(boolean enableVoiceRecv){
        
        this.mEnableAudioRecv= enableVoiceRecv;
        AvEngineCommand.enableAudioReceive.execute(enableVoiceRecv);
        mP2PSettingsBuilder.enableAudioReceive(enableVoiceRecv);
    }
    
    public boolean getEnableVideoSend(){
        
        return mEnableVideoSend;
    }
    
    public void setEnableVideoSend(boolean enableVideoSend){
        
        this.mEnableVideoSend= enableVideoSend;
        AvEngineCommand.enableVideoSend.execute(enableVideoSend);
        mP2PSettingsBuilder.enableVideoSend(enableVideoSend);
    }
    
    public boolean getEnableVideoRecv(){
        
        return mEnableVideoRecv;
    }
    
    public void setEnableVideoRecv(boolean enableVideoRecv){
        
        this.mEnableVideoRecv= enableVideoRecv;
        AvEngineCommand.enableVideoReceive.execute(enableVideoRecv);
        mP2PSettingsBuilder.enableVideoReceive(enableVideoRecv);        
    }
    
    /**
     * Flips the stored choice and passes the new value to the engine; for example, false becomes
     * true and the front camera is requested. The capture methods also read mUsingForwardCamera
     * when they open the camera.
     */
    public void switchCamera(){
        mUsingForwardCamera = !mUsingForwardCamera;
        AvEngineCommand.switchCamera.execute(mUsingForwardCamera);
    }
    
    public boolean isUsingForwardCamera(){
        return mUsingForwardCamera;
    }
    
    public void setUsingForwardCamera(boolean usingForwardCamera){
        this.mUsingForwardCamera=usingForwardCamera;
        AvEngineCommand.switchCamera.execute(mUsingForwardCamera);
    }
    
    public void setCallback(ConferenceCallback cb){

        mCallback = cb;
    }
    
    /**
     * Clears the callback only when cb is the registered one, so a caller that a newer setCallback
     * has replaced cannot remove its successor.
     */
    public void resetCallback(ConferenceCallback cb){
        if(mCallback == cb){
            mCallback = null;
        }
    }
    
    public void setLoopbackMode(boolean bLoopback) {
        mP2PSettingsBuilder.setLoopbackMode(bLoopback);
    }
    
    /**
     * Outgoing call: stores the context and sets the peer (an invalid peerInfo leaves the previous
     * peer in place). It then marks Call_out, sets the caller flag true and starts on a worker
     * thread.
     */
    public void inviteCall(Context ctx,
                       SenderInfo peerInfo) {
        
        mCtx = ctx;
        setPeerInfo(peerInfo);
        setCurrentCallType(CallType.Call_out);
        mP2PSettingsBuilder.setCaller(true);
        mP2PSettingsBuilder.setAppContext(mCtx);
        startConferenceInner();
    }
    
    public void cancelInvite(Context ctx){
        mCtx = ctx;
        stopCall();
    }
    
    /**
     * Incoming call: onIncomingCall has already set the peer, so this only records the context,
     * caller false and Call_in before the start.
     */
    public void acceptCall(Context ctx){
        
        mCtx = ctx;
        setCurrentCallType(CallType.Call_in);
        mP2PSettingsBuilder.setCaller(false);
        mP2PSettingsBuilder.setAppContext(mCtx);
        startConferenceInner();
    }
    
    public void rejectCall(){
        stopCall();
    }
    
    /**
     * Posts stopCallRunnable to the handler thread, first removing a copy still queued from an
     * earlier call so that at most one is pending. mStopCallRetries counts calls since the last
     * completed stop. Example: the first call posts at count 0 and leaves it at 1; once ten calls
     * have gone by without the runnable finishing, further calls post nothing.
     */
    public void stopCall() {
        Log.v(TAG, "stopCall mStopCallRetries:"+mStopCallRetries);
        if(mStopCallRetries>0 && mHandler !=null){
            mHandler.removeCallbacks(stopCallRunnable);
        }
        
        if(mStopCallRetries<10 && mHandler!=null){
            
            mHandler.post(stopCallRunnable);
        }
        
        mStopCallRetries++;
        // Bumping mCallIndex makes a start still waiting in startConferenceInner's worker thread
        // see a different index, so it skips or undoes its start.
        mCallIndex++;
    }
    
    /**
     * Reset to 0 only when stopCallRunnable finishes.
     */
    private int mStopCallRetries=0;
    private boolean mConferenceRunning=false;
    /**
     * Call generation counter, read on the start thread and changed on the handler thread and in
     * session callbacks; volatile makes each thread see the latest value.
     */
    private volatile int mCallIndex=0;
    private SenderInfo mSelfInfo=null;
    private SenderInfo mPeerInfo=null;
    private String selfIdType = "kp";
    private CallType mCurrentCallType=CallType.UnKown;
    private Context mCtx=null;
    private ConferenceCallback mCallback = null;

    /**
     * Runs on the handler thread. MSG_ID_StopCall_Retry is armed for 10 seconds before
     * stopConference and removed after the state reset, so it stays queued only if those steps do
     * not complete normally. When it fires, EventHandler calls stopCall again.
     */
    private Runnable stopCallRunnable = new Runnable() {
        @Override
        public void run() {
            if (mP2PConference != null) {
                // retry stopCall later if this attempt does not complete
                mHandler.removeMessages(MSG_ID_StopCall_Retry);
                mHandler.sendEmptyMessageDelayed(MSG_ID_StopCall_Retry, 10000);
                Log.v(TAG, "running mP2PConference.stopConference");
                mP2PConference.stopConference();
                setCurrentCallType(CallType.UnKown);
                mCtx = null;
                mConferenceRunning = false;
                mHandler.removeMessages(MSG_ID_StopCall_Retry);
                mStopCallRetries = 0;
            }
        }
    };

    public interface ConferenceCallback {
        public void notifyAcceptCall();
        public void notifyHungUp();
        public void notifyConferenceFailed(Message msg);
        public void notifyInitVideoRender(Message msg);
        public void notifyRemoteData(String To,byte[] Data);
        public void notifyPeerHungUp();
        public void notifyPeerAcceptCall();
        public void notifyPeerCancelCall();
        public void notifyPeerBusy();
        public void notifyPeerReceiveCall();
        public void notifyOtherDeviceAccept();
        public void notifyNetworkAbnormal(Message msg);
        public void notifyUpdateRemoteVideoRender(int channel, int codecType);
        public void notifyVideoFirstDecodedFrameComing();
        public void notifyCameraOpenFail();
        public void notifyReceiveRtmpPushMsg(byte[] data, int len);
    }
    
    private ConferenceClient mP2PConference = null;    
    /**
     * Starts the call on a new thread so the blocking startConference does not run on the caller's
     * thread. The thread gives up if mCallIndex changed after scheduling, which means stopCall or
     * an end-of-call callback ran in between.
     */
    private void startConferenceInner() {
        try {
            if (getCurrentCallType() == CallType.Call_Missing) {
                setCurrentCallType(CallType.Call_in);
            }
            // Captured generation. Example: index 3 is captured here, and a stopCall before the
            // thread runs makes it 4, so the thread never starts the conference.
            final int callIndex = mCallIndex;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if(mP2PConference !=null && callIndex == mCallIndex){
                            mConferenceRunning=true;
                            Log.i(TAG,"mP2PSettingsBuilder:"+mP2PSettingsBuilder);
                            mP2PConference.startConference(mP2PSettingsBuilder.build());
                            Log.v(TAG,"running mP2PConference.startConference!");
                            // A stop that arrived while startConference was running changed the
                            // index, so the conference that just started is stopped at once.
                            if(callIndex != mCallIndex){
                                stopCall();
                            }
                        }
                    } catch (ConferenceException e) {
                        // A rejected start tears down through stopCall and then reports
                        // NotifyAppToConferenceFailed, with the exception text as obj. Other
                        // exceptions only stop the call.
                        Log.v(TAG,"ConferenceException e");
                        stopCall();
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = NotifyAppToConferenceFailed;
                        message.obj = e.getMessage();
                        mHandler.sendMessage(message);
                    }
                    catch(Exception e){
                        Log.v(TAG,"Exception e");
                        stopCall();
                        e.printStackTrace();
                    }
                    
                }
            }).start();
        } catch (Exception e) {
            // If the thread cannot be created or started, the call is stopped instead.
            stopCall();
        }
    }
    
    
    
    private SurfaceView mLocalView=null;
    private List<SurfaceView> mRemoteViews = new ArrayList<SurfaceView>();
    
    /**
     * Uses qvga when activity is null and vga otherwise, and only a non-null activity arms the
     * first-frame notification. The returned view is also kept in mLocalView; on failure the field
     * is cleared and the exception rethrown.
     */
    public SurfaceView restartLocalCapture( Context activity, int rotation, startPreviewDone startPreviewDone) throws Exception{
        VideoFrameType videoFrameType = VideoFrameType.qvga;
        if(activity != null){
            Log.i(TAG,"activity!=NULL");
            videoFrameType = VideoFrameType.vga;            
            mStartPreviewDone = startPreviewDone;
            mPreviewContext = activity;
            mPreviewStarted = true;
        }
        
        int width= videoFrameType.getFrameSize().getWidth();
        int height= videoFrameType.getFrameSize().getHeight();
        boolean useFrontCamera=mUsingForwardCamera;
        
        try {
            Log.i(TAG,"restartCapture ...");
            mLocalView = mCameraDevice.restartCapture(activity, useFrontCamera, VideoFrameRateType.fps15, width, height, rotation);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"restartCapture Exception!");
            mLocalView = null;
            throw e;
        }
        return mLocalView;
    }

    
    /**
     * Reads the frame size from a settings object built from the builder, which holds qvga after
     * setPSPsettings, and starts capture without returning a view. Errors are logged and rethrown.
     */
    public void startLocalCapture(int rotation) throws Exception{
        
        boolean useFrontCamera=mUsingForwardCamera;
        VideoFrameType videoFrameType= mP2PSettingsBuilder.build().getVideoFrameType();
        int width= videoFrameType.getFrameSize().getWidth();
        int height= videoFrameType.getFrameSize().getHeight();
        
        try {
            Log.i(TAG,"startLocalCapture ...");
            mCameraDevice.startCapture(useFrontCamera, VideoFrameRateType.fps15, width,height, rotation);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"startLocalCapture Exception!");
            throw e;
        }
    }
    
    /**
     * Returns null without touching the camera when activity is null. Otherwise it arms the
     * first-frame notification before capture starts, so mStartPreviewDone is already set when the
     * first frame arrives.
     */
    public SurfaceView startLocalPreview( Context activity, int rotation, startPreviewDone startPreviewDone) throws Exception{
        
        if(activity == null){
            return null;
        }
        
        boolean useFrontCamera=mUsingForwardCamera;
        VideoFrameType videoFrameType= VideoFrameType.vga;
        int width= videoFrameType.getFrameSize().getWidth();
        int height= videoFrameType.getFrameSize().getHeight();
        
        mStartPreviewDone = startPreviewDone;
        mPreviewContext = activity;
        mPreviewStarted = true;
        try {
            Log.i(TAG,"startCaptureEx ... ");
            mLocalView = mCameraDevice.startCaptureEx(activity, useFrontCamera, VideoFrameRateType.fps15, width,height, rotation);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"startLocalPreview Exception!");
            mLocalView = null;
            throw e;
        }
        return mLocalView;
    }
    
    private static final int MSG_ID_StopCapture = 1015;
    /**
     * When no camera is reported, this waits one second on the calling thread before stopping
     * capture.
     */
    public void stopLocalCapture(){
        if(Camera.getNumberOfCameras() <= 0){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG,"running stopLocalCapture ... ");
        mCameraDevice.stopCapture();
    }
    
    /**
     * Non-blocking counterpart of stopLocalCapture: the stop runs on the handler thread via
     * MSG_ID_StopCapture, delayed by one second when no camera is reported.
     */
    public void stopLocalPreview(){
        int camNum = Camera.getNumberOfCameras();
        Log.i(TAG,"stopLocalPreview,camNum: " + camNum);
        if(camNum <= 0){
            mHandler.sendEmptyMessageDelayed(MSG_ID_StopCapture,1000);
        }else{
            mHandler.sendEmptyMessage(MSG_ID_StopCapture);
        }
    }
    
    /**
     * Remote rendering is restarted on resume, and stopped in onStop, only while
     * mConferenceRunning says a conference is running.
     */
    public void onResume(){
        
        if(mConferenceRunning){
            AvEngineCommand.startRemoteRender.execute();
        }
    }
    
    public void onStop(){
        
        if(mConferenceRunning){
            AvEngineCommand.stopRemoteRender.execute();
        }
    }
    
    public void registerNewPsSelfId(String newId) {
        if (mP2PConference != null) {
            mP2PConference.registerNewPsSelfId(newId);
        } else {
            Log.e(TAG, "p2p conference client is null");
        }
    }
    
    private boolean isBoxHighVersion;
    
    public boolean isBoxHighVersion() {
        return this.isBoxHighVersion;
    }
    
    public void setBoxHighVersionFlag(boolean oldvermode) {
        isBoxHighVersion = oldvermode;
    }

    public void setVideoRenders(List< SurfaceView > listRemoteView)
    {
        mRemoteViews = listRemoteView;
    }

    /**
     * Stops the conference if a client exists and stops ConferenceEventPublisher, without
     * resetting the call type, context or running flag that stopCallRunnable resets.
     */
    public void clearEnv() {
        if (mP2PConference != null) {
            mP2PConference.stopConference();
        }
        ConferenceEventPublisher.stop();
    }
    
    public static enum ServerStatus{
        Not_Ready,Ready,Initializing
    }
    
    private ServerStatus serverStatus = ServerStatus.Not_Ready;
    
    public ServerStatus getServerStatus(){
        return serverStatus;
    }
    
    public void setServerStatus(ServerStatus status){
        serverStatus=status;
    }
    
    /**
     * True only for Ready; Not_Ready and Initializing both count as not ready.
     */
    public boolean isServerReady(){
        return (serverStatus==ServerStatus.Ready);
    }
    
    private boolean mIsInited = false;
    
    //=======================begin CameraDevice=========
    private VideoCapture mCameraDevice = new VideoCapture() {
        // mCameraDevice is a VideoCapture whose onPreviewFrame keeps the base handling and adds
        // two one-shot hooks: the preview-started notification and the YUV snapshot.
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            
            super.onPreviewFrame(data, camera);
            if (data != null) {
                // The flag is cleared before the callback, so the notification fires once per
                // armed preview even though frames keep arriving.
                if (mPreviewStarted == true) {
                    mPreviewStarted = false;
                    Log.i(TAG, "mPreviewStarted, onPreviewFrame");
                    if (mPreviewContext != null && mStartPreviewDone != null) {
                        mStartPreviewDone.startPreviewDone();
                    }
                }
                // Copies the frame into mYUVData so the handler encodes its own array, then clears
                // the request. Example: a 640x480 NV21 frame copies 460800 bytes. Removing any
                // queued MSG_ID_Snap_YUV first keeps at most one encode pending.
                if (mSnapYUV) {
                    final int dataLen = data.length;
                    mYUVData = new byte[dataLen];
                    System.arraycopy(data, 0, mYUVData, 0, dataLen);
                    mSnapYUV = false;
                    mHandler.removeMessages(MSG_ID_Snap_YUV);
                    mHandler.sendEmptyMessage(MSG_ID_Snap_YUV);
                }
            }
        }
    };
    
    public Camera getCamera() {
        return mCameraDevice.getCamera();
    }
    
    //=======================end CameraDevice===========
    
    //=====================jpeg callback============
    public interface SfPictureCallback {
        public void onPictureTaken(byte[] data, Camera camera);
    }

    private SfPictureCallback mJpegCallback = null;
    
    public ConferenceClient getConferenceClient(){
        
        return mP2PConference;

    }
    
    private boolean mSnapYUV = false;
    private byte[] mYUVData = null;
    
    /**
     * Arms a one-shot snapshot: the next non-null preview frame is copied, and EventHandler
     * encodes it to JPEG and passes it to jpegCallback. A second call before that frame only
     * replaces the callback.
     */
    public void SfTakePicture(SfPictureCallback jpegCallback) {
        
        mSnapYUV = true;
        mJpegCallback = jpegCallback;
    }
    //============end jpeg callback ===============
    
    public static interface startPreviewDone {
        public void startPreviewDone();
    }
    
    /**
     * Handles internal ids in the first switch. For every id except NotifyPSConnected it then goes
     * on to the second switch, which forwards to mCallback. The conference constructor parameter
     * is not stored.
     */
    class EventHandler extends Handler {

        public EventHandler(AliVideoConference conference, Looper looper) {

            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Reads the current preview size from the camera and treats the stored bytes as
                // NV21 at that size. Any exception during the encode is logged and swallowed.
                case MSG_ID_Snap_YUV: {

                    try {
                        if (mYUVData != null && mJpegCallback != null) {
                            
                            Camera.Size size = mCameraDevice.getCamera().getParameters().getPreviewSize();
                            YuvImage image = new YuvImage(mYUVData,
                                    ImageFormat.NV21,
                                    size.width, size.height,
                                    null);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // Encodes the whole frame, from (0,0) to the preview width and height,
                            // at JPEG quality 80 into memory, then hands the bytes and the camera
                            // to the callback.
                            image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, stream);
                            byte[] bytes = stream.toByteArray();
                            mJpegCallback.onPictureTaken(bytes, mCameraDevice.getCamera());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "compressToJpeg failed");
                        e.printStackTrace();
                    }
                    break;
                }
                
                case MSG_ID_StopCapture:{
                    Log.i(TAG, "stopLocalPreview...");
                    mCameraDevice.stopCapture();
                    break;
                }
                
                case MSG_ID_StopCall_Retry: {
                    
                    stopCall();
                    break;
                }
                
                // Returns before the callback stage, so PS connection events reach only
                // mPSConnectCb and never ConferenceCallback.
                case NotifyPSConnected: {
                    if(mPSConnectCb != null){
                        mPSConnectCb.onPSConnect(msg.obj);
                    }
                    return;
                }
                default:
                    break;
            }
            // With no ConferenceCallback registered, an incoming-call event is answered with
            // stopCall rather than left pending; all other events are dropped.
            if (mCallback == null) {
                Log.w(TAG, "Conference Callback is null");
                if (msg.what == NotifyAppToAcceptCall) {
                    stopCall();
                }
                return;
            }
            switch (msg.what) {

                case NotifyAppToAcceptCall: {
                    mCallback.notifyAcceptCall();
                    break;
                }
                case NotifyAppToHungUp: {
                    mCallback.notifyHungUp();
                    break;
                }
                case NotifyAppToConferenceFailed: {
                    mCallback.notifyConferenceFailed(msg);
                    break;
                }
                case NotifyAppToInitVideoRender: {
                    mCallback.notifyInitVideoRender(msg);
                    break;
                }
                // Reads ReceiveID and Data from the message Bundle; a message without them passes
                // nulls to notifyRemoteData.
                case NotifyAppToSendRemoteData: {                                                                                    
                    String strReceiveID = msg.getData().getString("ReceiveID");
                    byte[] buffer = msg.getData().getByteArray("Data");
                    
                    mCallback.notifyRemoteData(strReceiveID,buffer);
                    break;
                }
                case NotifyAppToPeerHungUp: {
                    mCallback.notifyPeerHungUp();
                    break;
                }
                case NotifyAppToPeerAcceptCall: {
                    mCallback.notifyPeerAcceptCall();
                    break;
                }
                case NotifyAppToPeerCancelCall: {
                    mCallback.notifyPeerCancelCall();
                    break;
                }
                case NotifyAppToPeerBusy: {
                    mCallback.notifyPeerBusy();
                    break;
                }
                case NotifyAppToPeerReceiveCall: {
                    mCallback.notifyPeerReceiveCall();
                    break;
                }
                case NotifyAppToOtherDeviceAcceptCall: {
                    mCallback.notifyOtherDeviceAccept();
                    break;
                }
                case NotifyAppToNetworkAbnormal: {
                    mCallback.notifyNetworkAbnormal(msg);
                    break;
                }
                // arg2 carries the VideoEncoderType ordinal set by onUpdateRemoteVideoRender, so
                // receivers get an int that maps back through VideoEncoderType.values().
                case NotifyAppToUpdateRemoteVideoRender: {
                    int channel = msg.arg1;
                    int videoType = msg.arg2;
                    mCallback.notifyUpdateRemoteVideoRender(channel,videoType);                                        
                    break;
                }
                case NotifyError: {
                    break;
                }
                case NotifyVideoFirstDecodedFrameComing:{
                    mCallback.notifyVideoFirstDecodedFrameComing();
                    break;                   
                }
                case NotifyCameraOpenFail:{
                    mCallback.notifyCameraOpenFail();
                    break;
                }
                // Data and length come from the Bundle that psCallback fills under the keys data
                // and len.
                case NotifyReceivedRtmpMsg:{
                    Log.v(TAG, "NotifyReceivedRtmpMsg");
                    byte[] rmpMsgData = msg.getData().getByteArray("data");
                    int len = msg.getData().getInt("len");
                    mCallback.notifyReceiveRtmpPushMsg(rmpMsgData, len);
                    break;
                }
                default: {
                    Log.w(TAG, "unknown message: " + msg);
                    break;
                }

            }
        }

    }

    /**
     * Common path for session events: copies the arguments into a pooled Message, or drops the
     * event with an error log when no handler exists.
     */
    private void sendMessage(int messageType, int arg1, int arg2, Object obj){
        if(mHandler == null){
            Log.e(TAG, "sendMessage handler == null");
            return;
        }
        Message message = mHandler.obtainMessage();
        message.what = messageType;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        mHandler.sendMessage(message);
    }
        
    /**
     * Only the remote render update and the first decoded frame reach the application; the network
     * and PC render callbacks only log.
     */
    AvEngineCallback mVEngCallback = new AvEngineCallback() {

        @Override
        public void onUpdateRemoteVideoRender(int channel, VideoEncoderType codecType) {

            Log.d(TAG, "AvEngineCallback onUpdateRemoteVideoRender, " + "channel=" + channel + ", codecType=" + codecType);
            Message msg = new Message();
            msg.obj = "to update remote video render";
            msg.what = NotifyAppToUpdateRemoteVideoRender;
            msg.arg1 = channel;
            // The enum travels as its ordinal because Message.arg2 is an int.
            msg.arg2 = codecType.ordinal();
            mHandler.sendMessage(msg);
        }

        @Override
        public void onVideoFirstDecodedFrameComing() {

            Log.d(TAG, "AvEngineCallback onVideoFirstDecodedFrameComing");
            Message msg = new Message();
            msg.obj = "to update remote video render";
            msg.what = NotifyVideoFirstDecodedFrameComing;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onRemoteNetworkBad() {

            Log.d(TAG, "AvEngineCallback onRemoteNetworkBad");
        }

        @Override
        public void onRemoteNetworkGood() {

            Log.d(TAG, "AvEngineCallback onRemoteNetworkGood");
        }

        @Override
        public void onRemoteNetworkLinkDecline() {

            Log.d(TAG, "AvEngineCallback onRemoteNetworkLinkDecline");
        }

        @Override
        public void onRemoteNetworkLinkRecover() {

            Log.d(TAG, "AvEngineCallback onRemoteNetworkLinkRecover");
        }

        @Override
        public void onRemoteNetworkUnAvalilable() {

            Log.d(TAG, "AvEngineCallback onRemoteNetworkUnAvalilable");
        }

        @Override
        public void onUpdateLocalPcRender(int channel, VideoEncoderType codecType) {

            Log.d(TAG, "AvEngineCallback onUpdateLocalPcRender");
        }

        @Override
        public void onUpdateRemotePcRender(int channel, VideoEncoderType codecType) {

            Log.d(TAG, "AvEngineCallback onUpdateRemotePcRender");
        }

       @Override
        public void onVideoEngineStarted() {

           Log.d(TAG,"AvEngineCallback onVideoEngineStarted");
            
       }
        
    };

    /**
     * Moves each PS message to the handler thread by packing the bytes and length into a Bundle,
     * which the NotifyReceivedRtmpMsg case unpacks.
     */
    PsCallback psCallback = new PsCallback() {

        @Override
        public void onReceivePsMsg(byte[] rmpMsg, int len) {
            Log.d(TAG,"recv ps msg, len:"+len);
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("len", len);
            bundle.putByteArray("data", rmpMsg);
            msg.setData(bundle);
            msg.what =NotifyReceivedRtmpMsg;
            mHandler.sendMessage(msg);
        }
    };
    
    private SessionCallbackImpl mSessionCallback;
    /**
     * Translates session events into handler messages. The events that end a call also clear
     * mConferenceRunning and bump mCallIndex, so a pending start is dropped.
     */
    class SessionCallbackImpl implements SessionCallback{

        private Handler mEventHandler;

        SessionCallbackImpl(Handler handler) {
        
            this.mEventHandler = handler;
        }

        @Override
        public void onConnectServerTimeout() {

        }

        @Override
        public void onMmpServerUnAvailable() {

        }

        @Override
        public void onPeerAcceptCall() {

            Log.v(TAG,"PEER_ACCEPT_CALL");
            sendMessage(NotifyAppToPeerAcceptCall, 0, 0, null);
        }

        /**
         * A rejection reaches the app as NotifyAppToPeerHungUp, followed by the same state reset
         * as a peer hang-up.
         */
        @Override
        public void onPeerRejectCall() {
            Log.v(TAG,"PEER_REJECT_CALL");
            sendMessage(NotifyAppToPeerHungUp, 0, 0,null);
            mConferenceRunning=false;
            mCallIndex++;
        }

        /**
         * Uses the caller id for all three SenderInfo fields and sets it as peer on the singleton.
         * It then posts NotifyAppToAcceptCall with the CallerInfo as obj, and marks Call_Missing
         * until acceptCall runs.
         */
        @Override
        public void onIncomingCall(CallerInfo callerInfo) {

            Log.v(TAG,"BOX ACCEPT_CALL: " + callerInfo.getId());
            CallerInfo call = callerInfo;
            SenderInfo info = new SenderInfo(call.getId(), call.getId(), call.getId());
            AliVideoConference.getInstance().setPeerInfo(info);
            sendMessage(NotifyAppToAcceptCall, 0, 0, callerInfo);
            setCurrentCallType(CallType.Call_Missing);
        }

        @Override
        public void onRemoteNoCamera() {
            
        }

        @Override
        public void onCallerCancelTheCall() {

            Log.v(TAG,"CALLER_CANCELLED_INVITE: ");
            sendMessage(NotifyAppToPeerCancelCall, 0, 0, null);
            mConferenceRunning=false;
            mCallIndex++;
        }

        @Override
        public void onCalleeRecvDialing() {

            Log.v(TAG,"CALLEE_RECEIVED_DIALING ");
            sendMessage(NotifyAppToPeerReceiveCall, 0, 0, null);
        }

        /**
         * Posts straight to the stored handler with a 500 ms delay rather than through
         * sendMessage. mConferenceRunning and mCallIndex are left as they are.
         */
        @Override
        public void onPeerBusy() {

            Log.v(TAG,"PEER_BUSY: ");
            Message msg = mEventHandler.obtainMessage();
            msg.what = NotifyAppToPeerBusy;
            mEventHandler.sendMessageDelayed(msg, 500);
        }

        @Override
        public void onConferenceFailed(ConferenceErrorCode errorCode) {

            Log.v(TAG,"CONFERENCE_FAILURE,ERROR CODE:" + errorCode);
            sendMessage(NotifyAppToConferenceFailed, 0, 0, errorCode);
            mConferenceRunning=false;
            mCallIndex++;
        }
        
          @Override
        public void onPeerHungUp() {

            Log.v(TAG,"PEER_HUNG_UP: ");
            sendMessage(NotifyAppToPeerHungUp, 0, 0,null);
            mConferenceRunning=false;
            mCallIndex++;

        }

        @Override
        public void onStopProjection() {
            
        }

        @Override
        public void onRemoteCameraOpenFailed() {
        }

        /**
         * Only a successful connection is forwarded, with a null obj; a failure is only logged.
         */
        @Override
        public void onPsConnectStatus(boolean status) {
            if(status){
                Log.i(TAG,"PS_CONNECTED!");
                sendMessage(NotifyPSConnected, 0, 0, null);
            }else{
                Log.e(TAG,"PS Connect fail");
            }
        }

		@Override
		public void onSipProxyNoOption() {
			
		}

		@Override
		public void onNetEngineConnectType(int connectType) {
			
		}

		@Override
		public void onAppInfoUpdateNotify(int status) {
			
		}

		@Override
		public void onQueryClientStatus(String from, int status) {
			
		}



    }

    /**
     * Registered through setPsConnectCallback and called on the handler thread. obj is whatever
     * the NotifyPSConnected message carries, which is null when the message comes from
     * onPsConnectStatus.
     */
    public static interface PsConnectCallback{
        void onPSConnect(Object obj);
    }
    
    
    String lockInitVideoRender="";

}
