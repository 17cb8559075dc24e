/*
 * Runs a phone-side live view of a remote camera device. It asks the device to start a monitoring
 * call, relays the conference engine's signalling over either a CMNS route or RTMP push messages,
 * and shows the received video under a status overlay. onCreate picks the message path from the
 * peer's version string and adds the overlay window; onResume starts the call and onPause stops
 * it. Each outgoing request carries a fresh session id, and receiveMessage drops incoming messages
 * whose session id differs before they reach the engine. The per-second timer and the engine
 * callbacks report through Message ids posted to mHandler, which does the view work.
 */
package com.yunos.safehome.monitor;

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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yunos.mmpc.externaldependencies.MessageRouteManager;
import com.yunos.mmpc.externaldependencies.MessageRouteManager.MessageListener;
import com.yunos.safehome.R;
import com.yunos.safehome.monitor.MonitorController.MonitorErrorCode;
import com.yunos.safehome.monitor.MonitorController.MonitorMessage;
import com.yunos.tvhelper.ui.homemonitor.activity.MonitorVideoActivity;
import com.yunos.tvhelper.ui.homemonitor.utils.NetConnectionType;
import com.yunos.tvhelper.ui.homemonitor.utils.NetworkManager;
import com.yunos.tvhelper.ui.homemonitor.utils.UserTrackSafehome;
import com.yunos.tvhelper.ui.homemonitor.utils.Util;
import com.yunos.safehome.view.MyDialog;
import com.yunos.safehome.view.MyDialog.LoginDialogListener;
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

public class VideoMonitorActivity extends Activity implements NetworkManager.INetworkListener{

    /**
     * Intent extra keys read in onCreate. DEVICE_KEY is passed to encodeString for every request,
     * and PEER_VISION is the peer's version string that selects the message path.
     */
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String DEVICE_KEY = "DEVICE_KEY";
    public static final String PEER_VISION = "PEER_VISION";

    /**
     * Intent extra key for the name that initScreen shows in the status bar.
     */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    private String mDisplayName = null;
    private String mDeviceId = null;
    private String mDeviceKey = null;
    private String mPeerVision = null;
    /**
     * Set only in onCreate: RTMP_MODE when the peer version is at least refVision, otherwise left
     * at CMNS_MODE. It decides how links are checked in startCall and ServicePollStat and how data
     * is pushed in pushMessageByType.
     */
    private int MessageMode = CMNS_MODE; //0：原先的数据通道模式 1：RTMP 模式 ,
    public static final int CMNS_MODE = 0;
    public static final int RTMP_MODE = 1;
    /**
     * Lowest peer version handled through the RTMP path; onCreate compares against it.
     */
    public static final String refVision = "1.3.0";
    private static final String TAG = "VideoMonitorActivity";
    /**
     * Call state from VideoChatConstants: Mode_RecvInvite when the engine reports an incoming
     * call, Mode_Chating after acceptInvite, Mode_PeerReceivedInvite after the peer's receive
     * notice.
     */
    private int mMode = VideoChatConstants.Mode_Unknown;
    /**
     * True between startVideo and stopVideo; callbacks check it before touching the UI, and it
     * makes a second stopVideo call return at once.
     */
    private boolean  mIsActivityRunning = false;

    /**
     * Holds at most the one remote SurfaceView created in playLiveVideo; cleared on stop and on
     * SDK errors.
     */
    private List<SurfaceView> mRemoteViews = new ArrayList<SurfaceView>();

    private TextView mTextBack = null;
    private Button mBtnMonitorEnd = null;

    private MyDialog mNetDialog = null;
    private VideoMonitorCallback videoMonitorCallback = null;
    private MonitorCallback monitorCallback = null;

    private WindowManager mWindowManager;
    private RelativeLayout mRlMonitorLoading;
    private static View mChatingView = null;
    private TextView mSpaceView;
    private View mMonitorStatusBar;
    private ImageView img_connect_loading;
    private TextView mMonitorConnectTip;
    private TextView mTvMonitorStatusName;
    private static View mStatTimeflow = null;
    private TextView mMonitor3GMeterTip;
    private TextView mMonitorTimeCostTip;
    private static RelativeLayout mChatLayoutContainer = null;


    /**
     * Process mobile byte counter taken when the invite is sent; the timer subtracts it to show
     * the traffic used since then.
     */
    private static long mInitTotalIOBytes = 0;
    /**
     * Value from getCurrentThreadID in onCreate, passed as the id to getCurrentProcessMobileMeter.
     */
    private static int mMyPid = 0;
    /**
     * Network type from checkNetworkType in startVideo; only the value 2 turns on the traffic
     * readout.
     */
    private static int mNetType = 0;
    /**
     * Set when the first decoded frame arrives and cleared by showStatInfo. While false, taps on
     * the overlay do not toggle it, and show() displays the loading layout instead of leaving the
     * video visible.
     */
    private boolean mVideoPlaying = false;
    /**
     * show and hide both check this flag, so repeated calls do not update the window layout again.
     */
    private boolean mIsShowing = false; // used to set if the status bar is showing

    /**
     * Per-second timer started on the first frame; it is static, so one timer is shared by every
     * instance of this activity.
     */
    private static Timer mTimer = null;
    /**
     * Seconds elapsed; reset to 0 when the timer starts and incremented by the task after each
     * display.
     */
    private static int mMonitorDurationTime = 0; //监控的时间
    private static String mStreamURL = null;
    private Button mBtnRecordPlayback = null;

    /**
     * One day in milliseconds; snapShot takes a new picture once at least this much time has
     * passed since the last one.
     */
    private static final long DAYMILLISECOND = 24 * 60 * 60 * 1000L;

    /**
     * Timeouts in milliseconds for setTimeoutTimer: 20 s after an invite is sent, and 30 s after
     * the call is accepted until the first frame.
     */
    private static final int sConnectTimeout    = 20000;  //服务器请求连接超时
    private static final int sReceiveVideoTimeout   = 30000; //接收视频超时
    private static final int  sCmnsConnectTimeout = 30000; //CMNS服务器连接超时时间

    /**
     * Used by show() and playLiveVideo as the MSG_ID_FADE_OUT delay.
     */
    private static final int sDefaultDelay = 3*1000;        // delay until the status disappear

    /**
     * Message ids handled by mHandler. They must stay in the range 0 to MSG_ID_MAX_NUM-1, because
     * onDestroy removes pending messages by looping over that range.
     */
    private static final int MSG_ID_FADE_OUT = 0;
    private static final int MSG_ID_TOGGLEBAR = 1;
    private static final int MSG_ID_MONITOR_RECONNECT = 2;
    private static final int MSG_ID_HANDLE_SDK_ERROR = 3;
    private static final int MSG_ID_STATBAR_SHOW = 4;
    private static final int MSG_ID_TEST_BUTTON_PB_SHOW = 5;
    private static final int MSG_ID_SERVICES_CHECK_CONNECT = 6;
    private static final int MSG_ID_SHOW_TIMER_INFO = 7;
    private static final int MSG_ID_SHOW_NETFLOW_INFO = 8;
    private static final int MSG_ID_SHOW_RESPONSE_MSG = 9;

    /**
     * One past the highest message id. An id at or above this value would stay pending after
     * onDestroy.
     */
    private static final int MSG_ID_MAX_NUM = 10;

    /**
     * Two layouts for the overlay window: wParams75 shows it at 75% opacity and wParams00 makes it
     * fully transparent. show and hide switch between them instead of adding and removing the
     * view.
     */
    private WindowManager.LayoutParams wParams75;
    private WindowManager.LayoutParams wParams00;
    /**
     * Peer info read from the engine when an incoming call is reported; if it is not valid, the
     * activity finishes instead of accepting.
     */
    private SenderInfo peerInfo;
    private RelativeLayout videoChatingLayout; //视频监控承载视频监控的布局
    private MyDialog loginDialog;

    /**
     * Dialog shown by onNetworkChanged when connectivity is lost while the activity runs.
     */
    private Dialog netDialog;
    private Context mContext;

    private static final String threadTAG = "playbackThread";
    /**
     * Background thread started once when the class loads; mPlaybackLooper is a Handler that posts
     * to that thread's looper.
     */
    private static HandlerThread mPlaybackThread = new HandlerThread(threadTAG);
    private static Handler mPlaybackLooper;
    static {
        mPlaybackThread.start();
        mPlaybackLooper = new Handler(mPlaybackThread.getLooper());
    }

    /**start Timer */
    private void startFlowCounterTimer() {
        // The task runs first at once, then every 1000 ms on the Timer's own thread, so it only
        // builds strings and posts them to mHandler for the text views.
        mTimer = new Timer();
        mMonitorDurationTime = 0;
        mTimer.schedule(new TimerTask() {
            public void run() {

                Log.i(TAG, "0428test mNetType:"+mNetType);
                // network type 2: count the traffic of this process
                if (mNetType == 2) {
                    // Reads the process's current mobile byte counter; its difference from
                    // mInitTotalIOBytes is the traffic used since the invite. Example: a delta of
                    // 1572864 bytes is 1.5 MiB and shows as "1.50 MB".
                    long curTotalBytes = MonitorController.getInstance().getCurrentProcessMobileMeter(mMyPid);
                    Log.i(TAG, "0428test curTotalBytes:"+curTotalBytes);
                    long deltaBytes = curTotalBytes - mInitTotalIOBytes;
                    float deltaMegaBytes = deltaBytes*1.0f/1024/1024;
                    DecimalFormat fnum = new DecimalFormat("#0.00");
                    String resultVal = fnum.format(deltaMegaBytes);
                    resultVal += " MB";
                    Log.i(TAG, "netMeter: " + resultVal);
                    Message netMsg = new Message();
                    netMsg.what = MSG_ID_SHOW_NETFLOW_INFO;
                    netMsg.obj = resultVal;
                    // Removing any pending update before sending keeps at most one readout queued,
                    // so a busy UI thread shows the latest value rather than a backlog.
                    mHandler.removeMessages(MSG_ID_SHOW_NETFLOW_INFO);
                    mHandler.sendMessage(netMsg);
                }

                DecimalFormat tnum = new DecimalFormat("#00");
                // Splits the elapsed seconds into hours, minutes and seconds, each padded to two
                // digits. Example: 3725 s gives 1 h, (3725-3600)/60 = 2 min and 3725-3600-120 = 5
                // s, shown as "01:02:05".
                int hours = mMonitorDurationTime/3600;
                int minutes = (mMonitorDurationTime-hours*60*60)/60;
                int seconds = mMonitorDurationTime-hours*60*60-minutes*60;
                String timeStrVal = tnum.format(hours) + ":";
                timeStrVal += tnum.format(minutes) + ":";
                timeStrVal += tnum.format(seconds);
                Message msg = new Message();
                msg.what = MSG_ID_SHOW_TIMER_INFO;
                msg.obj = timeStrVal;
                mHandler.removeMessages(MSG_ID_SHOW_TIMER_INFO);
                mHandler.sendMessage(msg);

                // Incremented after formatting, so the value shown on tick n is n-1 seconds.
                mMonitorDurationTime++;
            }
        }, 0, 1000);
    }

    /**
     * Cancels and drops the timer; does nothing when no timer is running.
     */
    private void stopFlowCounterTimer() {
        // stop timer
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Polls the link chosen by MessageMode. When the link is up the invite goes out; otherwise a
     * new MSG_ID_SERVICES_CHECK_CONNECT is queued for 1 s later, so polling repeats until the link
     * is up or onDestroy clears the queue.
     */
    private void ServicePollStat() {
        Log.v(TAG, "ServicePollStat");
        boolean isConnected = false;
        // Clearing first keeps only one poll pending, whether the call comes from startCall or
        // from the handler.
        mHandler.removeMessages(MSG_ID_SERVICES_CHECK_CONNECT);
        if(MessageMode == RTMP_MODE) {
            isConnected = MonitorController.getInstance().rtmpLinkOk();
        } else {
            isConnected = MonitorController.getInstance().cmnsLinkOk();
        }
        if(isConnected) {
            mHandler.removeMessages(MSG_ID_SERVICES_CHECK_CONNECT);
            safeStartCall(); //发送invite消息
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_ID_SERVICES_CHECK_CONNECT, 1000); //1秒后继续判断连接情况
        }

    }

    /**
     * Puts the overlay into status mode: it marks video as not playing, shows the bar with no
     * auto-hide, sets the text, and picks the loading animation for the four in-progress states or
     * the big camera icon for any other message. When the bar is already showing, show(-1) returns
     * at once and only the text and icon change.
     */
    private void showStatInfo(String msg) {
        mVideoPlaying = false;
        show(-1);
        if (null != msg) {
            Log.v(TAG, "showStatInfo,msg:"+msg);
            mMonitorConnectTip.setText(msg);
            // Compared against resource text, so the match follows the strings of the current
            // locale.
            if((msg.equals(getResources().getText(R.string.monitor_status_connecting)))
                ||(msg.equals(getResources().getText(R.string.monitor_status_receiving_video)))
                 ||(msg.equals(getResources().getText(R.string.monitor_reconnect)))
                 || (msg.equals(getResources().getText(R.string.monitor_status_cmns_disconnected)))
                ) {
                Log.i(TAG,"monitor_camera_connect_loading");
                img_connect_loading.setImageDrawable(getResources().getDrawable(R.drawable.monitor_camera_connect_loading));
            } else {
                img_connect_loading.setImageDrawable(getResources().getDrawable(R.drawable.monitor_camera_big));
                Log.i(TAG,"monitor_camera_big");
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_activity_videomonitor);

        UserTrackSafehome.onCreatePage("Phone_Monitor_Page");

        mContext = this;

        mMyPid = MonitorController.getInstance().getCurrentThreadID();

        // get deviceId to request video, device key and peer vision.
        Intent intent = getIntent();
        // A missing extra leaves the matching field null.
        mDisplayName = intent.getStringExtra(DISPLAY_NAME);
        mDeviceId = intent.getStringExtra(DEVICE_ID);
        mDeviceKey = intent.getStringExtra(DEVICE_KEY);
        mPeerVision = intent.getStringExtra(PEER_VISION);
        // Registers for connectivity changes; onNetworkChanged shows netDialog when the connection
        // is lost.
        NetworkManager.instance().registerStateChangedListener(this);
        netDialog = Util.createNoNetworkDialog(this);
        videoMonitorCallback = new VideoMonitorCallback();
        monitorCallback = new MonitorCallback();
        // MonitorController reports remote data to monitorCallback, which forwards it through
        // pushMessageByType.
        MonitorController.getInstance().setMonitorCallback(monitorCallback);
        // Parses the peer version string as a MonitorMessage so that its version field can be
        // read.
        MonitorController.MonitorMessage mMsg = MonitorController.MonitorMessage.parseString(mPeerVision);
        int result = -1;
        String vision = mMsg.getVersion();
        if(null != vision) {
            // The version is compared part by part as numbers. Any version at or after "1.3.0"
            // selects the RTMP message path. A missing version keeps result at -1, which means
            // CMNS.
            result = MonitorVideoActivity.compareVersion(vision, refVision);
        }
        if(result >= 0) {
            MessageMode = RTMP_MODE;
        } else {
            Log.v(TAG, "iniCmns");
            // CMNS mode starts the CMNS link here; startVideo and sendInvite call iniCmns again
            // before each use.
            AliVideoConference.getInstance().iniCmns();
        }
        // Inflates the overlay and adds it as a separate window. It must run after setContentView
        // and before onResume, whose startVideo uses these views.
        initGlobalVariables();

    }

    private int rtmpRetry() {
        if(!MonitorController.getInstance().rtmpLinkOk()) {
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "VideoMonitorActivity onDestroy");
        super.onDestroy();

        UserTrackSafehome.onDestroyPage("Phone_Monitor_Page");

        // Clears every handler message id, so no delayed reconnect, poll or timeout runs on a
        // destroyed activity.
        for (int msgid = 0; msgid < MSG_ID_MAX_NUM; msgid++) {
            mHandler.removeMessages(msgid);
        }
        // The overlay was added straight to the WindowManager, so it has to be removed here or the
        // window would outlive the activity.
        mWindowManager.removeView(mMonitorStatusBar);
    }

	/**
	 * Called from onResume. It marks the activity running, hooks up the CMNS listener when needed,
	 * resets the screen, sets up the engine for receive-only video, records the network type and
	 * starts the call. mIsActivityRunning must be true before startCall, because later status
	 * messages and dialogs check it.
	 */
	private void startVideo() {
	    mIsActivityRunning = true;
	    MonitorController.getInstance().setMonitorActivityState(true);
        if(MessageMode != RTMP_MODE) {
            Log.v(TAG, "AliVideoConference.getIntance().iniCmns");
            AliVideoConference.getInstance().iniCmns();
            // Incoming CMNS messages go to mMessageListener and from there to receiveMessage.
            MessageRouteManager.setListener(mMessageListener);
        }

        initScreen();
        initMMPC();
        mNetType = MonitorController.getInstance().checkNetworkType(mContext);
        if(mNetType == 2) {
        } else if(mNetType == 1) {
        } else {
        }

        startCall();
    }

    /**
     * Called from onPause; the early return makes a second call do nothing. The message listener
     * and engine callback are cleared before the call is stopped, then the overlay is hidden and
     * the video views are removed.
     */
    private void stopVideo() {
        if (!mIsActivityRunning) return;
        MonitorController.getInstance().setMonitorActivityState(false);
        mIsActivityRunning = false;
        MessageRouteManager.setListener(null);
        AliVideoConference.getInstance().setCallback(null);

        safeStopChat();
        hide();
        if(videoChatingLayout != null && videoChatingLayout.getChildCount()>0) {
            videoChatingLayout.removeAllViews();
        }
        mRemoteViews.clear();
    }

    /*
     * 弹出对话框
     */
    private void handlerSDKError(int msgId, boolean isDialogShow) {
        // The call is stopped before anything is shown, so an error ends the current session.
        safeStopChat();
        // The UI is only updated while the activity is running and not finishing; otherwise the
        // stop is the whole effect.
        if (!isFinishing() && mIsActivityRunning) {
            String msg = getResources().getText(msgId).toString();
            showStatInfo(msg);
            mRemoteViews.clear();
            Log.v(TAG, "tend to create dialog: " + isDialogShow);
            if(isDialogShow){
                // Dismisses any earlier error dialog, so only one is on screen.
                if (null != mNetDialog && mNetDialog.isShowing()) {
                    mNetDialog.dismiss();
                }
                mNetDialog = createDialog(this, msgId);
                if (null != mNetDialog) {
                    Log.v(TAG, "handlerSDKError show dialog");
                    mNetDialog.show();
                }
            }
        }

    }

    /**
     * Records the starting byte counter for the traffic readout, shows the connecting state, and
     * sends the invite, which also starts the 20 s response timeout.
     */
    private void safeStartCall() {//发送invite事件
        mInitTotalIOBytes = MonitorController.getInstance().getCurrentProcessMobileMeter(mMyPid);
        String msgInfo = getResources().getText(R.string.monitor_status_connecting).toString();  //"正在连接视频监控服务器，请稍候..."
        // 发送 invite
        showStatInfo(msgInfo);
        String msgStat = getResources().getText(R.string.monitor_stat_connecting).toString();
        mMonitorTimeCostTip.setText(msgStat);
        sendInvite();

    }

    /**
     * 检测服务器是否连接
     */
    private void startCall() {

        setClickStop();
        if (!Util.isNetworkConnected(this) && mIsActivityRunning) {
            String noNetMsg = getResources().getText(R.string.monitor_network_unconnected).toString();
            showStatInfo(noNetMsg);
        } else {
            boolean isConnected = false;
            // RTMP mode skips the link check and sends the invite at once; CMNS mode waits for
            // cmnsLinkOk and polls through ServicePollStat.
            if(MessageMode == RTMP_MODE) {
                isConnected = true;
            } else {
                Log.i(TAG,"cmnsLinkOk: "+MonitorController.getInstance().cmnsLinkOk());
                isConnected = MonitorController.getInstance().cmnsLinkOk();
            }
            if ( !isConnected ) { //判断CMNS服务器连接状况
                String msgInfo = getResources().getText(R.string.monitor_status_cmns_disconnected).toString();  // "与服务器断开连接"
                showStatInfo(msgInfo);
                ServicePollStat();

            } else { //连接上了服务器
                safeStartCall();
            }
        }

    }

    // 产生session标识
    private String genSessionId() {
        // Builds a 16-character id from SecureRandom: values 0-25 map to the letters 'a' to 'z'
        // and 26-35 map to the digits '0' to '9'. Example: 3 gives 'd', and 30 gives 30%10+48,
        // which is '0'. A new id per invite lets receiveMessage drop replies from older sessions.
        String sessionId = "";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            char ca;
            int tnum = random.nextInt(36);
            if (tnum < 26)
                ca = (char) (tnum % 26 + 97);
            else
                ca = (char) (tnum % 10 + 48);
            sessionId += ca;
        }
        return sessionId;
    }

    /**
     * Schedules the "server no response" text to appear after delayMs. Any pending response
     * message is removed first, so each call replaces the previous deadline; the first decoded
     * frame removes it.
     */
    private void setTimeoutTimer(long delayMs) {
        Log.v(TAG, "safehome setTimeoutTimer：delayMs："+delayMs);
        String strInfo = getResources().getText(R.string.monitor_server_no_response).toString();
        Message msg = new Message();
        msg.what = MSG_ID_SHOW_RESPONSE_MSG;
        msg.obj = strInfo;
        mHandler.removeMessages(MSG_ID_SHOW_RESPONSE_MSG);
        mHandler.sendMessageDelayed(msg, delayMs);
    }

    /**
     * Shows a reply text after 10 ms through the same message id, which also cancels any pending
     * timeout text.
     */
    private void showResponseMsg(String strInfo) {
        Message msg = new Message();
        msg.what = MSG_ID_SHOW_RESPONSE_MSG;
        msg.obj = strInfo;
        mHandler.removeMessages(MSG_ID_SHOW_RESPONSE_MSG);
        mHandler.sendMessageDelayed(msg, 10);
    }

    /**
     * Session id of the latest invite. It is null before the first one, and then receiveMessage
     * drops every message because no session id can match.
     */
    private String mSessionId = null;

   // 发送请求
    private void sendInvite() {
        if(MessageMode != RTMP_MODE) {
            Log.v(TAG, "AliVideoConference.getInstance().iniCmns()");
            AliVideoConference.getInstance().iniCmns();
        }
        // Each invite, including a reconnect, gets a new session id, so replies to earlier invites
        // no longer match.
        mSessionId = genSessionId();
        // The request word is encoded with the device key and wrapped in a MonitorMessage of type
        // "rsa" together with the session id and this app's version name.
        String enMsg = MonitorController.getInstance().encodeString("REQUEST_MONITOR", mDeviceKey);
        MonitorMessage monitorMsg = new MonitorMessage(enMsg, "rsa", mSessionId, Util.getVersionName(getApplicationContext()));
        String msgString = monitorMsg.toString();
        Log.v(TAG, "tend to send a new monitor request: "+monitorMsg.getSendCount());
        // Sends the request to mDeviceId, then arms the 20 s no-response timeout.
        MonitorController.getInstance().sendRemoteData(mDeviceId, msgString);
        setTimeoutTimer(sConnectTimeout);


    }

    //发送取消消息
    private void requestHangup() {
        // A cancel is sent only after an invite has set a session id, and it reuses that id.
        if (mSessionId != null) {
            String enMsg = MonitorController.getInstance().encodeString("CANCEL_MONITOR", mDeviceKey);
            MonitorMessage msg = new MonitorMessage(enMsg, "rsa", mSessionId, Util.getVersionName(getApplicationContext()));
            String msgString = msg.toString();
            Log.v(TAG, "tend to send a cancel request:"+msg.getSendCount());
            if (msgString != null) {
                MonitorController.getInstance().sendRemoteData(mDeviceId, msgString);
            } else {
                Log.v(TAG, "msgString is null!!");
            }
        }
    }

    /**
     * Called when the engine reports an incoming call. Unless the mode is already chatting, it
     * switches the timeout to 30 s for the first frame, shows the receiving state and marks the
     * mode as chatting; the call is accepted in either case.
     */
    private void acceptInvite() {
        Log.v(TAG, "acceptInvite ...");
        // Mode_Chating marks an accepted call. A second accept only logs, but acceptCall still runs.
        if (mMode != VideoChatConstants.Mode_Chating) {
            setTimeoutTimer(sReceiveVideoTimeout); //点击发送后，在接收请求期间的动画状态显示
            String msgInfo = getResources().getText(R.string.monitor_status_receiving_video).toString();
            showStatInfo(msgInfo);
            mMode = VideoChatConstants.Mode_Chating;
        } else {
            Log.e(TAG, "error status");
        }
        AliVideoConference.getInstance().acceptCall(this);
    }

    private void setClickStop() {
        if (mBtnMonitorEnd != null) {
        }
    }

    /**
     * Ends the current session: it takes the daily snapshot before stopCall, while the call is
     * still up, then sends a cancel to the device, stops the engine call and stops the duration
     * timer.
     */
    private void safeStopChat() {
        Log.w(TAG, "safeStopChat!");
        snapShot();
        if (mMode == VideoChatConstants.Mode_Chating) {
            Log.v(TAG, "stopCall");
            requestHangup();
            AliVideoConference.getInstance().stopCall();
        } else {
            Log.v(TAG, "requestHangup");
            requestHangup();
            AliVideoConference.getInstance().stopCall();
        }

        stopFlowCounterTimer();

    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        UserTrackSafehome.onResumePage("Phone_Monitor_Page");
        // Each resume starts a new call and onPause stops it, so leaving and coming back
        // reconnects.
        startVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
        UserTrackSafehome.onPausePage("Phone_Monitor_Page");
        stopVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop");
    }

    // 点击返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v(TAG, "onKeyDown keyCode:" + keyCode);
        // Back or home ends the call before the default key handling runs, which finishes the
        // activity on back.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            safeStopChat();
            UserTrackSafehome.onButtonClick("Phone_Btn_Back");
        }
        return super.onKeyDown(keyCode, event);
    }

    // 点击事件定义
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgInfo;
            if (null != msg) {
                switch (msg.what) {
                case MSG_ID_HANDLE_SDK_ERROR:
                    // arg1 is the string resource id to show; an arg2 of 1 also opens the retry
                    // dialog.
                    int msgId = msg.arg1;
                    boolean isDialogShow = false;
                    if (msg.arg2 == 1)
                        isDialogShow = true;
                    handlerSDKError(msgId, isDialogShow);
                    break;
                case MSG_ID_TOGGLEBAR:
                    toggleMonitorStatusBarVisiblity();
                    break;
                case MSG_ID_FADE_OUT:
                    hide();
                    break;
                // Reconnect after a hang-up or cancel: shows the reconnect text and sends a fresh
                // invite with a new session id.
                case MSG_ID_MONITOR_RECONNECT:
                    msgInfo = getResources().getText(R.string.monitor_reconnect).toString();
                    showStatInfo(msgInfo);
                    sendInvite();
                    break;
                case MSG_ID_STATBAR_SHOW:
                    show(-1);
                    break;
                case MSG_ID_SERVICES_CHECK_CONNECT:
                    ServicePollStat();
                    break;
                case MSG_ID_SHOW_TIMER_INFO:
                    msgInfo = (String)msg.obj;
                    if(null != msgInfo) {
                        mMonitorTimeCostTip.setText(msgInfo);
                    }
                    break;
                case MSG_ID_SHOW_NETFLOW_INFO:
                    msgInfo = (String)msg.obj;
                    if(null != msgInfo) {
                        mMonitor3GMeterTip.setText(msgInfo);
                        // The traffic readout is made visible on its first update, so it appears
                        // only on network type 2.
                        if(mMonitor3GMeterTip.getVisibility() != View.VISIBLE) {
                            mMonitor3GMeterTip.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case MSG_ID_SHOW_RESPONSE_MSG:
                    msgInfo = (String)msg.obj;
                    if(null != msgInfo) {
                        showStatInfo(msgInfo);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Finds the views, inflates the overlay, the chat view and the time-flow panel, and adds the
     * overlay as its own window. The overlay starts transparent with wParams00 and is not
     * focusable, so key events keep going to the activity.
     */
    private void initGlobalVariables() {
        Log.v(TAG, "initGlobalVariables...");
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mChatLayoutContainer = (RelativeLayout) findViewById(R.id.videoMonitorLayout);
        mMonitorStatusBar = getLayoutInflater().inflate(R.layout.monitor_view_status_bar, null);
        mChatingView = getLayoutInflater().inflate(R.layout.monitor_activity_videomonitor_chatview, null);
        mRlMonitorLoading = (RelativeLayout) mMonitorStatusBar.findViewById(R.id.rl_monitor_status_loading);

        mSpaceView = (TextView) mMonitorStatusBar.findViewById(R.id.for_addView);
        img_connect_loading = (ImageView) mMonitorStatusBar.findViewById(R.id.img_monitor_connect_loading);
        mMonitorConnectTip = (TextView) mMonitorStatusBar.findViewById(R.id.tv_monitor_connect_tip);
        mTvMonitorStatusName = (TextView) mMonitorStatusBar.findViewById(R.id.tv_monitor_status_name);
        mStatTimeflow = getLayoutInflater().inflate(R.layout.monitor_status_timeflow, null);
        mMonitor3GMeterTip = (TextView) mStatTimeflow.findViewById(R.id.tv_monitor_3g_meter);
        mMonitorTimeCostTip = (TextView) mStatTimeflow.findViewById(R.id.tv_monitor_time_cost);

        mTextBack = (TextView)mMonitorStatusBar.findViewById(R.id.mytext_back);
        // The back text on the overlay ends the call and closes the activity.
        mTextBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserTrackSafehome.onButtonClick("Phone_Btn_EndMonitor");
                Log.w(TAG, "setClickStop !!!!!!!!!");
                safeStopChat();
                finish();
            }
        });

        wParams75 = new WindowManager.LayoutParams();
        wParams75.width = WindowManager.LayoutParams.MATCH_PARENT;
        wParams75.height = WindowManager.LayoutParams.MATCH_PARENT;
        wParams75.alpha = 0.75f;
        wParams75.format = PixelFormat.TRANSLUCENT;
        wParams75.flags |= (WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        wParams00 = new WindowManager.LayoutParams();
        wParams00.width = WindowManager.LayoutParams.MATCH_PARENT;
        wParams00.height = WindowManager.LayoutParams.MATCH_PARENT;
        wParams00.alpha = 0.f;
        wParams00.format = PixelFormat.TRANSLUCENT;
        wParams00.flags |= (WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        mWindowManager.addView(mMonitorStatusBar, wParams00);
        // Taps toggle the overlay only while video plays. The pending fade-out and toggle are
        // removed first, so the bar does not hide right after the toggle shows it.
        mMonitorStatusBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.v(TAG, "mMonitorStatusBar onClicked, mVideoPlaying: " + mVideoPlaying);
                if (mVideoPlaying) { //视频未播放时不切换状态条
                    mHandler.removeMessages(MSG_ID_FADE_OUT);
                    mHandler.removeMessages(MSG_ID_TOGGLEBAR);
                    mHandler.sendEmptyMessage(MSG_ID_TOGGLEBAR);
                }
            }
        });

        mChatLayoutContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mChatLayoutContainer onClicked, mVideoPlaying: " + mVideoPlaying);
                if (mVideoPlaying) {
                    mHandler.removeMessages(MSG_ID_FADE_OUT);
                    mHandler.removeMessages(MSG_ID_TOGGLEBAR);
                    mHandler.sendEmptyMessage(MSG_ID_TOGGLEBAR);
                }
            }
        });

    }

    /**
     * Shows the overlay and hides it again after sDefaultDelay.
     */
    private void show() {
        show(sDefaultDelay);
    }

    // the status bar disappears automatically after delayMillis if it is positive
    private void show(int delayMillis) {
        Log.v(TAG, "show status info");
        // Does nothing when the bar is already showing, so the delay set by an earlier call stays
        // in force.
        if (mWindowManager != null && mMonitorStatusBar != null && !mIsShowing) {
            mWindowManager.updateViewLayout(mMonitorStatusBar, wParams75);
            if(mVideoPlaying) {
                mRlMonitorLoading.setVisibility(View.INVISIBLE); //弹状态条的时候使用这种方式
            } else {
                // Without video, the chat container is cleared and the spacer height is set: a
                // resource value in portrait, or 40% of the window height in landscape (a 1080 px
                // high window gives 432 px).
                mChatLayoutContainer.removeAllViews();
                // 根据设备方向设置主动畫框上面的多余的额布局高度
                if(screenIsPortrait()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            Integer.parseInt(getResources().getString(R.string.loading_margin_top_protrait)),
                            0);
                    mSpaceView.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            getWindowHeight()*4/10,0);
                    mSpaceView.setLayoutParams(params);

                }
                mRlMonitorLoading.setVisibility(View.VISIBLE);
            }
            mIsShowing = true;
            // A delay of zero or less leaves the bar up until hide() or a toggle.
            if (delayMillis > 0) {
                mHandler.removeMessages(MSG_ID_FADE_OUT);
                mHandler.sendEmptyMessageDelayed(MSG_ID_FADE_OUT, delayMillis);
            }
        }
    }

    /**
     * Makes the overlay transparent again instead of removing it, so the window stays attached
     * until onDestroy.
     */
    private void hide() {
        Log.v(TAG, "hide status info");
        if (mWindowManager != null && mMonitorStatusBar != null && mIsShowing) {
            mWindowManager.updateViewLayout(mMonitorStatusBar, wParams00);
            mIsShowing = false;
        }
    }

    private void toggleMonitorStatusBarVisiblity() {
        if (mIsShowing) {
            hide();
        } else {
            show();
        }
    }

    private VideoEncoderType codecType = null;
    private int channelID = -1;

    /**
     * Stores the channel and codec reported by the engine; playLiveVideo uses both when the first
     * frame arrives.
     */
    private void updateRemoteVideoRender(final int channel, final int codecTypeId) {
        codecType = VideoEncoderType.from(codecTypeId);
        channelID = channel;// 每次onResume时视频都会重新回调到这里，含channelID和codeType等参数
    }

    /*******
     * 初始化MMPC *******
     */
    private void initMMPC() {
        // Sets up the engine for a one-way view: video is received and decoded in software, audio
        // is not received, and nothing is sent.
        AliVideoConference.getInstance().setEnableVoiceRecv(false);//不接收语音
        AliVideoConference.getInstance().setEnableVideoRecv(true);//接收视频
        AliVideoConference.getInstance().setEnableAudioSend(false);
        AliVideoConference.getInstance().setEnableVideoSend(false);
        AliVideoConference.getInstance().setVideoDecodeImplType(VideoCodecImplType.sw);
        AliVideoConference.getInstance().setCallback(videoMonitorCallback);

    }


    private void sendAppData(String checkList, String action) {
    }

    /**
     * Sends a string to the peer. The RTMP path wraps it in a PushMessage and sends it over the
     * conference client's push channel; the CMNS path routes it through MessageRouteManager with
     * targetType. Empty data or missing self info only writes a log.
     */
    private void pushMessageByType(int targetType, String targetID, String data) {
        SenderInfo selfInfo = AliVideoConference.getInstance().getSelfInfo();
        if (data == null || data.length() == 0 || selfInfo == null) {
            Log.e(TAG, "push failed! data:" + data + ";selfInfo:" + selfInfo);
        } else if(MessageMode == RTMP_MODE){
            Log.i(TAG,"sendRtmpMsg,selfinfo:"+ selfInfo);
            // The self kp is used both as the sender kp and as the device id in the push header.
            String devId = selfInfo.getKp();
            SenderInfo SendselfInfo = new SenderInfo(selfInfo.getId(),
                                    selfInfo.getKp(), devId);
            PushMessage pushMessage = new PushMessage("monitor", 1,
                                             SendselfInfo, 1, "com.yunos.safehome.pushmessage", data);
            String strMsg = pushMessage.toString();
            AliVideoConference.getInstance().getConferenceClient().sendDataByPs(targetID,
                     strMsg.getBytes(), strMsg.length());
        } else {
            MessageRouteManager.sendByType(this, targetType, targetID, "monitor", 1, "com.yunos.safehome.pushmessage", data);
        }
    }

    /**
     * Returns null when the activity is finishing and not running, and handlerSDKError checks for
     * null before showing. Confirm retries startCall; cancel leaves the no-response text.
     */
    public MyDialog createDialog(Activity activity, int msgId) {
        if (activity.isFinishing() && !mIsActivityRunning) {
            return null;
        }
        loginDialog = new MyDialog(this);
        loginDialog.setTitle(msgId);
        loginDialog.setLoginDialogListener(new LoginDialogListener() {
            @Override
            public void positiveListener() {
                startCall();
                loginDialog.dismiss();
            }

            @Override
            public void negativeListener() {
                mMonitorConnectTip.setText(getResources().getText(R.string.monitor_server_no_response));
                loginDialog.dismiss();
            }
        });
        return loginDialog;
    }

    // 网络状态改变事件
    @Override
    public void onNetworkChanged(boolean isConnected, NetConnectionType lastType, NetConnectionType currentType) {
        // Only a loss while running opens netDialog; a returning connection does not restart the
        // call by itself.
        if (isConnected) {
            Log.v(TAG, "network connected!");
        } else {
            Log.v(TAG, "network break!");
            if (mIsActivityRunning) {
                netDialog.show();
            }
        }
    }
    //初始化屏幕
    private void initScreen() {
        // Keeps the screen on while the monitor view is active.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mDisplayName != null)
            mTvMonitorStatusName.setText(mDisplayName);

        mChatingView.setFocusable(true);
        if (mChatLayoutContainer.getChildCount() > 0) {
            mChatLayoutContainer.removeAllViews();
        }

    }

    /*
     * 判断屏幕是横屏还是竖屏， true为竖屏，false为横屏
     */
    private boolean screenIsPortrait() {
        // Portrait means taller than wide; a square display counts as landscape.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        boolean result = false;
        if (dm.heightPixels > dm.widthPixels) {
            result = true;
        }
        return result;
    }

    /*
     * 设置视频双向标示时的window大小
     */
    private void addDisplayView() {
        // Fits a 4:3 box inside the display. A screen wider than 4:3 uses the full height, so
        // 1920x1080 gives 1440x1080; otherwise the full width is used, so 1080x1920 gives
        // 1080x810. The box is centred horizontally in landscape and vertically in portrait.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int xpx = dm.widthPixels; //宽
        int ypx = dm.heightPixels;//高
        int screenWidth = xpx;
        int screenHeight = ypx; //视频同比压缩在屏幕中间
        float videoScale = 4 / 3f;
        int videoWidth;
        int videoHeight;
        if (screenWidth * 1.0f / screenHeight > videoScale) {
            videoHeight = screenHeight;
            // Adding 0.5f rounds to the nearest pixel, while the other branch truncates.
            videoWidth = (int) (videoHeight * videoScale + 0.5f);
        } else {
            videoWidth = screenWidth;
            videoHeight = (int) (videoWidth / videoScale);
        }
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        if (xpx > ypx)
            layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        else
            layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);

        // The video view and the time-flow panel use the same box, so the readouts sit on top of
        // the video.
        mChatLayoutContainer.removeAllViews();
        mChatLayoutContainer.addView(mChatingView, layoutParam); //mChatingView：远程视频显示去添加到container上
        mChatLayoutContainer.addView(mStatTimeflow, layoutParam); //mStatTimeflow:提示信息时间流动界面

    }

    /*---播放实时视频---*/
    private void playLiveVideo() {
        // 3秒后状态条消失
        mHandler.removeMessages(MSG_ID_FADE_OUT);
        mHandler.sendEmptyMessageDelayed(MSG_ID_FADE_OUT, sDefaultDelay);

        // Add RemoteRender
        addDisplayView();
        // A render surface is made for the codec reported by notifyUpdateRemoteVideoRender; if
        // that fails, only a log is written and the container keeps the empty chat view.
        SurfaceView remoteRender = VideoRender.createRemoteRender(this, codecType, false);
        if (remoteRender == null) {
            Log.i(TAG, "createRemoteRender failed");
        } else {
            mRemoteViews.clear();
            mRemoteViews.add(remoteRender);
            RelativeLayout.LayoutParams remoteLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The video host layout lives inside mChatingView, so addDisplayView must have
            // attached that view first.
            videoChatingLayout = (RelativeLayout) mChatLayoutContainer.findViewById(R.id.videoMonitoringLayout); //找到远程视频显示承载的布局
            if (videoChatingLayout.getChildCount() > 0) {
                videoChatingLayout.removeAllViews();
            }
            videoChatingLayout.addView(mRemoteViews.get(0), remoteLayoutParam); //把远程视频数据添加到布局中显示出来，只是在显示文本和视频数据添加到同一个布局
            try {
                // Binds the stored engine channel to the new surface; an engine error is only
                // logged.
                VideoRender.updateRemoteVideoRender(channelID, remoteRender);
            } catch (AvEngineException e) {
                Log.e(TAG, "updateRemoteVideoRender failed, channel: " + channelID);
                e.printStackTrace();
            }

        }
    }

    /**
     * Receives outgoing data from MonitorController and pushes it with target type 1.
     */
    private class MonitorCallback implements MonitorController.MonitorCallback {

        /**
         * device status
         *
         * @param checkList
         */
        @Override
        public void notifyFecthOnlineStatus(String checkList) {
            sendAppData(checkList , "checkOnline");
        }

        // CMNS消息
        @Override
        public void notifyRemoteData(String targetDeviceId, String message) {
            Log.v(TAG, "notifyRemoteData:"+targetDeviceId);
            pushMessageByType(1, targetDeviceId, message);
        }

    }

    /**
     * MMPC监控回调类
     */
     class VideoMonitorCallback implements AliVideoConference.ConferenceCallback {
        // 接收Invite
        @Override
        public void notifyAcceptCall() {
            Log.v(TAG, "Notify UI: Recivie Invite");
            mMode = VideoChatConstants.Mode_RecvInvite; //被监控设备
            //针对同时呼叫的一边接受
            if (mMode != VideoChatConstants.Mode_RecvInvite) {
                Log.v(TAG, "unsupport video chat mode!");
                finish();
            } else {
                peerInfo = AliVideoConference.getInstance().getPeerInfo();
                Log.v(TAG, "peerInfo");
                // An invalid peer closes the activity instead of accepting the call.
                if (peerInfo.isValid()) {
                    Log.v(TAG, "acceptInvite!");
                    acceptInvite();
                } else {
                    Log.e(TAG, "PeerInfo is invalid!");
                    finish();
                }
            }
        }

        @Override
        public void notifyHungUp() {
            Log.v(TAG, "Self HungUp");
            safeStopChat();
            Log.i(TAG, "reconnect with peer ...");
            // Reconnects 1 s after a local hang-up; removing the pending message first keeps only
            // one reconnect queued.
            mHandler.removeMessages(MSG_ID_MONITOR_RECONNECT);
            mHandler.sendEmptyMessageDelayed(MSG_ID_MONITOR_RECONNECT, 1000l);
        }

        // 接收Accept
        @Override
        public void notifyPeerAcceptCall() {
            Log.v(TAG, "Notify UI: Peer Accept Call");
        }

        // 接收到Cancel消息 一般是双向同时监控时出现，需要尝试重连
        @Override
        public void notifyPeerCancelCall() {
            Log.v(TAG, "Notify UI: Peer Cancel Call");
            safeStopChat();
            Log.i(TAG, "reconnect with peer ...");
            mHandler.removeMessages(MSG_ID_MONITOR_RECONNECT);
            mHandler.sendEmptyMessageDelayed(MSG_ID_MONITOR_RECONNECT, 1000l);
        }

        // 接收Receive消息
        @Override
        public void notifyPeerReceiveCall() {
            Log.v(TAG, "Notify UI: Peer receive Call");
            mMode = VideoChatConstants.Mode_PeerReceivedInvite;// 接收到对方receive，只需不接收对方视频数据
        }

        // 监控设备时被设备占线
        @Override
        public void notifyOtherDeviceAccept() {
            Log.v(TAG, "notifyOtherDeviceAccept");
            Message msg = new Message();
            msg.what = MSG_ID_HANDLE_SDK_ERROR;
            msg.arg1 = R.string.monitor_busy_tip;
            msg.arg2 = 0; // 以文字显示busy，不弹dialog
            mHandler.removeMessages(MSG_ID_HANDLE_SDK_ERROR);
            mHandler.sendMessage(msg);
        }

        @Override
        public void notifyNetworkAbnormal(Message msg) {
            Log.v(TAG, "notifyNetworkAbnormal");
            Message netMsg = new Message();
            netMsg.what = MSG_ID_HANDLE_SDK_ERROR;
            netMsg.arg1 = R.string.conference_fail_network_error;
            // An arg2 of 1 opens the retry dialog as well as showing the text.
            netMsg.arg2 = 1;
            mHandler.removeMessages(MSG_ID_HANDLE_SDK_ERROR);
            mHandler.sendMessage(netMsg);
        }

        @Override
        public void notifyPeerHungUp() {
            Log.v(TAG, "Peer hung up!");
            safeStopChat();
            Log.i(TAG, "reconnect with peer");
            mHandler.removeMessages(MSG_ID_MONITOR_RECONNECT);
            // A peer hang-up waits 3 s before reconnecting, longer than the 1 s used for a local
            // hang-up or a cancel.
            mHandler.sendEmptyMessageDelayed(MSG_ID_MONITOR_RECONNECT, 3000l);
        }

        // 呼叫设备时，设备占线
        @Override
        public void notifyPeerBusy() {
            Log.v(TAG, "notifyPeerBusy");
            Message msg = new Message();
            msg.what = MSG_ID_HANDLE_SDK_ERROR;
            msg.arg1 = R.string.monitor_busy_tip;
            msg.arg2 = 0; // 以文字显示busy，不弹dialog
            mHandler.removeMessages(MSG_ID_HANDLE_SDK_ERROR);
            mHandler.sendMessage(msg);
        }

        @Override
        public void notifyConferenceFailed(Message msg) {
            // Any failure stops the session first. The error code then picks internal, server or
            // network text, each with the retry dialog; codes not listed, or a null code, only
            // stop the session.
            safeStopChat();
            ConferenceErrorCode errorCode = (ConferenceErrorCode) msg.obj;
            if (null != msg.obj) {
                switch (errorCode) {
                case VeError:
                case AudioEngineError:
                case VideoEngineError:
                case FailedToStartMicphoneServer:
                    // internal error
                    Log.v(TAG, "notifyConferenceFailed internal error");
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
                    Log.v(TAG, "notifyConferenceFailed server error");
                    Message svrMsg = new Message();
                    svrMsg.what = MSG_ID_HANDLE_SDK_ERROR;
                    svrMsg.arg1 = R.string.conference_fail_server_error;
                    svrMsg.arg2 = 1;
                    mHandler.removeMessages(MSG_ID_HANDLE_SDK_ERROR);
                    mHandler.sendMessage(svrMsg);
                    break;
                case NetEngineError:
                case NetEngineOnconnectFailure:
                    // network issue
                    Log.v(TAG, "NetEngineOnconnectFailure");
                    Message netMsg = new Message();
                    netMsg.what = MSG_ID_HANDLE_SDK_ERROR;
                    netMsg.arg1 = R.string.conference_fail_network_error;
                    netMsg.arg2 = 1;
                    mHandler.removeMessages(MSG_ID_HANDLE_SDK_ERROR);
                    mHandler.sendMessage(netMsg);
                    break;
                default:
                    break;
                }
            }
        }

        // 初始化视频，未使用到msg
        @Override
        public void notifyInitVideoRender(Message msg) {
            Log.v(TAG, "Notify Peer Init VideoRender");
        }

        // 向对端发送消息
        @Override
        public void notifyRemoteData(String peerID, byte[] data) {// peerID为对方的deviceID
            // Target type 1 marks the monitored device; any other peer is sent with type 0.
            int idType = 0;
            if (peerID.equalsIgnoreCase(mDeviceId))
                idType = 1;
            VideoChatMessage conferenceMsg = new VideoChatMessage();
            conferenceMsg.mCmd = 1;
            conferenceMsg.mData = Base64.encodeToString(data, Base64.DEFAULT); // 转换为base64,因为chat为字符串格式，byte为二进制数据，转换容易丢失数据
            Log.v(TAG, "AliVideoConference request send msg to: " + peerID);

            // The Base64 text is packed as a command-1 VideoChatMessage inside a "chat"
            // MonitorMessage with the current session id, the same form that receiveMessage
            // accepts.
            MonitorMessage msg = new MonitorController.MonitorMessage(conferenceMsg.getPackData(), "chat", mSessionId,
                                        Util.getVersionName(getApplicationContext()));

            pushMessageByType(idType, peerID, msg.toString());

        }

        @Override
        public void notifyUpdateRemoteVideoRender(int channel, int codecTypeId) {
            Log.v(TAG, "notify UpdateRemoteVideoRender");
            Log.v(TAG, "channel:" + channel + ";codecTypeId:" + codecTypeId);
            // Ignored when the activity is not running.
            if (mIsActivityRunning) {
                updateRemoteVideoRender(channel, codecTypeId);
            }
        }

        @Override
        public void notifyVideoFirstDecodedFrameComing() {
            Log.v(TAG, "notify VideoFirstDecodedFrameComing");
            // Runs once per playback: it cancels the pending no-response text, hides the loading
            // view, starts the duration timer and shows the video. mVideoPlaying is set even when
            // the activity is not running, so later frames are ignored until showStatInfo clears
            // it.
            if(!mVideoPlaying) {
                mHandler.removeMessages(MSG_ID_SHOW_RESPONSE_MSG);
                mRlMonitorLoading.setVisibility(View.INVISIBLE);
                startFlowCounterTimer();
                if (mIsActivityRunning) {
                    //First Video Frame Received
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
            Log.v(TAG, "notifyReceiveRtmpPushMsg");
            if (mIsActivityRunning) {
                // The payload is decoded with the platform default charset; len is only logged.
                String message = new String(data);
                Log.d(TAG, "onMessage, received a message1, len: "+len);
                PushMessage msg = PushMessage.parseString(message);
                // Two formats are accepted: a PushMessage whose content is a MonitorMessage or,
                // when that parse fails, a Base64-encoded MonitorMessage. A Base64 decode error
                // drops the message.
                if (msg == null) {
                    String messagedecode;
                    try {
                        messagedecode = new String(Base64.decode(message, Base64.DEFAULT));
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "recv msg from pushserver, but decode failed");
                        return;
                    }
                    MonitorMessage mMsg = MonitorMessage.parseString(messagedecode);
                    if (mMsg == null) {
                        Log.v(TAG,"recv msg from pushserver,but parse failed,msg="+messagedecode);
                    } else {
                        // RTMP messages carry no device id, id or kp, so a "chat" message sets
                        // peer info with null fields.
                        receiveMessage(mMsg, null, null, null);
                    }
                } else {
                    Log.v(TAG, "recv msg from ps, kp="+msg.getSendInfo().getKp()+" deviceId="+msg.getSendInfo().getDeviceId()+" type="+msg.getAppType()+" action="+msg.getAction()+" cmd="+msg.getCmd()+" content="+msg.getMessageContent());
                    String monitorMsg = msg.getMessageContent();
                    if (monitorMsg != null) {
                        MonitorMessage mMsg = MonitorMessage.parseString(monitorMsg);
                        receiveMessage(mMsg, null, null, null);
                    }
                }
            }
        }

    }

    private MessageListener mMessageListener = new MessageListener() {
        @Override
        public void onReceive(String kp, String deviceID, String id,
                String appType, int cmd, String action, String data) {
            if (data != null) {
                Log.d(TAG, "AgentService, you receive a message");
                // Sets up the engine on demand if a message arrives before initMMPC has run.
                if (!AliVideoConference.getInstance().isInited()) {
                    initMMPC();
                }
                MonitorMessage mMsg = MonitorMessage.parseString(data);
                receiveMessage(mMsg, deviceID, id, kp);
            }
        }

        @Override
        public void onServiceConnected() {
            Log.v(TAG, "onServiceConnected!!!!!");
        }

        @Override
        public void onServiceDisconnected() {
            Log.v(TAG, "onServiceDisconnected!!!!!");
        }
    };

    /**重新设置各种view属性
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the video layout for the new size while video plays, refreshes an open error
        // dialog, and resets the loading spacer height for the new orientation.
        super.onConfigurationChanged(newConfig);
        if (mVideoPlaying) {
            playLiveVideo();
        }


        if (null != mNetDialog && mNetDialog.isShowing()) {
            mNetDialog.resetView();
        }


        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(mSpaceView != null && mRlMonitorLoading != null) {
                //根据设备方向设置主动画框上面的多余的额布局高度
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getWindowHeight()*4/10,0);
                getResources().getString(R.string.loading_margin_top_landscape);
                mSpaceView.setLayoutParams(params);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(mSpaceView != null && mRlMonitorLoading != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        Integer.parseInt(getResources().getString(R.string.loading_margin_top_protrait)),0);
                mSpaceView.setLayoutParams(params);
            }
        }
    }

    /**
     * Copies srcFile to dstFile in 1024-byte chunks. Returns true only after a full copy, and
     * false when the source is missing or any I/O error occurs.
     */
    private boolean copyFile(String dstFile, String srcFile) {
        int bytesum = 0;
        int byteread = 0;
        boolean ret = false;
        try {
            File oldfile = new File(srcFile);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(srcFile);
                FileOutputStream fs = new FileOutputStream(dstFile);
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
                fs.close();
                inStream.close();
                ret = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "filecopy failed");
        }
        return ret;
    }

    /**
     * Saves a frame of the remote render as this device's picture about once a day: when at least
     * 24 h have passed, or the day of the month has moved ahead. Example: a last picture at 23:00
     * on the 5th and a current time of 08:00 on the 6th give 6-5 = 1, so a new one is taken after
     * 9 h.
     */
    private void snapShot() {
        //get snapshot.
        long lastPicTime = Util.getPicTime(getBaseContext(), mDeviceId);
        long currentTime = System.currentTimeMillis();
        Date lastPicDate = new Date(lastPicTime);
        Date currentDate = new Date(currentTime);
        if(currentTime-lastPicTime >= DAYMILLISECOND
                || currentDate.getDate()-lastPicDate.getDate()>=1) {
            ConferenceClient mP2PConference = AliVideoConference.getInstance().getConferenceClient();
            if(null != mP2PConference) {
                String picFile = getFilesDir().getPath() + "/" + mDeviceId;
                String tmpPicFile = getFilesDir().getPath()+"/snapPic.tmp";
                int[] bright = new int[1];
                //获取屏幕
                int ret =  mP2PConference.getRenderSnapshot(1, tmpPicFile, bright);
                if(0 == ret) {
                    Log.i(TAG, "mP2PConference.getRenderSnapshot ok, bright: "+bright[0]);
                    if(0 == bright[0]) {
                        // The change flag is "false" while the file is replaced and is set to
                        // "true" after the time is stored; the cached bitmap for the device is
                        // then cleared.
                        Util.setPicChange(mContext, mDeviceId, "false");
                        copyFile(picFile, tmpPicFile);
                        Util.setPicTime(mContext, mDeviceId, currentTime);
                        Util.setPicChange(mContext, mDeviceId, "true");
                        Util.clearBitmapFromMemCache(mDeviceId);
                    }
                } else {
                    Log.e(TAG, "mP2PConference.getRenderSnapshot failed");
                }
            }
        }
    }

    private int getWindowHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;

    }

    /**
     * Entry point for all incoming monitor messages from both paths. Messages with no session id,
     * or one other than mSessionId (compared ignoring case), are dropped. "chat" messages feed the
     * engine; "responce" messages map a device error code to a status text.
     */
    private void receiveMessage(MonitorMessage mMsg, String deviceID, String id,
            String kp) {
        if(mMsg == null){
            Log.e(TAG, "mMsg is null");
            return;
        }
        if(null == mMsg.getSessionId() || !(mMsg.getSessionId().equalsIgnoreCase(mSessionId))) {
            Log.w(TAG, "remote session id is:"+mMsg.getSessionId()+";local session id is:"+mSessionId);
            return;
        } else {
            Log.v(TAG,"phone:code:"+mMsg.getMessageCode()+";revCount:"+mMsg.getRevCount()+";session id:"+mMsg.getSessionId());
        }
        if ("chat".equals(mMsg.getMessageCode())) {
            String s;
            // The peer address is the device id on the CMNS path, or the kp when no device id is
            // given.
            if (deviceID != null) {
                s = deviceID;
            } else {
                s = kp;
            }
            SenderInfo senderInfo = new SenderInfo(id, s, deviceID);
            // Peer info is only set outside a running conference, so a call in progress keeps its
            // peer.
            if (!AliVideoConference.getInstance().inConferenceNow()) {
                AliVideoConference.getInstance().setPeerInfo(senderInfo);
            }

            // here parse the messgae and deliver it
            VideoChatMessage videoMsg = VideoChatMessage.parsePackData(mMsg.getMessageData());
            Log.v(TAG,"videoMsg:"+videoMsg);
            // Only command 1 carries engine data; other commands are ignored.
            if (videoMsg.mCmd == 1) { // peer-to-peer messages
                AliVideoConference.getInstance().recvReceiverData(videoMsg.mData);
            }
        } else if ("responce".equals(mMsg.getMessageCode())){
            String errorCode=mMsg.getMessageData();
            Log.v(TAG,"receive error code: "+errorCode);
            if( errorCode != null ){
                // Each known error code replaces the pending timeout with its own text; OK and
                // unknown codes leave the timeout running.
                if(MonitorErrorCode.MONITOR_DISABLE.toString().equalsIgnoreCase(errorCode)){
                    String strInfo = getResources().getText(R.string.monitor_peer_service_not_open).toString();
                    showResponseMsg(strInfo);
                }else if(MonitorErrorCode.CAMERA_OPEN_FAIL.toString().equalsIgnoreCase(errorCode)){
                    String strInfo = getResources().getText(R.string.monitor_peer_camera_error).toString();
                    showResponseMsg(strInfo);
                }else if (MonitorErrorCode.NOT_GRANTED.toString().equalsIgnoreCase(errorCode)) {
                    String strInfo = getResources().getText(R.string.monitor_account_not_granted).toString();
                    showResponseMsg(strInfo);
                }else if(MonitorErrorCode.CONFERENCE_RUNNING.toString().equalsIgnoreCase(errorCode)){
                    String strInfo = getResources().getText(R.string.monitor_peer_in_conference).toString();
                    showResponseMsg(strInfo);
                }else if( MonitorErrorCode.CAMERA_INUSING.toString().equalsIgnoreCase(errorCode)){
                    String strInfo = getResources().getText(R.string.monitor_cameraa_inusing).toString();
                    showResponseMsg(strInfo);
                }else if(MonitorErrorCode.OK.toString().equalsIgnoreCase(errorCode)){
                }
            }
        }
    }
}
