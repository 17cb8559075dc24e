/*
 * Runs a motion-pad remote screen that turns phone buttons, the on-screen D key and the phone's
 * motion sensors into input events for a connected box, sent through a shared
 * InputBoostThreadUtil. onCreate wires the views, registers listeners and the screen on/off
 * receiver, and queues delayed warnings when sensors are missing. onResume and onPause switch the
 * device type and the sensor manager's send interval, so sensor streaming runs only while the
 * screen is in front. onDestroy releases the receiver, the arrows view and both listeners that
 * onCreate registered.
 */
package com.yunos.tvhelper.sensorstick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.appstore.activity.AppForSimActivity;
import com.yunos.tvhelper.appstore.util.AsCommon;
import com.yunos.tvhelper.inputboost.InputBoostClient;
import com.yunos.tvhelper.inputboost.InputBoostKey;
import com.yunos.tvhelper.inputboost.InputBoostThreadUtil;
import com.yunos.tvhelper.interdevicecommunicator.popup.IdcErrPopup;
import com.yunos.tvhelper.joystick.JoystickActivity;
import com.yunos.tvhelper.popup.DialogBase;
import com.yunos.tvhelper.remotecontrol.RcCommon;
import com.yunos.tvhelper.remotecontrol.RcSensorMgr;
import com.yunos.tvhelper.remotecontrol.RcSwitcherPanelPopup;
import com.yunos.tvhelper.remotecontrol.RcSwitcherTitleView;
import com.yunos.tvhelper.remotecontrol.RemoteControlActivity;
import com.yunos.tvhelper.remotemouse.RemoteMouseActivity;

public class SensorStickActivity extends TvhelperActivity {
    public static final String TAG = "SensorStickActivity";
    public static final String SHOW_AGAIN = "showagain";
    /**
     * Index in mKeyStat that holds the D key's pressed state; only this slot is read or written
     * here.
     */
    public static final int KEY_D_POS = 1;
    public static final int KEY_MAX = 10;

    Context m_Context;
    boolean isFirst = true;

    /**
     * Send interval restored on pause; onResume lowers it to 20 while this screen is visible.
     */
    static final int MIN_SEND_INTERVAL = 50;

    /**
     * Runs on the main thread: what 1 shows the first-run dialog, while 2 and 3 are sent 2000 ms
     * late by initSensors for a missing gyroscope or G-sensor.
     */
    @SuppressLint("HandlerLeak")
    Handler msg_hangler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                Log.d(TAG, "get handlerMessage time ");
                init_warningDlg();
                break;
            case 2:
                Popup_Warning warninglg_gy = new Popup_Warning(SensorStickActivity.this,
                        getResources().getString(R.string.notify_box_gysensor_not_support));
                // The delay and this token check keep the popup from being shown before the window
                // can host it; if the check fails the warning is only logged and never retried.
                if (warninglg_gy.checkWindowTokenAvailable()) {
                    warninglg_gy.show();
                } else {
                    LogEx.w(TAG, "check window token failed");
                }
                break;
            case 3:
                Popup_Warning warninglg_g = new Popup_Warning(SensorStickActivity.this,
                        getResources().getString(R.string.notify_box_gsensor_not_support));
                if (warninglg_g.checkWindowTokenAvailable()) {
                    warninglg_g.show();
                } else {
                    LogEx.w(TAG, "check window token failed");
                }

                break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Context = getApplicationContext();
        setContentView(R.layout.activity_sensorstick);
        // Input boost must be set up first, since onResume's changetype and every key listener
        // send through mInputBoostUtil.
        initInputBoost();
        initHeader();
        initSensorStick();
        initSensors();
        checkVerion();
        mSensorFlag = true;
        initScreenActionReceiver();
        // Ten slots are allocated, but only KEY_D_POS is used by the D key's touch listener.
        mKeyStat = new int[KEY_MAX];

        DevMgr.getBasicDevMgrInterface().registerListener(mBasicDevMgrListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // isFirst limits the first-run dialog to the first focus gain of this instance, not
            // every return to the screen.
            if (isFirst) {
                init_warningDlg();
                isFirst = false;
            }
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public void init_warningDlg() {
        // Preferences file named after the package; the flag defaults to true, so the dialog shows
        // until something stores false under SHOW_AGAIN.
        boolean showagain = m_Context.getSharedPreferences(getPackageName(), MODE_PRIVATE)
                .getBoolean(SHOW_AGAIN, true);
        if (showagain) {
            WarningDialog.showdlgPopup(this);
        }
    }

    /**
     * Stores the type locally and also sends it to the box as a change-type request, with the type
     * in the third argument.
     */
    public void changetype(int type) {
        InputBoostClient.setDeviceType(type);
        mInputBoostUtil.sendMsg(InputBoostClient.Proto_Req_ChangeType, 0, type, 0, 0,
                0);
    }

    private boolean mSensorFlag;

    public void checkVerion() {
        // A null reply or the literal "default" skips the check; otherwise the string is read as a
        // number, so "2.5" gives a low-version toast and "2.8" does not.
        String sdkversion = InputBoostClient.getInputBoostRemoteVerion();
        Log.i(TAG, "sdkversion is " + sdkversion);
        if ((null != sdkversion) && (!sdkversion.equalsIgnoreCase("default"))) {
            double version = Double.valueOf(sdkversion);
            Log.d(TAG, "version is " + version);
            if (version < 2.79) {
                Toast.makeText(m_Context, getResources().getString(R.string.notify_boxversion_low), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Type 0 while in front and 32 in onPause, so the box is told each time this screen gains
        // or loses the foreground.
        changetype(0);
        if (mSensorFlag) {
            // Sensors stream at a 20 ms interval only while resumed; onPause disables them and
            // puts back MIN_SEND_INTERVAL.
            RcSensorMgr.getInst().enable();
            RcSensorMgr.setMiniSendInterval(20);
        }

        // Lets registered listeners learn the current link state when the screen resumes.
        mInputBoostUtil.notifyConnectStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        changetype(32);
        if (mSensorFlag) {
            RcSensorMgr.getInst().disableIf();
            RcSensorMgr.setMiniSendInterval(MIN_SEND_INTERVAL);
        }
    }

    @Override
    protected void onDestroy() {
        LogEx.i(tag(), "hit");
        super.onDestroy();
        // The receiver is removed before the arrows view is closed and cleared; the receiver also
        // checks mArrowsView for null before using it.
        freeScreenActionReceiver();
        mArrowsView.closeObj();
        mArrowsView = null;
        DevMgr.getBasicDevMgrInterface().unregisterListener(mBasicDevMgrListener);
        mInputBoostUtil.unRegisterListener(mClientCallback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed while connected; when there is no connection false is returned
        // so the phone changes its own volume.
        boolean bHandled = true;

        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {

            if ((null != mInputBoostUtil) && (true == mInputBoostUtil.getConnectStatus())) {

                // throttle repeated volume key events
                if (0 == (event.getRepeatCount() % 6)) {
                    if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                        // Each forwarded press is a key-down (value 1) followed at once by a
                        // key-up (value 0), so the box sees one full click.
                        mInputBoostUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0,
                                InputBoostKey.KEY_VOLUMEUP, 1);
                        mInputBoostUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0,
                                InputBoostKey.KEY_VOLUMEUP, 0);
                    } else {
                        mInputBoostUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0,
                                InputBoostKey.KEY_VOLUMEDOWN, 1);
                        mInputBoostUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0,
                                InputBoostKey.KEY_VOLUMEDOWN, 0);
                    }
                }

            } else {
                bHandled = false;
            }
        } else {
            bHandled = super.onKeyDown(keyCode, event);
        }

        return bHandled;
    }

    @Override
    protected String getActivityNameForUsertrack() {
        return "SensorStick";
    }

    private void initHeader() {
        findViewById(R.id.rc_close).setOnClickListener(mBackBtnClickListener);
        findViewById(R.id.rc_to_appstore).setOnClickListener(mToAppstoreClickListener);
        mSwitcherTitleView = (RcSwitcherTitleView) findViewById(R.id.rc_switcher_title);
        mSwitcherTitleView.setTitle(getString(RcCommon.RcMode.MOTIONPAD.mStrResID));
        mSwitcherTitleView.setOnClickListener(mSwitcherTitleClickListener);
    }

    private View.OnClickListener mBackBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener mToAppstoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppForSimActivity.open(SensorStickActivity.this, AsCommon.AsAppForSimType.SENSORPAD, true);
        }
    };

    private RcSwitcherTitleView mSwitcherTitleView;
    private RcSwitcherPanelPopup mRcSwitcherPopup;

    private View.OnClickListener mSwitcherTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to the switcher title view.
            AssertEx.logic(mSwitcherTitleView == v);

            mSwitcherTitleView.setSelected(true);

            // A non-null popup means one is already open; onSelect sets it back to null so the
            // title can open a new one.
            if (null == mRcSwitcherPopup) {
                mRcSwitcherPopup = new RcSwitcherPanelPopup(SensorStickActivity.this);
                mRcSwitcherPopup.setRcSwitcherListener(mRcSwitcherListener);
                mRcSwitcherPopup.prepare(true, true);

                mRcSwitcherPopup.setCurrentItem(RcCommon.RcMode.MOTIONPAD);
                mRcSwitcherPopup.showAsDropdown_below(mSwitcherTitleView, 0);
            } else {
                LogEx.w(tag(), "duplicated launch, discard");
            }
        }
    };

    private RcSwitcherPanelPopup.RcSwitcherListener mRcSwitcherListener = new RcSwitcherPanelPopup.RcSwitcherListener() {
        @Override
        public void onSelect(RcCommon.RcMode emMode) {
            LogEx.i(tag(), "mode: " + emMode);
            mRcSwitcherPopup = null;
            mSwitcherTitleView.setSelected(false);

            if (null != emMode) {
                if (RcCommon.RcMode.KEYPAD == emMode) {
                    // Every other mode opens its own screen and finishes this one, so only one
                    // remote-control screen stays on the back stack.
                    RemoteControlActivity.open_keyPad(SensorStickActivity.this);
                    finish();

                } else if (RcCommon.RcMode.TOUCHPAD == emMode) {
                    RemoteControlActivity.open_touchPad(SensorStickActivity.this);
                    finish();

                } else if (RcCommon.RcMode.JOYSTICK == emMode) {
                    startActivity(new Intent(SensorStickActivity.this, JoystickActivity.class));
                    finish();

                } else if (RcCommon.RcMode.STEERINGWHEEL == emMode) {
                    startActivity(new Intent(SensorStickActivity.this, RemoteMouseActivity.class));
                    finish();

                } else if (RcCommon.RcMode.MOTIONPAD == emMode) {
                    // nop

                } else {
                    AssertEx.logic(false);
                }
            }
        }
    };

    /**
     * Paired with freeScreenActionReceiver in onDestroy; each registration must be undone once.
     */
    private void initScreenActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenActionReceiver, filter);
    }

    private void freeScreenActionReceiver() {
        unregisterReceiver(mScreenActionReceiver);
    }

    private BroadcastReceiver mScreenActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogEx.i(tag(), "screen action intent: " + intent);
            // The view may already be cleared in onDestroy, so a late broadcast is ignored.
            if (null != mArrowsView) {
                String strAction = intent.getAction();
                if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
                    mArrowsView.handleScreenOn();

                } else if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
                    mArrowsView.handleScreenOff();
                }
            }
        }
    };

    private SensorStickArrowsView mArrowsView;

    private void initSensorStick() {
        // Arrow presses and the XYAB group report through the same listener, which turns them into
        // key messages.
        mArrowsView = (SensorStickArrowsView) findViewById(R.id.sensorstick_arrows);
        mArrowsView.setSensorStickKeyListener(mSensorStickKeyListener);
        mDkeybutton = (ImageView) findViewById(R.id.sensorstick_d);
        mDkeybutton.setOnTouchListener(m_dkeyListner);
        initJoystickKeyGroups();
    }

    private void initJoystickKeyGroups() {
        // Binds each button view id to the key value whose code is sent when that button is
        // pressed.
        SensorStickKey.SensorStickKeyPair[] pairs = {
                new SensorStickKey.SensorStickKeyPair(R.id.sensorstick_x, SensorStickKey.SensorStickKeyValue.x),
                new SensorStickKey.SensorStickKeyPair(R.id.sensorstick_y, SensorStickKey.SensorStickKeyValue.y),
                new SensorStickKey.SensorStickKeyPair(R.id.sensorstick_a, SensorStickKey.SensorStickKeyValue.a),
                new SensorStickKey.SensorStickKeyPair(R.id.sensorstick_b, SensorStickKey.SensorStickKeyValue.b) };

        SensorStickKeyGroupView groupView = (SensorStickKeyGroupView) findViewById(R.id.joystick_group_xyab);
        groupView.initKeyPairs(pairs);
        groupView.setSensorStickKeyListener(mSensorStickKeyListener);
    }

    private void initSensors() {
        // Both checks run independently, so a phone lacking both sensors queues two warnings two
        // seconds after creation.
        if (!RcSensorMgr.getInst().haveGyroSensor()) {
            msg_hangler.sendEmptyMessageDelayed(2, 2000);
        }

        if (!RcSensorMgr.getInst().haveGSensor()) {
            msg_hangler.sendEmptyMessageDelayed(3, 2000);
        }
    }

    private SensorStickKey.SensorStickKeyListener mSensorStickKeyListener = new SensorStickKey.SensorStickKeyListener() {
        @Override
        public void onSensorStickButtonEvent(SensorStickKey.SensorStickKeyEvent event) {
            AssertEx.logic(null != event);
            AssertEx.logic(SensorStickKey.SensorStickKeyValue.invalid != event.mKeyVal);

            // key_down maps to 1 and key_up to 0; any other event type keeps the default 0 and is
            // sent as a release.
            int valueType = 0;
            if (event.mEventType == SensorStickKey.SensorStickEventType.key_down) {
                valueType = 1;

            } else if (event.mEventType == SensorStickKey.SensorStickEventType.key_up) {
                valueType = 0;
            }

            // The key code comes from the key value enum, so adding a button only needs a new pair
            // in initJoystickKeyGroups.
            mInputBoostUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, event.mKeyVal.mKeyCode, valueType);
        }
    };

    private ImageView mDkeybutton;
    int[] mKeyStat;

    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener m_dkeyListner = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int act;
            act = event.getAction();
            Log.d(TAG, "act = " + act);
            if (R.id.sensorstick_d == v.getId()) {
                switch (act) {
                case MotionEvent.ACTION_DOWN:
                    // The pressed flag stops repeated DOWN events from sending a second press and
                    // makes sure a release is sent only after a press was sent.
                    if (0 == mKeyStat[KEY_D_POS]) {
                        mKeyStat[KEY_D_POS] = 1;
                        mInputBoostUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, 308, 1);
                    }
                    mDkeybutton.setPressed(true);
                    break;
                // Only DOWN, UP and CANCEL send anything. Other actions are consumed without a message.
                case MotionEvent.ACTION_UP:
                // CANCEL is handled like UP so the box is not left with the key held when the
                // gesture is taken away from the view.
                case MotionEvent.ACTION_CANCEL:
                    if (1 == mKeyStat[KEY_D_POS]) {
                        mKeyStat[KEY_D_POS] = 0;
                        mInputBoostUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, 308, 0);
                    }
                    mDkeybutton.setPressed(false);
                    break;
                }
            }
            // Returning true for every action keeps this view receiving the rest of the gesture,
            // including the UP that releases the key.
            return true;
        }
    };

    /**
     * Single-button alert; with no message given, the alert title string is used as the body too.
     */
    public class Popup_Warning extends DialogBase {

        String m_msg = null;

        private String tag() {
            return LogEx.tag(this);
        }

        public Popup_Warning(Activity caller) {
            super(caller);
            // prepare is called after m_msg is set in the second constructor, so the content built
            // there already sees the message.
            prepare();
            setCloseOnTouchOutside(true);
        }

        public Popup_Warning(Activity caller, String msg) {
            super(caller);
            m_msg = msg;
            prepare();
            setCloseOnTouchOutside(true);
        }

        @Override
        protected View createContentView(ViewGroup root) {
            final View view = super.createContentView(root);
            setTitleText(mCaller.getString(R.string.sensor_alert_title));
            // The same null fallback appears in onContentViewCreated, so both hooks end up with
            // the same body text.
            if (m_msg == null) {
                setMsgText(mCaller.getString(R.string.sensor_alert_title));
            } else {
                setMsgText(m_msg);
            }
            addBtn(mCaller.getString(R.string.ok), R.string.ok);

            return view;
        }

        /** Called when the dialog dismiss. */
        @Override
        protected void onDismiss(int arg) {
            super.onDismiss(arg);

            // For this dismiss argument the dialog also runs the button handler for id 0, which in
            // turn calls dismiss.
            if (arg == -1000) {
                onBtnClicked(0);
            }
        }

        @Override
        protected void onContentViewCreated(View contentView) {
            if (m_msg == null) {
                setMsgText(mCaller.getString(R.string.sensor_alert_title));
            } else {
                setMsgText(m_msg);
            }
        }

        @Override
        public void onBtnClicked(int id) {
            dismiss();
        }
    }

    private InputBoostThreadUtil mInputBoostUtil;

    private void initInputBoost() {
        // Uses the shared remote thread util; the callback registered here is removed again in
        // onDestroy.
        mInputBoostUtil = InputBoostThreadUtil.getRemoteThreadUtil();
        mInputBoostUtil.registerListener(mClientCallback);

    }

    private InputBoostClient.Callback mClientCallback = new InputBoostClient.Callback() {
        @Override
        public void onClientConnect(int success) {

        }

        @Override
        public void onClientMsg(int type, String path) {
            // message carrying the box-side SDK version
            if (type == InputBoostClient.Proto_Rsp_Hello) {
                double version = Double.valueOf(path);
                Log.d(TAG, "version is " + version);

                if (version < 2.79) {
                    Toast.makeText(m_Context, "Sorry the version in box is too low to support", Toast.LENGTH_LONG)
                            .show();

                }

            }
        }

        @Override
        public void onClientStatus(int status) {
            // Any status other than 1 is treated as a lost link and shows the connection-closed
            // toast.
            if (status != 1) {
                Toast.makeText(SensorStickActivity.this, getString(R.string.rc_game_connect_close), Toast.LENGTH_LONG)
                        .show();
            }

        }

        @Override
        public void onClientClose(int reason) {

        }

        @Override
        public void onClientApp(String msg) {

        }
    };
    private DevMgr.BasicDevMgrListener mBasicDevMgrListener = new DevMgr.BasicDevMgrListener() {
        @Override
        public void onStartConnecting(DevInfo devinfo) {
            // Only the address is kept; it is written here and logged but not read anywhere else
            // in this class.
            mRemoteDevIp = devinfo.getIp();
            LogEx.i(tag(), "mRemoteDevIp:" + mRemoteDevIp);

        }

        @Override
        public void onConnectResult(boolean bSucc) {
            LogEx.i(tag(), "onConnectResult:" + bSucc);
            // Success closes an open link-error popup and failure shows it; onConnectionError
            // shows the same popup.
            if (bSucc) {
                IdcErrPopup.closeIdcErrPopupIf();
            } else {
                IdcErrPopup.showIdcErrPopup(SensorStickActivity.this);
            }

        }

        @Override
        public void onConnectionError() {
            LogEx.i(tag(), "onConnectionError:");
            IdcErrPopup.showIdcErrPopup(SensorStickActivity.this);
        }
    };
    private String mRemoteDevIp;
}
