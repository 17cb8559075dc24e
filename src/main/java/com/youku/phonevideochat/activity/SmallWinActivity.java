/*
 * Shows a remote user's camera video in a small window pinned to the top-right corner that takes
 * no touch input. onCreate sets the window attributes and calls initData, which registers a
 * callback on the shared VideoCall and subscribes to the first online remote user. When the engine
 * reports that user's tracks, updateRemoteDisplayD binds the layout's surface view to the user's
 * camera canvas on the UI thread.
 */
package com.youku.phonevideochat.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.youku.phonevideochat.R;
import com.youku.phonevideochat.base.BaseActivity;
import com.youku.videochatsdk.videocall.VideoCall;

import org.webrtc.sdk.SophonSurfaceView;

public class SmallWinActivity extends BaseActivity{

    private SophonSurfaceView sophonSurfaceView;
    private VideoCall videoCall;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.small_win);
        sophonSurfaceView = findViewById(R.id.small_win_video);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Assigning replaces every flag already in the attributes; NOT_TOUCH_MODAL lets touches
        // outside this window reach the windows behind it.
        layoutParams.flags= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // With zero offsets, right and top gravity place the window flush in the top-right corner.
        layoutParams.gravity =   Gravity.RIGHT|Gravity.TOP;
        getWindow().setAttributes(layoutParams);
        // NOT_TOUCHABLE means the window receives no touches at all, so input always goes to what
        // lies beneath.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                , WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Runs after setContentView because the canvas code binds the sophonSurfaceView found
        // there.
        initData();
    }

    private void initData() {
        if (videoCall==null){
            videoCall = VideoCall.getInstance();
        }

        // Of the four callbacks, only updateRemoteDisplay acts; it forwards to
        // updateRemoteDisplayD.
        videoCall.setmOnAddRemoteUser(new VideoCall.OnAddRemoteUser() {
            @Override
            public void updateData(AliRtcRemoteUserInfo aliRtcRemoteUserInfo, boolean b) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onUserVideoMuted(String s, boolean b) {

            }

            @Override
            public void updateRemoteDisplay(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
                Log.d("devuser","updateRemoteDisplay uid = "+uid);
                updateRemoteDisplayD(uid,audioTrack,aliRtcVideoTrack);
            }

            @Override
            public void onUserAudioMuted(String s, boolean b) {

            }
        });
        // Takes the first online remote user and subscribes to it; the video then arrives through
        // updateRemoteDisplay.
        String userId = videoCall.getmAliRtcEngine().getOnlineRemoteUsers()[0];
        Log.d("devuser","on line userid = "+userId);

        videoCall.subScribe(userId,true);
    }

    /**
     * The engine may call back on another thread, so the canvas work is posted to the UI thread.
     * An unknown user returns early; a camera track binds a canvas to the surface view and
     * registers it with setRemoteViewConfig; a no-video track clears the canvas; any other track
     * returns without change.
     */
    private void updateRemoteDisplayD(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AliRtcRemoteUserInfo remoteUserInfo = videoCall.getmAliRtcEngine().getUserInfo(uid);
                if (remoteUserInfo == null) {
                    Log.e("devuser","updateRemoteDisplay remoteUserInfo = null, uid = " + uid);
                    return;
                }

                AliRtcEngine.AliVideoCanvas cameraCanvas = remoteUserInfo.getCameraCanvas();
                switch (aliRtcVideoTrack) {
                    case AliRtcVideoTrackCamera:
                        cameraCanvas = createCanvasIfNull(cameraCanvas);
                        Log.d("devuser","cameraCanvas ======= ");
                        videoCall.getmAliRtcEngine().setRemoteViewConfig(cameraCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                        break;
                    case AliRtcVideoTrackNo:
                        cameraCanvas = null;
                        break;
                    default:
                        return;
                }

                // Keeps the field in step with the view now bound to the remote user, and keeps the
                // current view when there is no video.
                sophonSurfaceView = cameraCanvas != null ? (SophonSurfaceView) cameraCanvas.view : sophonSurfaceView;
            }
        });
    }

    /**
     * Makes a canvas with auto render mode only when the user has none, then in either case points
     * it at sophonSurfaceView, set to draw on top as a media overlay so the video shows above the
     * window content.
     */
    private AliRtcEngine.AliVideoCanvas createCanvasIfNull(AliRtcEngine.AliVideoCanvas videoCanvas) {
        if (videoCanvas == null) {
            videoCanvas = new AliRtcEngine.AliVideoCanvas();
            videoCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        }
        sophonSurfaceView.setZOrderOnTop(true);
        sophonSurfaceView.setZOrderMediaOverlay(true);
        videoCanvas.view = sophonSurfaceView;
        return videoCanvas;
    }
}
