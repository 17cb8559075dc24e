/*
 * Runs the phone-side remote control screen, which sends TV key codes through RcCommon and shows
 * either a keypad or a touchpad operation zone. The starting zone comes from the launching intent,
 * then from the mode saved in preferences on destroy, and otherwise defaults to keypad. Picking a
 * mode in the title dropdown either inflates the new zone in place and rebinds its buttons, or
 * starts the joystick, steering wheel or motion pad activity and finishes this one. Mic, virtual
 * audio, device and screen listeners are registered in the lifecycle callbacks and keep the
 * speech-search button and the virtual mic view in step.
 */
package com.yunos.tvhelper.remotecontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr.BasicDevMgrListener;
import com.yunos.lib.tvhelperengine.remotecontrol.RcModule;
import com.yunos.lib.tvhelperengine.util.GLB;
import com.yunos.lib.tvhelperengine.util.Global;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.asr.AsrManager;
import com.yunos.tvhelper.asr.view.ASRSwitchButton;
import com.yunos.tvhelper.interdevicecommunicator.popup.IdcErrPopup;
import com.yunos.tvhelper.joystick.JoystickActivity;
import com.yunos.tvhelper.newpopup.DialogBase;
import com.yunos.tvhelper.newpopup.DialogBase.IDialogListener;
import com.yunos.tvhelper.remotecontrol.MicManager.MicListener;
import com.yunos.tvhelper.remotemouse.RemoteMouseActivity;
import com.yunos.tvhelper.sensorstick.SensorStickActivity;
import com.yunos.tvhelper.virtualaudio.VirtualAudioModule;
import com.yunos.tvhelper.virtualaudio.VirtualAudioModule.IVirtualAudioListener;

/**
 * 手机遥控电视的页面，提供类似电视遥控器的方式来操作电视
 */
public class RemoteControlActivity extends TvhelperActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    // 用于打开“遥控”页面时，选择打开“按键”页面，作为参数提供给onCreate()函数
    public static void open_keyPad(Activity caller) {
        // The extra set here takes priority over the saved preference in determinOpZoneMode, so
        // this always opens the keypad.
        open(caller, OpZoneMode.KEYPAD);
    }

    // 用于打开“遥控”页面时，选择打开“触摸”页面，作为参数提供给onCreate()函数
    public static void open_touchPad(Activity caller) {
        open(caller, OpZoneMode.TOUCHPAD);
    }

    /**
     * INVALID is rejected because determinOpZoneMode asserts that an extra is never INVALID. The
     * enum is Serializable, so it travels as a serializable extra and is read back with
     * getSerializable.
     */
    private static void open(Activity caller, OpZoneMode emMode) {
        AssertEx.logic(null != caller);
        AssertEx.logic(OpZoneMode.INVALID != emMode);

        LogEx.i("", "op zone mode: " + emMode);

        Intent intent = new Intent(caller, RemoteControlActivity.class);
        intent.putExtra(EXTRA_OPZONE_MODE, emMode);
        caller.startActivity(intent);
    }

    /**
     * Each constant carries the layout inflated into the op zone holder. The ordinal is what gets
     * persisted (INVALID 0, TOUCHPAD 1, KEYPAD 2), so reordering the constants changes the meaning
     * of values already saved. INVALID's -1 is never inflated, because switchOpZoneMode asserts it
     * away.
     */
    private static enum OpZoneMode {
        INVALID(-1),
        TOUCHPAD(R.layout.remotecontrol_opzone_touchpad),
        KEYPAD(R.layout.remotecontrol_opzone_keypad),
        ;

        OpZoneMode(int opZoneLayout) {
            this.mOpZoneLayout = opZoneLayout;
        }

        public int mOpZoneLayout;
    }

    private RcSwitcherTitleView mSwitcherTitleView;
    private RcCommon.RcMode mRcMode;
    private RcSwitcherPanelPopup mRcSwitcherPopup;
    /**
     * Receives the result of the mode dropdown. Clearing mRcSwitcherPopup lets the next title
     * click open a new dropdown, and deselecting the title undoes the highlight set when it was
     * clicked.
     */
    private RcSwitcherPanelPopup.RcSwitcherListener mRcSwitcherListener = new RcSwitcherPanelPopup.RcSwitcherListener() {
        @Override
        public void onSelect(RcCommon.RcMode emMode) {
            LogEx.i(tag(), "mode: " + emMode);

            mRcSwitcherPopup = null;
            mSwitcherTitleView.setSelected(false);

            // A null mode means the dropdown closed with no choice. Keypad and touchpad are
            // swapped in place, while the other modes start their own activity and call finish(),
            // so pressing back there does not return here.
            if (null == emMode) {
                // nothing selected
            } else if (RcCommon.RcMode.KEYPAD == emMode) {
                switchOpZoneMode(OpZoneMode.KEYPAD);
            } else if (RcCommon.RcMode.TOUCHPAD == emMode) {
                switchOpZoneMode(OpZoneMode.TOUCHPAD);
            } else if (RcCommon.RcMode.JOYSTICK == emMode) {
                RemoteControlActivity.this.startActivity(new Intent(RemoteControlActivity.this, JoystickActivity.class));
                RemoteControlActivity.this.finish();
            } else if (RcCommon.RcMode.STEERINGWHEEL == emMode) {
                RemoteControlActivity.this.startActivity(new Intent(RemoteControlActivity.this, RemoteMouseActivity.class));
                RemoteControlActivity.this.finish();
            } else if(RcCommon.RcMode.MOTIONPAD == emMode){
                RemoteControlActivity.this.startActivity(new Intent(RemoteControlActivity.this, SensorStickActivity.class));
                RemoteControlActivity.this.finish();
            } else {
                AssertEx.logic(false);
            }
        }
    };

    /**
     * Repeats a volume key while its button is held. It is created before initOpZone so it exists
     * before any volume button can be touched.
     */
    private VolumeBtnHandler mVolBtnHandler;
    /**
     * Non-null while the power-off confirmation is showing; repeated power taps are discarded
     * until mPowerOffDialogListener clears it.
     */
    private RcPopup_ConfirmPowerOff mRcConfirmPowerOffPopup;

    private static final String EXTRA_OPZONE_MODE = "opzone_mode";

    /**
     * Stays INVALID until the first switchOpZoneMode. determinOpZoneMode asserts it is still
     * INVALID, so that method only fits the first setup.
     */
    private OpZoneMode mOpZoneMode = OpZoneMode.INVALID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogEx.i(tag(), "hit");

        super.onCreate(savedInstanceState);
        // The content view must be set before initHeaderBar and initOpZone, because both look up
        // views in it.
        setContentView(R.layout.remotecontrol_main);

        mVolBtnHandler = new VolumeBtnHandler(this);

        initHeaderBar();
        initOpZone();

        // Registered after the views exist, since the device callbacks touch
        // mAsrMicSwitcherControl and mASRButton.
        DevMgr.getBasicDevMgrInterface().registerListener(mBasicDevMgrListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogEx.i(tag(), "hit");

        // Lets a late title click know the activity is going away, so no dropdown is shown.
        mIsDestroyed = true;
        DevMgr.getBasicDevMgrInterface().unregisterListener(mBasicDevMgrListener);
        // Stores the current mode's ordinal so that a later launch without an extra restores it.
        saveOpZoneMode();

        // closeObj lets the op zone view release what it holds before the reference is dropped.
        if (null != mOpZoneView) {
            mOpZoneView.closeObj();
            mOpZoneView = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause released the button, so it is reattached to this activity on every resume.
        mASRButton.setParentActivity(this);
        MicManager.getInstance().registerListener(mMicListener);
        VirtualAudioModule.getInstance().registerListener(mVirtualAudioListener);
        // Refreshes whether the TV app supports the mic before updateArsMic reads that flag below.
        MicManager.getInstance().upateAppSupportMic();
        // Registered here and unregistered in onPause, so each register is paired with one
        // unregister.
        initScreenActionReceiver();

        updateArsMic();
    }

    @Override
    protected void onPause() {
        super.onPause();

        freeScreenActionReceiver();
        mASRButton.release();
        MicManager.getInstance().unReigisterListener(mMicListener);
        VirtualAudioModule.getInstance().unRegisterListener(mVirtualAudioListener);
    }

    @Override
    public void onBackPressed() {
        // If the speech control view is visible, back stops recording and the activity stays.
        // Otherwise, including when no manager is returned, normal back handling runs.
        boolean bHandled = false;
        AsrManager manager = AsrManager.getInstance(getBaseContext(), false);
        if (manager != null) {

            if (manager.isAsrControlViewVisible()) {
                // if showing
                // stop
                manager.stopRecording();
                bHandled = true;
            }
        }
        if (!bHandled) {
            super.onBackPressed();
        }
    }

    @Override
    protected String getActivityNameForUsertrack() {
        return "RemoteControl";
    }

    private static final String REMOTE_CONTROL_PREFS_NAME = "com.yunos.tvhelper.remotecontrol";
    private static final String REMOTE_CONTROL_MODE = "remote_control_mode";

    /**
     * Returns INVALID when nothing is saved (the default is -1) or when the stored ordinal is out
     * of range. Examples: stored 1 gives TOUCHPAD, stored 2 gives KEYPAD, stored 7 gives INVALID.
     * A stored 0 maps to INVALID itself, so the caller falls through to the default.
     */
    private OpZoneMode getSavedOpZoneMode() {
        OpZoneMode emMode = OpZoneMode.INVALID;

        SharedPreferences sp = getSharedPreferences(REMOTE_CONTROL_PREFS_NAME, Context.MODE_PRIVATE);
        if (null != sp) {
            int val = sp.getInt(REMOTE_CONTROL_MODE, -1);
            if (val >= 0 && val < OpZoneMode.values().length) {
                emMode = OpZoneMode.values()[val];
            }
        }

        return emMode;
    }

    /**
     * Writes the ordinal read back by getSavedOpZoneMode. commit() writes synchronously before
     * onDestroy returns.
     */
    private void saveOpZoneMode() {
        AssertEx.logic(mOpZoneMode != OpZoneMode.INVALID);

        SharedPreferences sp = getSharedPreferences(REMOTE_CONTROL_PREFS_NAME, Context.MODE_PRIVATE);
        if (null != sp) {
            SharedPreferences.Editor editor = sp.edit();
            if (null != editor) {
                editor.putInt(REMOTE_CONTROL_MODE, mOpZoneMode.ordinal());
                editor.commit();
            }
        }
    }

    private ViewGroup mOpZoneHolder;
    private OpZoneView mOpZoneView;

    /**
     * The order of precedence is intent extra, then saved preference, then KEYPAD. Example:
     * open_touchPad yields TOUCHPAD whatever is saved; a launch with no extra and no saved value
     * yields KEYPAD.
     */
    private OpZoneMode determinOpZoneMode() {
        AssertEx.logic(OpZoneMode.INVALID == mOpZoneMode);

        OpZoneMode emMode = OpZoneMode.INVALID;

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            if (bundle.containsKey(EXTRA_OPZONE_MODE)) {
                emMode = (OpZoneMode) bundle.getSerializable(EXTRA_OPZONE_MODE);
                AssertEx.logic(emMode != OpZoneMode.INVALID);
            }
        }

        if (OpZoneMode.INVALID == emMode) {
            emMode = getSavedOpZoneMode();
        }

        if (OpZoneMode.INVALID == emMode) {
            LogEx.i(tag(), "use default mode");
            emMode = OpZoneMode.KEYPAD;
        } else {
            LogEx.i(tag(), "use mode " + emMode);
        }

        return emMode;
    }

    /**
     * Created for each virtual audio error status and cleared when the dialog reports a result.
     */
    private RcPopup_ConfirmMic mRcConfirmMic;

    /**
     * 初始化标题
     */
    private void initHeaderBar() {
        // The shared header listener acts only on the close button, which finishes the activity.
        findViewById(R.id.rc_close).setOnClickListener(mHeadBarMenuClickListener);

        mSwitcherTitleView = (RcSwitcherTitleView) findViewById(R.id.rc_switcher_title);
        mSwitcherTitleView.setOnClickListener(mSwitcherTitleClickListener);
    }

    /**
     * 初始化操作区域
     */
    private void initOpZone() {
        mOpZoneHolder = (ViewGroup) findViewById(R.id.rc_opzone_holder);
        // The holder must be found first, because switchOpZoneMode inflates into it.
        switchOpZoneMode(determinOpZoneMode());
    }

    /**
     * Forwards a virtual audio level to the mic view. The view only exists after initBtns has run.
     */
    public void updateMicStatus(int status) {
        mMicView.update(status);
    }

    /**
     * 切换操作区域的操作方式
     */
    private void switchOpZoneMode(OpZoneMode emMode) {
        AssertEx.logic(emMode != OpZoneMode.INVALID);

        // Choosing the mode already shown does nothing, so the current views and their state are
        // kept.
        if (emMode != mOpZoneMode) {
            // Removing the old views and closing the old op zone first leaves the holder empty.
            // After inflation it has exactly one child, which the count assertion checks.
            mOpZoneHolder.removeAllViews();

            if (null != mOpZoneView) {
                mOpZoneView.closeObj();
                mOpZoneView = null;
            }

            // Inflating with the holder as root attaches the layout. The root of each op zone
            // layout must be an OpZoneView, because it is cast below.
            getLayoutInflater().inflate(emMode.mOpZoneLayout, mOpZoneHolder);

            int cnt = mOpZoneHolder.getChildCount();
            AssertEx.logic(1 == cnt);
            mOpZoneView = (OpZoneView) mOpZoneHolder.getChildAt(0);

            // The buttons live inside the layout just inflated, so their listeners must be bound
            // again after every switch.
            initBtns();

            mOpZoneMode = emMode;

            // 切换 viewswitcher 的标题
            if (OpZoneMode.KEYPAD == mOpZoneMode) {
                // mRcMode drives both the title string and the item highlighted when the dropdown
                // opens.
                mRcMode = RcCommon.RcMode.KEYPAD;

            } else if (OpZoneMode.TOUCHPAD == mOpZoneMode) {
                mRcMode = RcCommon.RcMode.TOUCHPAD;

            } else {
                AssertEx.logic(false);
                mRcMode = null;
            }

            mSwitcherTitleView.setTitle(getString(mRcMode.mStrResID));
        }
    }

    /**
     * 初始化操作区里面的按钮
     */
    private void initBtns() {
        // Back, home and menu share one click listener, which maps the view id to a key code.
        int[] ids = new int[]{
                R.id.rc_back_btn,
                R.id.rc_home_btn,
                R.id.rc_menu_btn,
        };
        for (int iter : ids) {
            findViewById(iter).setOnClickListener(mNormalBtnsListener);
        }
        findViewById(R.id.rc_power_btn).setOnClickListener(mPowerBtnListener);
        findViewById(R.id.rc_magic_btn).setOnClickListener(mMagicBtnListener);

        // Volume buttons use touch rather than click so that press and release can start and stop
        // key repeat.
        findViewById(R.id.rc_voldown_btn).setOnTouchListener(mVolBtnListener);
        findViewById(R.id.rc_volup_btn).setOnTouchListener(mVolBtnListener);

        mAsrMicSwitcherControl = findViewById(R.id.asr_mic_switcher_controler);
        mAsrLight = (ImageView) findViewById(R.id.asr_on_label);
        mMicLight = (ImageView) findViewById(R.id.mic_on_label);
        mAsrMicSwitcher = (ImageView) findViewById(R.id.asr_mic_switcher);
        mAsrMicSwitcher.setOnTouchListener(mAsrMicTouchListener);
        // The touch listener only swaps the pressed artwork and returns false, so the click
        // listener still runs and does the actual toggle.
        mAsrMicSwitcher.setOnClickListener(mAsrMicClickListener);;

        // The previous layout's speech button is released before the reference moves to the one in
        // the new layout.
        if (mASRButton != null) {
            mASRButton.release();
        }
        mASRButton = (ASRSwitchButton) findViewById(R.id.voice_search_btn);
        mASRButton.setParentActivity(this);

        mMicView = (RcMicView) findViewById(R.id.virtual_audio_status);
        mMicView.setOnClickListener(mMicClickListener);

        // Brings the freshly bound views in line with the current mic state.
        updateArsMic();
    }

    /**
     * 更新控制虚拟录音UI
     */
    private void updateArsMic() {
        // When the TV app supports the mic, the switcher is shown and a statistics event is logged
        // each time. When the TV mic is open, the speech button is hidden and the mic view shown;
        // otherwise the reverse. The switcher and indicator images change only when support
        // exists.
        boolean bTvAppSupport = MicManager.getInstance().isTvAppSupportMic();
        boolean bTvMicOpen = MicManager.getInstance().isTvMicOpend();
        LogEx.i(tag(), "updateArsMic bTvAppSupport:" + bTvAppSupport + " bTvMicOpen:" + bTvMicOpen);

        if (bTvAppSupport) {
            mAsrMicSwitcherControl.setVisibility(View.VISIBLE);
            TBS.Page.ctrlClicked(CT.Button, "VMIC_Show");
        } else {
            mAsrMicSwitcherControl.setVisibility(View.INVISIBLE);
        }

        if (bTvMicOpen) {
            mASRButton.hide();
            mMicView.updateVisibility();

            if (bTvAppSupport) {
                mMicLight.setImageResource(R.drawable.mic_on);
                mAsrLight.setImageResource(R.drawable.asr_off);
                mAsrMicSwitcher.setImageResource(R.drawable.switch_mic_normal);
            }

        } else {
            mASRButton.updateVisibility();
            mMicView.hide();

            if (bTvAppSupport) {
                mMicLight.setImageResource(R.drawable.mic_off);
                mAsrLight.setImageResource(R.drawable.asr_on);
                mAsrMicSwitcher.setImageResource(R.drawable.switch_asr_normal);
                mAsrMicSwitcherControl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 切换语音识别和虚拟录音
     */
    private void switchAsrMic(boolean bMic) {
        // Changes only the UI and records an event on opening. The caller starts or stops the
        // virtual audio connection itself.
        if (bMic) {
            mMicLight.setImageResource(R.drawable.mic_on);
            mAsrLight.setImageResource(R.drawable.asr_off);
            mAsrMicSwitcher.setImageResource(R.drawable.switch_mic_normal);

            mASRButton.hide();
            mMicView.show();
            TBS.Page.ctrlClicked(CT.Button, "VMIC_Open");

        } else {
            mMicLight.setImageResource(R.drawable.mic_off);
            mAsrLight.setImageResource(R.drawable.asr_on);
            mAsrMicSwitcher.setImageResource(R.drawable.switch_asr_normal);

            mASRButton.show();
            mMicView.hide();
        }
    }

    /**
     * Set in onDestroy and checked before the mode dropdown is shown.
     */
    private boolean mIsDestroyed;
    private View.OnClickListener mHeadBarMenuClickListener = new OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();

            if (R.id.rc_close == id) {
                finish();
            }
        }
    };

    private View.OnClickListener mSwitcherTitleClickListener = new OnClickListener() {
        public void onClick(View v) {
            AssertEx.logic(mSwitcherTitleView == v);

            // The title stays selected until mRcSwitcherListener.onSelect deselects it.
            mSwitcherTitleView.setSelected(true);

            if (mIsDestroyed) {
                LogEx.w(tag(), "already destroyed");

            } else if (null != mRcSwitcherPopup) {
                LogEx.w(tag(), "duplicated launch, discard");

            } else {
                mRcSwitcherPopup = new RcSwitcherPanelPopup(RemoteControlActivity.this);
                mRcSwitcherPopup.setRcSwitcherListener(mRcSwitcherListener);
                mRcSwitcherPopup.prepare(true, true);
                mRcSwitcherPopup.setCurrentItem(mRcMode);
                mRcSwitcherPopup.showAsDropdown_below(mSwitcherTitleView, 0);
            }
        }
    };

    private View.OnClickListener mNormalBtnsListener = new OnClickListener() {
        public void onClick(View v) {
            // Stays -1 for an unexpected id. The assertion flags that case, and the value is still
            // sent.
            int key = -1;

            int id = v.getId();
            if (R.id.rc_back_btn == id) {
                key = KeyEvent.KEYCODE_BACK;

            } else if (R.id.rc_home_btn == id) {
                key = KeyEvent.KEYCODE_HOME;

            } else if (R.id.rc_menu_btn == id) {
                key = KeyEvent.KEYCODE_MENU;

            } else {
                AssertEx.logic(false);
            }

            RcCommon.sendKeyOp(key);
        }
    };

    private View.OnClickListener mPowerBtnListener = new OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();

            if (R.id.rc_power_btn == id) {
                // A repeated tap while the dialog is up is ignored. If the remote control module
                // is unavailable, nothing happens at all. Otherwise it vibrates for 50 ms when
                // touchpad vibration is enabled and shows the confirmation.
                if (null != mRcConfirmPowerOffPopup) {
                    LogEx.w(tag(), "duplicated launch, discard");

                } else if (!RcModule.getInst().isAvailable()) {
                    // remote control not available

                } else {
                    if (Global.ENABLE_TOUCHPAD_VIBRATE) {
                        GLB.mVibratorService.vibrate(50);
                    }

                    mRcConfirmPowerOffPopup = new RcPopup_ConfirmPowerOff(RemoteControlActivity.this);
                    mRcConfirmPowerOffPopup.setDialogListener(mPowerOffDialogListener);
                    mRcConfirmPowerOffPopup.showAsPopup();
                }

            } else {
                AssertEx.logic(false);
            }
        }
    };

    private View.OnClickListener mMagicBtnListener = new OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.rc_magic_btn == id) {
                RcCommon.sendKeyOp_inputboost(193);
            } else {
                AssertEx.logic(false);
            }
        }
    };

    private View.OnTouchListener mVolBtnListener = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            int key = 0;

            int id = v.getId();
            if (R.id.rc_voldown_btn == id) {
                key = KeyEvent.KEYCODE_VOLUME_DOWN;

            } else if (R.id.rc_volup_btn == id) {
                key = KeyEvent.KEYCODE_VOLUME_UP;

            } else {
                AssertEx.logic(false);
            }

            // On press, one key is sent at once and a repeat is queued after the system long-press
            // timeout. The message's what field is the key code, so removeMessages(key) on release
            // or cancel stops only that button's repeats. Returning true consumes the events, so
            // UP and CANCEL keep arriving.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setPressed(true);
                RcCommon.sendKeyOp(key);
                mVolBtnHandler.sendEmptyMessageDelayed(key, ViewConfiguration.getLongPressTimeout());

            } else if (MotionEvent.ACTION_UP == event.getAction()
                    || MotionEvent.ACTION_CANCEL == event.getAction()) {

                v.setPressed(false);
                mVolBtnHandler.removeMessages(key);
            }

            return true;
        }
    };

    private RcMicView mMicView;
    private ImageView mAsrLight;
    private ImageView mMicLight;
    private View mAsrMicSwitcherControl;
    private ImageView mAsrMicSwitcher;
    private ASRSwitchButton mASRButton;

    private OnClickListener mAsrMicClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.asr_mic_switcher) {
                LogEx.i(tag(), "mAsrMicClickListener");
                boolean bMic = VirtualAudioModule.getInstance().isOpened();
                // Inverts the current virtual audio state. If it is open now, bMic becomes false
                // and the connection is stopped; if it is closed, the connection is started.
                bMic = !bMic ? true : false;
                switchAsrMic(bMic);
                if (!bMic) {
                    VirtualAudioModule.getInstance().stopConnection();
                } else {
                    // The connection uses the current device's IP and the module's port. Without a
                    // device or IP, only the UI is switched.
                    DevInfo devInfo = DevMgr.getBasicDevMgrInterface().getCurrentDev();
                    if (null != devInfo) {
                        String ip = DevMgr.getBasicDevMgrInterface().getCurrentDev().getIp();
                        if (null != ip) {
                            VirtualAudioModule.getInstance().startConnection(ip,
                                    VirtualAudioModule.getInstance().getmPort(), false);
                        }
                    }
                }
            }
        }
    };

    private OnClickListener mMicClickListener = new OnClickListener() {
        public void onClick(View arg0) {

        }
    };

    View.OnTouchListener mAsrMicTouchListener = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // The state is read before the click toggles it, so on release the images still show
            // the pre-toggle mode. switchAsrMic then updates them when the click fires.
            int action = event.getAction();
            boolean open = VirtualAudioModule.getInstance().isOpened();
            if (action == MotionEvent.ACTION_DOWN) {

                if (!open) {
                    mAsrMicSwitcher.setImageResource(R.drawable.switch_asr_pressed);
                } else {
                    mAsrMicSwitcher.setImageResource(R.drawable.switch_mic_pressed);
                }

            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {

                if (!open) {
                    mAsrMicSwitcher.setImageResource(R.drawable.switch_asr_normal);
                    mMicLight.setImageResource(R.drawable.mic_off);
                    mAsrLight.setImageResource(R.drawable.asr_on);
                } else {
                    mAsrMicSwitcher.setImageResource(R.drawable.switch_mic_normal);
                    mMicLight.setImageResource(R.drawable.mic_on);
                    mAsrLight.setImageResource(R.drawable.asr_off);
                }

            }
            // Returning false passes the event on, so the click listener still receives the tap.
            return false;
        }
    };

    private IDialogListener mPowerOffDialogListener = new IDialogListener() {
        public void onResult(int param) {
            LogEx.i(tag(), "param: " + param);

            // A result of 1 confirms power off and sends the power key. Any result clears the
            // reference, so the next power tap can show the dialog again.
            if (1 == param) {
                RcCommon.sendKeyOp(KeyEvent.KEYCODE_POWER);
            }

            mRcConfirmPowerOffPopup = null;
        }
    };

    private IDialogListener mMicConfirmDialogListener = new IDialogListener() {
        public void onResult(int param) {
            // Whatever the result, the dialog reference is dropped and the UI is rebuilt from
            // MicManager's current state.
            mRcConfirmMic = null;
            updateArsMic();
        }
    };

    /**
     * Holding a volume button gives one key on press, one more after the long-press timeout, then
     * one every 200 ms until the touch listener removes the messages.
     */
    private static class VolumeBtnHandler extends Handler {

        public VolumeBtnHandler(RemoteControlActivity me) {
            mThis = me;
        }

        private RemoteControlActivity mThis;

        @Override
        public void handleMessage(Message msg) {
            int key = msg.what;

            RcCommon.sendKeyOp(key);

            Message newMsg = obtainMessage();
            // The handled message is copied into a new one rather than reposted, and keeps the
            // same what, so removeMessages with the key code still finds it.
            newMsg.copyFrom(msg);
            sendMessageDelayed(newMsg, 200);
        }
    }

    private VirtualAudioModule.IVirtualAudioListener mVirtualAudioListener = new IVirtualAudioListener() {

        @Override
        public void updateVolume(int volume) {
            // Negative values become 1, values above 10 become 10, and values from 0 to 10 pass
            // through unchanged. Examples: -3 gives 1, 0 gives 0, 15 gives 10.
            if (volume < 0) {
                volume = 1;
            }

            if (volume > 10) {
                volume = 10;
            }

            updateMicStatus(volume);
        }

        @Override
        public void updateStatus(int status, int errorCode, boolean autoOpen) {
            // Status 0 is treated as an error report. The error code picks a message, and an
            // unrecognized code leaves msg null, so no dialog appears. A connect error also resets
            // MicManager. Any other status only logs a statistics event.
            if (status == 0) {
                mRcConfirmMic = new RcPopup_ConfirmMic(RemoteControlActivity.this);
                String msg = null;
                if (errorCode == VirtualAudioModule.RESULT_NETWORK_ERROR) {
                    msg = getString(R.string.va_error_network);
                } else if (errorCode == VirtualAudioModule.RESULT_FAIL) {
                    msg = getString(R.string.va_er_init_failed);
                } else if (errorCode == VirtualAudioModule.RESULT_USED_BY_OTHER) {
                    msg = getString(R.string.va_other_used);
                } else if (errorCode == VirtualAudioModule.CLIENT_RESULT_RECORD_ERROR) {
                    msg = getString(R.string.va_record_failed);
                } else if (errorCode == VirtualAudioModule.CLIENT_RESULT_CONNECT_ERROR) {
                    MicManager.getInstance().reset();
                    msg = getString(R.string.va_error_network);
                }
                LogEx.i(tag(),"is auto open :"+autoOpen);
                if (msg != null) {
                    // When the mic was opened automatically and another client holds it, the UI is
                    // refreshed quietly instead of showing a dialog.
                    if(autoOpen && errorCode == VirtualAudioModule.RESULT_USED_BY_OTHER)
                    {
                        updateArsMic();
                    }else{
                        mRcConfirmMic.setMsgText(msg);
                        mRcConfirmMic.setDialogListener(mMicConfirmDialogListener);
                        mRcConfirmMic.showAsPopup();
                    }
                }
            }else{
                TBS.Page.ctrlClicked(CT.Button, "VMIC_Works");
            }
        }
    };

    /**
     * Forwards screen on and off broadcasts to the current op zone view; they are ignored while no
     * view exists.
     */
    private BroadcastReceiver mScreenActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogEx.i(tag(), "screen action intent: " + intent);

            if (null != mOpZoneView) {
                String act = intent.getAction();

                if (act.equals(Intent.ACTION_SCREEN_ON)) {
                    mOpZoneView.handleScreenOn();

                } else if (act.equals(Intent.ACTION_SCREEN_OFF)) {
                    mOpZoneView.handleScreenOff();
                }
            }
        }
    };

    private void initScreenActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        this.registerReceiver(mScreenActionReceiver, filter);
    }

    private void freeScreenActionReceiver() {
        this.unregisterReceiver(mScreenActionReceiver);
    }

    /**
     * Each MicManager update rebuilds the mic and speech controls through updateArsMic.
     */
    private MicListener mMicListener = new MicListener() {
        @Override
        public void onUpdate() {
            LogEx.i(tag(), "RemoteControlActivity-->onUpdate");
            updateArsMic();
        }
    };

    private BasicDevMgrListener mBasicDevMgrListener = new BasicDevMgrListener() {
        @Override
        public void onStartConnecting(DevInfo devInfo) {
        }

        @Override
        public void onConnectResult(boolean succ) {
            LogEx.i(tag(), "onConnectResult:" + succ);
            // Success closes any device error popup. Failure hides the switcher and speech button,
            // shows the error popup and stops the mic connection.
            if (succ) {
                IdcErrPopup.closeIdcErrPopupIf();
            } else {
                mAsrMicSwitcherControl.setVisibility(View.INVISIBLE);
                mASRButton.hide();
                IdcErrPopup.showIdcErrPopup(RemoteControlActivity.this);
                MicManager.getInstance().stopConnection();
            }
        }

        @Override
        public void onConnectionError() {
            LogEx.i(tag(), "onConnectionError:");
            // Unlike a failed connect, this leaves the speech button and the mic connection as
            // they are.
            mAsrMicSwitcherControl.setVisibility(View.INVISIBLE);
            IdcErrPopup.showIdcErrPopup(RemoteControlActivity.this);
        }
    };

}
