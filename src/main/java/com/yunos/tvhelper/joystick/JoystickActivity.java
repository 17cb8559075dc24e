/*
 * Runs a gamepad screen that turns on-screen buttons and the analog stick into input messages for
 * a connected device, sent through the shared InputBoostThreadUtil. Button views report
 * JoystickKeyEvents to one key listener, which sends key down/up codes. Stick motion is scaled to
 * 0–255 axis values and sent as a JSON joystick command. Resuming and pausing send a device-type
 * change, toggle the optional motion sensors and attach or detach the stick listeners. A header
 * switcher popup jumps to other control modes and finishes this screen. Device-manager results
 * open or close IdcErrPopup.
 */
package com.yunos.tvhelper.joystick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr.BasicDevMgrListener;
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
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyEvent;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyEventType;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyListener;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyPair;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyValue;
import com.yunos.tvhelper.joystick.JoystickView.OnJoystickListener;
import com.yunos.tvhelper.remotecontrol.RcCommon;
import com.yunos.tvhelper.remotecontrol.RcSensorMgr;
import com.yunos.tvhelper.remotecontrol.RcSwitcherPanelPopup;
import com.yunos.tvhelper.remotecontrol.RcSwitcherTitleView;
import com.yunos.tvhelper.remotecontrol.RemoteControlActivity;
import com.yunos.tvhelper.remotemouse.RemoteMouseActivity;
import com.yunos.tvhelper.sensorstick.SensorStickActivity;

public class JoystickActivity extends TvhelperActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Shared remote-connection helper. It is set in initInputBoost, which onCreate runs first, and
     * the key and motion listeners and changetype all use it.
     */
    private InputBoostThreadUtil mInputBoostUtil;

    // header title
    private RcSwitcherTitleView mSwitcherTitleView;
    private LinearLayout mSwitcherTitleLayout;

    private RcSwitcherPanelPopup mRcSwitcherPopup;

    private JoystickArrowsView mArrowsView;
    private JoystickView mJoystickView;
    /**
     * Sensor toggle state. onResume and onPause read it to turn the sensors back on or off, and
     * the header button flips it.
     */
    private boolean mSensorFlag;


    /**
     * Filled from the device manager's connecting callback and only logged here.
     */
    private String mRemoteDevIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joystick);

        // Must come before the view setup below, because the listeners wired there send through
        // mInputBoostUtil.
        initInputBoost();

        initHeader();
        initJoystick();

        initSensors();

        //注册屏幕状态广播
        initScreenActionReceiver();

        // Registered here and unregistered in onDestroy.
        DevMgr.getBasicDevMgrInterface().registerListener(mBasicDevMgrListener);
    }

    /**
     * Records the type in InputBoostClient and sends a change-type request that carries the type
     * as its third argument.
     */
    public void changetype(int type){
        InputBoostClient.setDeviceType(type);
        mInputBoostUtil.sendMsg(InputBoostClient.Proto_Req_ChangeType,
                0, type, 0, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mSensorFlag) {
            RcSensorMgr.getInst().enable();
        }
        // Paired with changetype(32) in onPause, so the type sent always matches whether this
        // screen is in front.
        changetype(1);
        mInputBoostUtil.notifyConnectStatus();

        // Stick listeners exist only between onResume and onPause, so no key or motion events from
        // mJoystickView are sent while paused. Views wired in initJoystick keep their listener for
        // the whole lifetime.
        mJoystickView.addJoystickKeyListener(mJoystickKeyListener);
        mJoystickView.addJoystickListener(mJoystickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        changetype(32);
        if (mSensorFlag) {
            RcSensorMgr.getInst().disableIf();
        }
        mJoystickView.removeJoystickKeyListener(mJoystickKeyListener);
        mJoystickView.removeJoystickListener(mJoystickListener);
    }

    @Override
    protected void onDestroy() {
        LogEx.i(tag(), "hit");

        super.onDestroy();

        // 关闭屏幕状态广播
        freeScreenActionReceiver();
        // mArrowsView is set to null after it is closed. The screen receiver checks for null, so a
        // late broadcast does nothing.
        mArrowsView.closeObj();
        mArrowsView = null;
        DevMgr.getBasicDevMgrInterface().unregisterListener(mBasicDevMgrListener);
        mInputBoostUtil.unRegisterListener(mClientCallback);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed only while connected. Otherwise false is returned so the system
        // still changes the phone's volume.
        boolean bHandled = true;

        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            if (mInputBoostUtil != null && mInputBoostUtil.getConnectStatus()) {
                int uCodeBoost = 0;
                // Sends on the first press and then on every sixth auto-repeat: repeat counts 0, 6
                // and 12 send, and 1 to 5 are dropped.
                if (event.getRepeatCount() % 6 == 0)   // 连续按常6次才发
                {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                        uCodeBoost = InputBoostKey.KEY_VOLUMEDOWN;
                    else
                        uCodeBoost = InputBoostKey.KEY_VOLUMEUP;

                    // A value of 1 followed by 0 forms one full press-and-release of the TV volume
                    // key for each qualifying event.
                    mInputBoostUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, uCodeBoost, 1);
                    mInputBoostUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, uCodeBoost, 0);
                }
            }
            else {
                bHandled = false;
            }
        }
        else {
            // All other keys, such as back, go through the base Activity.
            bHandled = super.onKeyDown(keyCode, event);
        }

        return bHandled;
    }

    @Override
    protected String getActivityNameForUsertrack() {
        return "Joystick";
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
            AppForSimActivity.open(JoystickActivity.this, AsCommon.AsAppForSimType.GAMEPAD, false);
        }
    };

    private View.OnClickListener mSensorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The button's selected state mirrors the flag, so its look tracks whether sensors are
            // on.
            mSensorFlag = !mSensorFlag;
            v.setSelected(mSensorFlag);

            if (mSensorFlag) {
                RcSensorMgr.getInst().enable();
                // keep the screen on while sensors are enabled
                getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                RcSensorMgr.getInst().disableIf();
                // let the screen turn off again once sensors are disabled
                getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    };

    private View.OnClickListener mSwitcherTitleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AssertEx.logic(mSwitcherTitleView == v);

            mSwitcherTitleView.setSelected(true);
            // The field is non-null only while the switcher popup is open, and onSelect resets it.
            // Taps while it is open are discarded instead of stacking popups.
            if (null == mRcSwitcherPopup) {
                mRcSwitcherPopup = new RcSwitcherPanelPopup(JoystickActivity.this);
                mRcSwitcherPopup.setRcSwitcherListener(mRcSwitcherListener);
                mRcSwitcherPopup.prepare(true, true);
                mRcSwitcherPopup.setCurrentItem(RcCommon.RcMode.JOYSTICK);
                mRcSwitcherPopup.showAsDropdown_below(mSwitcherTitleLayout, 0);
            } else {
                LogEx.w(tag(), "duplicated launch, discard");
            }
        }
    };

    private RcSwitcherPanelPopup.RcSwitcherListener mRcSwitcherListener = new RcSwitcherPanelPopup.RcSwitcherListener() {

        @Override
        public void onSelect(RcCommon.RcMode emMode) {
            LogEx.i(tag(), "mode: " + emMode);

            // Clearing the reference lets the next title tap build a fresh popup.
            mRcSwitcherPopup = null;
            mSwitcherTitleView.setSelected(false);

            // A null mode just closes the switcher and keeps this screen. Each other mode except
            // JOYSTICK opens its screen and finishes this one, so only one control screen stays in
            // the back stack.
            if (null != emMode) {
                if (RcCommon.RcMode.KEYPAD == emMode) {
                    RemoteControlActivity.open_keyPad(JoystickActivity.this);
                    finish();

                } else if (RcCommon.RcMode.TOUCHPAD == emMode) {
                    RemoteControlActivity.open_touchPad(JoystickActivity.this);
                    finish();

                } else if (RcCommon.RcMode.JOYSTICK == emMode) {
                    // 它自己

                } else if (RcCommon.RcMode.STEERINGWHEEL == emMode) {
                    startActivity(new Intent(JoystickActivity.this, RemoteMouseActivity.class));
                    finish();

                } else if (RcCommon.RcMode.MOTIONPAD == emMode) {
                    startActivity(new Intent(JoystickActivity.this, SensorStickActivity.class));
                    finish();

                } else {
                    // Any mode not handled above trips the logic assertion.
                    AssertEx.logic(false);
                }
            }
        }
    };

    private BroadcastReceiver mScreenActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogEx.i(tag(), "screen action intent: " + intent);
            // Skips broadcasts that arrive after onDestroy has set the view to null.
            if (null != mArrowsView) {
                String act = intent.getAction();
                if (act.equals(Intent.ACTION_SCREEN_ON)) {
                    mArrowsView.handleScreenOn();

                } else if (act.equals(Intent.ACTION_SCREEN_OFF)) {
                    mArrowsView.handleScreenOff();
                }
            }
        }
    };

    private JoystickKeyListener mJoystickKeyListener = new JoystickKeyListener() {

        @Override
        public void onJoystickButtonEvent(JoystickKeyEvent event) {
            AssertEx.logic(null != event);
            AssertEx.logic(JoystickKeyValue.invalid != event.mKeyVal);

            // Down maps to 1 and up to 0. Any other event type also sends 0, which is treated as a
            // release.
            int action = 0;
            if (event.mEventType == JoystickKeyEventType.key_down) {
                action = 1;
            }
            else if (event.mEventType == JoystickKeyEventType.key_up) {
                action = 0;
            }
            // The button's mapped key code is sent through the same key channel as the volume
            // keys.
            mInputBoostUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, event.mKeyVal.mKeyCode, action);
        }
    };

    private OnJoystickListener mJoystickListener = new OnJoystickListener() {

        @Override
        public void onJoystickMotion(float x, float y) {
            // Maps -1..1 onto 0..255. For example, x = -1 gives 0, x = 0.5 gives 191 (191.25
            // truncated), and x = 1 gives 255. The centre x = 0 would give 127 (127.5 truncated).
            int x1 = (int) (255.0f * (x + 1.0f) / 2.0f);
            int y1 = (int) (255.0f * (y + 1.0f) / 2.0f);

            // Dead zone: a deflection under 0.05 is snapped to 128. Without it, x = 0.03 would be
            // sent as 131.
            if (Math.abs(x) < 0.05) {
                x1 = 128;
            }
            if (Math.abs(y) < 0.05) {
                y1 = 128;
            }

            // Builds a two-element JSON array: axis 0 carries horizontal and axis 1 carries
            // vertical.
            String strData = String.format(
                    "[{\"axis\":0, \"value\":%d},{\"axis\":1, \"value\":%d}]",
                    x1, y1);
            LogEx.i(tag(), String.format("send joystick data (%.4f, %.4f) : %s",
                    x, y, strData));

            mInputBoostUtil.sendCmdData(InputBoostClient.Proto_Req_Joystick, strData);
        }
    };

    private void initHeader() {
        findViewById(R.id.rc_close).setOnClickListener(mBackBtnClickListener);
        findViewById(R.id.rc_to_appstore).setOnClickListener(mToAppstoreClickListener);
        mSwitcherTitleView = (RcSwitcherTitleView) findViewById(R.id.rc_switcher_title);
        mSwitcherTitleView.setTitle(getString(RcCommon.RcMode.JOYSTICK.mStrResID));
        mSwitcherTitleView.setOnClickListener(mSwitcherTitleClickListener);
        mSwitcherTitleLayout = (LinearLayout) findViewById(R.id.rc_switcher_title_layout);
    }

    private void initJoystick() {

        // The arrow pad gets the key listener here directly, so it keeps sending while paused,
        // unlike mJoystickView.
        mArrowsView = (JoystickArrowsView) findViewById(R.id.joystick_arrows);
        mArrowsView.setJoystickKeyListener(mJoystickKeyListener);
        mJoystickView = (JoystickView) findViewById(R.id.joystick_joystick_view);

        initJoystickKeyGroups();
        initJoystickSingleKeys();
    }

    private void initJoystickKeyGroups() {
        // Each pair binds a layout view id to the gamepad value it should report.
        JoystickKeyPair [] keyPairs = new JoystickKeyPair [] {
                new JoystickKeyPair(R.id.joystick_x, JoystickKeyValue.x),
                new JoystickKeyPair(R.id.joystick_y, JoystickKeyValue.y),
                new JoystickKeyPair(R.id.joystick_a, JoystickKeyValue.a),
                new JoystickKeyPair(R.id.joystick_b, JoystickKeyValue.b),
        };

        // X, Y, A and B share one group view, which receives all four pairs at once.
        JoystickKeyGroupView keyGroupView = (JoystickKeyGroupView) findViewById(R.id.joystick_group_xyab);
        keyGroupView.initKeyPairs(keyPairs);
        keyGroupView.setJoystickKeyListener(mJoystickKeyListener);
    }

    private void initJoystickSingleKeys() {
        JoystickKeyPair [] keyPairs = new JoystickKeyPair [] {
                new JoystickKeyPair(R.id.joystick_l1, JoystickKeyValue.l1),
                new JoystickKeyPair(R.id.joystick_r1, JoystickKeyValue.r1),
                new JoystickKeyPair(R.id.joystick_select, JoystickKeyValue.select),
                new JoystickKeyPair(R.id.joystick_start, JoystickKeyValue.start),
        };

        // Shoulder, select and start keys are separate views, each given its value and the shared
        // listener.
        for (int i = 0; i < keyPairs.length; ++i) {
            JoystickSingleKeyView keyView = (JoystickSingleKeyView) findViewById(keyPairs[i].mKeyId);
            keyView.setKeyValue(keyPairs[i].mKeyValue);
            keyView.setJoystickKeyListener(mJoystickKeyListener);
        }

    }

    private void initSensors() {
        findViewById(R.id.rc_enable_sensor).setOnClickListener(mSensorClickListener);
    }

    /**
     * Screen on/off can only be received by a receiver registered at runtime. It is undone in
     * freeScreenActionReceiver from onDestroy.
     */
    private void initScreenActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        this.registerReceiver(mScreenActionReceiver, filter);
    }

    private void freeScreenActionReceiver() {
        this.unregisterReceiver(mScreenActionReceiver);
    }

    private void initInputBoost() {
        mInputBoostUtil = InputBoostThreadUtil.getRemoteThreadUtil();
        mInputBoostUtil.registerListener(mClientCallback);
    }

    /**
     * Only the status callback acts. Any status other than 1 shows a toast, and the other
     * callbacks ignore their events.
     */
    private InputBoostClient.Callback mClientCallback = new InputBoostClient.Callback() {

        @Override
        public void onClientConnect(int errno) {
        }

        @Override
        public void onClientClose(int errno) {

        }

        @Override
        public void onClientMsg(int msg, String data) {

        }

        @Override
        public void onClientApp(String appname) {

        }

        @Override
        public void onClientStatus(int status) {
            if (status != 1) {
                Toast.makeText(JoystickActivity.this, getString(R.string.rc_game_connect_close), Toast.LENGTH_LONG).show();
            }
        }
    };

    private BasicDevMgrListener mBasicDevMgrListener = new BasicDevMgrListener() {

        @Override
        public void onStartConnecting(DevInfo dev) {
            mRemoteDevIp = dev.getIp();
            LogEx.i(tag(), "mRemoteDevIp:" + mRemoteDevIp);
        }

        @Override
        public void onConnectResult(final boolean bSucc) {
            LogEx.i(tag(), "onConnectResult:" + bSucc);
            // Success closes every tracked error popup in the app. Failure shows one for this
            // Activity, and showIdcErrPopup suppresses a duplicate for the same Activity.
            if (bSucc) {
                IdcErrPopup.closeIdcErrPopupIf();
            } else {
                IdcErrPopup.showIdcErrPopup(JoystickActivity.this);
            }
        }

        @Override
        public void onConnectionError() {
            LogEx.i(tag(),"onConnectionError:");
            // A connection error uses the same popup as a failed connect, so repeated errors for
            // this Activity still show only one popup.
            IdcErrPopup.showIdcErrPopup(JoystickActivity.this);
        }
    };
}
