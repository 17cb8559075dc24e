/*
 * Runs one phone-to-phone video call on a full-screen page, from dialling or answering through to
 * teardown. onCreate reads the launch bundle into mCallingList, builds the views, makes the local
 * user the big-window owner, and then either dials or accepts through callAction or, when restored
 * from the floating window, restarts the timer and resubscribes the remote. Engine callbacks and
 * event-bus events are posted to the UI thread. There they move SophonSurfaceViews between the
 * big, small and multi containers, tracked by mBigVideoRTCUserId, with checkMultNum choosing the
 * one-to-one or group layout on each call. onDestroy runs clearAllData, which writes call records,
 * leaves the room and sets the shared VideoCall state back to idle.
 */
package com.youku.phonevideochat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.youku.phonevideochat.R;
import com.youku.phonevideochat.base.BaseActivity;
import com.youku.phonevideochat.fragment.SpacesItemDecoration;
import com.youku.phonevideochat.passportLogin.AliRtcPassport;
import com.youku.phonevideochat.service.PhoneFloatMgr;
import com.youku.phonevideochat.utils.APPConstants;
import com.youku.phonevideochat.utils.DialHandler;
import com.youku.phonevideochat.vcAdapter.PhoneCallingMultAdapter;
import com.youku.phonevideochat.widget.VCItemClick;
import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.bean.DialTypeStatus;
import com.youku.videochatbase.data.ContactManager;
import com.youku.videochatbase.utils.CallingRTCUtils;
import com.youku.videochatbase.utils.DialJudgeUserInfo;
import com.youku.videochatbase.utils.DialRecordManager;
import com.youku.videochatbase.utils.DialUtils;
import com.youku.videochatsdk.accs.ACCSEventType;
import com.youku.videochatsdk.bean.RemoteUserBean;
import com.youku.videochatsdk.bean.RoomUserList;
import com.youku.videochatsdk.mtop.MTopSDK;
import com.youku.videochatsdk.utils.ConsumeTime;
import com.youku.videochatsdk.utils.CountTimer;
import com.youku.videochatsdk.utils.ThreadUtils;
import com.youku.videochatsdk.utils.UTManager;
import com.youku.videochatsdk.utils.VCLog;
import com.youku.videochatsdk.vcUpdateDevice.VCSharePreference;
import com.youku.videochatsdk.videocall.UserInfo;
import com.youku.videochatsdk.videocall.VideoCall;

import java.util.ArrayList;
import java.util.HashMap;

import org.webrtc.sdk.SophonSurfaceView;

/**
 * Serves as the VideoCall listener for remote hang-ups, preview start and remote-user changes. It
 * is also the CountTimer owner that is told when a contact's answer timeout expires, and the click
 * handler for rows of the participant list.
 */
public class PhoneCallingActivity extends BaseActivity implements View.OnClickListener, VideoCall.OnRemoteHangUpListener, VideoCall.OnPreviewStartListener, VideoCall.OnAddRemoteUser, CountTimer.TimeOutOwner, VCItemClick {

    private static String TAG = "PhoneCallingActivity";

    /**
     * Platform broadcast action and extra key for a stream volume change; VolumeBroadcastReceiver
     * matches the first and reads the second.
     */
    private final static String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private final static String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    private ViewGroup mCameraImageContainer;//摄像头
    private ViewGroup mVolumeImageContainer;//声音
    private ViewGroup mHangupImageContainer;//挂断
    private ViewGroup mSmallwinImageContainer;//小窗口
    private ImageView mCameraImage;
    private ImageView mVolumeImage;
    private TextView mCameraTxt;
    private TextView mVolumeTxt;
    private TextView mHangupTxt;
    private TextView mSmallwinTxt;

    private RelativeLayout mCallingBottomActionArea;//底部按钮容器

    private LinearLayout mCallingBottomActionAreaInner;//底部按钮容器内层


    private RelativeLayout mCallingTopArea;//头像、姓名、通话时间显示区域
    private TextView mCallingTopUserName;//名字
    private ImageView mCallingTopImageView;//头像
    private TextView mTimecall;//通话时间
    /**
     * Local camera preview surface, created in initView and handed to the engine in
     * initRTCEngineAndStartPreview; initLocalBean records it as localUserBean's surface.
     */
    private SophonSurfaceView bigVideoView;
    /**
     * Holds bigVideoView at the start, or a remote surface once one-to-one video begins; in group
     * mode it is emptied and hidden.
     */
    private LinearLayout bigVideoViewLayout;
    /**
     * Big container used only in group mode, holding the surface of the participant picked in
     * updateRemoteDisplayD.
     */
    private LinearLayout mMultVideoViewLayout;
    /**
     * Small picture-in-picture box for one-to-one calls; a tap on it swaps big and small through
     * onBigVideoChange.
     */
    private LinearLayout singleVideoViewLayout;
    /**
     * Outer box of the small window, sized and pinned to the top right by updateLayoutParams.
     */
    private RelativeLayout singleVideoViewLayoutContainer;

    private RecyclerView mRemoteListView;
    private PhoneCallingMultAdapter mRemoteAdapter;

    /**
     * True when this device answers an invitation and false when it placed the call. It decides
     * accept versus call in callAction, whether the ring plays, whether the invite header shows,
     * and the direction stored in call records.
     */
    private boolean isCalled;
    private String roomId;//房间号
    /**
     * Serializes the surface moves in updateRemoteDisplayD and onBigVideoChange so that neither
     * sees the other's half-finished parent swap.
     */
    private Object mSurfaceLock = new Object();

    /**
     * The local participant. initLocalBean gives it bigVideoView as its surface and sets isLocal,
     * and shutCamera mirrors the camera state into cameraClose.
     */
    private RemoteUserBean localUserBean = new RemoteUserBean();//本地ID信息
    /**
     * Starts as localUserBean. In one-to-one mode it becomes the remote bean on first arrival and
     * stays the remote even after onBigVideoChange swaps containers. Which side is really in the
     * big container is held only by mBigVideoRTCUserId.
     */
    private RemoteUserBean mBigVideoUserBean;//大窗口身份
    /**
     * True until updateRemoteDisplayD takes its first one-to-one path. updateSubscribe uses it to
     * resubscribe only after that placement has happened.
     */
    private boolean mHasFirstCalling = true;
    /**
     * Arms group mode so that exactly one remote surface may take the multi container. VCOnClick
     * and the big participant's hang-up set it, and updateRemoteDisplayD clears it when it places
     * a surface.
     */
    private boolean mChangeRemote = true;

    private boolean audioMute = false;//静音
    private boolean videoMute = false;//摄像头

    /**
     * Contacts taking part in the call. A size above one switches every layout decision to group
     * mode; roomUserCallbackAction appends to it and onRemoteHangUpThread removes from it.
     */
    private ArrayList<ContactRecord> mCallingList = new ArrayList<>();//通话用户信息
    /**
     * APPConstants call source read from the bundle; it stays -1 only when the intent or its
     * extras are absent.
     */
    private int mCallType = -1;
    /**
     * Seconds already talked before the call moved to the floating window, read back from
     * "useTime" and added to each timer tick.
     */
    private long mSmallLength = 0;
    private LinearLayout mCallingCameraCloseArea;//关闭摄像头区域
    private ImageView  mCallingCameraCloseImageView;//关闭摄像头头像区域
    private ViewGroup  mCallingSingleCameraClose;//关闭摄像头区域
    private ImageView  mCallingSingleCameraCloseImageView;//关闭摄像头头像区域
    private ImageView  mCallingMultiCameraCloseImageView;//关闭摄像头头像区域

    /**
     * RTC user id whose surface fills the big container, or the multi container in group mode.
     * Comparing it with VCSharePreference.getRTCUsrID() tells whether the local preview is the big
     * one.
     */
    private String mBigVideoRTCUserId;

    /**
     * Set once updateRemoteDisplayD handles a remote track. It gates switchFloat and picks OK or
     * NG as the dial status in updateCallResultData.
     */
    private boolean mCallingStart = false;//通话开始
    /**
     * Set just before handing off to the floating window, so clearAllData only stops the counter
     * and leaves the channel open.
     */
    private boolean isFloatWindows = false;
    /**
     * Elapsed call seconds including mSmallLength, refreshed on every tick. Call records, UT
     * events and the floating-window bundle all use it.
     */
    private long mUseTime = 0L;

    private boolean hasSend12002 = false;
    private long startTime = 0L;
    private long rtcStartTime = 0L;

    /**
     * Set by the hang-up button so that exitRoom sends unInvite instead of cancelling;
     * clearAllData resets it.
     */
    private boolean isHandUpBySelf = false;
    private boolean isTimeout = false;


    private static int S_CALLING_TIME_OUT = 60 * 1000; //通话最大延时1分钟后将自动消失
    /**
     * Both timeouts are in milliseconds: 60 000 per contact for startTimeOut and 10 000 before the
     * bottom buttons hide.
     */
    private static int S_CALLING_MENU_DISAPPEAR_TIME_OUT = 10 * 1000;//通话界面按钮10s后消失

    private VolumeBroadcastReceiver mVolumeBroadcastReceiver = new VolumeBroadcastReceiver();

    @Override
    public void VCOnClick(Object object) {
        // Rows in the participant list deliver ContactRecord objects; any other object, or a
        // record with no RTC id, is ignored.
        if(object instanceof ContactRecord){
            ContactRecord contactRecord = (ContactRecord)object;
            if (TextUtils.isEmpty(contactRecord.rtcUserId)) {
                VCLog.d("ottvideochatsdk", " record : " + contactRecord.toString() + " rtcUserId is null");
                return;
            }

            // Hides the group camera-off placeholder and re-arms mChangeRemote, so the next remote
            // track from updateRemoteDisplayD may take the multi container.
            findViewById(R.id.phone_calling_multi_video_close_area).setVisibility(View.GONE);
            mChangeRemote = true;

            VCLog.d("ottvideochatsdk","VCOnClick record : "+contactRecord.rtcUserId + " ,VideoCall.getInstance().getmUserInfo().getmRTCUserId() : "+VideoCall.getInstance().getmUserInfo().getmRTCUserId());
            // Unsubscribes every other participant first, so only the chosen user's track is still
            // coming in.
            unSubScribe(contactRecord.rtcUserId);
            // Choosing yourself puts the local preview back into the big layout. Choosing a remote
            // subscribes it, and its track arrives later through updateRemoteDisplay.
            if(contactRecord.rtcUserId.equalsIgnoreCase(VideoCall.getInstance().getmUserInfo().getmRTCUserId())){

                bigVideoViewLayout.setVisibility(View.VISIBLE);
                bigVideoViewLayout.removeAllViews();
                bigVideoViewLayout.addView(bigVideoView);
                mBigVideoRTCUserId = VideoCall.getInstance().getmUserInfo().getmRTCUserId();

            }else {
                VideoCall.getInstance().subScribe(contactRecord.rtcUserId,true);
            }
        }
    }

    private class VolumeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

             if (intent == null) {
                return;
            }

            int streamType = -1;

            String action = intent.getAction();
            if (VOLUME_CHANGED_ACTION.equals(action)) {
                streamType = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. getIntentData must fill mCallingList, mCallType and mSmallLength
        // before initView uses mSmallLength for the timer text. initView must create bigVideoView
        // before initLocalBean and updateLayoutParams use it, and initData must create the adapter
        // before any engine callback checks for it.
        super.onCreate(savedInstanceState);
        VCLog.d("ottvideochatsdk"," PhoneCallingActivity onCreate");
        setContentView(R.layout.phone_calling_activity_layout);
        getIntentData();
        initView();
        updateLayoutParams(true);
        initLocalBean();
        initData();

        // A fresh call records the start time, dials or accepts, and starts the preview. It then
        // sets header, list and big-view visibility from the contact count. With three contacts
        // the header and list hide and showBigView(true) runs; with one contact the header and
        // list show and showBigView(false) runs.
        if(mCallType != APPConstants.RECOVERY_FROM_SMALLWINDOW){
            startTime = System.currentTimeMillis();
            callAction();
            initRTCEngineAndStartPreview();
            showInviteInfo(!checkMultNum());
            showVideoList(!checkMultNum());
            showBigView(checkMultNum());

        }else{

            // Restoring from the floating window restarts the counter from mSmallLength and closes
            // the floating service. It forces the big layout and resubscribes the online remote so
            // its track comes back through updateRemoteDisplay.
            hasSend12002 = true;
            updateTimer();
            stopFloatService();
            showInviteInfo(false);
            showVideoList(!checkMultNum());
            initRTCEngineAndStartPreview();
            showBigView(true);
            String rtcUserId = VideoCall.getInstance().getOnlineRemoteUsers();
            if(!TextUtils.isEmpty(rtcUserId)){
                VideoCall.getInstance().subScribe(rtcUserId,true);
            }

        }

    }

    private boolean checkMultNum() {
        // Group mode means more than one contact: one contact gives false and two give true. It is
        // re-evaluated on every call, so the layout follows list changes made by
        // roomUserCallbackAction and onRemoteHangUpThread.
        if(mCallingList != null && mCallingList.size() > 1){
            VCLog.d("ottvideochatsdk","checkMultNum true");
            return true;
        }
        VCLog.d("ottvideochatsdk","checkMultNum false");
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        VCLog.d(TAG,"onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VCLog.d(TAG,"onResume");

        // Sends a page-exposure UT event on each resume, carrying the elapsed seconds, the group
        // flag and the participant count.
        HashMap map = new HashMap();
        map.put("use_time",mUseTime);
        map.put("multi",String.valueOf(checkMultNum()));
        map.put("people",mCallingList.size());
        map.put("spm","a2o4r.b57692894");

        UTManager.instance().sendRequestToUT("Videochat_fullscreen",2001,"Videochat_manypeople",map);

    }

    @Override
    protected void onPause() {
        super.onPause();
        VCLog.d(TAG,"onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        VCLog.d(TAG,"onStop");
    }

    private void clearAllData(){
        // Stops the ring first so it can never outlive the page, whichever branch runs below.
        RingPlayer.getInstance().release();

        // A normal end stamps and stores the call records before clearRemoteData empties the
        // adapter that updateCallResultDataAll reads from. It then notifies the server, leaves the
        // RTC channel and sends the end events. After a floating-window handoff only the counter
        // stops, because the floating service keeps the call going.
        if(!isFloatWindows){
            VCLog.d("ottvideochatsdk","clearAllData");
            CountTimer.getInstance().stopCounter();
            updateCallResultDataAll();
            sentCallResultToDial();
            clearRemoteData();
            exitRoom();
            VideoCall.getInstance().leaveChannel();
            sendUT12003();
            sendUTLeaveChannel();
        }else{
            VCLog.d("ottvideochatsdk","clearAllData false");
            CountTimer.getInstance().stopCounter();
        }
        isHandUpBySelf = false;
        isTimeout = false;

        // Both branches end with the shared user state set to idle.
        VideoCall.getInstance().setUserState(UserInfo.STATE_IDLE);

        VCLog.d("ottvideochatsdk","PhoneCallingActivity clearAllData setUserState STATE_IDLE");
    }

    private void exitRoom(){

        // The server notice depends on the shared user state. While chatting, a self hang-up sends
        // unInvite for the room and every phone in mCallingList. While the ring is still playing,
        // the invitation is cancelled instead. isTimeout suppresses both.
        if(VideoCall.getInstance().getmUserInfo().isUserVideoChating() && isHandUpBySelf && !isTimeout){
            VCLog.d("ottvideochatsdk","KEYCODE_BACK in calling activity now user is in chating hang up");
            MTopSDK.unInvite(VideoCall.getInstance().getmRoomId(),getPhones(),null);
        }else if(VideoCall.getInstance().getmUserInfo().isUserRingPlaying() && !isTimeout){
            VCLog.d("ottvideochatsdk","KEYCODE_BACK in calling activity now user is in ringingplayer hang up");
            MTopSDK.cancleInvite(VideoCall.getInstance().getmRoomId(), getPhones(), null);
        }
        VideoCall.getInstance().setUserState(UserInfo.STATE_IDLE);
        VCLog.d("ottvideochatsdk","PhoneCallingActivity exitRoom setUserState STATE_IDLE");

    }

    private void initView() {
        // Keeps the screen on for as long as the call page is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        long starttime = System.currentTimeMillis();
        mCameraImageContainer = (ViewGroup) findViewById(R.id.phone_calling_camera_image_container);
        mVolumeImageContainer = (ViewGroup) findViewById(R.id.phone_calling_volume_image_container);
        mHangupImageContainer = (ViewGroup) findViewById(R.id.phone_calling_hangup_image_container);
        mSmallwinImageContainer = (ViewGroup) findViewById(R.id.phone_calling_small_win_image_container);

        mCameraImage = (ImageView) findViewById(R.id.phone_calling_camera_image);
        mVolumeImage = (ImageView) findViewById(R.id.phone_calling_volume_image);
        mCameraTxt = (TextView) findViewById(R.id.phone_calling_camera_txt);
        mVolumeTxt = (TextView) findViewById(R.id.phone_calling_volume_txt);
        mHangupTxt = (TextView) findViewById(R.id.phone_calling_hangup_txt);
        mSmallwinTxt = (TextView) findViewById(R.id.phone_calling_small_win_txt);

        mCallingBottomActionArea = (RelativeLayout) findViewById(R.id.phone_calling_bottom_action_area);
        mCallingBottomActionAreaInner = (LinearLayout) findViewById(R.id.phone_calling_bottom_action_area_inner);
        mTimecall = (TextView) findViewById(R.id.phone_calling_time_cal);

        //初始化Timmer时刷新时间
        if(mSmallLength > 0){
            // Shows the restored elapsed time before the first tick arrives; for example,
            // mSmallLength 125 passes 126 to secondToTime.
            mTimecall.setText(CountTimer.getInstance().secondToTime(mSmallLength + 1));
        }

        bigVideoViewLayout = (LinearLayout) findViewById(R.id.phone_calling_big_video);
        // bigVideoView is built from the application context with a transparent background and
        // added to the big container as the local preview.
        bigVideoView = new SophonSurfaceView(getApplicationContext());
        bigVideoView.setBackgroundColor(0);
        bigVideoViewLayout.addView(bigVideoView);

        mMultVideoViewLayout = (LinearLayout) findViewById(R.id.phone_calling_big_video_mult);
        // Multi and single containers start hidden. The single container listens for clicks so a
        // tap can swap big and small video.
        mMultVideoViewLayout.setVisibility(View.GONE);

        singleVideoViewLayout = (LinearLayout) findViewById(R.id.phone_calling_single_video);
        singleVideoViewLayout.setVisibility(View.GONE);
        singleVideoViewLayout.setOnClickListener(this);

        singleVideoViewLayoutContainer = (RelativeLayout) findViewById(R.id.phone_calling_single_video_container);

        mRemoteListView = (RecyclerView) findViewById(R.id.phone_calling_remote_listview);

        mCameraImageContainer.setOnClickListener(this);
        mVolumeImageContainer.setOnClickListener(this);
        mHangupImageContainer.setOnClickListener(this);
        mSmallwinImageContainer.setOnClickListener(this);

        mCallingTopArea = (RelativeLayout) findViewById(R.id.phone_calling_top_area);
        mCallingTopUserName = (TextView) findViewById(R.id.phone_calling_top_user_name);
        mCallingTopImageView = (ImageView) findViewById(R.id.phone_calling_top_header_image);
        mCallingCameraCloseArea = (LinearLayout) findViewById(R.id.phone_calling_camera_close_area);
        mCallingCameraCloseImageView = (ImageView)findViewById(R.id.phone_calling_camera_close);

        mCallingSingleCameraClose = (ViewGroup) findViewById(R.id.phone_calling_single_video_close_area);
        mCallingSingleCameraCloseImageView = (ImageView)findViewById(R.id.phone_calling_single_video_close);

        mCallingMultiCameraCloseImageView = (ImageView) findViewById(R.id.phone_calling_multi_video_close);

        ConsumeTime.getConsumeTime("initView",starttime);

    }

    private void setBottomAreaShow(boolean status) {

        // Showing the bar requests focus and brings it to the front so it draws above the video
        // surfaces. Hiding uses INVISIBLE, so the bar keeps its layout space.
        if (status) {
            mCallingBottomActionArea.requestFocus();
            mCallingBottomActionArea.setVisibility(View.VISIBLE);
            mCallingBottomActionArea.bringToFront();
        } else {
            mCallingBottomActionArea.setVisibility(View.INVISIBLE);
        }

    }

    private void initRTCEngineAndStartPreview() {
        long starttime = System.currentTimeMillis();
        // Registers this activity for preview and hang-up callbacks before the engine starts
        // rendering into bigVideoView. The remote-user listener is attached only after the join
        // parameters are set.
        VideoCall.getInstance().setmOnPreviewStartListener(this);
        VideoCall.getInstance().setmOnHangUpListener(this);
        VideoCall.getInstance().initRTCEngineAndStartPreview(bigVideoView);

        VideoCall.getInstance().setDeviceOrientationMode();

        VideoCall.getInstance().openJoinChannelBeforeNeedParams();

        VideoCall.getInstance().setmOnAddRemoteUser(this);

        ConsumeTime.getConsumeTime("initRTCEngineAndStartPreview",starttime);

    }

    @Override
    public void updateRemoteDisplay(final String rtcUserId, final AliRtcEngine.AliRtcAudioTrack audioTrack, final AliRtcEngine.AliRtcVideoTrack videoTrack) {

        // Engine callback; the real work is posted to the UI thread, so the ConsumeTime figure
        // below covers only the posting.
        VCLog.i("ottvideochatsdk", "updateRemoteDisplay rtcUseId : " + rtcUserId);
        long startTime = System.currentTimeMillis();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A remote track means that user answered, so its invite timeout is cancelled (the
                // RTC id is first converted to a uid) and the invite header is hidden.
                removeTimeOutByOwner((CallingRTCUtils.callingConvertRTCUserIdToUid(rtcUserId)));
                refreshInviteShow();
                updateRemoteDisplayD(rtcUserId, audioTrack, videoTrack);

            }
        });
        ConsumeTime.getConsumeTime("updateRemoteDisplay",startTime);
    }

    @Override
    public void onUserAudioMuted(final String rtcUserId, final boolean mute) {

        long starTime = System.currentTimeMillis();

        VCLog.i("ottvideochatsdk", "onUserAudioMuted rtcUserId : " + rtcUserId + " ,mute : " + mute);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only group mode reacts, and only for the participant in the multi container, by
                // showing or hiding the muted-speaker icon.
                if(checkMultNum()) {
                    if (!TextUtils.isEmpty(mBigVideoRTCUserId) && mBigVideoRTCUserId.equals(rtcUserId)) {
                        if (mute) {
                            findViewById(R.id.phone_calling_multi_volume_image).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.phone_calling_multi_volume_image).setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        ConsumeTime.getConsumeTime("onUserAudioMuted",starTime);
    }

    private ContactRecord getCallingListConcatRecord(String id){
        // Case-insensitive match on contact id; returns the first match, or null when none
        // matches.
        for(ContactRecord contactRecord : mCallingList){
            if(contactRecord.id.equalsIgnoreCase(id)){
                return contactRecord;
            }
        }
        return null;
    }


    private String getUserLogoUrl(String id){
        // The contact book avatar wins. The call-list record is used only when the contact book
        // has no record at all. A contact-book record with an empty avatar gives "" without
        // looking at the call list.
        String url = "";
        ContactRecord tmpRecord = ContactManager.getInstance().getContactInfoByUser(id);
        if(tmpRecord != null && !TextUtils.isEmpty(tmpRecord.avatarUrl)){
            VCLog.d("ottvideochatsdk","getUserLogoUrl = "+tmpRecord.avatarUrl);
            return tmpRecord.avatarUrl;
        } else if(tmpRecord == null && getCallingListConcatRecord(id) != null){
            return getCallingListConcatRecord(id).avatarUrl;
        }
        return url;
    }

    @Override
    public void onUserVideoMuted(final String rtcUserId, final boolean mute) {
        long starttime = System.currentTimeMillis();
        VCLog.i("ottvideochatsdk", "onUserVideoMuted rtcUserId : " + rtcUserId + " ,mute : " + mute);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In one-to-one mode the placeholder goes over whichever container the muted user
                // fills: big when it is mBigVideoRTCUserId, small otherwise. The avatar comes from
                // the single contact in mCallingList.
                if(!checkMultNum()) {

                    mRemoteListView.setVisibility(View.GONE);

                    // Stores the camera state on mBigVideoUserBean, which in one-to-one mode is
                    // the remote bean once the first track is placed.
                    mBigVideoUserBean.cameraClose = mute;

                    if (mute) {

                        if (mBigVideoRTCUserId.equals(rtcUserId)) {
                            mCallingCameraCloseArea.setVisibility(View.VISIBLE);
                            bigVideoViewLayout.setVisibility(View.GONE);
                            DialHandler.loadImage(PhoneCallingActivity.this, mCallingCameraCloseImageView, getInviteAvatarUrl());
                        } else {
                            mCallingSingleCameraClose.setVisibility(View.VISIBLE);
                            singleVideoViewLayout.setVisibility(View.GONE);
                            DialHandler.loadImage(PhoneCallingActivity.this, mCallingSingleCameraCloseImageView, getInviteAvatarUrl());
                        }

                    } else {

                        if (mBigVideoRTCUserId.equals(rtcUserId)) {
                            mCallingCameraCloseArea.setVisibility(View.GONE);
                            bigVideoViewLayout.setVisibility(View.VISIBLE);
                        } else {
                            mCallingSingleCameraClose.setVisibility(View.GONE);
                            singleVideoViewLayout.setVisibility(View.VISIBLE);
                        }
                    }

                }else{

                    // In group mode the one-to-one small placeholder is always hidden, and only
                    // the participant in the multi container gets a camera-off avatar, looked up
                    // by uid.
                    mCallingSingleCameraClose.setVisibility(View.GONE);

                    if (mBigVideoRTCUserId.equals(rtcUserId)) {

                        if(mute){

                            findViewById(R.id.phone_calling_multi_video_close_area).setVisibility(View.VISIBLE);
                            mMultVideoViewLayout.setVisibility(View.GONE);

                            String uid = CallingRTCUtils.callingConvertRTCUserIdToUid(rtcUserId);
                            DialHandler.loadImage(PhoneCallingActivity.this, mCallingMultiCameraCloseImageView,getUserLogoUrl(uid) );

                        }else{
                            findViewById(R.id.phone_calling_multi_video_close_area).setVisibility(View.GONE);
                            mMultVideoViewLayout.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        });
        ConsumeTime.getConsumeTime("onUserVideoMuted",starttime);
    }

    private void updateTimer() {

        long startime = System.currentTimeMillis();

        VCLog.d("ottvideochatsdk","updateTimer");
        // Sends the call-begin UT event with the current mUseTime, hides the invite header and
        // clears pending timeouts before starting the call counter.
        HashMap<String,String> map = new HashMap();
        map.put("spm-cnt","a2o4r.b36337622.1_1.1");
        map.put("yt_id", AliRtcPassport.getInstance().getYtid());
        map.put("yt_name",AliRtcPassport.getInstance().getYtName());
        map.put("starttime",String.valueOf(mUseTime));
        UTManager.instance().sendRequestToUT("videochat_conv_mob",2101,"vvbegin",map);

        showInviteInfo(false);
        CountTimer.getInstance().removeTimeOut();
        // Each tick gives seconds since the counter started, plus mSmallLength when restored. With
        // mSmallLength 125 and count 10, the screen shows 135 and mUseTime becomes 135.
        CountTimer.getInstance().startCounter(new CountTimer.Update() {
            @Override
            public void onUpdate(final int count) {
                // Guards ticks that arrive before or after the views exist.
                if (mTimecall == null) {
                    return;
                }
                int countSec = count;
                if (mSmallLength > 0) {
                    countSec = count + (int) mSmallLength;
                }
                mUseTime = countSec;
                mTimecall.setText(CountTimer.getInstance().secondToTime(countSec));
            }
        });

        ConsumeTime.getConsumeTime("updateTimer",startime);
    }

    private AliRtcEngine.AliVideoCanvas createCanvasIfNull(AliRtcEngine.AliVideoCanvas aliVideoCanvas) {
        // Reuses the engine's canvas when it already has a view. Otherwise it creates a canvas
        // with a new SophonSurfaceView from the activity context, using automatic render mode.
        if (aliVideoCanvas == null
                || aliVideoCanvas.view == null) {// 本端没有视频或者正则drawing整个view时,还需要重新创建surfaceView
            aliVideoCanvas = new AliRtcEngine.AliVideoCanvas();
            SophonSurfaceView surfaceView = new SophonSurfaceView(this);

            VCLog.d("ottvideochatsdk","surfaceView =  "+surfaceView);

            aliVideoCanvas.view = surfaceView;
            aliVideoCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        }
        return aliVideoCanvas;
    }

    private RemoteUserBean convertRemoteUserInfo(AliRtcRemoteUserInfo remoteUserInfo, AliRtcEngine.AliVideoCanvas cameraCanvas) {

        long startTime = System.currentTimeMillis();

        // Returns null when there is no remote info or no canvas, and also when the adapter has
        // not been created yet. updateRemoteDisplayD treats null as "do not place".
        if (remoteUserInfo == null || cameraCanvas == null) {
            VCLog.e("ottvideochatsdk", "convertRemoteUserInfo is null, remoteUserInfo " + remoteUserInfo + " ,cameraCanvas : " + cameraCanvas);
            ConsumeTime.getConsumeTime("convertRemoteUserInfo",startTime);

            return null;
        }
        if(mRemoteAdapter == null){
            VCLog.e("ottvideochatsdk", "convertRemoteUserInfo mRemoteAdapter null");
            ConsumeTime.getConsumeTime("convertRemoteUserInfo",startTime);

            return null;
        }
        VCLog.d("ottvideochatsdk", "convertRemoteUserInfo rtcUserId : " + remoteUserInfo.getUserID());

        // uid is derived from the RTC id. The surface comes from the canvas, and startChat plus a
        // timestamp mark the user as live.
        RemoteUserBean remoteUserBean = new RemoteUserBean(CallingRTCUtils.callingConvertRTCUserIdToUid(remoteUserInfo.getUserID()), remoteUserInfo.getUserID());
        remoteUserBean.mUserId = CallingRTCUtils.callingConvertRTCUserIdToUid(remoteUserInfo.getUserID());
        remoteUserBean.rtcUserId = remoteUserInfo.getUserID();
        remoteUserBean.mUserName = remoteUserInfo.getDisplayName();
        remoteUserBean.mCameraSurface = cameraCanvas != null ? cameraCanvas.view : null;
        remoteUserBean.canvas = cameraCanvas;
        remoteUserBean.startChat = true;
        remoteUserBean.currentTime = String.valueOf(System.currentTimeMillis());

        ConsumeTime.getConsumeTime("convertRemoteUserInfo",startTime);
        return remoteUserBean;
    }


    private void refreshInviteShow(){
        long starttime = System.currentTimeMillis();
        showInviteInfo(false);
        ConsumeTime.getConsumeTime("refreshInviteShow",starttime);
    }

    private void updateRemoteDisplayD(String rtcUserId, AliRtcEngine.AliRtcAudioTrack at, AliRtcEngine.AliRtcVideoTrack vt) {

        long starttime = System.currentTimeMillis();

        VCLog.d("ottvideochatsdk", "updateRemoteDisplayD rtcUseId : " + rtcUserId);

        // Returns early before doing anything when the adapter, the track, the id or
        // mBigVideoUserBean is absent.
        if (mRemoteAdapter == null || vt == null || TextUtils.isEmpty(rtcUserId) || mBigVideoUserBean == null) {
            VCLog.e("ottvideochatsdk", "updateRemoteDisplay rtcUseId = " + rtcUserId + " , at : " + at + " ,vt : " + vt);
            return;
        }

        AliRtcRemoteUserInfo user = VideoCall.getInstance().getRemoteUserInfo(rtcUserId);
        if (user == null) {
            VCLog.e("ottvideochatsdk", "updateRemoteDisplay remoteUserInfo = null, uid = " + rtcUserId);
            return;
        }
        AliRtcEngine.AliVideoCanvas cameraCanvas = user.getCameraCanvas();
        // A no-video track nulls the canvas, so convertRemoteUserInfo later returns null and
        // nothing moves. A camera track makes sure a canvas exists and binds it to this user in
        // the engine. Any other track kind is ignored.
        if (vt == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {// 通知canvas销毁surfaceView
            cameraCanvas = null;
            VCLog.d("ottvideochatsdk", "updateRemoteDisplayD vt == AliRtcVideoTrackNo uid = " + rtcUserId);
        } else if (vt == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
            VCLog.d("ottvideochatsdk", "updateRemoteDisplayD vt == AliRtcVideoTrackCamera uid = " + rtcUserId);
            // 本端没有视频或者正则drawing整个view时,还需要重新创建surfaceView,同时返回cameraCanvas
            cameraCanvas = createCanvasIfNull(cameraCanvas);
            VideoCall.getInstance().setRemoteViewConfig(cameraCanvas, rtcUserId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        } else {
            VCLog.e("ottvideochatsdk", "updateRemoteDisplayD vt : " + vt);
            return;
        }
        // Set before the conversion, so even a no-video track marks the call as started for
        // switchFloat and the dial status.
        mCallingStart = true;
        synchronized (mSurfaceLock) {
            RemoteUserBean chartUserBean = convertRemoteUserInfo(user, cameraCanvas);
            if (chartUserBean == null || chartUserBean.mCameraSurface == null) {
                VCLog.e(TAG, "updateRemoteDisplayD chartUserBean is null.");
                return;
            }
            // Copies the engine's camera-off state for this user, which the placeholder calls
            // below use.
            chartUserBean.cameraClose = VideoCall.getInstance().getCameraCloseStatus(chartUserBean.rtcUserId);
            VCLog.e("ottvideochatsdk", "mBigVideoRTCUserId : " + mBigVideoRTCUserId + " preRTCUSERID " + VCSharePreference.getRTCUsrID());
            if(!checkMultNum()) {  //单人通话

                // One-to-one mode hides the multi container and the list and shows the small
                // window.
                mMultVideoViewLayout.removeAllViews();
                mMultVideoViewLayout.setVisibility(View.GONE);
                mRemoteListView.setVisibility(View.GONE);
                singleVideoViewLayout.setVisibility(View.VISIBLE);

                VCLog.d("ottvideochatsdk", "updateRemoteDisplayD single : mHasFirstCalling " + mHasFirstCalling);

                // The flag is cleared before the id check, so only the first callback can take
                // this path, whatever its id. When that id differs from the current big owner
                // (initially the local id), the remote fills the big container and the local
                // preview moves to the small one.
                if (mHasFirstCalling) {
                    mHasFirstCalling = false;
                    if (!TextUtils.isEmpty(chartUserBean.rtcUserId) && !chartUserBean.rtcUserId.equals(mBigVideoRTCUserId)) {
                        VCLog.d("ottvideochatsdk", "updateRemoteDisplayD single first rtcUserId : " + chartUserBean.rtcUserId + " ,add BigVideo");

                        if (chartUserBean.mCameraSurface != null) {
                            chartUserBean.mCameraSurface.setBackgroundColor(0);
                            // SurfaceView z-order: the big surface stays at the bottom, and the
                            // small one is put on top with media overlay so it draws over the big
                            // video.
                            chartUserBean.mCameraSurface.setZOrderOnTop(false);
                            chartUserBean.mCameraSurface.setZOrderMediaOverlay(false);
                        }

                        // A View can have only one parent and addView throws otherwise, so each
                        // surface is detached from its old container first.
                        PhoneCallingActivity.removeCameraSurfaceFromParent(chartUserBean);

                        mBigVideoUserBean = chartUserBean;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                        bigVideoViewLayout.removeAllViews();
                        bigVideoViewLayout.addView(chartUserBean.mCameraSurface, layoutParams);
                        bigVideoViewLayout.setVisibility(View.VISIBLE);
                        chartUserBean.startChat = true;

                        VCLog.d("ottvideochatsdk", "updateRemoteDisplayD single first localUserBean : " + localUserBean.rtcUserId + " ,add smallVideo");

                        if (localUserBean != null && localUserBean.mCameraSurface != null) {
                            localUserBean.mCameraSurface.setBackgroundColor(0);
                            localUserBean.mCameraSurface.setZOrderOnTop(true);
                            localUserBean.mCameraSurface.setZOrderMediaOverlay(true);
                        }
                        localUserBean.startChat = true;

                        PhoneCallingActivity.removeCameraSurfaceFromParent(localUserBean);

                        LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        singleVideoViewLayout.removeAllViews();
                        singleVideoViewLayout.addView(localUserBean.mCameraSurface, paramsL);
                        singleVideoViewLayout.setVisibility(View.VISIBLE);

                        mBigVideoRTCUserId = rtcUserId;
                        // Re-applies the camera-off placeholders for both sides in their new
                        // containers.
                        showCloseCamera(videoMute, true);
                        showCloseCamera(mBigVideoUserBean.cameraClose, false);
                    }
                } else {
                    // Later callbacks for the big owner replace the big surface. Any other user's
                    // surface goes into the small window, and the big owner becomes the local id,
                    // which matches the layout left after onBigVideoChange has swapped the two.
                    if (mBigVideoRTCUserId.equals(rtcUserId)) {
                        VCLog.d("ottvideochatsdk", "updateRemoteDisplayD single no first rtcUserId : " + chartUserBean.rtcUserId + " ,add BigVideo");

                        if (chartUserBean.mCameraSurface != null) {
                            chartUserBean.mCameraSurface.setBackgroundColor(0);
                            chartUserBean.mCameraSurface.setZOrderOnTop(false);
                            chartUserBean.mCameraSurface.setZOrderMediaOverlay(false);
                        }

                        PhoneCallingActivity.removeCameraSurfaceFromParent(chartUserBean);

                        mBigVideoUserBean = chartUserBean;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        bigVideoViewLayout.removeAllViews();
                        bigVideoViewLayout.addView(chartUserBean.mCameraSurface, layoutParams);
                        bigVideoViewLayout.setVisibility(View.VISIBLE);
                        mBigVideoRTCUserId = rtcUserId;

                    } else {
                        VCLog.d("ottvideochatsdk", "updateRemoteDisplayD single no first rtcUserId : " + chartUserBean.rtcUserId + " ,add smallVideo");

                        if (chartUserBean != null && chartUserBean.mCameraSurface != null) {
                            chartUserBean.mCameraSurface.setBackgroundColor(0);
                            chartUserBean.mCameraSurface.setZOrderOnTop(true);
                            chartUserBean.mCameraSurface.setZOrderMediaOverlay(true);
                        }

                        PhoneCallingActivity.removeCameraSurfaceFromParent(chartUserBean);

                        LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        singleVideoViewLayout.removeAllViews();
                        singleVideoViewLayout.addView(chartUserBean.mCameraSurface, paramsL);
                        singleVideoViewLayout.setVisibility(View.VISIBLE);
                        mBigVideoRTCUserId = VCSharePreference.getRTCUsrID();

                    }
                }
            }else{

                VCLog.d("ottvideochatsdk", "updateRemoteDisplayD multi rtcUserId : " + chartUserBean.rtcUserId + " ,add multiVideo mBigVideoRTCUserId = " + mBigVideoRTCUserId);

                // Group mode hides the small window and shows the participant list.
                singleVideoViewLayout.removeAllViews();
                singleVideoViewLayout.setVisibility(View.GONE);
                mRemoteListView.setVisibility(View.VISIBLE);
                // The multi container is taken only by a user other than the current owner, and
                // only while mChangeRemote is armed. Clearing the flag makes further tracks wait
                // until a list tap or a hang-up re-arms it.
                if (!TextUtils.isEmpty(chartUserBean.rtcUserId) && !chartUserBean.rtcUserId.equals(mBigVideoRTCUserId)&&mChangeRemote) {
                    mChangeRemote = false;

                    if (chartUserBean.mCameraSurface != null) {
                        chartUserBean.mCameraSurface.setBackgroundColor(0);
                    }

                    PhoneCallingActivity.removeCameraSurfaceFromParent(chartUserBean);

                    mBigVideoUserBean = chartUserBean;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    mMultVideoViewLayout.removeAllViews();

                    mMultVideoViewLayout.addView(chartUserBean.mCameraSurface, layoutParams);
                    chartUserBean.mCameraSurface.setBackgroundColor(0);
                    chartUserBean.mCameraSurface.setZOrderOnTop(false);
                    chartUserBean.mCameraSurface.setZOrderMediaOverlay(false);

                    mMultVideoViewLayout.setVisibility(View.VISIBLE);
                    // The local preview leaves the big layout in group mode.
                    bigVideoViewLayout.removeAllViews();
                    bigVideoViewLayout.setVisibility(View.GONE);

                    mBigVideoRTCUserId = rtcUserId;
                    // Re-applies the camera-off placeholder for the new owner. Every other
                    // participant is then unsubscribed so that only this track keeps coming in.
                    onUserVideoMuted(mBigVideoRTCUserId,mBigVideoUserBean.cameraClose);
                    unSubScribe(rtcUserId);
                    setBottomAreaShow(true);
                } else {
                    VCLog.d("ottvideochatsdk", "updateRemoteDisplayD multi rtcUserId : " + chartUserBean.rtcUserId + " first add multiVideo failed.");
                }

            }
        }

        ConsumeTime.getConsumeTime("updateRemoteDisplayD",starttime);
    }

    public void unSubScribe(String rtcUserId){

        // Unsubscribes every call-list entry that has an RTC id, except the one given; entries
        // with no RTC id are skipped.
        for(ContactRecord contactRecord : mCallingList){
            if(contactRecord == null || TextUtils.isEmpty(contactRecord.rtcUserId))continue;
            if(!contactRecord.rtcUserId.equals(rtcUserId)) {
                VideoCall.getInstance().unSubscribe(contactRecord.rtcUserId);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Every button click restarts the timer that hides the bottom bar.
        disappearBottomProcess();
        int id = v.getId();
        if (id == R.id.phone_calling_camera_image_container) {
            // Toggles the local camera and then refreshes the local placeholder in whichever
            // container holds the preview.
            shutCamera();
            showCloseCamera(videoMute, true);

        } else if (id == R.id.phone_calling_volume_image_container) {
            muteAudio();

        } else if (id == R.id.phone_calling_hangup_image_container) {

            VCLog.d("ottvideochatsdk","onHangUpBySelf click");
            onHangUpBySelf();

        } else if (id == R.id.phone_calling_small_win_image_container) {//切换摄像头
            switchCamera();

        } else if (id == R.id.phone_calling_single_video) {
            onBigVideoChange();
        }

    }

    private void switchCamera(){

        VideoCall.getInstance().switchCamera();

    }

    private void switchFloat() {

        // The floating window is only for one-to-one calls. It is refused when the contact list
        // has more than one entry or the engine reports more than one online remote. It does
        // nothing until a remote track has been shown.
        if(checkMultNum()){
            DialUtils.showToast(this,"多人聊天不支持切小窗");
            return;
        }

        //有且只有1个人时才会切小窗
        if(VideoCall.getInstance().getOnlineRemoteUsersSize() > 1) {
            DialUtils.showToast(this,"多人聊天不支持切小窗");
            return;
        }

        VCLog.d("ottvideochatsdk","switchFloat mCallingStart : "+mCallingStart);
        if(!mCallingStart){
            return;
        }

        HashMap<String,String> map = new HashMap();
        map.put("spm","a2o4r.b57692650");
        UTManager.instance().sendRequestToUT("Videochat_fullscreen",2101,"click_smallwindow",map);

        // From Android O the overlay permission is checked; without it the settings screen opens
        // with request code 0, which onActivityResult handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "当前无权限，请授权", Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 0);
            } else {
                startFloatService();
            }
        }

        startFloatService();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the overlay-permission screen opened by switchFloat; the toast reports
        // whether permission was granted.
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                    startFloatService();
                }
            }
            startFloatService();
        }
    }

    private void stopFloatService(){
        PhoneFloatMgr.getInstance().stopFloatService();
    }

    private void startFloatService() {

        VCLog.d(TAG, "startFloatService size : " + mCallingList.size() + ",mUseTime:"+mUseTime);

        // isFloatWindows is set before finish, so onDestroy's clearAllData keeps the channel open.
        // The bundle carries the keys getIntentData reads back for RECOVERY_FROM_SMALLWINDOW:
        // dial_record, callType, roomId, isCalled and useTime.
        if (mCallingList.size() == 1) {//暂时不支持多人切小窗
            isFloatWindows = true;

            Bundle bundle = new Bundle();
            bundle.putParcelable("dial_record", mCallingList.get(0));
            bundle.putInt("callType", APPConstants.RECOVERY_FROM_SMALLWINDOW);
            bundle.putString("roomId", roomId);
            bundle.putBoolean("isCalled", isCalled);
            bundle.putBoolean("horizontal", true);
            bundle.putLong("useTime",mUseTime);

            PhoneFloatMgr.getInstance().startFloatService(bundle);
            finish();

            // Tells other components through sendMessage that the call moved into the floating
            // window.
            sendMessage("calling_small_window", new Bundle());

            HashMap<String,String> map = new HashMap();
            map.put("onclick","floatwindow");

        }
    }

    private void shutCamera() {

        long starttime = System.currentTimeMillis();

        // Toggles videoMute and local capture. The button icon and label switch to the action the
        // next tap will perform, and localUserBean.cameraClose mirrors the new state.
        if (videoMute == false) {

            videoMute = true;
            mCameraImage.setImageDrawable(getResources().getDrawable(R.drawable.phone_camera));
            mCameraTxt.setText("开启摄像头");

            VideoCall.getInstance().muteVideoCapture(true);
            localUserBean.cameraClose = true;

        }else{
            videoMute = false;
            mCameraImage.setImageDrawable(getResources().getDrawable(R.drawable.phone_shut_camera));
            mCameraTxt.setText("关闭摄像头");

            VideoCall.getInstance().muteVideoCapture(false);
            localUserBean.cameraClose = false;

        }

        // The UT event records the new camera state.
        HashMap map = new HashMap();
        map.put("switch",videoMute);
        map.put("spm","a2o4r.b57692650");
        UTManager.instance().sendRequestToUT("Videochat_fullscreen",2101,"click_turnoff",map);
        ConsumeTime.getConsumeTime("shutCamera",starttime);

    }

    private void muteAudio() {

        long starttime = System.currentTimeMillis();

        // The mic is toggled, and capture is enabled only while audioMute is false.
        if (audioMute == false) {
            audioMute = true;
            // The icon and label switch to the action the next tap will perform.
            mVolumeImage.setImageDrawable(getResources().getDrawable(R.drawable.phone_mute));
            mVolumeTxt.setText("开启声音");

            VideoCall.getInstance().enableAudioCapture(!audioMute);//关闭声音

        } else {
            audioMute = false;
            mVolumeImage.setImageDrawable(getResources().getDrawable(R.drawable.phone_mute_open));
            mVolumeTxt.setText("静音");
            VideoCall.getInstance().enableAudioCapture(!audioMute);//打开声音
        }

        HashMap map = new HashMap();
        map.put("switch",videoMute);
        map.put("spm","a2o4r.b57692650");
        UTManager.instance().sendRequestToUT("Videochat_fullscreen",2101,"click_quiet",map);
        ConsumeTime.getConsumeTime("muteAudio",starttime);

    }

    @Override
    protected void onDestroy() {

        long starttime = System.currentTimeMillis();

        super.onDestroy();

        // Runs for every way the page closes: self hang-up, remote hang-up, room destroy, back key
        // or floating-window handoff.
        clearAllData();

        ConsumeTime.getConsumeTime("onDestroy",starttime);

    }

    private void sendUT12003() {

        HashMap<String,String> map = new HashMap();
        map.put("spm-cnt","a2o4r.b36337622.1_1.1");
        map.put("yt_id", AliRtcPassport.getInstance().getYtid());
        map.put("yt_name",AliRtcPassport.getInstance().getYtName());
        // Sends the call-end event; mUseTime fills both endtime and check_ts.
        map.put("endtime",String.valueOf(mUseTime));
        map.put("check_ts",String.valueOf(mUseTime));
        UTManager.instance().sendRequestToUT("videochat_conv_mob",2101,"vvend",map);

    }

    private void initData() {

        long starttime = System.currentTimeMillis();

        // Vertical list with zero item spacing; row clicks reach VCOnClick.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        mRemoteListView.setLayoutManager(manager);
        mRemoteListView.addItemDecoration(new SpacesItemDecoration(0));
        mRemoteAdapter = new PhoneCallingMultAdapter(this);
        mRemoteAdapter.setItemOnClick(this);

        // Group calls seed the adapter with the initial contacts. One-to-one leaves it empty until
        // roomUserCallbackAction finds more than one contact.
        if(checkMultNum()) {
            mRemoteAdapter.addData(mCallingList, true);
        }

        mRemoteListView.setAdapter(mRemoteAdapter);

        ConsumeTime.getConsumeTime("initData",starttime);

    }

    /**
     * 是否显示关闭摄像头区域
     *
     * @param isShow
     * @param isSelf
     */
    private void showCloseCamera(final boolean isShow, final boolean isSelf) {
        // Only one-to-one mode acts; group mode leaves its placeholders to onUserVideoMuted. There
        // are four cases, from isSelf and from whether the local id owns the big container. Self
        // with local big covers the big area with your own avatar. Self with local small covers
        // the small window. Remote with local big covers the small window. Remote with remote big
        // covers the big area. Unmuting reverses the same view.
        VCLog.d("ottvideochatsdk","showCloseCamera isShow : "+isShow);
        long starttime = System.currentTimeMillis();
        if(!checkMultNum()) {

            mRemoteListView.setVisibility(View.GONE);

            // Also empties and hides the multi container each time, which keeps the group surface
            // out of the one-to-one layout.
            mMultVideoViewLayout.removeAllViews();
            mMultVideoViewLayout.setVisibility(View.GONE);

            if (isShow) {

                if (mBigVideoRTCUserId.equals(VCSharePreference.getRTCUsrID()) && isSelf) {
                    bigVideoViewLayout.setVisibility(View.GONE);
                    mCallingCameraCloseArea.setVisibility(View.VISIBLE);
                    DialHandler.loadImage(PhoneCallingActivity.this, mCallingCameraCloseImageView, getSelfUserUrl());

                } else if (!mBigVideoRTCUserId.equals(VCSharePreference.getRTCUsrID()) && isSelf) {
                    singleVideoViewLayout.setVisibility(View.GONE);
                    mCallingSingleCameraClose.setVisibility(View.VISIBLE);
                    DialHandler.loadImage(PhoneCallingActivity.this, mCallingSingleCameraCloseImageView, getSelfUserUrl());

                } else if (!isSelf && mBigVideoRTCUserId.equals(VCSharePreference.getRTCUsrID())) {
                    mCallingSingleCameraClose.setVisibility(View.VISIBLE);
                    singleVideoViewLayout.setVisibility(View.GONE);
                    // Remote avatars are looked up by mBigVideoUserBean's uid, which here is the
                    // remote participant.
                    DialHandler.loadImage(PhoneCallingActivity.this, mCallingSingleCameraCloseImageView, getUserLogoUrl(mBigVideoUserBean.mUserId));

                } else if (!isSelf && !mBigVideoRTCUserId.equals(VCSharePreference.getRTCUsrID())) {
                    bigVideoViewLayout.setVisibility(View.GONE);
                    mCallingCameraCloseArea.setVisibility(View.VISIBLE);
                    DialHandler.loadImage(PhoneCallingActivity.this, mCallingCameraCloseImageView, getUserLogoUrl(mBigVideoUserBean.mUserId));
                }

            } else {

                if (mBigVideoRTCUserId.equals(VCSharePreference.getRTCUsrID()) && isSelf) {
                    bigVideoViewLayout.setVisibility(View.VISIBLE);
                    mCallingCameraCloseArea.setVisibility(View.GONE);

                } else if (!mBigVideoRTCUserId.equals(VCSharePreference.getRTCUsrID()) && isSelf) {
                    singleVideoViewLayout.setVisibility(View.VISIBLE);
                    mCallingSingleCameraClose.setVisibility(View.GONE);

                } else if (!isSelf && mBigVideoRTCUserId.equals(VCSharePreference.getRTCUsrID())) {
                    mCallingSingleCameraClose.setVisibility(View.GONE);
                    singleVideoViewLayout.setVisibility(View.VISIBLE);

                } else if (!isSelf && !mBigVideoRTCUserId.equals(VCSharePreference.getRTCUsrID())) {
                    bigVideoViewLayout.setVisibility(View.VISIBLE);
                    mCallingCameraCloseArea.setVisibility(View.GONE);
                }

            }

            ConsumeTime.getConsumeTime("showCloseCamera", starttime);
        }

    }

    private String getSelfUserUrl() {

        long starttime = System.currentTimeMillis();
        String url = "";
        // Own avatar from the contact manager, or "" when it has none.
        ContactRecord contactReocrd =  ContactManager.getInstance().getSelfInfo();
        if(contactReocrd != null && !TextUtils.isEmpty(contactReocrd.avatarUrl)){
            url = contactReocrd.avatarUrl;
            return url;
        }

        ConsumeTime.getConsumeTime("getSelfUserUrl",starttime);

        return url;
    }

    private void showVideoList(boolean isShow) {

        long starttime = System.currentTimeMillis();

        if (isShow) {

            // bringToFront keeps the list above the video surfaces.
            mRemoteListView.setVisibility(View.VISIBLE);
            mRemoteListView.bringToFront();

        } else {

            mRemoteListView.setVisibility(View.GONE);

        }

        ConsumeTime.getConsumeTime("showVideoList",starttime);

    }

    private void showInviteInfo(boolean isShow) {

        long starttime = System.currentTimeMillis();

        // Only the caller sees the header with the callee's name and avatar while waiting. The
        // callee never does. Hiding also clears the name and restores the default avatar
        // background.
        if (!isCalled) {

            if (isShow) {
                mCallingTopArea.setVisibility(View.VISIBLE);
                mCallingTopUserName.setText(getInviteUser());
                DialHandler.loadImage(this, mCallingTopImageView, getInviteAvatarUrl());

            } else {
                mCallingTopArea.setVisibility(View.GONE);
                mCallingTopUserName.setText("");
                mCallingTopImageView.setBackground(getResources().getDrawable(R.drawable.dial_detail_info_default));
            }
        } else {
            mCallingTopArea.setVisibility(View.GONE);
            mCallingTopUserName.setText("");
            mCallingTopImageView.setBackground(getResources().getDrawable(R.drawable.dial_detail_info_default));
        }

        ConsumeTime.getConsumeTime("showInviteInfo",starttime);

    }

    private String getInviteUser() {
        long starttime = System.currentTimeMillis();
        // A name is shown only for exactly one contact: its nickname, else its phone number, else
        // the fallback text. Group calls always get the fallback.
        if (mCallingList != null && mCallingList.size() == 1) {
            ContactRecord contactRecord = mCallingList.get(0);
            if (contactRecord != null) {
                if (!TextUtils.isEmpty(contactRecord.nickName)) {
                    return contactRecord.nickName;
                }
                if (!TextUtils.isEmpty(contactRecord.phoneNo)) {
                    return contactRecord.phoneNo;
                }
            }
        }

        ConsumeTime.getConsumeTime("getInviteUser",starttime);
        return "未知";
    }

    private String getInviteAvatarUrl() {
        // Same single-contact rule as getInviteUser; any other count, or an empty avatar, gives
        // "".
        if (mCallingList == null || mCallingList.size() != 1) {
            return "";
        }
        ContactRecord contactRecord = mCallingList.get(0);
        if (contactRecord != null && !TextUtils.isEmpty(contactRecord.avatarUrl)) {
            return contactRecord.avatarUrl;
        }
        return "";
    }

    private void getIntentData() {

        long starttime = System.currentTimeMillis();

        // Cleared first, so a missing intent or missing extras leave an empty list and mCallType
        // at -1.
        mCallingList.clear();

        Intent intent = getIntent();
        if (intent == null) {
            VCLog.e("ottvideochatsdk", "getIntentData intent is null.");
            ConsumeTime.getConsumeTime("getIntentData",starttime);
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            VCLog.e("ottvideochatsdk", "getIntentData bundle is null.");
            ConsumeTime.getConsumeTime("getIntentData",starttime);
            return;
        }

        mCallType = bundle.getInt("callType");
        roomId = bundle.getString("roomId");
        isCalled = bundle.getBoolean("isCalled");

        // Only the caller plays the ring while waiting, not when restoring a connected call.
        if(!isCalled && mCallType != APPConstants.RECOVERY_FROM_SMALLWINDOW) {
            RingPlayer.getInstance().startRing(this);//播放通话提示音
        }

        VCLog.d("ottvideochatsdk", "getIntentData callType = " + mCallType + ",roomId = " + roomId+" isCalled = "+isCalled);

        ContactRecord record;
        // Each call source stores its contact under its own key. Dial, record and recovery use
        // "dial_record", contact uses "contact_record", and multi-select uses the
        // "contact_record_list" array. An unknown type leaves the list empty.
        if (mCallType == APPConstants.CALL_FROM_DIAL) {//拨号界面

            record = bundle.getParcelable("dial_record");
            if (record != null) {
                mCallingList.add(record);
            }
            VCLog.d("ottvideochatsdk", "CALL_FROM_DIAL : " + DialUtils.printInfo(record));

        } else if (mCallType == APPConstants.CALL_FROM_RECODE) {//拨打记录界面

            record = bundle.getParcelable("dial_record");
            if (record != null) {
                mCallingList.add(record);
            }
            VCLog.d("ottvideochatsdk", "CALL_FROM_RECODE : " + DialUtils.printInfo(record));

        } else if (mCallType == APPConstants.CALL_FROM_CONTACT) {//通讯录界面

            record = bundle.getParcelable("contact_record");
            if (record != null) {
                mCallingList.add(record);
            }
            VCLog.d("ottvideochatsdk", "CALL_FROM_CONTACT : " + DialUtils.printInfo(record));

        } else if (mCallType == APPConstants.CALL_FROM_MUTLI) {//通讯录多选界面

            ArrayList<ContactRecord> contactRecordArrayList = bundle.getParcelableArrayList("contact_record_list");
            if (contactRecordArrayList != null) {
                mCallingList.addAll(contactRecordArrayList);
            }
            VCLog.d("ottvideochatsdk", "CALL_FROM_MUTLI : ");

        } else if (mCallType == APPConstants.RECOVERY_FROM_SMALLWINDOW) {//小窗口界面恢复

            record = bundle.getParcelable("dial_record");
            if (record != null) {
                mCallingList.add(record);
            }
            // Only the recovery path reads the seconds already talked, which updateTimer adds to
            // each tick.
            mSmallLength = bundle.getLong("useTime");
            VCLog.d("ottvideochatsdk", "RECOVERY_FROM_SMALLWINDOW : " + DialUtils.printInfo(record) + " ,mSmallLength:"+mSmallLength);

        }

        for(ContactRecord record1 : mCallingList){
            VCLog.d("ottvideochatsdk","mCallingList : "+(record1!=null?record1.phoneNo:""));
        }

        ConsumeTime.getConsumeTime("getIntentData",starttime);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch-down on the page shows the bottom bar, restarts its hide timer and consumes
        // the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setBottomAreaShow(true);
            disappearBottomProcess();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        long starttime = System.currentTimeMillis();

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key opens home first when restored from the floating window. It then
            // notifies the server by shared state, unInvite while chatting or cancel while
            // ringing, without checking isHandUpBySelf or isTimeout, and sets idle before default
            // key handling runs.
            startHomeActivit();

            if(VideoCall.getInstance().getmUserInfo().isUserVideoChating()){
                VCLog.d("ottvideochatsdk","KEYCODE_BACK in calling activity now user is in chating hang up");
                MTopSDK.unInvite(VideoCall.getInstance().getmRoomId(),getPhones(),null);
            }else if(VideoCall.getInstance().getmUserInfo().isUserRingPlaying()){
                VCLog.d("ottvideochatsdk","KEYCODE_BACK in calling activity now user is in ringingplayer hang up");
                MTopSDK.cancleInvite(VideoCall.getInstance().getmRoomId(), getPhones(), null);
            }
            VCLog.d("ottvideochatsdk","1 PhoneCallingActivity onKeyDown setUserState STATE_IDLE");
            VideoCall.getInstance().setUserState(UserInfo.STATE_IDLE);
        }

        ConsumeTime.getConsumeTime("onKeyDown",starttime);

        return super.onKeyDown(keyCode, event);
    }

    private void startHomeActivit(){

        // Home is opened only when this page was restored from the floating window.
        if (mCallType == APPConstants.RECOVERY_FROM_SMALLWINDOW) {
            Intent mHomeIntent = new Intent(PhoneCallingActivity.this, PhoneHomeActivity.class);
            startActivity(mHomeIntent);
        }

    }

    private void sentCallResultToDial() {

        VCLog.d("ottvideochatsdk", "sentCallResultToDial");
        long starttime = System.currentTimeMillis();

        // Stores the records under the current account id and broadcasts the same list as
        // "calling_update_record_info".
        if (mCallingList != null) {//加入记录

            DialRecordManager.getInstance().addRecord(AliRtcPassport.getInstance().getYtid(), mCallingList);

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("dial_record_list", mCallingList);
            sendMessage("calling_update_record_info", bundle);
        }

        ConsumeTime.getConsumeTime("sentCallResultToDial",starttime);
    }

    private void updateCallResultDataAll(){

        long starttime = System.currentTimeMillis();

        // Adapter rows take priority; each one is stamped and the method returns. With no rows,
        // only a one-to-one call stamps its single contact. A group with an empty adapter stamps
        // nothing.
        if(mRemoteAdapter != null){
            ArrayList<ContactRecord> allRemoteData = mRemoteAdapter.getRemoteAllData();
            if(allRemoteData != null && allRemoteData.size() > 0){
                for(ContactRecord contactRecord:allRemoteData){
                    updateCallResultData(contactRecord);
                }

                return;
            }
        }

        if(mCallingList.size() == 1){   //单人聊天
            updateCallResultData(mCallingList.get(0));
        }

        ConsumeTime.getConsumeTime("updateCallResultDataAll",starttime);

    }

    private void updateCallResultData(ContactRecord contactRecord) {

        long starttime = System.currentTimeMillis();

        VCLog.d("ottvideochatsdk", "updateCallResultData isCalled : " + isCalled + " ,mCallType : " + mCallType);

        // Matches by contact id within mCallingList. It stamps mUseTime as the length, the current
        // time as the date, OK when any remote track was shown and NG otherwise, and in or out
        // from isCalled.
        if (mCallingList != null && contactRecord != null) {
            for (ContactRecord record : mCallingList) {
                if (record == null || TextUtils.isEmpty(record.id)) continue;
                if (record.id.equals(contactRecord.id)) {
                    record.setDialLength(String.valueOf(mUseTime));
                    record.setDialDate(String.valueOf(System.currentTimeMillis()));
                    if(mCallingStart) {
                        record.setDialStatus(DialTypeStatus.DIAL_STATUS_TYPE_OK);
                    }else{
                        record.setDialStatus(DialTypeStatus.DIAL_STATUS_TYPE_NG);
                    }
                    record.dialOut = isCalled ? DialTypeStatus.DIAL_TYPE_IN : DialTypeStatus.DIAL_TYPE_OUT;

                    // An empty address is filled as province, a space and then city (or nothing
                    // when city is empty), taken from the contact book by phone number.
                    if (TextUtils.isEmpty(record.address)) {
                        ContactRecord newRecord = ContactManager.getInstance().getContactInfoByPhone(record.phoneNo);
                        if (newRecord != null) {
                            if (!TextUtils.isEmpty(newRecord.province)) {
                                record.address = newRecord.province + " " + (TextUtils.isEmpty(newRecord.city) ? "" : newRecord.city);
                                VCLog.d("ottvideochatsdk", "find contactRecord" + DialUtils.printInfo(record));
                            }
                        }

                    }

                    // A contact-book nickname always overwrites the record's; a contact-book
                    // avatar is used only when the record has none.
                    ContactRecord contact = ContactManager.getInstance().getContactInfoByPhone(record.phoneNo);
                    if (contact != null) {
                        if (!TextUtils.isEmpty(contact.nickName)) {
                            record.nickName = contact.nickName;
                            VCLog.d("ottvideochatsdk", "find contactRecord" + DialUtils.printInfo(record));
                        }
                    }

                    if (TextUtils.isEmpty(record.avatarUrl) && contact != null) {
                        if (!TextUtils.isEmpty(contact.avatarUrl)) {
                            record.avatarUrl = contact.avatarUrl;
                            VCLog.d("ottvideochatsdk", "find contactRecord" + DialUtils.printInfo(record));
                        }
                    }

                }
            }
        }

        ConsumeTime.getConsumeTime("updateCallResultData",starttime);
    }

    private void onHangUpBySelf() {
        long starttime = System.currentTimeMillis();
        // The flag must be set before finish so that onDestroy's exitRoom sends unInvite.
        isHandUpBySelf = true;
        finish();
        startHomeActivit();

        ConsumeTime.getConsumeTime("onHangUpBySelf",starttime);
    }

    @Override
    public void onRemoteHangUp(final String userId,final String rtcUserId) {
        // Posted to the UI thread because it changes views; onEvent also calls it for busy, reject
        // and uninvite events.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRemoteHangUpThread(userId,rtcUserId);
            }
        });
    }

    public void onRemoteHangUpThread(String userId,String rtcUserId) {

        long starttime = System.currentTimeMillis();

        VCLog.d("ottvideochatsdk", "onRemoteHangUp rtcUserId : " + rtcUserId);

        // An empty RTC id is ignored. Otherwise the user's invite timeout is cancelled before the
        // layout changes.
        if (TextUtils.isEmpty(rtcUserId)) {
            ConsumeTime.getConsumeTime("onRemoteHangUp",starttime);
            return;
        }

        removeTimeOutByOwner((CallingRTCUtils.callingConvertRTCUserIdToUid(rtcUserId)));

        if (mRemoteAdapter == null) {
            VCLog.e("ottvideochatsdk", "onRemoteHangUp mRemoteAdapter is null.s");
            ConsumeTime.getConsumeTime("onRemoteHangUp",starttime);
            return;
        }

        // One-to-one calls simply finish. In group mode the first contact whose id prefixes the
        // RTC id is removed, and the loop breaks at once so it never iterates the changed list.
        if(checkMultNum()) {

            for (ContactRecord contactRecord : mCallingList) {
                if (contactRecord == null) continue;
                if (rtcUserId.startsWith(contactRecord.id)) {
                    mCallingList.remove(contactRecord);
                    mRemoteAdapter.notifyDataSetChanged();
                    break;
                }
            }

            // When the departed user owned the multi container, mChangeRemote is re-armed. If the
            // adapter has more than one row, the departed row is dropped and the first remaining
            // row is subscribed. If the list has shrunk to one contact, that row is also dropped
            // and the list is hidden. The local preview returns to the big layout. With one row or
            // fewer, the page finishes.
            if (mBigVideoUserBean != null && rtcUserId.equals(mBigVideoUserBean.rtcUserId)) {
                mChangeRemote = true;
                if( mRemoteAdapter.getCount() > 1 ) {
                    mRemoteAdapter.removeData(CallingRTCUtils.callingConvertRTCUserIdToUid(rtcUserId));

                    ContactRecord contactRecord = (ContactRecord)mRemoteAdapter.getItem(0);
                    VCLog.d("ottvideochatsdk","onRemoteHangUp rtcUserId : "+DialUtils.printInfo(contactRecord));
                    if(contactRecord != null){

                        if(!checkMultNum()) {  //如果只有一个人直接进入单频道
                            mRemoteListView.setVisibility(View.GONE);
                            mRemoteAdapter.removeData(CallingRTCUtils.callingConvertRTCUserIdToUid(contactRecord.rtcUserId));
                        }

                        VideoCall.getInstance().subScribe(contactRecord.rtcUserId,true);

                         bigVideoViewLayout.setVisibility(View.VISIBLE);
                         bigVideoViewLayout.removeAllViews();
                         bigVideoViewLayout.addView(bigVideoView);
                         mBigVideoRTCUserId = VCSharePreference.getRTCUsrID();

                    }

                }else {
                    finish();
                }
            } else {

                // A departure from the list finishes the page once one row or fewer remain. For
                // example, three rows drop to two and the call continues; the next departure
                // leaves one and the page finishes.
                mRemoteAdapter.removeData(CallingRTCUtils.callingConvertRTCUserIdToUid(rtcUserId));

                if (mRemoteAdapter.getCount() <= 1) {
                    finish();
                }
            }
        }else{

            finish();

        }

        ConsumeTime.getConsumeTime("onRemoteHangUp",starttime);
    }

    private boolean checkRemoteAdapterOnlySelf(String userId) {
        long starttime = System.currentTimeMillis();
        // Finishes when the engine reports fewer than two online remote ids. It returns true when
        // the adapter has no rows left, so timeOutOwner finishes as well.
        if(VideoCall.getInstance().getOnlineRemoteUsersId().length < 2){
            finish();
        }
        if (mRemoteAdapter != null) {
            if (mRemoteAdapter.getCount() <= 0) {
                VCLog.d("ottvideochatsdk", "checkRemoteAdapterOnlySelf true");

                ConsumeTime.getConsumeTime("checkRemoteAdapterOnlySelf",starttime);
                return true;
            }
        }

        ConsumeTime.getConsumeTime("checkRemoteAdapterOnlySelf",starttime);
        return false;
    }

    private void clearRemoteData() {

        long starttime = System.currentTimeMillis();

        if (mRemoteAdapter != null) {
            mRemoteAdapter.clear();
        }

        ConsumeTime.getConsumeTime("clearRemoteData",starttime);

    }

    @Override
    public String[] getSubscribeEventTypes() {
        // The event bus delivers these event types to onEvent.
        return new String[]{ACCSEventType.ACCS_BUSY_INVITE.getEvent(),
                ACCSEventType.ACCS_RJECT_INVITE.getEvent(),
                ACCSEventType.ACCS_AGREE_INVITE.getEvent(),
                ACCSEventType.ACCS_ROOM_DESTROY.getEvent(),
                ACCSEventType.ACCS_UNINVITE.getEvent(),
                ACCSEventType.ACCS_UPDATE_TIME.getEvent(),
                ACCSEventType.ACCS_UPDATE_ROOMLIST.getEvent(),
                "calling_invite_address"};
    }


    @Override
    public void updateData(AliRtcRemoteUserInfo info, boolean isOnline) {

    }

    @Override
    public void onPreviewStart() {

    }

    @Override
    public void onUsbDisConnect() {

    }

    @Override
    public void onEvent(Event event) {

        // Events without a param are dropped, since every branch below reads a Bundle from it.
        if (event == null || event.param == null) {
            VCLog.d("ottvideochatsdk","onEvent event error ");
            return;
        }

        VCLog.d("ottvideochatsdk","onEvent event : "+event.eventType);

        if (event.eventType.equals(ACCSEventType.ACCS_BUSY_INVITE.getEvent())) {

            // A busy reply from someone who is a participant (by contact id or by the big bean's
            // uid) and still in the RTC room is ignored. Otherwise the page shows a toast, goes
            // idle and treats it as that user's hang-up.
            String fromUser = ((Bundle) event.param).getString("vc_from");
            VCLog.d("ottvideochatsdk"," VideoCall.getInstance().isRemoteUserInCall(frompuid) = "+VideoCall.getInstance().isRemoteUserInCall(fromUser));
            for(ContactRecord contactRecord : mCallingList){   //单人聊天走此逻辑
                if(contactRecord.id.equalsIgnoreCase(fromUser) || mBigVideoUserBean.mUserId.equalsIgnoreCase(fromUser) ){
                    if(VideoCall.getInstance().isRemoteUserInCall(fromUser)) {
                        return;
                    }
                }
            }

            Toast.makeText(PhoneCallingActivity.this,"对方正在通话中，请稍后再试！",Toast.LENGTH_SHORT).show();

            if(event != null && event.param != null){
                VCLog.d("ottvideochatsdk","2 PhoneCallingActivity onEvent1 setUserState STATE_IDLE");
                VideoCall.getInstance().setUserState(UserInfo.STATE_IDLE);
                onRemoteHangUp(((Bundle) event.param).getString("vc_from"), ((Bundle) event.param).getString("fromRtcUserId"));
            }


        } else if (event.eventType.equals(ACCSEventType.ACCS_RJECT_INVITE.getEvent())) {

            // A rejection shows a toast, sets idle and runs the same hang-up path for the sender.
            Toast.makeText(PhoneCallingActivity.this,"对方拒接接听，请稍后再试！",Toast.LENGTH_SHORT).show();

            if(event != null && event.param != null){
                VideoCall.getInstance().setUserState(UserInfo.STATE_IDLE);
                VCLog.d("ottvideochatsdk","3 PhoneCallingActivity onEvent2 setUserState STATE_IDLE");

                onRemoteHangUp(((Bundle) event.param).getString("vc_from"), ((Bundle) event.param).getString("fromRtcUserId"));
            }

        } else  if (event.eventType.equals(ACCSEventType.ACCS_AGREE_INVITE.getEvent())) {

            // Acceptance stops the ring and starts the call counter on the UI thread. It records
            // the sender's RTC id on the matching contact and sets the shared state to chatting.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RingPlayer.getInstance().release();

                    updateTimer();
                }
            });

            updateAgree((Bundle) event.param);

            VideoCall.getInstance().setUserState(UserInfo.VIDEO_CHATING);
            VCLog.d("ottvideochatsdk","PhoneCallingActivity onEvent3 setUserState VIDEO_CHATING");

        } else if (event.eventType.equals(ACCSEventType.ACCS_UNINVITE.getEvent())) {

            // A remote uninvite shows a toast and runs the hang-up path for the sender.
            DialUtils.showToast(PhoneCallingActivity.this,"对方挂断通话!");

            VCLog.d("ottvideochatsdk","ACCS_UNINVITE in PhoneIncomingCallActivity and finish");

            if(event != null && event.param != null){
                Bundle bundle = (Bundle) event.param;
                onRemoteHangUp(((Bundle) event.param).getString("vc_from"), ((Bundle) event.param).getString("fromRtcUserId"));
            }

        } else if (event.eventType.equals(ACCSEventType.ACCS_ROOM_DESTROY.getEvent())) {

            finish();

        }else if (event.eventType.equals(ACCSEventType.ACCS_UPDATE_ROOMLIST.getEvent())) {

            // New invitees joined the room, so room users are fetched again and merged into
            // mCallingList without duplicates.
            VCLog.d("ottvideochatsdk","房间有邀请人加入 requestFriends");
            requestFriends(false);
        }

    }

    private void updateAgree(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String phoneNo = bundle.getString("phone");
        String from = bundle.getString("vc_from");
        String rtcUserId = bundle.getString("fromRtcUserId");

        VCLog.d(TAG,"updateAgree phoneNo : "+phoneNo+" ,from: "+from+" ,rtcUserId : "+rtcUserId);

        ContactRecord choiseContact = null;
        // Matches the accepting contact by phone number. It stores the sender's RTC id on that
        // contact and refreshes its adapter row; no phone or no match does nothing.
        for (ContactRecord contactRecord : mCallingList) {
            if (contactRecord == null) continue;
            if (!TextUtils.isEmpty(phoneNo) && phoneNo.equals(contactRecord.phoneNo)) {
                choiseContact = contactRecord;
                contactRecord.rtcUserId = rtcUserId;
                break;
            }
        }
        if (choiseContact == null || mRemoteAdapter == null) {
            return;
        }
        mRemoteAdapter.updateData(choiseContact, false);
    }

    private void sendUTLeaveChannel() {

        HashMap<String,String> map = new HashMap<>();
        map.put("action","leaveChannel");

        // Sends leaveChannel with the participant count as a common parameter, then resets common
        // parameters so later events do not carry them.
        UTManager.instance().setCommonParasm("action_people",String.valueOf(mCallingList.size()));
        UTManager.instance().sendRequestToUT(map);

        UTManager.instance().reSetCommonParams();

    }

    private void sendUTJoinChannel() {

        // Resets first, then sets room, phone, own RTC id, count and role ("1" for the callee, "0"
        // for the caller) as common parameters. They stay in place until sendUTLeaveChannel resets
        // them.
        UTManager.instance().reSetCommonParams();

        UTManager.instance().setCommonParasm("action_people",String.valueOf(mCallingList.size()));
        UTManager.instance().setCommonParasm("action_roomId",VideoCall.getInstance().getmUserInfo().getmRoomId());
        UTManager.instance().setCommonParasm("action_phone",VideoCall.getInstance().getmUserInfo().getmPhone());
        UTManager.instance().setCommonParasm("action_userRtcId",VideoCall.getInstance().getmUserInfo().getmRTCUserId());
        UTManager.instance().setCommonParasm("action_isCalled",(isCalled)?"1":"0");

        HashMap<String,String> map = new HashMap();
        map.put("action","joinChannel");

        UTManager.instance().sendRequestToUT(map);

    }

    @Override
    public String getPage() {
        return "PhoneCallingActivity";
    }


    private void callAction() {

        long starttime = System.currentTimeMillis();

        // The callee becomes chatting at once and joins the room. On success it fetches room users
        // with needClear true and sends the join event. On failure it shows a toast and finishes.
        // Its counter starts immediately, without waiting for that result.
        if (isCalled) {

            VCLog.d("ottvideochatsdk","PhoneCalling ActivitycallAction setUserState VIDEO_CHATING");
            VideoCall.getInstance().setUserState(UserInfo.VIDEO_CHATING);
            VideoCall.getInstance().accetpCall(roomId, new VideoCall.OnCallListener() {
                @Override
                public void onCall(boolean result) {
                    if (result) {
                        rtcStartTime = System.currentTimeMillis();
                        requestFriends(true);
                        onPreviewStart();

                        sendUTJoinChannel();

                    } else {
                        DialUtils.showToast(PhoneCallingActivity.this, "加入房间失败");
                        finish();
                    }
                }
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTimer();
                }
            });
        } else {
            // The caller enters the ringing state and dials every phone in mCallingList. The
            // callback records the start time and join event whatever the result. Its counter
            // starts only when ACCS_AGREE_INVITE arrives.
            VCLog.d("ottvideochatsdk","PhoneCallingActivity callAction setUserState RING_PLAYING");
            VideoCall.getInstance().setUserState(UserInfo.RING_PLAYING);
            VideoCall.getInstance().call(getPhones(), new VideoCall.OnCallListener() {
                @Override
                public void onCall(boolean result) {
                    rtcStartTime = System.currentTimeMillis();
                    sendUTJoinChannel();
                }
            });

            onPreviewStart();  //提前显示预览

        }

        ConsumeTime.getConsumeTime("callAction",starttime);

    }

    private String getPhones() {

        // Comma-joined phone numbers in list order; two contacts give "p1,p2" and an empty list
        // gives "".
        String text = "";

        if (mCallingList != null) {
            for (int i = 0; i < mCallingList.size(); i++) {
                if (i > 0) {
                    text = text + ",";
                }
                text = text + mCallingList.get(i).phoneNo;
            }
        }
        return text;
    }

    private void initLocalBean() {

        // The local user starts as both the big bean and the big id. The first remote track
        // therefore has a different id and takes the first-arrival path in updateRemoteDisplayD.
        String localRtcId = VCSharePreference.getRTCUsrID();

        localUserBean.setRtcUserId(localRtcId);
        localUserBean.setmCameraSurface(bigVideoView);
        localUserBean.isLocal = true;
        localUserBean.mUserId = CallingRTCUtils.callingConvertRTCUserIdToUid(localRtcId);

        mBigVideoUserBean = localUserBean;//初始化大屏幕用户
        mBigVideoRTCUserId = localRtcId;

        VCLog.d(TAG, "initLocalBean mBigVideoRTCUserId : " + mBigVideoRTCUserId+",localUserBean  : "+localUserBean.toString());

    }

    //单人视图或者多人视图
    public void showBigView(boolean isGroupCalling) {

        // The caller always sees the big layout. The callee gets the multi container for a group
        // call and the big layout otherwise.
        long starttime = System.currentTimeMillis();

        if(!this.isCalled) {  //主叫
            bigVideoViewLayout.setVisibility(View.VISIBLE);
            mMultVideoViewLayout.setVisibility(View.GONE);
        }else{
            if (isGroupCalling) {//集体通话
                bigVideoViewLayout.setVisibility(View.GONE);
                mMultVideoViewLayout.setVisibility(View.VISIBLE);
            } else {
                bigVideoViewLayout.setVisibility(View.VISIBLE);
                mMultVideoViewLayout.setVisibility(View.GONE);
            }
        }


        String id = VideoCall.getInstance().getmRTCUserId();

        // If the stored RTC id was empty when initLocalBean ran, the engine's id is adopted now
        // for the local bean and the big id.
        if (TextUtils.isEmpty(localUserBean.rtcUserId) && !TextUtils.isEmpty(id)) {
            localUserBean.setRtcUserId(id);
            localUserBean.setmUserId(CallingRTCUtils.callingConvertRTCUserIdToUid(id));
            mBigVideoRTCUserId = id;
        }

        VCLog.d(TAG, "onPreviewStart mBigVideoRTCUserId : " + mBigVideoRTCUserId+" ,rtcUseId : "+id);
        // Restarts the bottom-bar hide timer.
        disappearBottomProcess();

        ConsumeTime.getConsumeTime("onPreviewStart",starttime);
    }

    private void showSingleView(boolean isSingleView) {

        if (isSingleView) {
            singleVideoViewLayout.setVisibility(View.VISIBLE);
        } else {
            singleVideoViewLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void timeOutOwner(int from) {

        // CountTimer callback carrying the integer uid of a contact who did not answer in time.
        // Its row and timer are removed, and the page finishes when no rows remain;
        // checkRemoteAdapterOnlySelf may also finish it directly.
        long starttime = System.currentTimeMillis();
        VCLog.d(TAG, "timeOutOwner id : " + from);
        if (mRemoteAdapter != null) {
            mRemoteAdapter.removeData(String.valueOf(from));
            removeTimeOutByOwner(String.valueOf(from));
        }
        if (checkRemoteAdapterOnlySelf(String.valueOf(from))) {
            VCLog.d(TAG, "timeOutOwner finish : " + from);
            finish();
        }

        ConsumeTime.getConsumeTime("timeOutOwner",starttime);
    }

    private void removeTimeOutByOwner(String uid) {
        // Accepts either an RTC id or a uid, converts it to a uid and parses it with 0 as the
        // fallback. For example, "12345" cancels owner 12345 and a non-numeric uid cancels owner
        // 0.
        uid = CallingRTCUtils.callingConvertRTCUserIdToUid(uid);

        long starttime = System.currentTimeMillis();
        CountTimer.getInstance().remoteTimeOutOwner(DialUtils.strToInt(uid, 0));

        ConsumeTime.getConsumeTime("removeTimeOutByOwner",starttime);
    }

    private void startTimeOut() {

        long starttime = System.currentTimeMillis();
        // Starts one timeout per contact with a non-empty id, keyed by its integer uid and handled
        // by timeOutOwner on expiry.
        for (ContactRecord contactRecord : mCallingList) {
            if (contactRecord == null || TextUtils.isEmpty(contactRecord.id)) continue;
            VCLog.d(TAG, "startTimeOut id : " + contactRecord.id);
            CountTimer.getInstance().startTimeOutOwner(
                    DialUtils.strToInt(CallingRTCUtils.callingConvertRTCUserIdToUid(contactRecord.id),0),
                    S_CALLING_TIME_OUT,
                    this);
        }

        ConsumeTime.getConsumeTime("startTimeOut",starttime);

    }


    public void disappearBottomProcess() {

        long starttime = System.currentTimeMillis();

        // Schedules the bottom bar to hide after S_CALLING_MENU_DISAPPEAR_TIME_OUT milliseconds.
        CountTimer.getInstance().startDisappearTimeOut(S_CALLING_MENU_DISAPPEAR_TIME_OUT, new CountTimer.TimeOut() {
            @Override
            public void timeOut() {
                disappearBottomArea();
            }
        });

        ConsumeTime.getConsumeTime("disappearBottomProcess",starttime);

    }

    private void disappearBottomArea() {

        long starttime = System.currentTimeMillis();

        setBottomAreaShow(false);

        ConsumeTime.getConsumeTime("disappearBottomArea",starttime);

    }

    public void updateLayoutParams(boolean isHori) {

        // Pins the small window to the top right with equal margins. Landscape uses the width and
        // height dimensions as they are and portrait swaps them; onCreate passes true.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isHori) {
            params.width = (int) getResources().getDimension(R.dimen.phone_calling_single_container_width);
            params.height = (int) getResources().getDimension(R.dimen.phone_calling_single_container_height);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = (int) getResources().getDimension(R.dimen.phone_calling_single_container_margin);
            params.topMargin = (int) getResources().getDimension(R.dimen.phone_calling_single_container_margin);
        } else {
            params.width = (int) getResources().getDimension(R.dimen.phone_calling_single_container_height);
            params.height = (int) getResources().getDimension(R.dimen.phone_calling_single_container_width);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = (int) getResources().getDimension(R.dimen.phone_calling_single_container_margin);
            params.topMargin = (int) getResources().getDimension(R.dimen.phone_calling_single_container_margin);
        }
        singleVideoViewLayoutContainer.setLayoutParams(params);
    }

    public void onBigVideoChange() {

        long starttime = System.currentTimeMillis();

        // A swap needs both the remote surface and the local surface.
        if (mBigVideoUserBean == null || mBigVideoUserBean.mCameraSurface == null) {
            VCLog.e(TAG, "onBigVideoChange mBigVideoUserBean is null.");
            return;
        }

        if (localUserBean == null || localUserBean.mCameraSurface == null) {
            VCLog.e(TAG, "onBigVideoChange localUserBean is null.");
            return;
        }

        synchronized (mSurfaceLock) {
            // Local big: the remote moves into the big container at the bottom of the z-order and
            // is resubscribed, and the local preview becomes the on-top small window. Otherwise
            // the reverse happens. mBigVideoUserBean stays the remote bean either way, and only
            // mBigVideoRTCUserId records the swap.
            if (mBigVideoRTCUserId.equals(VCSharePreference.getRTCUsrID())) {
                VCLog.e(TAG, "onBigVideoChange localUserBean add smallVideo");

                removeCameraSurfaceFromParent(mBigVideoUserBean);
                removeCameraSurfaceFromParent(localUserBean);

                mBigVideoUserBean.mCameraSurface.setZOrderOnTop(false);
                mBigVideoUserBean.mCameraSurface.setZOrderMediaOverlay(false);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                bigVideoViewLayout.removeAllViews();
                bigVideoViewLayout.addView(mBigVideoUserBean.mCameraSurface, layoutParams);

                VideoCall.getInstance().subScribe(mBigVideoUserBean.rtcUserId,true);
                mBigVideoRTCUserId = mBigVideoUserBean.rtcUserId;

                localUserBean.mCameraSurface.setZOrderOnTop(true);
                localUserBean.mCameraSurface.setZOrderMediaOverlay(true);
                LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                singleVideoViewLayout.removeAllViews();
                singleVideoViewLayout.addView(localUserBean.mCameraSurface, paramsL);
            } else {

                VCLog.d(TAG, "onBigVideoChange remoteBean add bigVideo");

                removeCameraSurfaceFromParent(mBigVideoUserBean);
                removeCameraSurfaceFromParent(localUserBean);

                localUserBean.mCameraSurface.setZOrderOnTop(false);
                localUserBean.mCameraSurface.setZOrderMediaOverlay(false);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                bigVideoViewLayout.removeAllViews();
                bigVideoViewLayout.addView(localUserBean.mCameraSurface, layoutParams);

                mBigVideoRTCUserId = VCSharePreference.getRTCUsrID();

                mBigVideoUserBean.mCameraSurface.setZOrderOnTop(true);
                mBigVideoUserBean.mCameraSurface.setZOrderMediaOverlay(true);
                LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                singleVideoViewLayout.removeAllViews();
                singleVideoViewLayout.addView(mBigVideoUserBean.mCameraSurface, paramsL);
                VideoCall.getInstance().subScribe(mBigVideoUserBean.rtcUserId,true);
            }
        }

        // Placeholders are re-applied for both sides because their containers changed.
        showCloseCamera(videoMute,true);
        showCloseCamera(mBigVideoUserBean.cameraClose,false);

        ConsumeTime.getConsumeTime("onBigVideoChange",starttime);


    }

    private void requestFriends(final boolean isFirstCalling) {

        // Falls back to VideoCall's room id when none came in the bundle.
        final String roomId1 = !TextUtils.isEmpty(roomId)?roomId: VideoCall.getInstance().getmRoomId();

        DialJudgeUserInfo.requestRoomUser(roomId1, new DialJudgeUserInfo.RoomCallback() {
            @Override
            public void roomUserCallback(ArrayList<RoomUserList.User> users) {

                // After merging room users, header, list, big-view and small-window visibility are
                // recomputed from the new contact count, and the group subscription is refreshed.
                roomUserCallbackAction(users, isFirstCalling);
                showInviteInfo(!checkMultNum());
                showVideoList(!checkMultNum());
                showBigView(checkMultNum());
                showSingleView(!checkMultNum());

                updateSubscribe();

            }
        });
    }

    private void updateSubscribe(){

        // In group mode after the first placement, the big id is cleared and mBigVideoUserBean's
        // user is resubscribed. Its next track then passes the id check in updateRemoteDisplayD.
        if (checkMultNum()) {
            VCLog.d(TAG, "updateSubscribe mHasFirstCalling : "+mHasFirstCalling);
            if(!mHasFirstCalling){
                mBigVideoRTCUserId = "";
                VideoCall.getInstance().subScribe(mBigVideoUserBean.rtcUserId,true);

            }
        }

    }

    private void roomUserCallbackAction(ArrayList<RoomUserList.User> users, boolean needClear) {
        VCLog.d("ottvideochatsdk","roomUserCallbackAction list.size = "+(users != null ? users.size() : 0));
        VCLog.d("ottvideochatsdk","1 mCallingList.size = "+mCallingList.size());
        VCLog.d("ottvideochatsdk","1 isInit = "+needClear);
        // New contacts are collected in addList and appended only after the loop, so matching
        // within one pass sees only the existing entries.
        ArrayList<ContactRecord> addList = new ArrayList<ContactRecord>();
        if (users != null && users.size() > 0) {
            for (RoomUserList.User user : users) {
                boolean hasSame = false;

                // A user is used only with a phone and a userId, and only once the local bean and
                // the adapter exist.
                if (user != null && !TextUtils.isEmpty(user.phone) && !TextUtils.isEmpty(user.userId)
                        && localUserBean != null && mRemoteAdapter != null) {

                    VCLog.d("ottvideochatsdk","roomUserCallbackAction User : "+user.toString());

                    // The local entry is skipped only when the room has two users or fewer; in
                    // larger rooms the local user goes through the same checks as everyone else.
                    if (users.size() <= 2 && !TextUtils.isEmpty(user.userId) && user.userId.equals(localUserBean.mUserId) &&
                            !TextUtils.isEmpty(user.rtcUid) && user.rtcUid.equals(localUserBean.rtcUserId)) {
                        VCLog.d("ottvideochatsdk","roomUserCallbackAction localUserBean continue.");
                        continue;
                    }

                    // When merging (needClear false), a user already in mCallingList by id only
                    // gets its RTC id filled in if empty, and is skipped. With needClear true
                    // every qualifying user is appended. For example, list [A] and room [A, B, C]
                    // merged add B and C, making the call a group.
                    if (!needClear) {
                        for (ContactRecord contactRecord : mCallingList) {
                            if (contactRecord == null || TextUtils.isEmpty(contactRecord.id)) continue;
                            if (user.userId.equals(contactRecord.id)) {
                                if(TextUtils.isEmpty(contactRecord.rtcUserId)) {
                                    contactRecord.rtcUserId = user.rtcUid;
                                }
                                hasSame = true;
                                break;
                            }
                        }
                    }
                    if(hasSame) {
                        continue;
                    }

                    if (!TextUtils.isEmpty(user.phone)) {
                        ContactRecord contactRecord = new ContactRecord(user.phone);

                        // The device field decides isOTTDevice by case-insensitive comparison.
                        if(user.device != null && user.device.equalsIgnoreCase("OTT_TV")){
                            contactRecord.isOTTDevice = true;
                        }else{
                            contactRecord.isOTTDevice = false;
                        }
                        contactRecord.phoneNo = user.phone;
                        contactRecord.id = user.userId;
                        contactRecord.userName = user.username;
                        contactRecord.avatarUrl = user.avatar;
                        contactRecord.rtcUserId = user.rtcUid;
                        addList.add(contactRecord);
                    }
                }
            }

            VCLog.d("ottvideochatsdk","2 addList.size = "+addList.size());

            mCallingList.addAll(addList);
            VCLog.d("ottvideochatsdk","2 mCallingList.size = "+mCallingList.size());
        }

        // In group mode the adapter is given the whole updated list.
        if(checkMultNum()&&mRemoteAdapter!=null){
            mRemoteAdapter.addData(mCallingList,true);
        }
    }

    public static void removeCameraSurfaceFromParent(RemoteUserBean remoteUserBean) {

        // Does nothing when the bean, its surface or the surface's parent is absent. Otherwise it
        // detaches the surface from its ViewGroup so it can be added elsewhere.
        if (remoteUserBean == null) {
            VCLog.e(TAG, "removeCameraSurfaceFromParent  remoteUserBean == null ");
            return;
        }

        if (remoteUserBean.mCameraSurface == null) {
            VCLog.e(TAG, "removeCameraSurfaceFromParent remoteUserBean.mCameraSurface == null ");
            return;
        }

        ViewParent vp = remoteUserBean.mCameraSurface.getParent();
        if (vp == null) {
            VCLog.e(TAG, "removeCameraSurfaceFromParent viewParent == null ");
            return;
        }
        if (vp instanceof ViewGroup) {
            VCLog.e(TAG, "removeCameraSurfaceFromParent remove cameraSurface : " + remoteUserBean.mCameraSurface);
            ((ViewGroup) vp).removeView(remoteUserBean.mCameraSurface);
        }

    }

    public void registerVolumeReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VOLUME_CHANGED_ACTION);
        // Registers mVolumeBroadcastReceiver for platform volume-change broadcasts.
        registerReceiver(mVolumeBroadcastReceiver, intentFilter);

    }

    private void unRegisterVolumeReceiver() {
        // The field is nulled after unregistering, so a second call does nothing.
        if (mVolumeBroadcastReceiver != null) {
            unregisterReceiver(mVolumeBroadcastReceiver);
            mVolumeBroadcastReceiver = null;
        }
    }

    private void volumeAction() {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        // When the music stream volume is zero or below, it calls muteAudio, which toggles
        // audioMute and the capture state.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume <= 0) {
            muteAudio();
        }
    }

}
