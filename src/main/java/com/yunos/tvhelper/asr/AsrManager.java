/*
 * Coordinates speech recognition between the transport module, the controller and the on-screen
 * view, as a lazily created singleton. When ASRVCModule reports the etao server online, the
 * server-state listener builds a new ETaoAsrController. It links that controller to ASRVCModule in
 * both directions and hands it to a view controller that is created once. The controller then
 * reports back through the AsrListener methods here, which update the stored on/off state, notify
 * the registered ASRStateChangeListener and drive the view. Recording calls from the UI pass
 * through to the view controller and do nothing until it exists.
 */
package com.yunos.tvhelper.asr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.widget.Toast;

public class AsrManager implements AsrListener {
    private static String TAG = "AsrManager";
    private AsrController mAsrController;
    private AsrViewController mAsrViewController;
    private Activity mParentActivity;
    private Context mContext;
    private static AsrManager mAsrManager;
    private ASRStateChangeListener.AsrStateEnum mASRState;
    private ASRStateChangeListener mASRStateChangeListener;

    /**
     * With newIfNoExist false, it only returns the existing instance or null; ASRVCModule relies
     * on this so that it never creates one.
     */
    public static AsrManager getInstance(Context context, boolean newIfNoExist) {
        if ((null == mAsrManager) && newIfNoExist) {
            mAsrManager = new AsrManager(context);
        }
        return mAsrManager;
    }

    public AsrManager(Context context) {
        mContext = context;
    }

    public void updateParentActivity(Activity parentActivity) {
        mParentActivity = parentActivity;
        if (null != mAsrController) {
            mAsrController.updateParentActivity(parentActivity);
        }
        
        if (null != mAsrViewController) {
            mAsrViewController.updateParentActivity(parentActivity);
        }
    }

    /**
     * Needs an ASRVCModule instance, because getInst asserts that one exists. If the view
     * controller was never built but the module is already online, it replays the online event, so
     * the controller and view get created for a listener registered late.
     */
    public void setASRStateChangeListener(ASRStateChangeListener l) {
        mASRStateChangeListener = l;
        if (mAsrViewController == null) {
            boolean isOn = ASRVCModule.getInst().isModuleOn();
            if (mASRStateChangeListener != null && isOn) {
                mASRState = ASRStateChangeListener.AsrStateEnum.ASR_ON;
                mVCServerStateListener.onServerStateChanged(ASRVCModule.ETAO_ASR_MODULE_NAME, IVCServerStateListener.SERVER_ONLINE);
            }
        }
    }

    public void showAsrControlView(Point voiceBtnPoint) {
        if (null != mAsrViewController) {
            mAsrViewController.showAsrControlView(voiceBtnPoint);
        }
    }

    public void startRecording() {
        if (null != mAsrViewController) {
            mAsrViewController.startRecording();
        }
    }

    public void stopRecording() {
        if (null != mAsrViewController) {
            mAsrViewController.stopRecording(true);
        }
    }

    public boolean isAsrControlViewVisible() {
        if (null != mAsrViewController) {
            return mAsrViewController.isAsrControlViewVisible();
        }
        return false;
    }

    public ASRStateChangeListener.AsrStateEnum getASRState() {
        return mASRState;
    }

    public IVCServerStateListener getVCServerStateListener() {
        return mVCServerStateListener;
    }

    private IVCServerStateListener mVCServerStateListener = new IVCServerStateListener() {

        @Override
        public void onServerStateChanged(String moduleName, int state) {
            Log.d(TAG, "onServerStateChanged: moduleName:" + moduleName + ", state:" + state);
            if (state == IVCServerStateListener.SERVER_ONLINE) {
                // Only the etao module is supported. Other prefixed names are logged, and the
                // whole event is skipped, including the controller notification below.
                if (!ASRVCModule.ETAO_ASR_MODULE_NAME.equalsIgnoreCase(moduleName)) {
                    Log.e(TAG, "onServerStateChanged: unknown moduleName:" + moduleName);
                    return;
                }
                // A fresh controller is built on every accepted online event, replacing any
                // earlier one without calling its release.
                mAsrController = new ETaoAsrController(mContext, mParentActivity, AsrManager.this);
                // Without an ASRVCModule instance, the new controller is kept but not linked to
                // any transport or view.
                if (ASRVCModule.haveInst()) {
                    ASRVCModule asrModule = ASRVCModule.getInst();
                    mAsrController.setIVCClientDataSendListener(asrModule);
                    asrModule.setVCClientDataReceiveListener(mAsrController.getVCClientDataReceiveListener());
                    
                    // The view controller is created only once and kept across reconnects; only
                    // its controller reference is updated.
                    if (null == mAsrViewController) {
                        mAsrViewController = new AsrViewController(mParentActivity);
                        asrModule.setAsrViewController(mAsrViewController);
                    }
                    mAsrViewController.setASRController(mAsrController);
                }
            } else if (state == IVCServerStateListener.SERVER_OFFLINE) {
                if (null != mAsrViewController) {
                    // Going offline stops any recording in progress through the view controller.
                    mAsrViewController.stopRecording(true);
                }
            }
            
            // Forwarded for both online and offline events, so the current controller sees the
            // state change.
            if (null != mAsrController) {
                mAsrController.serverStateChanged(state);
            }
        }
    };

    public void release() {
        if (null != mAsrController) {
            mAsrController.release();
        }
    }

    @Override
    public void AsrConnectStateChanged(AsrConnectStateEnum state, String errCode) {
        Log.d(TAG, "AsrConnectStateChanged state:" + state);
        // ASR_CONNECT_ERROR shows a toast with the error code and then falls through to the OFF
        // steps, so the listener also receives ASR_OFF and recording stops.
        switch (state) {
            case ASR_CONNECT_ON:
                mASRState = ASRStateChangeListener.AsrStateEnum.ASR_ON;
                if (mASRStateChangeListener != null) {
                    mASRStateChangeListener.AsrStateChanged(ASRStateChangeListener.AsrStateEnum.ASR_ON);
                }
                break;
            case ASR_CONNECT_ERROR:
                Toast.makeText(mParentActivity, "语音识别，连接tv失败，错误码：" + errCode, Toast.LENGTH_LONG).show();
            case ASR_CONNECT_OFF:
                mASRState = ASRStateChangeListener.AsrStateEnum.ASR_OFF;
                if (mASRStateChangeListener != null) {
                    mASRStateChangeListener.AsrStateChanged(ASRStateChangeListener.AsrStateEnum.ASR_OFF);
                }
                mAsrViewController.onStopRecording(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void AsrTalkStateChanged(AsrTalkStateEnum state, String errCode) {
        // ASR_TALK_ERROR shows a toast and falls through, so an error, a cancel and a stop all end
        // recording the same way. They call onStopRecording(false), unlike the connection-off
        // case, which passes true.
        switch (state) {

            case ASR_TALK_START:
                mAsrViewController.onStartRecording();
                break;
            case ASR_TALK_ERROR:
                Toast.makeText(mParentActivity, "语音识别，解析失败，错误码：" + errCode, Toast.LENGTH_LONG).show();
            case ASR_TALK_CANCEL:
            case ASR_TALK_STOP:
                mAsrViewController.onStopRecording(false);
                break;
            case ASR_RECOGNIZE_START:
                mAsrViewController.onRecognizeStarted();
                break;
            case ASR_RECOGNIZE_STOP:
                mAsrViewController.onRecognizeStopped();
                break;
            default:
                break;
        }
    }

    @Override
    public void AsrResultChanged(AsrResultTypeEnum result, String msg) {
        switch (result) {
            case ASR_RESULT_STRING:
                Log.d(TAG, "Result: " + msg);
                break;
            case ASR_RESULT_VOLUME:
                // msg must be a decimal integer string; for example, "35" becomes 35, and anything
                // else makes parseInt throw NumberFormatException.
                mAsrViewController.onUpdateVolume(Integer.parseInt(msg));
                Log.d(TAG, "ASR volume changed: " + msg);
            default:
                break;
        }
    }
}
