/*
 * Runs the app's home screen: a grid of entry buttons that open feature activities, a sliding side
 * menu of settings, a title that lists and picks TV devices, and indicators for push messages,
 * update status, voice search and the virtual-audio mic. onCreate builds the main views first and
 * the menu second, registers DevMgr listeners and starts an update check. onResume refreshes login
 * state, the hot-media banner, the mic listeners and the push service, and onPause drops the mic
 * listeners and cookie sync again. The vibration and push switches persist to the package-named
 * SharedPreferences file, and callbacks from DevMgr, MicManager, VirtualAudioModule and Updater
 * all feed the same view-refresh helpers. Intents from onCreate and onNewIntent are checked for a
 * clicked push message, which routes to the app store or the presentation screen.
 */
package com.yunos.tvhelper.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.agoo.TaobaoRegister;
import com.yunos.commons.net.NetworkManager;
import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.lib.tvhelperengine.cookiemanager.CookieSyncUtil;
import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.devmgr.DeviceItem;
import com.yunos.lib.tvhelperengine.mtop.IMtopCallback;
import com.yunos.lib.tvhelperengine.mtop.MTopBizLogic;
import com.yunos.lib.tvhelperengine.mtop.TVMtopSDK;
import com.yunos.lib.tvhelperengine.util.GLB;
import com.yunos.lib.tvhelperengine.util.Global;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.safehome.activity.MonitorWelcomeActivity;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ProcessThirdParty;
import com.yunos.tvhelper.PushMessageItem;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.appstore.activity.AppstoreActivity;
import com.yunos.tvhelper.asr.AsrManager;
import com.yunos.tvhelper.asr.view.ASRSwitchButton;
import com.yunos.tvhelper.devselector.DropdownDevSelector;
import com.yunos.tvhelper.gamestore.activity.GameStoreActivity;
import com.yunos.tvhelper.inputboost.InputBoostThreadUtil;
import com.yunos.tvhelper.joystick.JoystickActivity;
import com.yunos.tvhelper.login.LoginActivity;
import com.yunos.tvhelper.login.MyAccountActivity;
import com.yunos.tvhelper.newpopup.DialogBase;
import com.yunos.tvhelper.popupwd.AppHelper;
import com.yunos.tvhelper.qrcodescanner.QRcodeScannerActivity;
import com.yunos.tvhelper.remotecontrol.MicManager;
import com.yunos.tvhelper.remotecontrol.RcMicView;
import com.yunos.tvhelper.remotecontrol.RcPopup_ConfirmMic;
import com.yunos.tvhelper.remotecontrol.RemoteControlActivity;
import com.yunos.tvhelper.remotemouse.RemoteMouseActivity;
import com.yunos.tvhelper.sensorstick.SensorStickActivity;
import com.yunos.tvhelper.slidingmenu.SlidingMenu;
import com.yunos.tvhelper.updater.Updater;
import com.yunos.tvhelper.util.NetUtil;
import com.yunos.tvhelper.videopush.PresentationActivity;
import com.yunos.tvhelper.virtualaudio.VirtualAudioModule;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPageActivity extends TvhelperActivity {
    /**
     * The plain Log calls use this shared tag, while tag() builds a per-instance tag through
     * LogEx.
     */
    private static String TAG = "tvhelper";
    
    private String tag() {
        return LogEx.tag(this);
    }
    
    private Context mContext;
    /**
     * Both timestamps use -1 for "unset" and come from AppHelper.getCurrentTime(). The 6-hour
     * threshold in checkHotMediaUpdateCondition (6*60*60*1000 = 21,600,000) treats them as
     * milliseconds.
     */
    private long enterTvHelperTime = -1;
    private long enterHotMediaTime = -1;
    private MTopBizLogic apiRequest = MTopBizLogic.getInst();
    
    private View mTitleBar;
    private ASRSwitchButton mASRButton;
    private ImageView mImgPushMsg;
    private ImageView mImgPushMsgNewFlag;
    private View mSettingBtn;
    
    /**
     * Assigned in initMenuUI, which onCreate calls before any onResume or menu click can read it.
     */
    private SharedPreferences mShare;
    /**
     * Both switch defaults are overwritten from preferences in initMenuUI.
     */
    private boolean mbPushMsgNotifyOn = true;
    private boolean mbVibratorOn = true;
    /**
     * Preference key for the vibration switch. Its value is also mirrored into
     * Global.ENABLE_TOUCHPAD_VIBRATE.
     */
    private String ENABLE_TOUCHPAD_VIBRATE = "enable_virbate";
    
    /**
     * Passed to enableTaobaoNotify. When notified, it ignores the flag it receives and rebuilds
     * the switch, icon and stored preference from the real registration state through
     * resetPushMsgState(false).
     */
    private ProcessThirdParty.IPushMsgState mNotifyPushMsgState = new ProcessThirdParty.IPushMsgState() {
		
		@Override
		public void onNotifyPushMsgState(boolean enable) {
			resetPushMsgState(false);			
		}
    };
    
    /**
     * Registered in initUIAction and unregistered in onDestroy. It only refreshes the
     * unread-message flag.
     */
    private ProcessThirdParty.IPushMsgChange mPushMsgNotifyChange = new ProcessThirdParty.IPushMsgChange() {
        @Override
        public void onPushMsgChange() {
            showImgPushMsgState();
        }        
    };
    
    //////////////////////////////////////////////
    // Virtual Audio
    //////////////////////////////////////////////
    private RcPopup_ConfirmMic mRcConfirmMic;
    /**
     * updateAsrMic keeps this view and mASRButton mutually exclusive: when one is updated, the
     * other is hidden.
     */
    private RcMicView mMicView;
    
    private VirtualAudioModule.IVirtualAudioListener mVirtualAudioListener = 
            new VirtualAudioModule.IVirtualAudioListener() {
        @Override
        public void updateVolume(int volume) {
            // Clamps the volume before display. A negative volume becomes 1 rather than 0 (-3 →
            // 1), 15 becomes 10, and 0 to 10 pass through unchanged.
            if (volume < 0) {
                volume = 1;
            }
            if (volume > 10) {
                volume = 10;
            }
            updateMicStatus(volume);
        }

        @Override
        public void updateStatus(int status, int errorCode, boolean bAutoOpen) {
            // Only status 0 is handled. A fresh confirm popup is built on every such call, even
            // when no message ends up being shown.
            if (status == 0) {
                mRcConfirmMic = new RcPopup_ConfirmMic(MainPageActivity.this);
                Log.i(tag(), "updateStatus");
                String msg = null;
                if (errorCode == VirtualAudioModule.RESULT_NETWORK_ERROR) {
                    msg = mContext.getString(R.string.va_error_network);
                } else if (errorCode == VirtualAudioModule.RESULT_FAIL) {
                    msg = mContext.getString(R.string.va_er_init_failed);
                } else if (errorCode == VirtualAudioModule.RESULT_USED_BY_OTHER) {
                    msg = mContext.getString(R.string.va_other_used);
                }
                LogEx.i(tag(), "updateStatus status:" + status + " errcode:" + errorCode + " bAutoOpen:" + bAutoOpen);
                // Error codes other than the three checked leave msg null, so nothing is shown.
                if (msg != null) {
                    // When the audio was opened automatically and the device is busy elsewhere, no
                    // dialog appears; only the ASR/mic visibility is refreshed.
                    if (bAutoOpen && errorCode == VirtualAudioModule.RESULT_USED_BY_OTHER) {
                        updateAsrMic();
                    } else {
                        mRcConfirmMic.setMsgText(msg);
                        mRcConfirmMic.setDialogListener(mMicConfirmDialogListener);
                        mRcConfirmMic.showAsPopup();
                    }
                }
            }
        }
    };
    private Updater mUpdater;
    
    private SlidingMenu mSlidingMenu;
    private LinearLayout mProjectionsView;
    private LinearLayout mScanView;
    private LinearLayout mHomeMonitorView;
    private LinearLayout mLoginView;
    private TextView mLoginAccountTextView;
    private LinearLayout mVibrateView;
    private ImageView mVibrator_selected;
    private LinearLayout mPushMsgNotifyView;
    private ImageView mPushMsgNotify_selected;
    private LinearLayout mUpdateView;
    private TextView mUpdateTitleView;
    private TextView txtView_versionCode;
    private ImageView mUpdateImage;
    private LinearLayout mVideoCallView;
    
    private View.OnClickListener mbtnMenuListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Clicks are dispatched by the clicked view's id, so each menu row listed in
			// initMenuUI shares this one listener.
			int id = v.getId();
			if (R.id.mainmenu_projections == id) {
				Intent intent = new Intent(mContext, MultimediaActivity.class);
				intent.putExtra("mediaType", 0);
				startActivity(intent);
			} else if (R.id.mainmenu_scan == id) {
			    Intent intent = new Intent(mContext, QRcodeScannerActivity.class);
                startActivity(intent);
			} else if (R.id.mainmenu_control == id) {
				Intent intent = new Intent(mContext, MonitorWelcomeActivity.class);
				startActivity(intent);
			} else if (R.id.mainmenu_login == id) {
				if (!TokenManager.isLogin(MainPageActivity.this)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
                    // When not logged in, the login screen is launched for a result with
                    // mRequestCode (1). A logged-in user goes to the account page instead.
                    startActivityForResult(intent, mRequestCode);
				} else {
					Intent intent = new Intent(mContext, MyAccountActivity.class);
    				startActivity(intent);
				}
			} else if (R.id.mainmenu_vibrator == id) {
			    mbVibratorOn = !mbVibratorOn;
                // commit() writes synchronously, so the new value is stored before the Global
                // mirror and the switch image are updated.
                mShare.edit().putBoolean(ENABLE_TOUCHPAD_VIBRATE, mbVibratorOn).commit();
                Global.ENABLE_TOUCHPAD_VIBRATE = mbVibratorOn;
			    setImageViewState(mVibrator_selected, mbVibratorOn);
			} else if (R.id.mainmenu_pushmsgnotify == id) {
				// The switch and preference change at once. enableTaobaoNotify then reports back
				// through mNotifyPushMsgState, which may resync both from the actual registration
				// result.
				mbPushMsgNotifyOn = !mbPushMsgNotifyOn;
				setImageViewState(mPushMsgNotify_selected, mbPushMsgNotifyOn);
				String strState = mbPushMsgNotifyOn ? "on" : "off";
				mShare.edit().putString("pushmsg_state", strState).commit();
				ProcessThirdParty.getInstance().enableTaobaoNotify(mbPushMsgNotifyOn, mNotifyPushMsgState);
                mImgPushMsg.setVisibility(mbPushMsgNotifyOn? View.VISIBLE : View.INVISIBLE);
                showImgPushMsgState();
			} else if (R.id.mainmenu_update == id) {
				// Without a network connection the tap does nothing, not even a toast.
				if (NetUtil.detectNetworkConnected(mContext)) {
					// mIsCheckUpdate blocks repeated checks. It is set here under mIsUpateLock and
					// cleared in updateFinished; while it is set, the user gets the "updating"
					// toast instead.
					if (mUpdater != null && mIsCheckUpdate == false) {
						synchronized (mIsUpateLock) {
							mIsCheckUpdate = true;
						}
						mUpdater.forceToCheckUpdate();
					}else {
						Toast.makeText(mContext, R.string.updater_is_updating, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
    };
    
    View.OnTouchListener menuItemTouchListener = new View.OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Shows the pressed variant of the switch art on ACTION_DOWN and restores the normal
			// art on UP or CANCEL. The click listener later flips the state and redraws again.
			int action = event.getAction();
			int id = view.getId();
			switch(id){
			case R.id.mainmenu_vibrator:
				if(action == MotionEvent.ACTION_DOWN){
					if (mbVibratorOn) {
						mVibrator_selected.setImageResource(R.drawable.switch_pressed);
					} else {
						mVibrator_selected.setImageResource(R.drawable.switchoff_pressed);
					}
				}else if( action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL){
					setImageViewState(mVibrator_selected, mbVibratorOn);
				}
				break;
			case R.id.mainmenu_pushmsgnotify:
				if(action == MotionEvent.ACTION_DOWN){
					if (mbPushMsgNotifyOn) {
						mPushMsgNotify_selected.setImageResource(R.drawable.switch_pressed);
					} else {
						mPushMsgNotify_selected.setImageResource(R.drawable.switchoff_pressed);
					}
				}else if(action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL){
					setImageViewState(mPushMsgNotify_selected, mbPushMsgNotifyOn);
				}
				break;
				default:
					break;
			}
			// Returning false leaves the event unconsumed, so the row's click listener still fires
			// after this visual feedback.
			return false;
		}
    };
    
    /**
     * Shared by mUpdater and the launch-time check in onCreate.
     */
    private Updater.UpdateFinishListener mFinishListener = new Updater.UpdateFinishListener() {
        
        @Override
        public void updateFinished(boolean result) {
            // Clearing the flag lets the menu's update row start another check.
            synchronized (mIsUpateLock) {
                mIsCheckUpdate = false;
            }
            showUpdateState();
        }
        
        @Override
        public void checkFinished(boolean result) {
            // Records the result without refreshing the menu. The text only changes on the next
            // showUpdateState call.
            mHasUpdate = result;
        }

        @Override
        public void cancelUpdate() {
            // A cancelled update is treated as an update still pending, so the menu keeps showing
            // the "has update" state.
            mHasUpdate = true;
            LogEx.i(tag(), "has update");
            showUpdateState();
        }
    };
    
    /**
     * Request code for the login activity launched from the menu.
     */
    private int mRequestCode = 1;
    
	private boolean mHasUpdate = false;
	/**
	 * Guards writes to mIsCheckUpdate made from the menu click and from the Updater callback.
	 */
	private Object mIsUpateLock = new Object();
	private boolean mIsCheckUpdate = false;
    
    private View.OnClickListener videoCallClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Tries three targets in turn: an activity resolving the video-chat action, then the
            // launch intent of a fixed package, then a web download page opened with ACTION_VIEW.
            Intent intent = new Intent("com.yunos.intent.action.VIDEOCHAT");
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_INTENT_FILTERS);
            Log.i(TAG, "try to start video call by action.");
            // An empty result means no installed activity handles the action, so the package-name
            // fallback is tried.
            if (list.size() == 0) {
                Log.i(TAG, "try to start video call by package name.");
                intent = tryStartAppByPackageName("com.yunos.videochat.phone");
                if (intent == null) {
                    Log.w(TAG, "video call app was not installed, jump to download url.");
                    Uri uri = Uri.parse("http://h5.m.taobao.com/market/tv/videochat-download.html");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
            }
            // Any failure to start the chosen intent is only logged.
            try {
                startActivity(intent);
            } catch (Exception e) {
                LogEx.w(TAG, "start video chat failed.");
            }
        }
    };

    //////////////////////////////////////////////
    // Menu UI 
    //////////////////////////////////////////////
    private LinearLayout updateIconLayout;
    
    
    
    //////////////////////////////////////////////
    // Remote Control
    //////////////////////////////////////////////
    private String mRemoteDevIp = null;
    private InputBoostThreadUtil mInputThreadUtil = null;
    /**
     * The device IP is remembered when connecting starts, so that a successful connect can open
     * the input-boost channel to the same address on port 3988.
     */
    private DevMgr.BasicDevMgrListener mBasicDevMgrListener = new DevMgr.BasicDevMgrListener() {
		@Override
		public void onStartConnecting(DevInfo dev) {
		    mRemoteDevIp = dev.getIp();
		};
        @Override
        public void onConnectResult(boolean bSucc) {
            if (bSucc) {
                // Passing false only refreshes the device popup if it is already showing.
                updateDeviceList(false);
                mInputThreadUtil = InputBoostThreadUtil.getRemoteThreadUtil();
                mInputThreadUtil.connect(mRemoteDevIp, 3988);
            }
        }
        @Override
        public void onConnectionError() {
            // make sure mic is closed
            mASRButton.hide();
            mMicView.hide();
        }
    };
    /**
     * Maps each DevMgr status to the title text. Statuses not listed leave strInfo null, and the
     * isValidStr check then keeps the current title.
     */
    private DevMgr.DevMgrStatusObserver mDevMgrStatObserverForUI = new DevMgr.DevMgrStatusObserver() {
		@Override
		public void notify(DevMgr.DeviceMgrStatus status, Object data) {
			String strInfo = null;
			if (DevMgr.DeviceMgrStatus.STATUS_NOWIFI == status) {			    
			    strInfo = getString(R.string.wifi_connection_error);
			} else if (DevMgr.DeviceMgrStatus.STATUS_SCANINGTV == status) {
			    strInfo = getString(R.string.tvhelpmain_scaning);
			} else if (DevMgr.DeviceMgrStatus.STATUS_NOTFINDTV == status) {
			    strInfo = getString(R.string.tvhelpmain_not_findtv);
			} else if (DevMgr.DeviceMgrStatus.STATUS_RC_CONNECTING == status) {
			    strInfo = getString(R.string.tvhelpmain_connecting);
			} else if (DevMgr.DeviceMgrStatus.STATUS_RC_CONNECTED == status) {
			    // Once connected, the title shows the remote-control device's toString(), or
			    // "UnknownDev" if none is reported.
			    DeviceItem remoteDev = DevMgr.getAdvancedDevMgrInterface().getRemoteControlDevice();
			    if (remoteDev != null) {
			        strInfo = remoteDev.toString();
			    } else {
			        strInfo = "UnknownDev";
			    }
			} else if (DevMgr.DeviceMgrStatus.STATUS_RC_CONNECTERR == status
					|| DevMgr.DeviceMgrStatus.STATUS_RC_DISCONNECTED == status) {
				strInfo = getString(R.string.tvhelpmain_not_connected);
			}
			if (StrUtil.isValidStr(strInfo)) {
			    mDeviceConnectionTitle.setText(strInfo);
			}
		}
	};
	/**
	 * Each tap on the device title builds and shows a new selector popup.
	 */
	private View.OnClickListener mDeviceButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	updateDeviceList(true);
        } 
    };
    /**
     * Set by the first back press and cleared by mHandler 2000 ms later. A second press while it
     * is set ends the process.
     */
    private boolean mbExit = false;

    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any delayed message simply disarms the double-back exit.
            mbExit = false;
        }
    };
    
    //////////////////////////////////////////////
    // client ui
    //////////////////////////////////////////////
    private TextView mDeviceConnectionTitle;
    private DeviceListSelectorPopup mDeviceListPopup;
    
    private FrameLayout mHotMediaBtn;
    private LinearLayout mRecemmendAppBtn;
    private LinearLayout mRecommendGameBtn;
    private LinearLayout mKeyRemoteCtrlBtn;
    private LinearLayout mSensorStickBtn;
    private LinearLayout mGameHandleBtn;
    private LinearLayout mSteeringWheelBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "MainPageActivity onCreate");
        super.onCreate(savedInstanceState);
        mContext = this;
        // The content view must be set before initUIAction looks up the title bar and button
        // views.
        setTvhelperContentView(R.layout.activity_main_page, new TvhelperContentCfg().requestNowBar());
        
        // Must run before initMenuUI, which uses mImgPushMsg and mImgPushMsgNewFlag found here.
        initUIAction();
        
        // Both registrations are undone in onDestroy.
        DevMgr.getBasicDevMgrInterface().registerListener(mBasicDevMgrListener);
        DevMgr.getAdvancedDevMgrInterface().setObserverForUI(mDevMgrStatObserverForUI); 
        
        // Configures the side menu to slide over the activity content with a shadow and a fade.
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(0);
		mSlidingMenu.setTouchModeAbove(1);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.main_shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		int menuResId = R.layout.activity_menu1;
		// Estimates the full menu height as the item height times the row count (8 with the
		// video-call row, 7 without) plus the title bar and version line. For example, with 48 px
		// items, a 50 px title and a 40 px version line, 8 rows give 474 px: a 474 px screen gets
		// the compact activity_menu0, a 480 px screen keeps activity_menu1.
		int nTitleBar = getResources().getDimensionPixelSize(R.dimen.common_titlebar_height);
		int nItemHeight = getResources().getDimensionPixelSize(R.dimen.mainmenu_item_height);
		int nVerInfoHeight = getResources().getDimensionPixelSize(R.dimen.mainmenu_ver_height);
		int nTotalHeight;
		if (GLB.showVideoCallView) {
		    nTotalHeight = nItemHeight * 8 + nTitleBar + nVerInfoHeight;
		} else {
		    nTotalHeight = nItemHeight * 7 + nTitleBar + nVerInfoHeight;
		}
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		if (metric.heightPixels <= nTotalHeight){
			menuResId = R.layout.activity_menu0;
		}
		mSlidingMenu.setMenu(menuResId);
		mSlidingMenu.setShadeView(R.layout.main_shadeview);
        // Runs only after setMenu and setShadeView, because it looks up the mainmenu_* views and
        // wires their listeners.
        initMenuUI();
        
        //launch to check update
        Updater.launchToCheckUpdate(this).setUpdateListener(mFinishListener);
        
        // Handles a push message carried by the launching intent. Later intents arrive through
        // onNewIntent.
        processPushMsg(getIntent());
    }

    @Override
    protected void onDestroy() {
        ProcessThirdParty.getInstance().unregisterPushmsgChange(mPushMsgNotifyChange);
        Log.i(TAG, "MainPageActivity onDestroy");
        super.onDestroy();

        // Resetting both timestamps puts the hot-media banner logic back to "unset".
        this.enterTvHelperTime = -1;
        this.enterHotMediaTime = -1;
        mASRButton.release();
        DevMgr.getAdvancedDevMgrInterface().clearObserverForUIIf();
        DevMgr.getBasicDevMgrInterface().unregisterListener(mBasicDevMgrListener);
        // getInstance with false can return null here, which the check allows for.
        AsrManager mgr = AsrManager.getInstance(this.getApplicationContext(), false);
        if (mgr != null)
            mgr.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login text and token refresh are redone on every resume, since login may have changed in
        // another screen.
        showLoginState();
        // The visit time is recorded only once per activity lifetime, the first time a resume
        // happens while logged in.
        if (TokenManager.isLogin(mContext) && this.enterTvHelperTime < 0) {
        	this.enterTvHelperTime = AppHelper.getCurrentTime();
        	LogEx.i(tag(), "set enterTvHelperTime=" + this.enterTvHelperTime);
        }
        // The banner request goes out only when network, timing and login all allow it. Otherwise
        // the update icon is hidden directly.
        if (checkShowUpdateBanner()) {
        	hotMediaBannerUpdate();
        } else {
        	showUpdateIcon(false);
        }
        // Cookie sync runs only while the activity is in the foreground and is stopped in onPause.
        CookieSyncManager.getInstance().startSync();
        
        // The mic and virtual-audio listeners registered here are paired with the unregistrations
        // in onPause. updateAsrMic then syncs the indicators to the current state.
        mASRButton.setParentActivity(this);
        MicManager.getInstance().registerListener(mMicListener);
        VirtualAudioModule.getInstance().registerListener(mVirtualAudioListener);
        updateAsrMic();
        
        if (mImgPushMsg.getVisibility() == View.VISIBLE) {
            showImgPushMsgState();
        }
        
        // If the push service is not running, it is re-initialised unless the stored preference is
        // "off". A missing preference counts as enabled.
        boolean bAgooServiceRunning = ProcessThirdParty.isAgooServiceRunning();
        if (!bAgooServiceRunning) {
			boolean bEnabled = true;
			String pushMsgState = mShare.getString("pushmsg_state", null);
			if (pushMsgState != null && pushMsgState.equalsIgnoreCase("off")) {
				bEnabled = false;
			}
			if (bEnabled) {
			    ProcessThirdParty.getInstance().initLocalPushMsg(true);
				ProcessThirdParty.getInstance().enableTaobaoNotify(true, mNotifyPushMsgState);
				showImgPushMsgState();
			} 
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registrations made in onResume so that callbacks stop while the screen is
        // hidden.
        MicManager.getInstance().unReigisterListener(mMicListener);
        VirtualAudioModule.getInstance().unRegisterListener(mVirtualAudioListener);
        CookieSyncManager.getInstance().stopSync();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// While the ASR control view is visible, Back stops recording and consumes the key.
    	// Otherwise default handling continues, which reaches onBackPressed.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		AsrManager mgr = AsrManager.getInstance(getBaseContext(), false);
    		if (mgr != null && mgr.isAsrControlViewVisible()) {
    			mgr.stopRecording();
    			return true;
    		}
    	}
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected String getActivityNameForUsertrack() {
        // Screen name reported for usage tracking.
        return "MainPage";
    }
    
    private void initMenuUI(){
    	// Creates the menu's own Updater. The stored HasUpdate flag comes from the same
    	// package-named preferences file used below.
    	mUpdater = new Updater(this);
    	mUpdater.setUpdateListener(mFinishListener);
    	mHasUpdate = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("HasUpdate", false);

    	mProjectionsView = (LinearLayout)findViewById(R.id.mainmenu_projections);
    	mProjectionsView.setOnClickListener(mbtnMenuListener);
    	mScanView = (LinearLayout)findViewById(R.id.mainmenu_scan);
    	mScanView.setOnClickListener(mbtnMenuListener);
    	mHomeMonitorView = (LinearLayout)findViewById(R.id.mainmenu_control);
    	mHomeMonitorView.setOnClickListener(mbtnMenuListener);
    	
    	mLoginView = (LinearLayout)findViewById(R.id.mainmenu_login);
    	mLoginView.setOnClickListener(mbtnMenuListener);
    	mLoginAccountTextView = (TextView)findViewById(R.id.textView_menu_account);
    	mVibrateView = (LinearLayout)findViewById(R.id.mainmenu_vibrator);
    	mVibrateView.setOnClickListener(mbtnMenuListener);
    	mVibrateView.setOnTouchListener(menuItemTouchListener);
    	mVibrator_selected = (ImageView)findViewById(R.id.vibrate_selected_image);
    	mPushMsgNotifyView = (LinearLayout)findViewById(R.id.mainmenu_pushmsgnotify);
    	mPushMsgNotifyView.setOnClickListener(mbtnMenuListener);
    	mPushMsgNotifyView.setOnTouchListener(menuItemTouchListener);
    	mPushMsgNotify_selected = (ImageView)findViewById(R.id.pushmsgnotify_selected_image);
    	mUpdateView = (LinearLayout)findViewById(R.id.mainmenu_update);
    	mUpdateView.setOnClickListener(mbtnMenuListener);
    	mUpdateTitleView = (TextView)findViewById(R.id.textView_update);
    	mUpdateImage = (ImageView)findViewById(R.id.menu_update_image);
    	// The video-call row is shown only under the same flag that added an eighth row to the
    	// height estimate in onCreate.
    	if (GLB.showVideoCallView) {
    	    mVideoCallView = (LinearLayout) findViewById(R.id.mainmenu_videocall);
    	    mVideoCallView.setOnClickListener(videoCallClickListener);
    	    mVideoCallView.setVisibility(View.VISIBLE);
    	}
    	
    	txtView_versionCode = (TextView)findViewById(R.id.main_versionCode);
    	String version = getString(R.string.menu_version) + GLB.mAppVerName;
    	txtView_versionCode.setText(version);
    	
    	// The preferences file is named after the package and kept private to the app.
    	mShare = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    	// Vibration defaults to off when it has never been set.
    	mbVibratorOn = mShare.getBoolean(ENABLE_TOUCHPAD_VIBRATE, false);
        Global.ENABLE_TOUCHPAD_VIBRATE = mbVibratorOn;
        setImageViewState(mVibrator_selected, mbVibratorOn);
        
        // Any stored value other than "off", including none at all, enables push. The icon, unread
        // flag, push init and switch image all follow that value.
        boolean bEnabled = true;
		String pushMsgState = mShare.getString("pushmsg_state", null);
		if (pushMsgState != null && pushMsgState.equalsIgnoreCase("off")) {
			bEnabled = false;
		}
		mImgPushMsg.setVisibility(bEnabled ? View.VISIBLE : View.INVISIBLE);
		if (bEnabled) {
			showImgPushMsgState();
			ProcessThirdParty.getInstance().initLocalPushMsg(true);
			ProcessThirdParty.getInstance().enableTaobaoNotify(true, mNotifyPushMsgState);
		} else {
		    mImgPushMsgNewFlag.setVisibility(View.INVISIBLE);
		}
		
		mbPushMsgNotifyOn = bEnabled;
		setImageViewState(mPushMsgNotify_selected, mbPushMsgNotifyOn);
    	
    	showLoginState();
        showUpdateState(); 
    }
    
    /**
     * Derives the switch state from whether the app is registered for push, then syncs the icon,
     * the unread flag and the switch image. The state is persisted only when bTimeout is false, as
     * in the one call shown.
     */
    private void resetPushMsgState(boolean bTimeout) {
		mbPushMsgNotifyOn = TaobaoRegister.isRegistered(mContext.getApplicationContext());
		int imgViewVisibility = mbPushMsgNotifyOn ?
				View.VISIBLE : View.INVISIBLE;
		mImgPushMsg.setVisibility(imgViewVisibility);
		if (imgViewVisibility == View.VISIBLE) {
		    showImgPushMsgState();
		} else {
		    mImgPushMsgNewFlag.setVisibility(View.INVISIBLE);
		}
		setImageViewState(mPushMsgNotify_selected, mbPushMsgNotifyOn);
		if (!bTimeout) {
		    String strState = mbPushMsgNotifyOn ? "on" : "off";
	        mShare.edit().putString("pushmsg_state", strState).commit();
		}
    }
    
    /**
     * Draws the normal on or off switch art. A null view is ignored.
     */
    private void setImageViewState(ImageView imageView, boolean state){
    	if(imageView !=null){
    		if(state){
    			imageView.setImageResource(R.drawable.switch_normal);
    		}else{
    			imageView.setImageResource(R.drawable.switchoff_normal);
    		}
    	}
    }
    
    //////////////////////////////////////////////
    // Init Views, Events, Listeners
    //////////////////////////////////////////////
    private void initUIAction() {
        // Looks up the title bar, indicators and entry buttons, then attaches a click listener to
        // each entry.
        mTitleBar = findViewById(R.id.main_page_title_bar);
        mASRButton = (ASRSwitchButton) findViewById(R.id.voice_search_btn);
        mMicView = (RcMicView) findViewById(R.id.virtual_audio_status);
        mImgPushMsg = (ImageView) findViewById(R.id.imgPushMsgAlert);
        mImgPushMsgNewFlag = (ImageView) findViewById(R.id.imgPushMsgNewFlag);
        mDeviceConnectionTitle = (TextView) findViewById(R.id.device_select_btn);
        mDeviceConnectionTitle.setOnClickListener(mDeviceButtonClickListener);

        mHotMediaBtn = (FrameLayout) findViewById(R.id.hot_media_btn);
        mRecemmendAppBtn = (LinearLayout) findViewById(R.id.recommend_app_btn);
        mRecommendGameBtn = (LinearLayout) findViewById(R.id.recommend_game_btn);
        mKeyRemoteCtrlBtn = (LinearLayout) findViewById(R.id.keyremotectrl_entry_button);
        mSensorStickBtn = (LinearLayout) findViewById(R.id.sensorstick_entry_button);
        mGameHandleBtn = (LinearLayout) findViewById(R.id.gamehandle_entry_button);
        mSteeringWheelBtn = (LinearLayout) findViewById(R.id.steeringwheel_entry_button);
        mSettingBtn = findViewById(R.id.main_page_setting_button);
        updateIconLayout = (LinearLayout) findViewById(R.id.hot_media_update_layout);
        
        mHotMediaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in tap stamps the hot-media visit time. If no home visit time exists
                // yet, that same time also becomes enterTvHelperTime.
                if (TokenManager.isLogin(mContext)) {
                	enterHotMediaTime = AppHelper.getCurrentTime();
                	LogEx.i(tag(), "set enterHotMediaTime=" + enterHotMediaTime);  
                	if (enterTvHelperTime < 0) {
                	    LogEx.i(tag(), "set enterTvHelperTime="+enterTvHelperTime);
                		enterTvHelperTime = enterHotMediaTime;
                	}
                }
                Intent intent = new Intent(MainPageActivity.this,
                        PresentationActivity.class);
                startActivity(intent);                
            }
        });

        mRecemmendAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppstoreActivity.open(MainPageActivity.this);
            }
        });

        mRecommendGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
                        GameStoreActivity.class);
                startActivity(intent);
            }
        });
        mKeyRemoteCtrlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainPageActivity.this,
                        RemoteControlActivity.class));
            }
        });
        mSensorStickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
                        SensorStickActivity.class);
                startActivity(intent);
            }
        });
        mGameHandleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainPageActivity.this,
                        JoystickActivity.class);
                startActivity(intent);
            }
        });
        mSteeringWheelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainPageActivity.this,
                        RemoteMouseActivity.class);
                startActivity(intent);
            }
        });
        mSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingMenu.showMenu();
            }
        });
        // Sets the initial unread-flag state before the icon's click listener and the change
        // listener are attached.
        showImgPushMsgState();
        mImgPushMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainPageActivity.this, PushMsgActivity.class);
                startActivity(intent);
            }
        });
        ProcessThirdParty.getInstance().registerPushmsgChange(mPushMsgNotifyChange);
    }

    /**
     * When logged in, token info is refetched if the network is up and the cookie has expired, and
     * the account name is shown. Otherwise a token refresh is started asynchronously and the login
     * prompt text is shown.
     */
    private void showLoginState(){    	
    	CookieSyncUtil inst= CookieSyncUtil.getInst();
    	if(TokenManager.isLogin(this)){
    		if(inst.isNetworkAvailable() && inst.isCookieExpired()){
    			TVMtopSDK.getMtopTokenInfo(TokenManager.getToken());
    		}
    		mLoginAccountTextView.setVisibility(View.VISIBLE);
    		mLoginAccountTextView.setText(LoginActivity.getLoginAccount());
    	}else{
    	    TVMtopSDK.asynRefreshToken();
    		mLoginAccountTextView.setText(R.string.mainmenu_loginstate);    		
    	}
    }
    
    /**
     * The new-message flag is visible only when the push icon itself is visible and unread data
     * exists. Every other case hides it.
     */
    private void showImgPushMsgState() {
        if (mImgPushMsg.getVisibility() == View.VISIBLE) {
            ProcessThirdParty inst = ProcessThirdParty.getInstance();
            if (inst.isExistUnreadMsgData()) {
                mImgPushMsgNewFlag.setVisibility(View.VISIBLE);
                return;
            }
        }
        mImgPushMsgNewFlag.setVisibility(View.INVISIBLE);
    }
    
    // ------------------------------------------------
    // ASR & MIC
    // ------------------------------------------------
	private void updateAsrMic() {
        // When virtual audio is open, the mic view is shown and the ASR button is hidden;
        // otherwise the reverse.
        boolean bRunning = VirtualAudioModule.getInstance().isOpened();
        if (bRunning) {
        	mMicView.updateVisibility();
        	mASRButton.hide();
        } else {
        	mASRButton.updateVisibility();
        	mMicView.hide();
        }
    }
    
    private void updateMicStatus(int volume) {
        mMicView.update(volume);
    }
    
    /**
     * Returns null when the name is null or empty, or when no launch intent is found. An exception
     * from the lookup also leaves null, after a toast.
     */
    private Intent tryStartAppByPackageName(String packageName) {
        Intent intent = null;
        if (packageName != null && packageName.length() != 0) {
            try {
                intent = getPackageManager().getLaunchIntentForPackage(packageName);
            } catch (Exception e) {
                Log.i(TAG, "Video call app did not install. Jump to download url.");
                Toast.makeText(getApplicationContext(), "\u89c6\u9891\u901a\u8bdd\u5e94\u7528\u672a\u5b89\u88c5\uff0c\u8df3\u8f6c\u5230\u4e0b\u8f7d\u5730\u5740", Toast.LENGTH_SHORT).show();
            }
        }
        return intent;
    }

    
    // ------------------------------------------------
    // Device List Selector Popup
    // ------------------------------------------------
    private void updateDeviceList(boolean bNewShow) {
    	// Without Wi-Fi, the device list is neither shown nor refreshed.
    	if (!profile.getInstance().getWifiMgr(this).isEnableWifiNetwork())
    		return;
        // A refresh happens either for a new popup or for one that is already showing. With
        // bNewShow false and no popup, bRefresh is false, so the isShow() call below is never
        // reached with null.
        boolean bRefresh = bNewShow || (mDeviceListPopup != null && mDeviceListPopup.isShow());
    	if (bRefresh) {
    		// update device list
            DevMgr.AdvancedDevMgrInterface mgr = DevMgr.getAdvancedDevMgrInterface();
            // create popup if it's first prepare time
            if (bNewShow) {
                // Every new show replaces any previous popup instance.
                mDeviceListPopup = new DeviceListSelectorPopup(MainPageActivity.this);
                mDeviceListPopup.prepare();
            } else if (!mDeviceListPopup.isShow()) {
                // popup is no longer shown
                return;
            } else {
                // clear old dev list
                mDeviceListPopup.clearDevs();
            }
            // Rebuilds the entries in DevMgr order, using each index as the id later passed to
            // connectTV and marking the current remote-control device.
            for (int i = 0; i < mgr.getCount(); i++) {
                DeviceItem dev = mgr.getItem(i);
                mDeviceListPopup.addDevName(dev.toString(), i, dev.equals(mgr.getRemoteControlDevice()));
            }
            if (bNewShow) {
            	mDeviceListPopup.show(mTitleBar);
            } else {
                mDeviceListPopup.updateDevs();
            }
        }
    }
    
    /**
     * Dismisses the popup and drops the reference, so later refreshes see no popup.
     */
    private void closeSelectorPopup() {
    	if (mDeviceListPopup != null) {
    		mDeviceListPopup.dismiss();
    		mDeviceListPopup = null;
    	}
    }
    
    private void connectionTVDevice(final int tvdeviceID) {
    	// Closes the popup first, then asks DevMgr to connect to the device at that list index.
    	closeSelectorPopup();
    	DevMgr.getAdvancedDevMgrInterface().connectTV(tvdeviceID);
    }
    
    @Override
    public void onBackPressed() {
    	// The first Back press shows a toast, opens the side menu and arms a 2000 ms reset. A
    	// second press inside that window kills the process instead of finishing the activity.
    	if (!mbExit){
    		mbExit = true;
    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.clik_back_again_quit), Toast.LENGTH_SHORT).show();
    		mHandler.sendEmptyMessageDelayed(0, 2000);
    		mSlidingMenu.showMenu();
    	}else{	
    	    LogEx.i(tag(), "kill process");
    		android.os.Process.killProcess( android.os.Process.myPid());
    	}
    } 

    /**
     * Shows the "has update" text and badge when mHasUpdate is set, otherwise the "no update" text
     * with the badge removed from layout.
     */
    private void showUpdateState() {
    	if(mHasUpdate) {
    		mUpdateTitleView.setText(R.string.menu_hasupdate);
    		mUpdateImage.setVisibility(View.VISIBLE);
    	}else{
    		mUpdateTitleView.setText(R.string.menu_noupdate);
    		mUpdateImage.setVisibility(View.GONE);
    	}
    }
    
    //////////////////////////////////////////////
    // Mic Listener
    //////////////////////////////////////////////
    private MicManager.MicListener mMicListener = new MicManager.MicListener() {
        @Override
        public void onUpdate() {
            updateAsrMic();
        }
    };
    /**
     * Once the confirm dialog returns, its reference is dropped and the indicators are refreshed.
     */
    private DialogBase.IDialogListener mMicConfirmDialogListener = new DialogBase.IDialogListener() {

        @Override
        public void onResult(int param) {
            mRcConfirmMic = null;
            updateAsrMic();
        }
    };
    
    /**
     * A null banner layout is ignored. The change is posted through runOnUiThread so it works from
     * any caller thread, such as the mtop callbacks.
     */
    private void showUpdateIcon( Boolean visiable) {
    	if (updateIconLayout != null) {
    		if (visiable) {
    			onUiUpdate(View.VISIBLE);
    		} else {
    			onUiUpdate(View.INVISIBLE);
    		}
    	}
    }
    
    private void onUiUpdate(final int type) {
    	runOnUiThread(new Runnable() {  
            public void run() {  
            	updateIconLayout.setVisibility(type);
            }  
        });
    }
    
    /**
     * All three conditions must hold. The network check runs first and short-circuits the others.
     */
    private boolean checkShowUpdateBanner() {
    	return checkNetWorkAvaiable() && checkHotMediaUpdateCondition() && TokenManager.isLogin(mContext);
    }
    
    private boolean checkNetWorkAvaiable() {
    	return NetworkManager.isAvailable(this);
    }
    
    /**
     * Returns false while no home visit is recorded, and true if hot media has not been opened
     * since. Otherwise it is true only once more than 6 hours (21,600,000 ms) have passed since
     * enterTvHelperTime; for example 21,600,001 ms gives true and 3,600,000 gives false.
     */
    private boolean checkHotMediaUpdateCondition() {
    	if(enterTvHelperTime < 0) {
    		return false;
    	} else if (enterHotMediaTime < 0) {
    		return true;
    	} else {
    		Log.d(tag(), " enterTvHelperTime=" + this.enterTvHelperTime + ",enterHotMediaTime=" + this.enterHotMediaTime);
        	long currentMinus = AppHelper.getCurrentTime() - this.enterTvHelperTime;
    	    if (currentMinus > 6 * 60 * 60 * 1000) {
    	    	return true;
    	    } else {
    	    	return false;
    	    }
    	}
    }
    
    private void hotMediaBannerUpdate() {
    	// Queries the update count with an empty JSON parameter object. Both callbacks end by
    	// setting the banner icon.
    	Map requestMap = apiRequest.genMtopApiRequestParamMap("mtop.yunos.alitvvideo.ta.getTraceProgramUpdateCount", "{}");
    	apiRequest.requestTvMtopApiService(new IMtopCallback() {
			
			@Override
			public void success(String succJsonStr) {
				Log.i(tag(), " get mtop data success");
				int result = -1;
				Boolean showUpdateIcon = false;
				try {
					// Reads data.result from the response. A parse failure leaves result at -1,
					// which hides the icon.
					result = new JSONObject(succJsonStr).getJSONObject("data").getInt("result");
				} catch (JSONException e) {
					LogEx.i(tag(), "request mtop api service update count failed.");
				}
				
				// A positive count shows the icon and restarts the window: enterTvHelperTime
				// becomes now and enterHotMediaTime is cleared. Until hot media is tapped again,
				// checkHotMediaUpdateCondition then returns true on every resume.
				if (result > 0) {
					showUpdateIcon = true;
					enterTvHelperTime = AppHelper.getCurrentTime();
					enterHotMediaTime = -1;
				} else {
					showUpdateIcon = false;
				}
				
				showUpdateIcon(showUpdateIcon);
			}
			
			@Override
			public void fail(String failJsonStr) {
				LogEx.e(tag(), " get data failed");
				showUpdateIcon(false);
			}
		},requestMap);
    }
    
    /**
     * Device dropdown that listens to DevMgr add and remove events only while shown. mIsShow keeps
     * registration and the title's selected state to one change per show or dismiss.
     */
    private class DeviceListSelectorPopup extends DropdownDevSelector implements DevMgr.AdvancedDevMgrListener {
        private boolean mIsShow = false;

        public DeviceListSelectorPopup(Activity caller) {
            super(caller);
        }
        
        @Override
        protected void onShow() {
            super.onShow();
            // Registration happens only on the first onShow, so repeated calls do not add the
            // listener twice.
            if (!mIsShow) {
                DevMgr.AdvancedDevMgrInterface mgr = DevMgr.getAdvancedDevMgrInterface();
                mgr.registerAdvancedListener(this);
                mIsShow = true;
                mDeviceConnectionTitle.setSelected(true);
            }
        }
        
        @Override
        protected void onDismiss() {
        	// Unregisters and clears the selected state only if onShow had registered, then lets
        	// the base class finish dismissing.
        	if (mIsShow) {
        	    DevMgr.AdvancedDevMgrInterface mgr = DevMgr.getAdvancedDevMgrInterface();
                mgr.unregisterAdvancedListener(mDeviceListPopup);
                mIsShow = false;
                mDeviceConnectionTitle.setSelected(false);
            }
            super.onDismiss();
        }

        @Override
        public void onDevSelected(int id) {
            // Dismisses the popup, then starts the connection. connectionTVDevice also closes the
            // popup and clears mDeviceListPopup.
            dismiss();
            connectionTVDevice(id);
        }
        
        @Override
		public void onAddDev(DeviceItem dev) {
            // Device additions and removals rebuild the list only while the popup is showing.
            if (mIsShow) {
                updateDeviceList(false);
            }
		}
		@Override
		public void onRemoveDev(DeviceItem dev) {
		    if (mIsShow) {
		        updateDeviceList(false);
		    }
		}
		
		/**
		 * Read by updateDeviceList to decide whether a refresh should touch this popup.
		 */
		public boolean isShow() {
			return mIsShow;
		}
    }
    
	@Override
    protected void onNewIntent(Intent intent) {	    
	    // A push-message intent delivered to the running activity is handled the same way as one
	    // at launch.
	    super.onNewIntent(intent);	    
	    processPushMsg(intent);
	}
    
	private void processPushMsg(Intent aIntent) {
	    // Nothing happens unless both the message id and its pushParam payload are present.
	    String msgContext = aIntent.getStringExtra("pushParam");
		String msgId = aIntent.getStringExtra("id");
		if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(msgContext)) {
		    return;
		}
		String clickMessageTypeString = aIntent.getStringExtra("click_message_type");
		// Only intents whose click_message_type is "click" open anything.
		boolean bClicked = clickMessageTypeString.equalsIgnoreCase("click");
		if (bClicked) {
		    PushMessageItem itemObj = new PushMessageItem(msgId, msgContext);		    
		    if (!itemObj.isValid()) {
		        showImgPushMsgState();
		    }
		    String type = itemObj.mType;
		    // "app" and "game" messages open the app store at the given app code. "movie" opens
		    // the presentation screen, adding the URL only when one is present. Other types open
		    // nothing.
		    if (type.equalsIgnoreCase("app") || type.equalsIgnoreCase("game")) {
		        String appCode = itemObj.mAppCode;
		        AppstoreActivity.open(this, type, appCode);
		    }else if (type.equalsIgnoreCase("movie")) {
		        Intent intent = new Intent(this, PresentationActivity.class);
		        intent.putExtra("selectType", type);
		        String sUrl = itemObj.mAppUrl;
		        if (!TextUtils.isEmpty(sUrl)) {
		            intent.putExtra("url", sUrl);
		        }
		        startActivity(intent);
		    }
		}
	}
	
}
