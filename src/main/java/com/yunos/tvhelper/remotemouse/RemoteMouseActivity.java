/*
 * Runs the steering-wheel remote mode, turning phone input into input messages sent through a
 * shared InputBoostThreadUtil. Accelerometer tilt turns the wheel picture. A touch area sends
 * mouse moves and left-button presses. Two button groups send A/X and B/Y key presses, and the
 * volume keys are forwarded as key press/release pairs. A drop-down switcher opens another remote
 * mode and finishes this activity. Listeners are registered in onCreate and removed in onDestroy,
 * while the sensor is held only between onResume and onPause.
 */
package com.yunos.tvhelper.remotemouse;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.appstore.activity.AppForSimActivity;
import com.yunos.tvhelper.appstore.util.AsCommon.AsAppForSimType;
import com.yunos.tvhelper.inputboost.InputBoostClient;
import com.yunos.tvhelper.inputboost.InputBoostKey;
import com.yunos.tvhelper.inputboost.InputBoostThreadUtil;
import com.yunos.tvhelper.interdevicecommunicator.popup.IdcErrPopup;
import com.yunos.tvhelper.joystick.JoystickActivity;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyEvent;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyEventType;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyListener;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyPair;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyValue;
import com.yunos.tvhelper.joystick.JoystickKeyGroupView;
import com.yunos.tvhelper.remotecontrol.RcCommon.RcMode;
import com.yunos.tvhelper.remotecontrol.RcSensorMgr;
import com.yunos.tvhelper.remotecontrol.RcSwitcherPanelPopup;
import com.yunos.tvhelper.remotecontrol.RcSwitcherTitleView;
import com.yunos.tvhelper.remotecontrol.RemoteControlActivity;
import com.yunos.tvhelper.sensorstick.SensorStickActivity;

public class RemoteMouseActivity extends TvhelperActivity {
	private String mRemoteDevIp;
	private RemoteDashView m_wheelview;
	private InputBoostThreadUtil mThreadUtil;
	/**
	 * Sent as the key code of EV_KEY messages, with value 1 for press and 0 for release.
	 */
	private static final int BTN_LEFT = 0x110;
	private static final int BTN_RIGHT = 0x111;
	
	private RcSwitcherPanelPopup mRcSwitcherPopup;
	private LinearLayout mSwitcherTitleLayout;
	
	private RemoteMouseBodyView mBodyView;
	private ImageView mBtnClose;
	
	private String tag(){
		return LogEx.tag(this);
	}
	
	/**
	 * Must run after setContentView, since every lookup here reads the inflated layout; it also
	 * assigns mSwitcherTitleView before the title can be clicked.
	 */
	private void init_UI() {
		View btn = null;
		btn = findViewById(R.id.rc_to_appstore);
		btn.setOnClickListener(mClickListener);
		
		m_wheelview = (RemoteDashView)findViewById(R.id.wheelview);
	
		mBodyView = (RemoteMouseBodyView)findViewById(R.id.mouse_view_body);
		mBodyView.setMouseEventListener(mMouseEventListener);
		
		mBtnClose = (ImageView)findViewById(R.id.rc_close);
		mBtnClose.setOnClickListener(mClickListener);
		
		mSwitcherTitleView = (RcSwitcherTitleView)findViewById(R.id.rc_switcher_title);
		mSwitcherTitleView.setTitle(getString(RcMode.STEERINGWHEEL.mStrResID));
		mSwitcherTitleView.setOnClickListener(mSwitcherTitleClickListener);
		
		mSwitcherTitleLayout = (LinearLayout)findViewById(R.id.rc_switcher_title_layout);
		
		initJoystickKeyGroups();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mouse_view);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		init_UI();
		
		// The listener registered here is removed in onDestroy; onResume, onKeyDown and every
		// input listener rely on mThreadUtil being set by this point.
		mThreadUtil = InputBoostThreadUtil.getRemoteThreadUtil();
		mThreadUtil.registerListener(mInputBoostListener);
		
		DevMgr.getBasicDevMgrInterface().registerListener(mBasicDevMgrListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		mThreadUtil.notifyConnectStatus();
    	
    	// Enabled here and disabled in onPause, so tilt only moves the wheel while the activity is
    	// in the foreground.
    	RcSensorMgr.getInst().enable(mRawSensorEvtListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		RcSensorMgr.getInst().disableIf();
	}
	
	@Override
	protected String getActivityNameForUsertrack() {
		return "RemoteMouse";
	}

	/**
	 * Volume keys are forwarded only while connected, and then always reported as handled. A held
	 * key sends on repeat counts 0, 6, 12 and so on; the repeats in between are swallowed. When
	 * not connected it returns false, so the system handles the volume itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = true;
		
		if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode)
		{
			if (null != mThreadUtil && mThreadUtil.getConnectStatus()) {
				// Each accepted event sends a press followed at once by a release, so the remote
				// side sees a full key stroke.
				if (0 == (event.getRepeatCount() % 6)) {
					if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
						mThreadUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, InputBoostKey.KEY_VOLUMEDOWN, 1);
						mThreadUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, InputBoostKey.KEY_VOLUMEDOWN, 0);
					} else {
						mThreadUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, InputBoostKey.KEY_VOLUMEUP, 1);
						mThreadUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, InputBoostKey.KEY_VOLUMEUP, 0);
					}
				}
			} else {
				bHandled = false;
			}
		} else if(KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		} else {
			bHandled = super.onKeyDown(keyCode, event);
		}
		
		return bHandled;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onCreate assigns mThreadUtil, but the check keeps teardown from throwing if it never
		// did.
		if (null != mThreadUtil) {
			mThreadUtil.unRegisterListener(mInputBoostListener);
		}
		
		DevMgr.getBasicDevMgrInterface().unregisterListener(mBasicDevMgrListener);
	}
	
	private InputBoostClient.Callback mInputBoostListener = new InputBoostClient.Callback() {
		
		@Override
		public void onClientConnect(int status) {
			LogEx.i(tag(), "onClientConnect:" + status);
		}
		
		@Override
		public void onClientStatus(int status) {
			// Any status other than 1 shows a long toast; every other callback here only logs.
			if (status != 1) {
				Toast.makeText(RemoteMouseActivity.this, getString(R.string.rc_game_connect_close), Toast.LENGTH_LONG).show();
			} 
		}
		
		@Override
		public void onClientMsg(int type, String msg) {
			LogEx.i(tag(), "onClientMsg:" + msg);
		}
		
		@Override
		public void onClientClose(int err) {
			LogEx.i(tag(), "onClientClose:" + err);
		}

		@Override
		public void onClientApp(String msg) {
			LogEx.i(tag(), "onClientApp:" + msg);
		}

	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rc_close:
				finish();
				break;
			case R.id.rc_to_appstore:
				AppForSimActivity.open(RemoteMouseActivity.this, 
						AsAppForSimType.STEERINGWHEEL,
						false);
				break;
			default:
				break;
			}
		}
	};
	//启动下拉框  UI组件
	private RcSwitcherTitleView mSwitcherTitleView;	
	private View.OnClickListener mSwitcherTitleClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// Every switcher popup is built here; a non-null mRcSwitcherPopup marks one as open,
			// so a second tap is logged and dropped.
			AssertEx.logic(mSwitcherTitleView == v);
			
			mSwitcherTitleView.setSelected(true);
			
			if (null == mRcSwitcherPopup) {
				AssertEx.logic(null == mRcSwitcherPopup);
				
				mRcSwitcherPopup = new RcSwitcherPanelPopup(RemoteMouseActivity.this);
				mRcSwitcherPopup.setRcSwitcherListener(mRcSwitcherListener);
				// Configured fully and marked with the current mode before it is anchored under
				// the title layout.
				mRcSwitcherPopup.prepare(true, true);
				mRcSwitcherPopup.setCurrentItem(RcMode.STEERINGWHEEL);
				mRcSwitcherPopup.showAsDropdown_below(mSwitcherTitleLayout, 0);
			} else {
				LogEx.w(tag(), "duplicated launch, discard");
			}
		}
	};
	
	private RcSwitcherPanelPopup.RcSwitcherListener mRcSwitcherListener = new RcSwitcherPanelPopup.RcSwitcherListener() {
		
		@Override
		public void onSelect(RcMode emMode) {
			LogEx.i(tag(), "mode: " + emMode);
			// Clearing the field and deselecting the title lets the next title tap build a fresh
			// popup.
			mRcSwitcherPopup = null;
			mSwitcherTitleView.setSelected(false);
			
			// A null mode leaves this activity open. Every other mode except STEERINGWHEEL starts
			// its screen and then finishes this one, so only one remote mode stays on the back
			// stack.
			if (null != emMode) {
				if(RcMode.KEYPAD == emMode)
				{
					RemoteControlActivity.open_keyPad(RemoteMouseActivity.this);
					finish();
				}
				else if(RcMode.TOUCHPAD == emMode)
				{
					RemoteControlActivity.open_touchPad(RemoteMouseActivity.this);
					finish();
				}
				else if(RcMode.JOYSTICK == emMode)
				{
					Intent intent = new Intent(RemoteMouseActivity.this,JoystickActivity.class);
			        startActivity(intent);
					finish();
				}
				
				else if(RcMode.STEERINGWHEEL == emMode)
				{
					// 已处于方向盘模式
				}
			
				else if(RcMode.MOTIONPAD == emMode)
				{
					Intent intent1 = new Intent(RemoteMouseActivity.this, SensorStickActivity.class);
					startActivity(intent1);
					finish();
				}
				else
				{
					AssertEx.logic(false);
				}
			}
		}
	};
	
	private SensorEventListener mRawSensorEvtListener = new SensorEventListener() {
		
		// Starts at 0, so the first accelerometer event always passes the 100 ms throttle.
		private long preTime;
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			AssertEx.logic(ThreadUtil.isMainThread());
			
			if(Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
				long curTime = System.currentTimeMillis();
				// Limits wheel updates to at most one every 100 ms of wall-clock time.
				if (curTime - this.preTime >= 100) {
					this.preTime = curTime;
					float y = event.values[1];
					// Treats the Y acceleration as a share of gravity and converts its arctangent
					// to degrees. For example, y = 4.9 gives atan(0.5), about 26.6 degrees, and y
					// = 9.8 gives 45 degrees. The result always lies strictly between -90 and 90.
					float angle = (float)(Math.atan((y / 9.8)) * (180 / Math.PI));
					m_wheelview.setRotate(angle);
					// setRotate does not redraw by itself, so the view is invalidated here.
					m_wheelview.invalidate();
				}
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	private DevMgr.BasicDevMgrListener mBasicDevMgrListener = new DevMgr.BasicDevMgrListener() {
		@Override
		public void onStartConnecting(DevInfo dev) {
			// Stored on each connection attempt but only used in the log line below.
			mRemoteDevIp = dev.getIp();
			LogEx.i(tag(), "onStartConnecting:" + mRemoteDevIp);
		}
		@Override
		public void onConnectResult(boolean bSucc) {
			LogEx.i(tag(), "onConnectResult: " + bSucc);
			// A successful connection closes any open connection-error popup; a failure or a later
			// connection error shows it.
			if(bSucc) {
				IdcErrPopup.closeIdcErrPopupIf();
			} else {
				IdcErrPopup.showIdcErrPopup(RemoteMouseActivity.this);
			}
		}
		@Override
		public void onConnectionError() {
			IdcErrPopup.showIdcErrPopup(RemoteMouseActivity.this);
		}
	};
	
	private JoystickKeyListener mJoystickKeyListener = new JoystickKeyListener() {
		@Override
		public void onJoystickButtonEvent(JoystickKeyEvent event) {
			AssertEx.logic(null != event);
			AssertEx.logic(event.mKeyVal != JoystickKeyValue.invalid);
			
			// Stays 0 for any event type other than key_down or key_up, so such an event is sent
			// as a release.
			int status = 0;
			if(event.mEventType == JoystickKeyEventType.key_down) {
				status = 1;
			}
			
			else if(event.mEventType == JoystickKeyEventType.key_up) {
				status = 0;
			}
			
			// The button's own key code from JoystickKeyValue is forwarded unchanged, in the same
			// EV_KEY message shape as the volume and mouse keys.
			mThreadUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, event.mKeyVal.mKeyCode, status);
		}
	};

	/**
	 * Fills two button groups with two buttons each from the layout; both share one listener,
	 * which sends whichever key value the pressed button carries.
	 */
	private void initJoystickKeyGroups(){
		JoystickKeyPair[] pairs_ax = {
				new JoystickKeyPair(R.id.steer_wheel_a, JoystickKeyValue.a),
				new JoystickKeyPair(R.id.steer_wheel_x, JoystickKeyValue.x)
		};
		
		JoystickKeyPair[] pairs_by = {
				new JoystickKeyPair(R.id.steer_wheel_b, JoystickKeyValue.b),
				new JoystickKeyPair(R.id.steer_wheel_y, JoystickKeyValue.y)
		};
		
		JoystickKeyGroupView groupView = (JoystickKeyGroupView)this.findViewById(R.id.steer_wheel_group_ax);
		groupView.initKeyPairs(pairs_ax);
		groupView.setJoystickKeyListener(mJoystickKeyListener);
		
		groupView = (JoystickKeyGroupView)this.findViewById(R.id.steer_wheel_group_by);
		groupView.initKeyPairs(pairs_by);
		groupView.setJoystickKeyListener(mJoystickKeyListener);
	}
	
	/*************** mouse 控制 **********************/
	private RemoteMouseBodyView.IMouseEventListener mMouseEventListener = new RemoteMouseBodyView.IMouseEventListener() {
		// A press and a release are sent separately, so a drag can hold the left button down
		// between them.
		@Override
		public void onMouseDown() {
			mThreadUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, BTN_LEFT, 1);
		}

		@Override
		public void onMouseUp() {		
			mThreadUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, BTN_LEFT, 0);
		}

		@Override
		public void onMouseMove(int offset_x, int offset_y) {
			// Relative moves go in the two offset slots of an EV_REL message; the key code and
			// value slots stay 0.
			mThreadUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_REL, offset_x, offset_y, 0, 0);
		}
		
		@Override
		public void onMouseClick() {
			// A click sends press then release back to back, with no delay between them.
			mThreadUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, BTN_LEFT, 1);
			mThreadUtil.sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, BTN_LEFT, 0);
		}
	};
}
