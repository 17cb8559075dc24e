/*
 * Runs one live home-monitor session from the phone. It checks the peer's version, sends an
 * encoded monitor request to a device, lets the conference SDK receive that device's video and
 * shows it under a floating status overlay. onResume starts a session (startVideo, startCall,
 * safeStartCall, sendInvite) and onPause ends it through stopVideo and safeStopChat. SDK events
 * arrive in VideoMonitorCallback and are mostly forwarded as messages to mHandler, which updates
 * views and schedules fades, timeouts and reconnects on the main thread. Each invite gets a fresh
 * session id, and replies carrying any other id are dropped.
 */
package com.yunos.tvhelper.ui.homemonitor.activity;

import ali.mmpc.avengine.AvEngineException;
import ali.mmpc.avengine.video.VideoCodecImplType;
import ali.mmpc.avengine.video.VideoEncoderType;
import ali.mmpc.interfaces.ConferenceClient;
import ali.mmpc.interfaces.ConferenceErrorCode;
import ali.mmpc.interfaces.VideoRender;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tvhelper.ui.homemonitor.R;
import com.yunos.tvhelper.ui.homemonitor.monitor.MonitorController;
import com.yunos.tvhelper.ui.homemonitor.utils.NetConnectionType;
import com.yunos.tvhelper.ui.homemonitor.utils.NetworkManager;
import com.yunos.tvhelper.ui.homemonitor.utils.UserTrackSafehome;
import com.yunos.tvhelper.ui.homemonitor.utils.Util;
import com.yunos.tvhelper.ui.homemonitor.view.MyDialog;
import com.yunos.videochatbase.conference.AliVideoConference;
import com.yunos.videochatbase.conference.PushMessage;
import com.yunos.videochatbase.conference.SenderInfo;
import com.yunos.videochatbase.conference.VideoChatConstants;
import com.yunos.videochatbase.conference.VideoChatMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as a network listener in onCreate and unregistered in onDestroy, so onNetworkChanged
 * is only delivered between those two calls.
 */
public class MonitorVideoActivity extends Activity implements NetworkManager.INetworkListener {
    private static final String TAG = MonitorVideoActivity.class.getSimpleName();

    /**
     * Intent extra keys read in onCreate. PEER_VISION carries a serialized MonitorMessage whose
     * version is checked against refVision.
     */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String DEVICE_KEY = "DEVICE_KEY";
    public static final String PEER_VISION = "PEER_VISION";
    /**
     * Lowest accepted peer version. If compareVersion(peerVersion, "1.3.0") is below zero,
     * onCreate finishes the activity.
     */
    public static final String refVision = "1.3.0";


    private String mDisplayName = null;
    private String mDeviceId = null;
    private String mDeviceKey = null;
    private String mPeerVision = null;
    private Context mContext;
    /**
     * Delay after an invite before the "server no response" text replaces the status line.
     */
    private static final int sConnectTimeout= 20*1000;
    /**
     * The same kind of timeout, rearmed by acceptInvite once the SDK reports an incoming call and
     * the screen is waiting for the first decoded frame.
     */
    private static final int sReceiveVideoTimeout = 30*1000;
    /**
     * Call state set by the SDK callbacks. acceptInvite uses Mode_Chating to tell a first accept
     * from a repeated one.
     */
    private int mMode = VideoChatConstants.Mode_Unknown;
    /**
     * Set by startVideo and onResume and cleared in onPause. Callbacks, dialogs and the error path
     * check it so nothing is drawn or restarted while the screen is paused.
     */
    private boolean mIsActivityRunning = false;
    /**
     * Holds the remote SurfaceView made by playLiveVideo, at most one at a time. It is cleared
     * whenever the video is torn down or rebuilt.
     */
    private List<SurfaceView> mRemoteViews = new ArrayList<SurfaceView>();
    /**
     * Process mobile byte count taken when a call starts. The timer subtracts it so the display
     * shows only this call's traffic.
     */
    private static long mInitTotalIOBytes = 0;
    private static int mMyPid = 0;
    /**
     * Result of checkNetworkType. Only the value 2 turns on the traffic readout in the timer task.
     */
    private static int mNetType = 0;
    private static Timer mTimer = null;
    /**
     * Seconds counted from the first decoded frame. It is incremented once per timer tick and
     * shown as hh:mm:ss.
     */
    private static int mMonitorDurationTime = 0;
    private static String mStreamURL = null;
    private WindowManager mWindowManager;
    private static View mChatingView = null;
    private static View mStatTimeflow = null;
    private static RelativeLayout mChatLayoutContainer = null;
    private Button mBtnMonitorEnd = null;
    /**
     * Default time the overlay stays at 75% opacity before MSG_ID_FADE_OUT hides it.
     */
    private static final int sDefaultDelay = 3*1000;

    private MyDialog mNetDialog = null;
    private VideoMonitorCallback mVideoMonitorCallback = null;
    private MonitorCallback monitorCallback = null;
    private SenderInfo peerInfo;

    private boolean mVideoPlaying = false;

    private String mSessionId = null;

    private static final String threadTAG = "playbackThread";
    /**
     * The thread is started in the static block before getLooper is called, because getLooper
     * returns null for a thread that has not been started. The thread is created once per class
     * load and shared by every instance.
     */
    private static HandlerThread mPlaybackThread = new HandlerThread(threadTAG);
    private static Handler mPlaybackLooper;
    static {
        mPlaybackThread.start();
        mPlaybackLooper = new Handler(mPlaybackThread.getLooper());
    }

    private View mMonitorStatusBar;

    /**
     * Loading panel inside the overlay. show makes it visible while no video plays, and the first
     * decoded frame hides it.
     */
    private RelativeLayout mRlMonitorLoading;
    private TextView mSpaceView;
    private ImageView img_connect_loading;
    private TextView mMonitorConnectTip;
    private TextView mMonitorTimeCostTip;
    private TextView mMonitor3GMeterTip;
    private TextView mTvMonitorStatusName;
    private RelativeLayout mMonitorStatusTop;
    private static final long DAYMILLISECOND = 24 * 60 * 60 * 1000;

    // for video play
    private VideoEncoderType codecType = null;
    /**
     * Remote channel reported by notifyUpdateRemoteVideoRender. It stays -1 until the SDK reports
     * one, and playLiveVideo binds the render to it.
     */
    private int channelID = -1;


    /**
     * Two layouts for the same overlay window: wParams00 makes it fully transparent and wParams75
     * shows it at 75% opacity. show and hide switch between them with updateViewLayout instead of
     * adding and removing the view.
     */
    private WindowManager.LayoutParams wParams00;
    private WindowManager.LayoutParams wParams75;
    /**
     * True while the overlay uses wParams75. toggleMonitorStatusBarVisiblity uses it to choose
     * between hide and show.
     */
    private boolean mIsShowing = false;
    private RelativeLayout videoChatingLayout;

    private Dialog netDialog;
    private TextView mTextBack;

    /**
     * One past the highest message id below. onDestroy removes ids 0 to MSG_ID_MAX_NUM - 1, so any
     * new id must stay inside that range.
     */
    private static final int MSG_ID_MAX_NUM = 10;
    private static final int MSG_ID_FADE_OUT = 0x0;
    private static final int MSG_ID_TOGGLEBAR = 0x1;
    private static final int MSG_ID_MONITOR_RECONNECT = 0x2;
    private static final int MSG_ID_HANDLE_SDK_ERROR = 0x3;
    private static final int MSG_ID_STATBAR_SHOW = 0x4;
    private static final int MSG_ID_TEST_BUTTON_PB_SHOW = 0x5;
    private static final int MSG_ID_SERVICES_CHECK_CONNECT= 0x6;
    private static final int MSG_ID_SHOW_TIMER_INFO= 0x7;
    private static final int MSG_ID_SHOW_NETFLOW_INFO= 0x8;
    private static final int MSG_ID_SHOW_RESPONSE_MSG= 0x9;
    /**
     * Built while the activity is constructed on the main thread, so every message is handled
     * there. The timer thread and the SDK callbacks post here instead of touching views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_ID_FADE_OUT:
                        hide();
                        break;
                    case MSG_ID_TOGGLEBAR:
                        toggleMonitorStatusBarVisiblity();
                        break;
                    case MSG_ID_STATBAR_SHOW:
                        // Passing -1 keeps the overlay shown with no fade scheduled.
                        show(-1);
                        break;
                    case MSG_ID_MONITOR_RECONNECT: {
                        String reconnectMsg = getResources().getText(R.string.monitor_reconnect).toString();
                        showStatInfo(reconnectMsg);
                        Log.e(TAG,"MSG_ID_MONITOR_RECONNECT:" + reconnectMsg);
                        // A reconnect is a brand new invite with a new session id, so late replies
                        // to the old session fail the check in receiveMessage.
                        sendInvite();
                        break;
                    }
                    case MSG_ID_HANDLE_SDK_ERROR: {
                        Log.e(TAG,"MSG_ID_HANDLE_SDK_ERROR");
                        // arg1 holds a string resource id, and arg2 is 1 when a retry dialog
                        // should be shown as well.
                        int msgId = msg.arg1;
                        boolean isDialogShow = (msg.arg2 == 1) ? true : false;
                        handlerSDKError(msgId, isDialogShow);
                        break;
                    }
                    case MSG_ID_SERVICES_CHECK_CONNECT:
                        ServicePollStat();
                        break;
                    case MSG_ID_SHOW_TIMER_INFO: {
                        String msgInfo = (String) msg.obj;
                        if (msgInfo != null) {
                        	// The timer task removes any pending text before sending a new one, so
                        	// only the latest elapsed time reaches the screen.
                        	mMonitorTimeCostTip.setText(msgInfo);
                        }
                        break;
                    }
                   case MSG_ID_SHOW_NETFLOW_INFO: {
                	   String msgInfo = (String) msg.obj;
                	   if (msgInfo != null) {
                		   mMonitor3GMeterTip.setText(msgInfo);
                		   // The traffic line becomes visible only when the first mobile reading
                		   // arrives. When mNetType is not 2, the timer never sends one.
                		   if (mMonitor3GMeterTip.getVisibility() != View.VISIBLE)
                			   mMonitor3GMeterTip.setVisibility(View.VISIBLE);
                	   }
                       break;
                   }
                  case MSG_ID_SHOW_RESPONSE_MSG: {
                	  String strInfo = (String) msg.obj;
                	  if (strInfo != null) {
                	       // The same id carries both the 20 s or 30 s timeout text and the peer's
                	       // error replies. A reply therefore replaces a pending timeout, and the
                	       // first decoded frame removes either one.
                	       showStatInfo(strInfo);
                	       Log.e(TAG, "MSG_ID_SHOW_RESPONSE_MSG:" + strInfo);
                	   }
                	   break;
                  }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Runs on the Timer's own thread right away and then every 1000 ms, and only builds strings
     * that it posts to mHandler. Example: at 3725 s, hours = 1, minutes = (3725 - 3600) / 60 = 2
     * and seconds = 5, shown as "01:02:05". The first decoded frame starts it and safeStopChat
     * stops it.
     */
    private void startFlowCounterTimer() {
        mTimer = new Timer();
        mMonitorDurationTime=0;
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Log.i(TAG, "0428test mNetType:" + mNetType);
                // on a mobile network, also show the traffic used since the call started
                if (mNetType == 2) {
                    long curTotalBytes = MonitorController.getInstance()
                            .getCurrentProcessMobileMeter(mMyPid);
                    Log.i(TAG, "0428test curTotalBytes:" + curTotalBytes);
                    // Example: 1572864 bytes since safeStartCall gives 1572864 / 1024 / 1024 =
                    // 1.5, formatted as "1.50 MB".
                    long deltaBytes = curTotalBytes - mInitTotalIOBytes;
                    float deltaMegaBytes = ((float) (deltaBytes) * 1.0f / 1024.0f / 1024.0f);
                    DecimalFormat fnum = new DecimalFormat("#0.00");
                    String resultVal = fnum.format(deltaMegaBytes);
                    resultVal = resultVal + " MB";
                    Log.i(TAG, "netMeter: " + resultVal);
                    Message netMsg = new Message();
                    netMsg.what = MSG_ID_SHOW_NETFLOW_INFO;
                    netMsg.obj = resultVal;
                    mHandler.removeMessages(MSG_ID_SHOW_NETFLOW_INFO);
                    mHandler.sendMessage(netMsg);
                }

                DecimalFormat tnum = new DecimalFormat("#00");
                int hours = mMonitorDurationTime / 3600;
                int minutes = (mMonitorDurationTime - hours * 60 * 60) / 60;
                int seconds = (mMonitorDurationTime - hours * 60 * 60 - minutes * 60);
                String timeStrVal = tnum.format(hours) + ":";
                timeStrVal= timeStrVal + tnum.format(minutes)+ ":";
                timeStrVal = timeStrVal+ tnum.format(seconds);
                Message msg = new Message();
                msg.what = MSG_ID_SHOW_TIMER_INFO;
                msg.obj = timeStrVal;
                mHandler.removeMessages(MSG_ID_SHOW_TIMER_INFO);
                mHandler.sendMessage(msg);
                // The counter is incremented after formatting, so the first tick at delay 0 shows
                // "00:00:00".
                mMonitorDurationTime++;
            }
        }, 0, 1000);
    }

    /**
     * Cancels the ticks and drops the reference, so the next start builds a new Timer. It does
     * nothing when no timer is set.
     */
    private void stopFlowCounterTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Polls once a second until rtmpLinkOk reports true, then starts the call. The pending poll is
     * removed first, so at most one stays queued.
     */
    private void ServicePollStat() {
        Log.v(TAG, "ServicePollStat");
        mHandler.removeMessages(MSG_ID_SERVICES_CHECK_CONNECT);
        boolean ok = MonitorController.getInstance().rtmpLinkOk();
        if (ok == true) {
            mHandler.removeMessages(MSG_ID_SERVICES_CHECK_CONNECT);
            safeStartCall();
        }
        else {
            mHandler.sendEmptyMessageDelayed(MSG_ID_SERVICES_CHECK_CONNECT, 1000);
        }
    }

    /**
     * Clears mVideoPlaying, which makes show draw the loading panel and stops hide from fading the
     * overlay. The overlay is then shown with no timeout. The animated loading image is used for
     * the four in-progress texts (connecting, receiving video, reconnect and disconnected); any
     * other text, such as an error, gets the still camera image.
     */
    private void showStatInfo(String msg) {
        mVideoPlaying = false;
        show(-1);
        if (msg != null) {
        	Log.v(TAG,"showStatInfo,msg:"+ msg);
            mMonitorConnectTip.setText(msg);
            if (msg.equals(getResources().getText(R.string.monitor_status_connecting)) || msg.equals(getResources().getText(R.string.monitor_status_receiving_video))
            	|| msg.equals(getResources().getText(R.string.monitor_reconnect))|| msg.equals(getResources().getText(R.string.monitor_status_cmns_disconnected))) {
            	Log.i(TAG, "monitor_camera_connect_loading");
                img_connect_loading.setImageDrawable(getResources().getDrawable(R.drawable.monitor_camera_connect_loading));
            } else {
                img_connect_loading.setImageDrawable(getResources().getDrawable(R.drawable.monitor_camera_big));
                Log.i(TAG, "monitor_camera_big");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_activity_videomonitor);
        mContext = this;
        mMyPid = MonitorController.getInstance().getCurrentThreadID();
        Intent intent = getIntent();
        mDisplayName = intent.getStringExtra(DISPLAY_NAME);
        mDeviceId = intent.getStringExtra(DEVICE_ID);
        mDeviceKey = intent.getStringExtra(DEVICE_KEY);
        mPeerVision  = intent.getStringExtra(PEER_VISION);
        NetworkManager.instance().registerStateChangedListener(this);
        netDialog = Util.createNoNetworkDialog(this);
        monitorCallback  = new MonitorCallback();
        MonitorController.getInstance().setMonitorCallback(monitorCallback);

        // The check runs on the peer's MonitorMessage. If it parses to null or carries no version,
        // result stays -1, which also finishes the activity.
        MonitorController.MonitorMessage mMsg =  MonitorController.MonitorMessage.parseString(mPeerVision);
        int result = -1;
        String vision = null;
        if(mMsg != null){
        	vision = mMsg.getVersion();
        }

        if(vision != null){
        	result = compareVersion(vision, refVision);
        }

        if(result >= 0){
        	Log.d(TAG,"TV box home monitor version >= 1.3.0");
        }else{
        	Log.v(TAG,"Don't support the version for tv box ");
        	Util.showToast(this, "不支持该TV盒子的家庭监控版本，请升级！", Toast.LENGTH_SHORT);
        	// finish does not return from onCreate, so the code below still runs.
        	finish();
        }

        // Runs even after finish above. onDestroy removes mMonitorStatusBar through
        // mWindowManager, and both of them are set only here.
        initGlobalVariables();
    }

    /**
     * Compares dotted versions part by part as integers and pads the shorter one with zeros.
     * Examples: "1.3" vs "1.3.0" gives 0; "1.2.10" vs "1.3.0" stops at 2 < 3 and gives -1; "1.10"
     * vs "1.9" gives 1. If a part read before the first difference is not a number, it falls back
     * to String.compareTo, whose result can be any negative or positive int.
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        try {
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
                int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
                if (x != y) {
                    return x < y ? -1 : 1;
                }
            }
        } catch (NumberFormatException e) {
            return v1.compareTo(v2);
        }
        return 0;
    }

    private int rtmpRetry() {
        boolean ok = false;
        ok = MonitorController.getInstance().rtmpLinkOk();
        if (ok == false) {
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG,"MonitorVideoActivity onDestroy");
        super.onDestroy();
        // Removes every pending fade, timeout, poll and reconnect, so none of them runs after the
        // activity is gone.
        for (int msgid=0;msgid< MSG_ID_MAX_NUM; msgid++) {
            mHandler.removeMessages(msgid);
        }
        // The overlay was added straight to WindowManager rather than to the content view, so it
        // has to be removed here by hand.
        mWindowManager.removeView(mMonitorStatusBar);
        NetworkManager.instance().unregisterStateChangedListener(this);
    }

    /**
     * Each resume starts a whole new session. mNetType is read before the call starts so the timer
     * knows whether to show traffic.
     */
    private void startVideo() {
        mIsActivityRunning = true;
        MonitorController.getInstance().setMonitorActivityState(true);
        initScreen();
        initMMPC();
        mNetType = MonitorController.getInstance().checkNetworkType(mContext);
        if (mNetType == 2) {
        }
        else if (mNetType == 1) {
        }
        startCall();
    }

    private void stopVideo() {
    	// Only stops the call while the activity is marked running. The callback is reset before
    	// the call is stopped and the views are cleared.
    	if(!mIsActivityRunning){
    		 Log.e(TAG,"stopVideo,Activity is not  Running");
    	}else{
    		MonitorController.getInstance().setMonitorActivityState(false);
            AliVideoConference.getInstance().resetCallback(mVideoMonitorCallback);
            safeStopChat();
            hide();
            if(videoChatingLayout !=null && videoChatingLayout.getChildCount()>0){
                videoChatingLayout.removeAllViews();
            }
            mRemoteViews.clear();
    	}
    }

    /**
     * stopVideo runs first. The method then returns early if the screen is finishing or paused, so
     * no text or dialog is shown on a closing screen. Any old dialog is dismissed before a new one
     * is made, so at most one is open, and its retry button calls startVideo.
     */
    private void handlerSDKError(int msgId, boolean isDialogShow) {
		stopVideo();
		if(this.isFinishing() || !mIsActivityRunning)
			return;



        String msg = getResources().getText(msgId).toString();

        Log.v(TAG,"handlerSDKError! ");
        showStatInfo(msg);
        mRemoteViews.clear();

        Log.v(TAG,"tend to create dialog: " +isDialogShow);
        if(isDialogShow) {
            if ((mNetDialog != null) && mNetDialog.isShowing()) {
                mNetDialog.dismiss();
            }
            mNetDialog = createDialog(this, msgId);
            if (mNetDialog != null) {
                Log.v(TAG, "handlerSDKError show dialog");
                mNetDialog.show();
            }
        }
    }


    /**
     * Stores the starting mobile byte count for the traffic readout, shows the connecting status
     * and puts the connecting text into the time field until the timer replaces it.
     */
    private void safeStartCall() {
        Log.v(TAG,"safeStartCall!");

        // initial byte count
        mInitTotalIOBytes = MonitorController.getInstance().getCurrentProcessMobileMeter(mMyPid);
        String msgInfo = getResources().getText(R.string.monitor_status_connecting).toString();
        showStatInfo(msgInfo);
        String msgStat = getResources().getText(R.string.monitor_stat_connecting).toString();
        mMonitorTimeCostTip.setText(msgStat);
        sendInvite();
    }

    private void startCall() {
        setClickStop();
        // With no network while running, only the message is shown and no invite is sent.
        // Otherwise rtmpLinkOk is logged and safeStartCall runs whatever it returns.
        if (Util.isNetworkConnected(this) == false && mIsActivityRunning == true) {
            String noNetMsg = getResources().getText(R.string.monitor_network_unconnected).toString();
            Log.v(TAG,"startCall:"+ noNetMsg);
            showStatInfo(noNetMsg); // please check up the network.
        }
        else {
            boolean ok = MonitorController.getInstance().rtmpLinkOk();
            Log.i(TAG,"rtmpLinkOk: "+ ok);
            if (ok==true) {
                safeStartCall();
            }
            else {
                safeStartCall();
            }
        }
    }

    /**
     * Builds 16 characters, each from nextInt(36). Values 0 to 25 map to 'a' to 'z', and 26 to 35
     * map through % 10 to digits: 26 gives '6', 29 gives '9' and 30 gives '0'. Each of the 36
     * symbols comes from exactly one value.
     */
    private String genSessionId() {
        int tnum = 0;
        char ca;
        String sessionId = "";
        SecureRandom random = new SecureRandom();
        for(int i=0;i<16;i++) {
            tnum = random.nextInt(36);
            if (tnum < 26) {
                ca = (char)(tnum%26 + 'a');
            }
            else {
                ca = (char)(tnum%10 +'0');
            }
            sessionId = sessionId + ca;
        }

        return sessionId;
    }

    /**
     * Replaces any pending response or timeout message with the "server no response" text, due
     * after delayMs. A peer reply posted through showResponseMsg or the first decoded frame
     * cancels it.
     */
    private void setTimeoutTimer(long delayMs) {

        Log.v(TAG, "safehome setTimeoutTimer：delayMs："+ delayMs);
        String strInfo = getResources().getText(R.string.monitor_server_no_response).toString();
        Message msg = new Message();
        msg.what = MSG_ID_SHOW_RESPONSE_MSG;
        msg.obj = strInfo;
        mHandler.removeMessages(MSG_ID_SHOW_RESPONSE_MSG);
        mHandler.sendMessageDelayed(msg, delayMs);
    }
    
    /**
     * Uses the same message id as the timeout, so a reply removes the pending timeout text. The 10
     * ms delay queues it on the handler instead of drawing it inline.
     */
    private void showResponseMsg(String strInfo) {
        Message msg = new Message();
        msg.what = MSG_ID_SHOW_RESPONSE_MSG;
        msg.obj = strInfo;
        mHandler.removeMessages(MSG_ID_SHOW_RESPONSE_MSG);
        mHandler.sendMessageDelayed(msg, 10);
    }

    /**
     * A new session id is made on every call, so only replies to the latest invite pass
     * receiveMessage. The request word is encoded with the device key and wrapped with the "rsa"
     * tag, the session id and the app version before it is sent to mDeviceId.
     */
    private void sendInvite() {
        mSessionId = genSessionId();

        String enMsg = MonitorController.getInstance().encodeString("REQUEST_MONITOR",mDeviceKey);
        MonitorController.MonitorMessage monitorMsg = new MonitorController.MonitorMessage(enMsg,"rsa",mSessionId
                ,Util.getVersionName(getApplicationContext()));
        String msgString = monitorMsg.toString();
        Log.v(TAG, "tend to send a new monitor request: " +monitorMsg.getSendCount());
        MonitorController.getInstance().sendRemoteData(mDeviceId, msgString);

        // Arms the 20 s no-response text, and acceptInvite rearms it for 30 s.
        setTimeoutTimer(sConnectTimeout); // timeout in 20 seconds
    }

    /**
     * Sends the cancel for the current session in the same format as the invite. Before the first
     * sendInvite, mSessionId is null and nothing is sent.
     */
    private void requestHangup() {
        if (mSessionId != null) {
            String enMsg = MonitorController.getInstance().encodeString("CANCEL_MONITOR",mDeviceKey);
            MonitorController.MonitorMessage msg = new MonitorController.MonitorMessage(enMsg,"rsa",mSessionId
                    ,Util.getVersionName(getApplicationContext()));
            String msgString = msg.toString();
            Log.v(TAG,"tend to send a cancel request:"+ msg.getSendCount());
            if (msgString != null) {
                MonitorController.getInstance().sendRemoteData(mDeviceId, msgString);
            }
            else {
                Log.v(TAG, "msgString is null!!");
            }
        }
    }

    private void acceptInvite() {
        Log.v(TAG, "acceptInvite ...");
        // Mode_Chating marks the invite as accepted. A repeated notify only logs, but acceptCall is
        // still called again.
        if (mMode != VideoChatConstants.Mode_Chating) {
            // The wait now moves from the server answer to the first frame, so the timeout is
            // rearmed with the longer receive limit.
            setTimeoutTimer(sReceiveVideoTimeout);
            String msgInfo = getResources().getText(R.string.monitor_status_receiving_video).toString();
            Log.v(TAG,"acceptInvite ..."+ msgInfo);
            showStatInfo(msgInfo);

            Log.e(TAG,"acceptInvite"+ msgInfo);
            mMode = VideoChatConstants.Mode_Chating;
        }
        else {
            Log.e(TAG,"error status");
        }
        // The call is accepted on the SDK side even when mMode was already Mode_Chating.
        AliVideoConference.getInstance().acceptCall(this);
    }

    private void setClickStop() {
        if (mBtnMonitorEnd != null) {
        }
    }

    /**
     * The render snapshot is taken first, while the call is still up. A cancel request then goes
     * to the device and the SDK call is stopped, whatever the mode. Last, the elapsed-time timer
     * ends.
     */
    private void safeStopChat() {
        Log.w(TAG,"safeStopChat!");
        snapShot();
        if (mMode == VideoChatConstants.Mode_Chating) {
            Log.v(TAG, "stopCall");  //try to stop
            requestHangup();
            AliVideoConference.getInstance().stopCall();
        }
        else {
            Log.v(TAG, "requestHangup");  //try to stop
            requestHangup();  //cancel the task order, any way.
            AliVideoConference.getInstance().stopCall();
        }
        stopFlowCounterTimer();
    }

    @Override
    protected void onResume() {
        Log.v(TAG,"onResume");
        super.onResume();
        UserTrackSafehome.onResumePage(this, "Phone_Monitor_Page");
        // Paired with stopVideo in onPause, so every resume starts a fresh invite and every pause
        // ends it.
        startVideo();
        mIsActivityRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG,"onPause");
        UserTrackSafehome.onPausePage(this);
        stopVideo();
        mIsActivityRunning = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG,"onStop");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v(TAG, "onKeyDown keyCode:"+ keyCode);
        // Back and Home end the session and close the screen. The key event is still passed on to
        // super afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            stopVideo();
            UserTrackSafehome.onButtonClick("Phone_Btn_Back");
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    // sub-screen showing
    private void initGlobalVariables() {
    	// Must run before startVideo, show or onDestroy, since they all use what is set up here.
    	// The status bar becomes its own window and starts transparent; mChatingView and
    	// mStatTimeflow are inflated unattached and placed later by addDisplayView.
    	Log.v(TAG, "initGlobalVariables...");
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mChatLayoutContainer = (RelativeLayout) findViewById(R.id.videoMonitorLayout);
        mMonitorStatusBar = getLayoutInflater().inflate(R.layout.monitor_view_status_bar,null);
        mChatingView = getLayoutInflater().inflate(R.layout.monitor_activity_videomonitor_chatview,null);
        mRlMonitorLoading = (RelativeLayout) mMonitorStatusBar.findViewById(R.id.rl_monitor_status_loading);
        mSpaceView = (TextView) mMonitorStatusBar.findViewById(R.id.for_addView);
        img_connect_loading = (ImageView) mMonitorStatusBar.findViewById(R.id.img_monitor_connect_loading);

        mMonitorConnectTip = (TextView) mMonitorStatusBar.findViewById(R.id.tv_monitor_connect_tip);

        mTvMonitorStatusName = (TextView) mMonitorStatusBar.findViewById(R.id.tv_monitor_status_name);
        mMonitorStatusTop = (RelativeLayout) mMonitorStatusBar.findViewById(R.id.rl_monitor_status_top);

        mStatTimeflow = getLayoutInflater().inflate(R.layout.monitor_status_timeflow,null);
        mMonitor3GMeterTip = (TextView) mStatTimeflow.findViewById(R.id.tv_monitor_3g_meter);
        mMonitorTimeCostTip = (TextView) mStatTimeflow.findViewById(R.id.tv_monitor_time_cost);

        mTextBack = (TextView) mMonitorStatusBar.findViewById(R.id.mytext_back);
        // The back text on the overlay ends the session and closes the screen, the same as the
        // Back key.
        mTextBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				   UserTrackSafehome.onButtonClick("Phone_Btn_EndMonitor");
	               Log.w(TAG,"setClickStop !!!!!!!!!");
	               stopVideo();
	               finish();
			}
        });

        // status bar overlay at 75% opacity
        wParams75 = new WindowManager.LayoutParams();
        wParams75.width = WindowManager.LayoutParams.FILL_PARENT;
        wParams75.height = WindowManager.LayoutParams.FILL_PARENT;
        wParams75.alpha = 0.75f;
        wParams75.format = PixelFormat.TRANSLUCENT;
        wParams75.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus, so key presses such as Back
        // still reach the activity's onKeyDown.
        wParams75.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // fully transparent status bar overlay
        wParams00 = new WindowManager.LayoutParams();
        wParams00.width = WindowManager.LayoutParams.FILL_PARENT;
        wParams00.height = WindowManager.LayoutParams.FILL_PARENT;
        wParams00.alpha = 0.0f;
        wParams00.format = PixelFormat.TRANSLUCENT;
        wParams00.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        wParams00.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Added once here with wParams00 and removed in onDestroy; show and hide only swap its
        // layout.
        mWindowManager.addView(mMonitorStatusBar, wParams00);

        mMonitorStatusBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v(TAG, "mMonitorStatusBar onClicked, mVideoPlaying: " + mVideoPlaying);
				// Taps toggle the overlay only while video plays; before the first frame it holds
				// the loading or error state and stays up. Pending fade and toggle messages are
				// removed, so only this tap's toggle runs.
				if(mVideoPlaying){
					mHandler.removeMessages(MSG_ID_FADE_OUT);
		            mHandler.removeMessages(MSG_ID_TOGGLEBAR);
					mHandler.sendEmptyMessage(MSG_ID_TOGGLEBAR);
				}
			}
		});

        mChatLayoutContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "mChatLayoutContainer onClicked, mVideoPlaying: " + mVideoPlaying);
				if(mVideoPlaying){
					mHandler.removeMessages(MSG_ID_FADE_OUT);
		            mHandler.removeMessages(MSG_ID_TOGGLEBAR);
					mHandler.sendEmptyMessage(MSG_ID_TOGGLEBAR);
				}
			}
		});
    }

    /**
     * Shows the overlay and schedules its fade after sDefaultDelay (3 s).
     */
    private void show() {
        show(sDefaultDelay);
    }

    /**
     * Raises the overlay to 75% opacity. While no video plays, it also empties the video container
     * and places the loading panel below a spacer. In portrait the spacer height is read from a
     * string resource; in landscape it is 40% of the window height, e.g. 1080 * 4 / 10 = 432 px. A
     * positive delay replaces any pending fade; zero or less leaves the overlay up.
     */
    private void show(int delayMillis) {
        Log.v(TAG, "show status info delayMillis:" + delayMillis+" mVideoPlaying :"+mVideoPlaying);
        if ((mWindowManager != null) && (mMonitorStatusBar != null)) {
            mWindowManager.updateViewLayout(mMonitorStatusBar, wParams75);

            if (mVideoPlaying) {
                mRlMonitorLoading.setVisibility(View.INVISIBLE);
            } else {
            	Log.d(TAG, "remove all views delayMillis:" + delayMillis);
                if (mChatLayoutContainer != null && mChatLayoutContainer.getChildCount() > 0) {
                	mChatLayoutContainer.removeAllViews();
                }

                if (screenIsPortrait()) {
                	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Integer.parseInt(getResources().getString(R.string.loading_margin_top_protrait)), 0.0f);
                	mSpaceView.setLayoutParams(params);
                } else {
                	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getWindowHeight() * 4 / 10, 0.0f);
                	mSpaceView.setLayoutParams(params);
                }
                mRlMonitorLoading.setVisibility(View.VISIBLE);
            }

            mIsShowing = true;
            if (delayMillis > 0) {
                mHandler.removeMessages(MSG_ID_FADE_OUT);
                mHandler.sendEmptyMessageDelayed(MSG_ID_FADE_OUT, delayMillis);
            }
        }
    }


    /**
     * Fades only while video plays, so loading and error overlays drawn by showStatInfo stay until
     * a frame arrives.
     */
    private void hide() {
        if ((mWindowManager != null) && (mMonitorStatusBar != null)) {
        	if (mIsShowing && mVideoPlaying) {
	            mWindowManager.updateViewLayout(mMonitorStatusBar, wParams00);
	            Log.v(TAG, "hide status info");
	            mIsShowing = false;
        	}
        }
    }

    /**
     * Toggling open uses the default 3 s fade.
     */
    private void toggleMonitorStatusBarVisiblity() {
        if (mIsShowing) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Stores the channel and codec for playLiveVideo; nothing is drawn here. VideoEncoderType.from
     * maps the SDK's numeric codec id.
     */
    private void updateRemoteVideoRender(final int channel, final int codecTypeId) {
        codecType = VideoEncoderType.from(codecTypeId);
        channelID = channel;
    }

    /**
     * Sets up a receive-only video call: no audio in either direction, no video sent, software
     * decoding. startVideo calls it before startCall, so this callback is registered before the
     * invite can be answered.
     */
    private void initMMPC() {
        AliVideoConference.getInstance().setEnableVoiceRecv(false);
        AliVideoConference.getInstance().setEnableVideoRecv(true);

        AliVideoConference.getInstance().setEnableAudioSend(false);
        AliVideoConference.getInstance().setEnableVideoSend(false);

        AliVideoConference.getInstance().setVideoDecodeImplType(VideoCodecImplType.sw);
        mVideoMonitorCallback = new VideoMonitorCallback();
        AliVideoConference.getInstance().setCallback(mVideoMonitorCallback);
    }

    private void sendAppData(String checkList,String action) {

    }

    /**
     * Wraps data in a PushMessage with app type "monitor" and sends it to targetID through the
     * conference client's sendDataByPs. Null or empty data, or no self info, is logged and nothing
     * is sent. The sender's device id is taken from the self kp.
     */
    private void pushMessageByType(int targetType, String targetID,
            final String data) {
        SenderInfo selfInfo = AliVideoConference.getInstance().getSelfInfo();
        if ((data == null) || (data.length() == 0) || (selfInfo == null)) {
            Log.e(TAG, "push failed! data:" + data + ";selfInfo:" + selfInfo);
            return;
        }

        Log.i(TAG, "sendRtmpMsg,selfinfo:" + selfInfo);
        String devId = selfInfo.getKp();
        SenderInfo SendselfInfo = new SenderInfo( selfInfo.getId(),selfInfo.getKp(),devId);
        PushMessage pushMessage = new PushMessage("monitor",
                1, SendselfInfo,
                1,
                "com.yunos.safehome.pushmessage", data);
        String strMsg = pushMessage.toString();
        AliVideoConference.getInstance().getConferenceClient().sendDataByPs(targetID, strMsg.getBytes(), strMsg.length());
    }

	/**
	 * Returns null only when the activity is finishing and not running. Otherwise it builds a new
	 * MyDialog titled with msgId and keeps it in loginDialog so the listeners can dismiss it.
	 * Retry restarts the whole session; cancel leaves the no-response text.
	 */
	public MyDialog createDialog(Activity activity, final int msgId) {
		if (activity.isFinishing() && mIsActivityRunning == false) {
			return null;
		}
		loginDialog = new MyDialog(this);
		loginDialog.setTitle(msgId);
		loginDialog
				.setLoginDialogListener(new MyDialog.LoginDialogListener() {
					@Override
					public void positiveListener() {
						startVideo();
							
						loginDialog.dismiss();
					}

					@Override
					public void negativeListener() {
						mMonitorConnectTip.setText(getResources().getText(
								R.string.monitor_server_no_response));
						loginDialog.dismiss();
						
					}
				});

		return loginDialog;
	}

	private MyDialog loginDialog;

	@Override
	public void onNetworkChanged(boolean isConnected,
			NetConnectionType lastType, NetConnectionType currentType) {
		Log.d(TAG, "onNetworkChanged,is " + isConnected);

		// The no-network dialog is shown only when the link is lost while running. Getting a
		// connection back does not restart anything.
		if ((isConnected == false) && (mIsActivityRunning == true)) {
			netDialog.show();
		}


	}

	/**
	 * Keeps the screen on for the session, shows the device's display name when given, and clears
	 * views left in the container from a previous session.
	 */
	private void initScreen() {
		// do not allow the lock up
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mDisplayName != null) {
			mTvMonitorStatusName.setText(mDisplayName);
		}

		mChatingView.setFocusable(true);

		if (mChatLayoutContainer.getChildCount() > 0) {
			mChatLayoutContainer.removeAllViews();
		}

	}

	private boolean screenIsPortrait() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A square screen counts as landscape.
		return dm.heightPixels > dm.widthPixels;
	}

	/**
	 * add chating view and timeflow view at the same time
	 */
	private void addDisplayView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int xpx = dm.widthPixels;
		int ypx = dm.heightPixels;
		int screenWidth = xpx;
		int screenHeight = ypx;
		// Fits the largest 4:3 box inside the screen. Example: 1920x1080 gives 1.78 > 1.33, so the
		// height stays 1080 and the width is 1080 * 4 / 3 + 0.5 truncated to 1440. Example:
		// 1080x1920 gives 0.56, so the width stays 1080 and the height is 1080 / 1.333 = 810.
		final float videoScale = 4.0f / 3.0f;
		int videoHeight;
		int videoWidth;
		if (screenWidth * 1.0f / screenHeight > videoScale) {
			videoHeight = screenHeight;
			videoWidth = (int) (videoHeight * videoScale + 0.5f);
		} else {
			videoWidth = screenWidth;
			videoHeight = (int) (videoWidth / videoScale);
		}
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
		// The box is centred along the axis with spare room: horizontally in landscape, vertically
		// in portrait.
		if (xpx > ypx) {

			layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

		} else {
			layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);

		}

		mChatLayoutContainer.removeAllViews();
		mChatLayoutContainer.addView(mChatingView, layoutParam);
		// Both views use the same params, so the time and traffic text sits over the same box as
		// the video.
		mChatLayoutContainer.addView(mStatTimeflow, layoutParam);
	}
	
	/**
	 * Schedules the overlay fade in 3 s, rebuilds the container, then creates a render for
	 * codecType. If creation throws, it returns with only the empty chat view shown. The render
	 * goes into videoMonitoringLayout inside mChatingView and is bound to channelID.
	 * onConfigurationChanged calls it again to lay out for the new size.
	 */
	private void playLiveVideo() {
		Log.d(TAG, "playLiveVideo");
		mHandler.removeMessages(MSG_ID_FADE_OUT);
		mHandler.sendEmptyMessageDelayed(MSG_ID_FADE_OUT, sDefaultDelay);
		 
		addDisplayView();

		SurfaceView remoteRender;
		try {
			remoteRender = VideoRender.createRemoteRender(this,
					codecType, false);
		} catch (AvEngineException e) {
			e.printStackTrace();
			return;
		}
		if (remoteRender == null) {
			Log.i(TAG,"createRemoteRender failed");
		} else {
			mRemoteViews.clear();
			mRemoteViews.add(remoteRender);
			
			RelativeLayout.LayoutParams remoteLayoutParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			videoChatingLayout = (RelativeLayout) mChatLayoutContainer
					.findViewById(R.id.videoMonitoringLayout);
			// Any render from an earlier call or rotation is removed first, so the layout holds
			// only the new one.
			if (videoChatingLayout.getChildCount() > 0) {
				videoChatingLayout.removeAllViews();
			}
			videoChatingLayout.addView(mRemoteViews.get(0),
					remoteLayoutParam);

			try {
				VideoRender.updateRemoteVideoRender(channelID, remoteRender);
			} catch (AvEngineException e) {
				Log.e(TAG,"updateRemoteVideoRender failed, channel: " + channelID);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * While video plays, it rebuilds the display at the new size, refreshes an open dialog's view
	 * and resizes the loading spacer with the same rules as show.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mVideoPlaying) {
			playLiveVideo();
		}
		if ((mNetDialog != null) && mNetDialog.isShowing()) {
			mNetDialog.resetView();
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if ((mSpaceView != null) && (mRlMonitorLoading != null)) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						getWindowHeight() * 4 / 10, 0.0f);
				getResources().getString(R.string.loading_margin_top_landscape);
				mSpaceView.setLayoutParams(params);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if ((mSpaceView != null) && (mRlMonitorLoading != null)) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						Integer.parseInt(getResources().getString(R.string.loading_margin_top_protrait)), 0.0f);
				mSpaceView.setLayoutParams(params);
			}
		}

	}

	/**
	 * Copies in 1024-byte chunks. It returns true only when the source exists and the copy
	 * finishes without an exception; a missing source returns false.
	 */
	private boolean copyFile(String dstFile, String srcFile) {
		boolean ret = false;
		int bytesum = 0;
		int byteread = 0;

		try {
			File oldfile = new File(srcFile);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(srcFile);
				FileOutputStream outStream = new FileOutputStream(dstFile);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread;
					outStream.write(buffer, 0, byteread);
				}

				outStream.flush();
				outStream.close();
				inStream.close();
				ret = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "filecopy failed");
		}
		return ret;
	}

	/**
	 * Takes at most one snapshot a day per device: when 24 h have passed since the stored time, or
	 * the day-of-month number has grown. Example: last shot at 23:50 on the 14th and now 00:10 on
	 * the 15th is only 20 minutes, but 15 - 14 = 1, so one is taken. The picture goes to a
	 * temporary file and is copied to the file named after mDeviceId only when the call returns 0
	 * and bright[0] is 0.
	 */
	private void snapShot() {
		long lastPicTime = Util.getPicTime(getBaseContext(), mDeviceId);
		long currentTime = System.currentTimeMillis();

		Date lastPicDate = new Date(lastPicTime);
		Date currentDate = new Date(currentTime);

		if (((currentTime - lastPicTime) >= DAYMILLISECOND)
			|| ((currentDate.getDate() - lastPicDate.getDate()) >= 1)) {
			ConferenceClient mP2PConference = AliVideoConference.getInstance().getConferenceClient();
			if (mP2PConference != null) {	
				String picFile = getFilesDir().getPath() + "/" + mDeviceId;
				String tmpPicFile = getFilesDir().getPath() + "/snapPic.tmp";
				
				int[] bright =new int[1];
				int ret1 = mP2PConference.getRenderSnapshot(1,
													tmpPicFile,
													bright);
				
				if (ret1 == 0){
					Log.i(TAG,"mP2PConference.getRenderSnapshot ok, bright: " + bright[0]);
			
					if (bright[0] == 0) {
						// The change flag is false during the copy and set to true after the new
						// time is stored. The memory cache entry is then dropped so the next read
						// loads the new file.
						Util.setPicChange(mContext, mDeviceId, "false");
						copyFile(picFile, tmpPicFile);
		
						Util.setPicTime(mContext, mDeviceId, currentTime);
						Util.setPicChange(mContext, mDeviceId, "true");
						// update mem cache
						Util.clearBitmapFromMemCache(mDeviceId);
					}
				}
				else {
					Log.e(TAG,"mP2PConference.getRenderSnapshot failed");
				}
			}
		}
	}

	/**
	 * Pixel height of the display, used for the landscape loading spacer.
	 */
	private int getWindowHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

    /**
     * Accepts only messages whose session id matches the current one, ignoring case. Any other
     * message, including one with a null id, is logged and dropped. A "chat" message sets the peer
     * when no conference is running and parses its packed VideoChatMessage. A "responce" message
     * carries an error code that is mapped to a status text; OK shows nothing.
     */
    private void receiveMessage(MonitorController.MonitorMessage mMsg, String deviceID, String id, String kp) {
        if (mMsg == null) {
            Log.e(TAG,"mMsg is null");
        	return;
        }

        if(mMsg.getSessionId() != null && (mMsg.getSessionId().equalsIgnoreCase(mSessionId) == true)) { // message come from legal source

            Log.v(TAG,"phone:code:" + mMsg.getMessageCode() + ";revCount:" + mMsg.getRevCount() + ";session id:" + mMsg.getSessionId());
            if ("chat".equals(mMsg.getMessageCode())) {
                // The peer id uses deviceID when it is present and kp otherwise.
                String peerId = deviceID != null ? deviceID : kp;
                SenderInfo senderInfo = new SenderInfo(id, peerId, deviceID);

                if (!AliVideoConference.getInstance().inConferenceNow()) {
                        AliVideoConference.getInstance().setPeerInfo(senderInfo);
                }

                VideoChatMessage videoMsg = VideoChatMessage.parsePackData(mMsg.getMessageData());
                Log.v(TAG, "videoMsg:" + videoMsg);
                if (videoMsg.mCmd== 1) {
                }
            }
            else if("responce".equals(mMsg.getMessageCode()))  {
            	String errorCode = mMsg.getMessageData();

            	Log.v(TAG, "receive error code: "+ errorCode);
            	if ((errorCode != null)) {
            	   // Each known error code is shown through showResponseMsg, which also cancels
            	   // the pending no-response timeout.
            	   if (MonitorController.MonitorErrorCode.MONITOR_DISABLE.toString().equalsIgnoreCase(errorCode)) {
                	   String strInfo = getResources().getText(R.string.monitor_peer_service_not_open).toString();
                       showResponseMsg(strInfo);
            	   } else if (MonitorController.MonitorErrorCode.CAMERA_OPEN_FAIL.toString().equalsIgnoreCase(errorCode)) {
                	   String strInfo = getResources().getText(R.string.camera_open_fail_msg).toString();
                       showResponseMsg(strInfo);
                   } else if (MonitorController.MonitorErrorCode.NO_CAMERA.toString().equalsIgnoreCase(errorCode)) {
                	   String strInfo = getResources().getText(R.string.monitor_peer_camera_error).toString();
                       showResponseMsg(strInfo);
                   } else if (MonitorController.MonitorErrorCode.NOT_GRANTED.toString().equalsIgnoreCase(errorCode)) {
                	   String strInfo = getResources().getText(R.string.monitor_account_not_granted).toString();
                       showResponseMsg(strInfo);
                   } else if (MonitorController.MonitorErrorCode.CONFERENCE_RUNNING.toString().equalsIgnoreCase(errorCode)) {
                	   String strInfo = getResources().getText(R.string.monitor_peer_in_conference).toString();
                       showResponseMsg(strInfo);
                   } else if (MonitorController.MonitorErrorCode.CAMERA_INUSING.toString().equalsIgnoreCase(errorCode)) {
                	   String strInfo = getResources().getText(R.string.monitor_cameraa_inusing).toString();
                       showResponseMsg(strInfo);
                   } else if (MonitorController.MonitorErrorCode.OK.toString().equalsIgnoreCase(errorCode)) {
                   }
            	}
            }
        }
        else {
        	Log.w(TAG, "remote session id is:"+mMsg.getSessionId()+";local session id is:"+ mSessionId);
        }

    }

    /**
     * Turns SDK call events into screen changes. Error events become MSG_ID_HANDLE_SDK_ERROR
     * messages, so handlerSDKError runs on the main thread. Hangups and cancels stop the call and
     * queue a reconnect invite.
     */
    class VideoMonitorCallback implements AliVideoConference.ConferenceCallback {
        @Override
        public void notifyAcceptCall() {
            Log.v(TAG,"Notify UI: Recivie Invite");
            // mMode is Mode_RecvInvite at this point, so the flow goes on to the peer-info check.
            mMode = VideoChatConstants.Mode_RecvInvite;
            if (mMode != VideoChatConstants.Mode_RecvInvite) {
                Log.v(TAG,"unsupport video chat mode!");
                finish();
            }else {
                // The invite is accepted only when the SDK has a valid peer; otherwise the screen
                // closes.
                peerInfo = AliVideoConference.getInstance().getPeerInfo();
                Log.v(TAG,"peerInfo");
                if (!peerInfo.isValid()) {
                    Log.e(TAG,"PeerInfo is invalid!");
                    finish();
                }
                else {
                    Log.v(TAG,"acceptInvite!");
                    acceptInvite();
                }
            }
        }

        @Override
        public void notifyHungUp() {
            Log.v(TAG, "Self HungUp");
            safeStopChat();
            Log.i(TAG,"reconnect with peer ...");
            // A pending reconnect is removed first, so one invite is sent 1 s later however many
            // hangups arrive.
            mHandler.removeMessages(MSG_ID_MONITOR_RECONNECT);
            mHandler.sendEmptyMessageDelayed(MSG_ID_MONITOR_RECONNECT, 1000);
        }

        @Override
        public void notifyPeerAcceptCall() {
            Log.v(TAG,"Notify UI: Peer Accept Call");
        }

        @Override
        public void notifyPeerCancelCall() {
            Log.v(TAG, "Notify UI: Peer Cancel Call");
            safeStopChat();
            Log.i(TAG,"reconnect with peer ...");
            mHandler.removeMessages(MSG_ID_MONITOR_RECONNECT);
            mHandler.sendEmptyMessageDelayed(MSG_ID_MONITOR_RECONNECT, 1000);
        }

        @Override
        public void notifyPeerReceiveCall() {
            // peer receive cal send from our's
            Log.v(TAG,"Notify UI: Peer receive Call");
            mMode = VideoChatConstants.Mode_PeerReceivedInvite;
        }

        @Override
        public void notifyOtherDeviceAccept() {
            Log.v(TAG,"notifyOtherDeviceAccept");
            Message msg = new Message();
            msg.what = MSG_ID_HANDLE_SDK_ERROR;
            // arg2 0 shows the busy text with no dialog, and no retry is offered.
            msg.arg1 = R.string.monitor_busy_tip;
            msg.arg2 = 0;
            mHandler.removeMessages(MSG_ID_HANDLE_SDK_ERROR);
            mHandler.sendMessage(msg);
        }
        @Override
        public void notifyNetworkAbnormal(Message msg) {
            Log.v(TAG,"notifyNetworkAbnormal");
            Message netMsg = new Message();
            netMsg.what = MSG_ID_HANDLE_SDK_ERROR;
            netMsg.arg1 = R.string.conference_fail_network_error;
            // arg2 1 also opens the retry dialog.
            netMsg.arg2 = 1;
            mHandler.removeMessages(MSG_ID_HANDLE_SDK_ERROR);
            mHandler.sendMessage(netMsg);
        }
        @Override
        public void notifyPeerHungUp() {
            Log.v(TAG,"Peer hung up!");
            safeStopChat();
            Log.i(TAG,"reconnect with peer");
            mHandler.removeMessages(MSG_ID_MONITOR_RECONNECT);
            // After the peer hangs up, the reinvite waits 3 s instead of 1 s.
            mHandler.sendEmptyMessageDelayed(MSG_ID_MONITOR_RECONNECT, 3000);
        }

        @Override
        public void notifyPeerBusy() {
            Log.v(TAG,"notifyPeerBusy");
            Message msg = new Message();
            msg.what = MSG_ID_HANDLE_SDK_ERROR;
            msg.arg1 = R.string.monitor_busy_tip;
            msg.arg2 = 0;
            mHandler.removeMessages(MSG_ID_HANDLE_SDK_ERROR);
            mHandler.sendMessage(msg);
        }

        @Override
        public void notifyConferenceFailed(Message msg) {
            safeStopChat();
            // Casting null is allowed, and the switch runs only when obj is set, because switching
            // on a null enum throws NullPointerException. Engine codes map to the internal-error
            // text, session and server codes to the server-error text, and network codes to the
            // network-error text, all with a dialog. Unlisted codes only stop the call.
            ConferenceErrorCode errorCode = (ConferenceErrorCode)msg.obj;
            if (msg.obj != null ) {
                switch(errorCode) {
                    case VeError:
                    case AudioEngineError:
                    case VideoEngineError:
                    case FailedToStartMicphoneServer:
                        Log.v(TAG,"notifyConferenceFailed internal error");
                        Message inMsg = new Message();
                        inMsg.what = MSG_ID_HANDLE_SDK_ERROR;
                        inMsg.arg1 = R.string.conference_fail_internal_error;
                        inMsg.arg2 = 1;
                        mHandler.removeMessages(MSG_ID_HANDLE_SDK_ERROR);
                        mHandler.sendMessage(inMsg);
                        break;
                    case SessionError:
                    case ServerDisconnect:
                    case GKServerDisconnect:
                    case CSServerDisconnect:
                    case GKNoRsp:
                    case CSNoRsp:
                        Log.v(TAG,"notifyConferenceFailed server error");
                        Message svrMsg = new Message();
                        svrMsg.what = MSG_ID_HANDLE_SDK_ERROR;
                        svrMsg.arg1 = R.string.conference_fail_server_error;
                        svrMsg.arg2 = 1;
                        mHandler.removeMessages(MSG_ID_HANDLE_SDK_ERROR);
                        mHandler.sendMessage(svrMsg);
                        break;
                    case NetEngineError:
                    case NetEngineOnconnectFailure:
                        Log.v(TAG,"NetEngineOnconnectFailure");
                        Message netMsg = mHandler.obtainMessage();
                        netMsg.what = MSG_ID_HANDLE_SDK_ERROR;
                        netMsg.arg1 = R.string.conference_fail_network_error;
                        netMsg.arg2 = 1;
                        mHandler.removeMessages(MSG_ID_HANDLE_SDK_ERROR);
                        mHandler.sendMessage(netMsg);
                        break;
                }
            }
        }

        @Override
        public void notifyInitVideoRender(Message msg) {
            Log.v(TAG,"Notify Peer Init VideoRender");
        }


        @Override
        public void notifyRemoteData(String peerID,byte[] data) {        	
            // Outgoing SDK bytes are Base64-encoded into a command-1 VideoChatMessage, wrapped as
            // a "chat" MonitorMessage with the current session id, and pushed to peerID. idType is
            // 1 when peerID equals mDeviceId, ignoring case.
            VideoChatMessage conferenceMsg = new VideoChatMessage();
            conferenceMsg.mCmd = 1;
            conferenceMsg.mData = Base64.encodeToString(data, 0);
            Log.v(TAG, "AliVideoConference request send msg to: " + peerID);
            int idType = 0;
            if(peerID.equalsIgnoreCase(mDeviceId))
            	idType = 1;
            else
            	idType = 0;
            MonitorController.MonitorMessage msg = new MonitorController.MonitorMessage(conferenceMsg.getPackData(),
                "chat", mSessionId,Util.getVersionName(getApplicationContext()));
            pushMessageByType(idType, peerID, msg.toString());
        }

        @Override
        public void notifyUpdateRemoteVideoRender(final int channel, final int codecTypeId) {
            Log.v(TAG, "notify UpdateRemoteVideoRender");
            Log.v(TAG,"channel:"+channel + ";codecTypeId:" + codecTypeId);
            // The channel and codec are only stored while running. A render arriving while paused
            // is ignored until the next session reports one.
            if (mIsActivityRunning) {
                updateRemoteVideoRender(channel, codecTypeId);
            }
        }

        @Override
        public void notifyVideoFirstDecodedFrameComing() {
            Log.v(TAG, "notify VideoFirstDecodedFrameComing");
            // Acts once per session, since mVideoPlaying stays true until showStatInfo clears it.
            // It cancels the pending timeout text, hides the loading panel, starts the timer and
            // builds the video view while running.
            if (mVideoPlaying == false) {
            	mHandler.removeMessages(MSG_ID_SHOW_RESPONSE_MSG);
                mRlMonitorLoading.setVisibility(View.INVISIBLE);
                startFlowCounterTimer();
                if (mIsActivityRunning) {
                     UserTrackSafehome.onButtonClick("Phone_Btn_FirstFrame");
                     playLiveVideo();
                }

                mVideoPlaying = true;
            }
        }

        @Override
        public void notifyCameraOpenFail() {
        }

        @Override
        public void notifyReceiveRtmpPushMsg(byte[] data, int len) {
            Log.v(TAG,"notifyReceiveRtmpPushMsg");
        	// Ignored while paused. Two formats are accepted: a PushMessage whose content is
        	// MonitorMessage text, or a Base64-encoded MonitorMessage. Base64.decode throws
        	// IllegalArgumentException on bad input, and the message is then dropped. Both formats
        	// reach receiveMessage with null peer fields.
        	if(mIsActivityRunning){
	        	String message = new String(data);
	            Log.d(TAG, "onMessage, received a message1, len: " + len);
	            PushMessage msg = PushMessage.parseString(message);
	            if (msg == null) {
	                String messagedecode;
	                try {
	                    messagedecode = new String(Base64.decode(message, 0));
	                } catch (IllegalArgumentException e) {
	                    Log.e(TAG, "recv msg from pushserver, but decode failed");
	                    return;
	                }
	                MonitorController.MonitorMessage mMsg = MonitorController.MonitorMessage.parseString(messagedecode);
	                if (mMsg == null) {
	                    Log.v(TAG, "recv msg from pushserver,but parse failed,msg=" + messagedecode);
	                }
	                else {
	                    receiveMessage(mMsg, null, null,null);
	                }
	            }
	            else {
	                Log.v(TAG, "recv msg from ps, kp=" + msg.getSendInfo().getKp() + " deviceId=" + msg.getSendInfo().getDeviceId()
	                        + " type=" + msg.getAppType() + " action=" + msg.getAction() + " cmd=" + msg.getCmd() + " content=" + msg.getMessageContent());
	                String monitorMsg = msg.getMessageContent();
	                if (monitorMsg != null) {
	                    MonitorController.MonitorMessage mMsg = MonitorController.MonitorMessage.parseString(monitorMsg);
	                    receiveMessage(mMsg, null, null,null);
	                }
	            }
        	}

        }
    }

    /**
     * Connects MonitorController to this screen: data the controller asks to send is pushed with
     * target type 1, and online-status requests go to sendAppData.
     */
    private class MonitorCallback implements MonitorController.MonitorCallback {

        @Override
        public void notifyFecthOnlineStatus(String checkList) {
            sendAppData(checkList,"checkOnline");
        }

        @Override
        public void notifyRemoteData(String targetDeviceId, String message) {
            Log.v(TAG,"notifyRemoteData:"+ targetDeviceId);
            pushMessageByType(1, targetDeviceId, message);
        }
    }
}
