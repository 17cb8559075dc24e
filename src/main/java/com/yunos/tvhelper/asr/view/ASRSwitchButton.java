/*
 * Shows a press-and-hold voice input button that stays visible only while the AsrManager reports
 * speech recognition as on. A touch-down arms a delayed task that opens the AsrManager control
 * view at the button's position, and lifting or cancelling the touch stops recording and disarms
 * that task. Visibility follows three sources: the ASR state at construction or when
 * setParentActivity is called, AsrStateChanged callbacks, and device-manager connection failures,
 * which hide the button. setParentActivity must be called so this view receives state callbacks,
 * and release unregisters the device listener.
 */
package com.yunos.tvhelper.asr.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.asr.ASRStateChangeListener;
import com.yunos.tvhelper.asr.AsrManager;
import com.yunos.tvhelper.remotecontrol.RcCommon;

public class ASRSwitchButton extends ImageView implements ASRStateChangeListener {
    private static final String TAG = "ASRSwitchButton";
    private Context mContext;
    /**
     * Set on touch-down and cleared on up or cancel; the delayed task checks it so a tap shorter
     * than the delay never opens the voice view.
     */
    private Boolean mAllowedShowAsrView;
    private Handler mHandler;

    private AsrManager mAsrManager;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so this view takes the whole gesture and later move and up events
        // arrive here.
        int act = event.getAction();
        if (act == MotionEvent.ACTION_DOWN) {
            // Keeps scrolling parents from taking over the gesture while the button is held.
            getParent().requestDisallowInterceptTouchEvent(true);
            setPressed(true);

            mAllowedShowAsrView = true;
            // The control view opens only after a 100 ms hold; the posted task is not removed on
            // release, so the flag is what cancels it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAllowedShowAsrView && mAsrManager != null) {
                        // The host activity's layout must contain a view with id activity_root,
                        // and the context must be that Activity or the cast fails.
                        View containerView = (((Activity) mContext).getWindow()).findViewById(R.id.activity_root);
                        // activity_root是之后调用AsrManager的activity的根view，需要传进来
                        AssertEx.logic("please declare activty_root", null != containerView);
                        Point oriPoint = new Point(0, 0);
                        // Converts this button's top-left corner, the point (0,0) in its own
                        // coordinates, into the root view's coordinates so the control view can be
                        // placed over the button.
                        Point voiceBtnPoint = ViewUtil.convertViewCoordinate_up(oriPoint, ASRSwitchButton.this, (ViewGroup)containerView);
                        mAsrManager.showAsrControlView(voiceBtnPoint);
                        RcCommon.vibrateIf();
                    }
                }
            }, 100);


        } else if (MotionEvent.ACTION_MOVE == act) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (MotionEvent.ACTION_UP == act || MotionEvent.ACTION_CANCEL == act) {
            // Releasing or cancelling returns touch handling to the parent, ends any recording and
            // disarms a pending delayed open.
            getParent().requestDisallowInterceptTouchEvent(false);
            setPressed(false);
            if(null != mAsrManager){
                mAsrManager.stopRecording();
            }
            mAllowedShowAsrView = false;
        }
        return true;
    }

    public ASRSwitchButton(Context context) {
        super(context);
        initModule(context);
    }

    public ASRSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initModule(context);
    }

    /**
     * Shared by both constructors; sets the initial visibility from the current ASR state and
     * registers for device-manager callbacks.
     */
    private void initModule(Context context) {
        Log.d(TAG, "initModule in ASRSwitchButton");

        setScaleType(ScaleType.CENTER);
        mContext = context;
        mAllowedShowAsrView = false;
        mHandler = new Handler();
        DevMgr.getBasicDevMgrInterface() .registerListener(mBasicDevMgrListener);
        // The second argument is passed through to AsrManager.getInstance as given.
        mAsrManager = AsrManager.getInstance(context, true);
        if (mAsrManager.getASRState() == AsrStateEnum.ASR_ON) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Hides the button when a connection fails or reports an error; a successful connection leaves
     * visibility unchanged.
     */
    private DevMgr.BasicDevMgrListener mBasicDevMgrListener = new DevMgr.BasicDevMgrListener() {

        @Override
        public void onStartConnecting(DevInfo dev) { }

        @Override
        public void onConnectionError() {
            setVisibility(View.GONE);
        }

        @Override
        public void onConnectResult(boolean bSucc) {
            if (!bSucc) {
                setVisibility(View.GONE);
            }
        }

     };

    /**
     * Must be called when the view is discarded, since construction registered the listener with
     * the device manager.
     */
    public void release() {
        DevMgr.getBasicDevMgrInterface() .unregisterListener(mBasicDevMgrListener);
    }

    /**
     * Points the shared AsrManager at the given activity, registers this view for state changes
     * and then resyncs visibility in case the state changed meanwhile.
     */
    public void setParentActivity(Activity parentActivity) {
        if (mAsrManager != null) {

            mAsrManager.updateParentActivity(parentActivity);
            mAsrManager.setASRStateChangeListener(this);
            if (mAsrManager.getASRState() == AsrStateEnum.ASR_ON) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }


    /**
     * Recomputes visibility from the manager's current state, hiding the button when there is no
     * manager.
     */
    public void updateVisibility() {
        if (mAsrManager == null) {
            setVisibility(View.GONE);
        } else {
            if (mAsrManager.getASRState() == AsrStateEnum.ASR_ON) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    public void show(){
        setVisibility(View.VISIBLE);
    }

    public void hide(){
        setVisibility(View.GONE);
    }

    @Override
    public void AsrStateChanged(AsrStateEnum state) {
        Log.d(TAG, "AsrStateChanged state:" + state);
        switch (state) {
            case ASR_ON:
                setVisibility(View.VISIBLE);
                break;
            case ASR_OFF:
                setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
