/*
 * Shows a small draggable overlay window that keeps a video call visible while the full calling
 * screen is closed. Binding reads the call extras from the intent, adds the overlay and registers
 * callbacks on the shared VideoCall instance. Remote-video callbacks render the peer into the
 * overlay's surface view, and a remote hang-up tears the overlay down, records the call and
 * releases the engine. Tapping the overlay reopens the calling activity with the accumulated
 * elapsed seconds and stops the service. isSmallStatus gates both callbacks, so they act only
 * until the overlay has been removed.
 */
package com.youku.phonevideochat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.youku.phonevideochat.R;
import com.youku.phonevideochat.activity.PhoneCallingActivity;
import com.youku.phonevideochat.passportLogin.AliRtcPassport;
import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.raptor.framework.event.EventKit;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.bean.DialTypeStatus;
import com.youku.videochatbase.data.ContactManager;
import com.youku.videochatbase.utils.DialRecordManager;
import com.youku.videochatbase.utils.DialUtils;
import com.youku.videochatsdk.utils.ThreadUtils;
import com.youku.videochatsdk.utils.UTManager;
import com.youku.videochatsdk.utils.VCLog;
import com.youku.videochatsdk.videocall.UserInfo;
import com.youku.videochatsdk.videocall.VideoCall;

import java.util.ArrayList;
import java.util.HashMap;

import org.webrtc.sdk.SophonSurfaceView;

public class PhoneFloatingWindowsService extends Service {
    private static String TAG = PhoneFloatingWindowsService.class.getSimpleName();
    /**
     * Returned from onBind; LocalBinder.getService hands in-process callers this instance.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Obtained in showFloatingWindow and set back to null once the view is removed, so a later
     * removeFloatingWindow call skips removeView.
     */
    private WindowManager windowManager;
    /**
     * Shared with FloatingOnTouchListener, which changes x and y while dragging and reapplies them
     * through updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * 插屏挂载的视图
     */
    private View displayView;
    /**
     * 插屏挂载的子view
     */
    private SophonSurfaceView sophonSurfaceView;
    /**
     * 开始时间
     */
    private long mCurrentTime = 0;
    /**
     * 是否处于最小化状态
     */
    private boolean isSmallStatus = true;
    /**
     * 是否开始正式聊天
     */
    private boolean isStartChat = false;


    /**
     * Extras from the bind intent, reused to relaunch the calling activity and to read
     * "dial_record" when the call ends.
     */
    private Bundle mBundle;
    /**
     * 屏幕宽度
     */
    private int mScreenWidth = 0;
    /**
     * 屏幕高度
     */
    private int mScreenHeight = 0;
    /**
     * 通话类型
     */
    private int mCallType = -1;

    private String roomId;

    private boolean isCalled;

    /**
     * Call time in seconds carried in the "useTime" extra; onClickAction adds the seconds spent in
     * the overlay before passing it back.
     */
    private long smallLength = 0;

    /**
     * 悬浮窗 touch listener
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        /**
         * Raw screen position of the last point counted as a move.
         */
        private float x = 0;
        private float y = 0;
        /**
         * Pixel threshold, so that small jitter during a tap is not treated as a drag.
         */
        private int MOVE_DIFF = 10;

        /**
         * Finger offset inside the view at touch-down; subtracting it keeps the grabbed point
         * under the finger while dragging.
         */
        private float mTouchStartX = 0;
        private float mTouchStartY = 0;

        private boolean isMove = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning isMove lets the view's own handling turn a tap into onClick, while a drag
            // consumes the move and up events so no click fires.
            switch (event.getAction()) {
                // 按下
                case MotionEvent.ACTION_DOWN:
                    mTouchStartX = event.getX();
                    mTouchStartY = event.getY();
                    x = event.getRawX();
                    y = event.getRawY();
                    isMove = false;
                    break;
                // 移动
                case MotionEvent.ACTION_MOVE:
                    // Example: down at raw (500,300) with offset (40,30), then a move to (515,300)
                    // exceeds 10 px horizontally, so the window origin becomes (475,270).
                    if (Math.abs(event.getRawX() - x) > MOVE_DIFF || Math.abs(event.getRawY() - y) > MOVE_DIFF) {
                        {
                            x = event.getRawX();
                            y = event.getRawY();
                            isMove = true;
                            layoutParams.x = (int) (x - mTouchStartX);
                            layoutParams.y = (int) (y - mTouchStartY);
                            if (null != windowManager) {
                                windowManager.updateViewLayout(v, layoutParams);
                            }
                        }
                    }
                    break;
                // 抬起
                case MotionEvent.ACTION_UP:
                    if (isMove) {
                        if (null != windowManager) {
                            // Snaps to the nearer horizontal edge; on a 1920 px wide screen a
                            // release at x 1000 is past 960, so x becomes 1920, otherwise 0.
                            if (event.getRawX() > mScreenWidth / 2) {
                                layoutParams.x = mScreenWidth;
                            } else {
                                layoutParams.x = 0;
                            }
                            windowManager.updateViewLayout(v, layoutParams);
                        }
                    }
                    break;
                default:
                    break;
            }
            return isMove;
        }
    }


    /**
     * Class用于客户端绑定此服务
     */
    public class LocalBinder extends Binder {
        PhoneFloatingWindowsService getService() {
            return PhoneFloatingWindowsService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VCLog.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VCLog.d(TAG, "onDestroy");
        removeFloatingWindow();

    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Runs when this service itself calls unbindService; the overlay is removed here as well.
        super.unbindService(conn);
        VCLog.d(TAG, "unbindService");
        removeFloatingWindow();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VCLog.d(TAG, "onStartCommand");

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        VCLog.d(TAG, "onBind");
        // Extras must be read before the window is built, because the "horizontal" flag decides
        // its size.
        getIntentData(intent);
        showFloatingWindow();
        return mBinder;
    }

    /**
     * 解析intent
     */
    private void getIntentData(Intent intent) {
        if (null != intent && null != intent.getExtras()) {
            mBundle = intent.getExtras();

            int callType = mBundle.getInt("callType");
            mCallType = mBundle.getInt("callType");
            roomId = mBundle.getString("roomId");
            isCalled = mBundle.getBoolean("isCalled");
            // Defaults to 0, so a call without a carried time starts counting from zero.
            smallLength = mBundle.getLong("useTime", 0);
            VCLog.d(TAG, "onBind " + (null != mBundle ? mBundle.toString() : "null") + " ,callType : " + callType + ",roomId:" + roomId + ",isCalled:" +
                    isCalled + ",smallLenght:" + smallLength);
        } else {
            VCLog.e(TAG, "getIntentData intent is null.");
        }
    }

    /**
     * 显示浮窗
     */
    private void showFloatingWindow() {

        VCLog.d(TAG, "showFloatingWindow");
        // Start of this overlay session, used both for the seconds added on a tap and for the call
        // length in the dial record.
        mCurrentTime = System.currentTimeMillis();
        try {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
            VCLog.d(TAG, "showFloatingWindow sw : " + mScreenWidth + " ,sh:" + mScreenHeight);
            layoutParams = new WindowManager.LayoutParams();
            // Android O and later reject TYPE_PHONE for app overlays, so TYPE_APPLICATION_OVERLAY
            // is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Touches outside the overlay pass to the windows behind it, and the overlay never
            // takes key focus.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            // The two dimension resources swap roles, so a non-horizontal call gets a window that
            // is taller than it is wide.
            if (null != mBundle && mBundle.getBoolean("horizontal")) {
                layoutParams.width = (int) getResources().getDimension(R.dimen.phone_calling_single_container_width);
                layoutParams.height = (int) getResources().getDimension(R.dimen.phone_calling_single_container_height);
            } else {
                layoutParams.width = (int) getResources().getDimension(R.dimen.phone_calling_single_container_height);
                layoutParams.height = (int) getResources().getDimension(R.dimen.phone_calling_single_container_width);
            }
            // Places the window near the top-right corner with a 20 px margin; with a 1920 px
            // screen and a 480 px window, x is 1420.
            layoutParams.x = mScreenWidth - layoutParams.width - 20;
            layoutParams.y = 20;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            VCLog.d(TAG, "showFloatingWindow exception : " + e.getMessage());
        }

        try {
            displayView = LayoutInflater.from(this).inflate(R.layout.phone_small_win, null);
            sophonSurfaceView = displayView.findViewById(R.id.phone_small_win_video);
            // Kept hidden until a remote camera track arrives in updateRemoteDisplayD.
            sophonSurfaceView.setVisibility(View.GONE);
            displayView.setOnTouchListener(new FloatingOnTouchListener());
            displayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VCLog.d(TAG, "onClick");
                    onClickAction();
                }
            });
            // If adding the view throws, the catch below logs the error and initData is skipped,
            // so no call callbacks are registered.
            windowManager.addView(displayView, layoutParams);
            VCLog.d(TAG, "showFloatingWindow addview " + displayView);
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            VCLog.d(TAG, "showFloatingWindow2 exception : " + e.getMessage());
        }
    }

    private void onClickAction() {
        if (mBundle == null) {
            mBundle = new Bundle();
            VCLog.d(TAG, "onClickAction");
        }
        Intent intent = new Intent(this, PhoneCallingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Adds the whole seconds spent in the overlay; for example, 30 carried plus 12800 ms gives
        // 30 + 12 = 42, because the division truncates.
        smallLength += ((System.currentTimeMillis() - mCurrentTime) / 1000);
        mBundle.putLong("useTime", smallLength);
        intent.putExtras(mBundle);
        startActivity(intent);
        // The overlay is removed and the service stops, so the activity takes over the call
        // display.
        removeFloatingWindow();
        stopSelf();
    }

    /**
     * 删除 floating窗口
     */
    public void removeFloatingWindow() {
        // Both must be set; displayView stays non-null afterwards, so nulling windowManager is
        // what makes repeated calls (a click, then onDestroy) skip removeView.
        if (null != windowManager && null != displayView) {
            windowManager.removeView(displayView);
            windowManager = null;
        }
        // Once this is false, the remote-user and hang-up callbacks from initData ignore further
        // events.
        isSmallStatus = false;
    }

    private void clearData() {
        // Marks the user idle, leaves the channel and destroys the engine, in that order, before
        // sending the end-of-call statistic.
        VideoCall.getInstance().setUserState(UserInfo.STATE_IDLE);
        VideoCall.getInstance().leaveChannel();
        VideoCall.getInstance().destoryEngine();
        sendUT12003();
    }

    private void sendUT12003() {
        // Parameters for the vvEnd statistic; use_time is the carried smallLength in seconds.
        HashMap m = new HashMap();
        m.put("isCalled", isCalled);
        m.put("roomId", roomId);
        m.put("CallType", mCallType);
        m.put("use_time", smallLength);
        m.put("multi", "0");
        m.put("people", "1");
        m.put("spm", "a2o4r.b57692650");
        m.put("smallwin_handup", "1");
        UTManager.instance().sendRequestToUT("Videochat_fullscreen", 12003, "vvEnd", m);
    }

    private void initData() {
        // The remote-user callback forwards track updates only while the overlay is still showing;
        // the other callbacks do nothing.
        VideoCall.getInstance().setmOnAddRemoteUser(new VideoCall.OnAddRemoteUser() {
            @Override
            public void updateRemoteDisplay(final String userId, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
                if (isSmallStatus) {
                    PhoneFloatingWindowsService.this.updateRemoteDisplayD(userId, audioTrack, videoTrack);
                }
            }

            @Override
            public void onUserAudioMuted(String uid, boolean isMute) {

            }

            @Override
            public void onUserVideoMuted(String uid, boolean isMute) {

            }

            @Override
            public void updateData(AliRtcRemoteUserInfo remoteUserInfo, boolean isEnded) {
            }
        });
        // On remote hang-up the record is sent before clearData, while mBundle and mCurrentTime
        // still describe this call.
        VideoCall.getInstance().setmOnHangUpListener(new VideoCall.OnRemoteHangUpListener() {
            @Override
            public void onRemoteHangUp(String userId, String reason) {
                if (isSmallStatus) {
                    removeFloatingWindow();
                    stopSelf();
                    sentCallResultToDial();
                    clearData();
                }
            }
        });
        try {
            // The peer may already be in the channel when the overlay opens, so its streams are
            // subscribed to immediately; an empty id skips this.
            String userId = VideoCall.getInstance().getOnlineRemoteUsers();
            if (!TextUtils.isEmpty(userId)) {
                VideoCall.getInstance().subScribe(userId, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            VCLog.e(TAG, "initData exception :" + e.getMessage());
        }
    }


    /**
     * Builds a call record from the "dial_record" extra, fills in length, time, status and
     * direction, completes the address, nickname and avatar from the contact matching its phone
     * number, then posts it and stores it under the current user's id. It returns early without a
     * bundle or a record.
     */
    private void sentCallResultToDial() {
        if (mBundle == null) {
            return;
        }
        Bundle bundle = new Bundle();
        ArrayList<ContactRecord> records = new ArrayList<>();
        ContactRecord dialRecord = mBundle.getParcelable("dial_record");
        final boolean isCalled = mBundle.getBoolean("isCalled");
        if (dialRecord == null) {
            return;
        }
        // Length in milliseconds since the overlay appeared, unlike useTime, which is in seconds.
        dialRecord.setDialLength(String.valueOf(System.currentTimeMillis() - mCurrentTime));
        dialRecord.setDialDate(String.valueOf(System.currentTimeMillis()));
        // The call counts as successful only if a remote-display update has set isStartChat.
        dialRecord.setDialStatus(isStartChat ? DialTypeStatus.DIAL_STATUS_TYPE_OK
                : DialTypeStatus.DIAL_STATUS_TYPE_NG);
        dialRecord.dialOut = !isCalled ? DialTypeStatus.DIAL_TYPE_OUT
                : DialTypeStatus.DIAL_TYPE_IN;
        if (TextUtils.isEmpty(dialRecord.address)) {
            ContactRecord tmp = ContactManager.getInstance().getContactInfoByPhone(dialRecord.phoneNo);
            if (!(null == tmp || TextUtils.isEmpty(tmp.province))) {
                // Gives "province city", or "province " with a trailing space when the city is
                // empty.
                dialRecord.address = tmp.province + " " + (TextUtils.isEmpty(tmp.city) ? "" : tmp.city);
                VCLog.d(TAG, "find contactRecord" + DialUtils.printInfo(dialRecord));
            }
        }
        // The nickname is replaced whenever the contact has one, while the address and avatar are
        // filled only when they are empty.
        ContactRecord contact = ContactManager.getInstance().getContactInfoByPhone(dialRecord.phoneNo);
        if (!(null == contact || TextUtils.isEmpty(contact.nickName))) {
            dialRecord.nickName = contact.nickName;
            VCLog.d(TAG, "find contactRecord" + DialUtils.printInfo(dialRecord));
        }

        if (TextUtils.isEmpty(dialRecord.avatarUrl)) {
            if (!(null == contact || TextUtils.isEmpty(contact.avatarUrl))) {
                dialRecord.avatarUrl = contact.avatarUrl;
                VCLog.d(TAG, "find contactRecord" + DialUtils.printInfo(dialRecord));
            }
        }
        records.add(dialRecord);
        bundle.putParcelableArrayList("dial_record_list", records);
        EventKit.getGlobalInstance().post(new Event("calling_update_record_info", bundle), true);

        //缓存数据
        DialRecordManager.getInstance().addRecord(AliRtcPassport.getInstance().getYtid(), records);

    }

    private void updateRemoteDisplayD(final String userId, final AliRtcEngine.AliRtcAudioTrack audioTrack, final AliRtcEngine.AliRtcVideoTrack videoTrack) {
        // Track callbacks may arrive off the main thread, so the view work is posted to the UI
        // thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Set before the user-info check, so any remote-display update marks the chat
                    // as started even when no info is found.
                    isStartChat = true;
                    AliRtcRemoteUserInfo remoteUserInfo = VideoCall.getInstance().getRemoteUserInfo(userId);
                    if (remoteUserInfo == null) {
                        return;
                    }
                    AliRtcEngine.AliVideoCanvas aliVideoCanvas = remoteUserInfo.getCameraCanvas();
                    // Only the camera track is rendered; no-track and any other value leave the
                    // overlay unchanged.
                    switch (videoTrack) {
                        case AliRtcVideoTrackNo:
                            break;
                        case AliRtcVideoTrackCamera:
                            aliVideoCanvas = createCanvasIfNull(aliVideoCanvas);
                            if (null != aliVideoCanvas) {
                                if (null != sophonSurfaceView) {
                                    sophonSurfaceView.setVisibility(View.VISIBLE);
                                }
                                VideoCall.getInstance().setRemoteViewConfig(aliVideoCanvas, userId,
                                        AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 画布为空时创建，并绑定小窗的视图
     */
    private AliRtcEngine.AliVideoCanvas createCanvasIfNull(AliRtcEngine.AliVideoCanvas aliVideoCanvas) {
        // Reuses an existing canvas or creates one in auto render mode; either way it is pointed
        // at the overlay's surface view, which is raised in Z order so the video draws above the
        // window's other content.
        if (aliVideoCanvas == null) {

            aliVideoCanvas = new AliRtcEngine.AliVideoCanvas();
            aliVideoCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        }

        sophonSurfaceView.setZOrderOnTop(true);
        sophonSurfaceView.setZOrderMediaOverlay(true);
        aliVideoCanvas.view = sophonSurfaceView;

        return aliVideoCanvas;
    }
}
