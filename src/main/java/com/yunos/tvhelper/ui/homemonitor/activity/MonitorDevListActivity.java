/*
 * Shows the signed-in user's home-monitor devices in a list and lets the user open a device's
 * video or unbind it. onCreate reads a certificate and starts the monitor controller. Each start
 * then asks the account service for a token. The token result, the device-list callback, the
 * unbind callback and requests from the list adapter (which receives the Handler) all post
 * messages to one Handler, which updates the views and starts the next step. The device list is
 * kept in mMonitorInfoList and shared with the adapter. The video conference library is set up
 * lazily after a list update, using the cached token and the login params fetched with it.
 */
package com.yunos.tvhelper.ui.homemonitor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.ui.homemonitor.R;
import com.yunos.tvhelper.ui.homemonitor.monitor.MonitorController;
import com.yunos.tvhelper.ui.homemonitor.monitor.MonitorInfo;
import com.yunos.tvhelper.ui.homemonitor.utils.NetConnectionType;
import com.yunos.tvhelper.ui.homemonitor.utils.NetworkManager;
import com.yunos.tvhelper.ui.homemonitor.utils.UserTrackSafehome;
import com.yunos.tvhelper.ui.homemonitor.utils.Util;
import com.yunos.tvhelper.ui.homemonitor.view.MonitorDevListViewAdapter;
import com.yunos.videochatbase.conference.AliVideoConference;
import com.yunos.videochatbase.conference.SenderInfo;

import homesafe.yunos.com.ConstCode;
import homesafe.yunos.com.PagingResponseObj;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import managerclient.safehome.yunos.com.ManagerClientInterface;

/**
 * @Description Activity for showing device list of user's home monitor
 */
public class MonitorDevListActivity extends Activity implements NetworkManager.INetworkListener{

    private final static String TAG = MonitorDevListActivity.class.getSimpleName();
    private static final int REQUEST_CODE = 1;
    /**
     * When true, updateList4UseMockData loads the list from fetchMockMonitorList on a background
     * task instead of waiting for the token and server path.
     */
    private boolean isUseMockData = false;
    private boolean isLoginStart = false;
    /**
     * True from onResume until onStop; updateList4UseMockData posts the network error only while
     * it is set.
     */
    private boolean mIsActivityRunning = false;

    private ListView mMonitorListView;
    private LinearLayout mNoMonitorTv;
    private TextView mTvNoMonitorTip;
    private RelativeLayout mLoadingMonitorList;
    private MonitorDevListViewAdapter mMonitorDevListViewAdapter;
    /**
     * Handed to the adapter. Each successful list result replaces it with a new LinkedList ordered
     * by descending last-picture time, and a successful unbind removes entries from it in place.
     */
    private LinkedList<MonitorInfo> mMonitorInfoList = new LinkedList<MonitorInfo>();
    private TextView mTextBack;
    private TextView mImgBtnHelp;
    private AcctPublic.ITbLogin mLoginManager;
    /**
     * Milliseconds after each list result before devices still marked CONNECTING are switched to
     * OFFLINE.
     */
    private static final int updateStatusDelayMill = 12000;
    /**
     * Last valid token returned by the account service; used for conference init and for the
     * SenderInfo built when a video is opened.
     */
    private String tvHelperToken;
    private Context mContext;
    private Dialog netDialog;
    private CTbLoginStatListener mLoginStatListener;
    /**
     * Assigned only in getTokenFromTVHelper while logged in. Its userId, prefixed with "havana",
     * is the user id for the list, unbind and conference calls, so those calls rely on a token
     * fetch having run first.
     */
    private AcctPublic.TbLoginParams mLoginParams;
    /**
     * Set when onRestart shows the relogin dialog, and cleared by either dialog button and in
     * onStop; onStart skips the token fetch while it is set.
     */
    private boolean reLoginDialogShow;
    /**
     * Device saved from a 4097 request until its token arrives; handleUserUnbindDevice reads its
     * id.
     */
    private MonitorInfo unBindDevice;
    private MonitorCallback monitorCallback = null;
    /**
     * Pending token callback. It is cancelled before each new apply and in onDestroy, so only the
     * most recent request is left to deliver a result.
     */
    private AcctPublic.ITbApplyAsoTokenCb mAsoTokencb;

    /**
     * Internal message ids; the two requests that arrive from outside this class use the raw
     * values 4097 and 4098 in the switch below.
     */
    private static final int MSG_ID_UPDATE_LIST = 0;
    private static final int MSG_ID_UPDATE_STATUS = 1;
    private static final int MSG_ID_NETWORK_ERROR = 2;
    private static final int MSG_ID_CERT_FAILED = 3;
    private static final int MSG_ID_TOKENVERTIFY_FAILED = 4;
    private static final int MSG_ID_LIST_FAILED = 5;
    private static final int MSG_ID_GET_TOKEN_SUCCESS_TO_GETLIST = 6;
    private static final int MSG_ID_GET_TOKEN_SUCCESS_TO_UNBIND_DEV = 7;
    private static final int MSG_ID_UPDATE_LIST_4UNBIND = 8;
    private static final int MSG_ID_START_VIDEO_ACTIVITY = 9;

    private static final int MSG_ID_INIT_ALICONFERENCE_INSTANCE = 16;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity. Results
     * from the account and monitor services are therefore posted here, so the view work happens on
     * that thread.
     */
    private Handler mHandlerUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Log.v(TAG, "msg.what:" + msg.what);
                switch (msg.what) {
                case MSG_ID_UPDATE_LIST_4UNBIND:
                    // arg1 holds the unbind result code; 0 is treated as success and any other
                    // value shows the failure toast.
                    String devId = (String) msg.obj;
                    if (devId != null) {
                        if(msg.arg1 == 0){
                            Log.d(TAG, "UnbindDevice success ,device id:" + devId);
                            // Only the first entry with a matching id is removed. The break right
                            // after the removal keeps the for-each iterator from advancing over
                            // the changed list, which would throw ConcurrentModificationException.
                            for (MonitorInfo moniInfo : mMonitorInfoList) {
                                if(devId.equals(moniInfo.getDeviceId())){
                                    Log.d(TAG, "delete device ,deviceId: " + devId);
                                    mMonitorInfoList.remove(moniInfo);
                                    break;
                                }
                            }
                            //update view
                            mMonitorDevListViewAdapter.setList(mMonitorInfoList);
                            // Runs the list-update case again so that removing the last device
                            // switches to the empty-list message.
                            mHandlerUpdate.sendEmptyMessage(MSG_ID_UPDATE_LIST);
                            Toast.makeText(MonitorDevListActivity.this, "删除监控点成功！", Toast.LENGTH_SHORT).show();
                        }else{
                            Log.d(TAG, "UnbindDevice fail ,device id:" + devId);
                            Toast.makeText(MonitorDevListActivity.this, "删除监控点失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case MSG_ID_UPDATE_LIST:
                    // Uses the adapter's count, so an empty result shows the no-device text and a
                    // non-empty one shows the list. Both paths then ask for conference init.
                    if (mMonitorDevListViewAdapter.getCount() == 0) {
                        String errMsg = getResources().getText(R.string.monitor_boxlist_none).toString();
                        handleViewWithErrMsg(errMsg);
                    } else {
                        handleViewVisibility(false);
                    }
                    mMonitorDevListViewAdapter.notifyDataSetChanged();
                    mHandlerUpdate.sendEmptyMessage(MSG_ID_INIT_ALICONFERENCE_INSTANCE);
                    break;
                case MSG_ID_INIT_ALICONFERENCE_INSTANCE:
                    // Repeated list updates are harmless here, because init runs only while the
                    // library reports it is not yet inited.
                    if (AliVideoConference.getInstance().isInited()) {
                        Log.d(TAG, "Ali video conference has inited");
                    }else{
                        // Needs tvHelperToken and mLoginParams, which are set by the token fetch
                        // that came before the list request.
                        handleInitAliConfierence(tvHelperToken, "havana" + mLoginParams.userId);
                    }
                    break;
                // Delayed sweep: any device still CONNECTING 12 s after the list result becomes
                // OFFLINE. The adapter is refreshed only if at least one entry changed.
                case MSG_ID_UPDATE_STATUS:
                    if (mMonitorDevListViewAdapter != null) {
                        LinkedList<MonitorInfo> lists = mMonitorDevListViewAdapter.getList();
                        boolean isNeedUpdateStatus = false;
                        for (MonitorInfo item : lists) {
                            if (item.getDevStatus() == MonitorInfo.DevStatus.CONNECTING.getInt()) {
                                item.setDevStatus(MonitorInfo.DevStatus.OFFLINE.getInt());
                                isNeedUpdateStatus = true;
                            }
                        }
                        if (isNeedUpdateStatus) {
                            mMonitorDevListViewAdapter.setList(lists);
                            mMonitorDevListViewAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case MSG_ID_NETWORK_ERROR:
                    String errMsgRMS = getResources().getText(R.string.monitor_network_weak_error).toString();
                    handleViewWithErrMsg(errMsgRMS);
                    break;
                case MSG_ID_CERT_FAILED:
                    String errMsgCert = getResources().getText(R.string.monitor_cert_failed).toString();
                    handleViewWithErrMsg(errMsgCert);
                    break;
                case MSG_ID_TOKENVERTIFY_FAILED:
                    String errMsgverify = getResources().getText(R.string.monitor_verify_failed).toString();
                    handleViewWithErrMsg(errMsgverify);
                    break;
                case MSG_ID_LIST_FAILED:
                    String errMsgList = getResources().getText(R.string.monitor_list_failed).toString();
                    handleViewWithErrMsg(errMsgList);
                    break;
                case MSG_ID_GET_TOKEN_SUCCESS_TO_GETLIST:
                    handleGetMonitorDevice((String) msg.obj);
                    break;
                case MSG_ID_GET_TOKEN_SUCCESS_TO_UNBIND_DEV:
                    handleUserUnbindDevice((String) msg.obj);
                    break;
                // Reached 500 ms after the 4098 case has set the conference self info; the
                // device's name, id, key and peer version go to the video screen as extras.
                case MSG_ID_START_VIDEO_ACTIVITY:
                    MonitorInfo monitorInfo2 = (MonitorInfo) msg.obj;
                    Intent intent = new Intent(mContext, MonitorVideoActivity.class);
                    intent.putExtra("DISPLAY_NAME", monitorInfo2.getDisplayName());
                    intent.putExtra("DEVICE_ID", monitorInfo2.getDeviceId());
                    intent.putExtra("DEVICE_KEY", monitorInfo2.getDeviceKey());
                    intent.putExtra("PEER_VISION", monitorInfo2.getPeerVersion());
                    startActivity(intent);
                    break;
                case 4097: // request to unbind the device in msg.obj
                    if (msg.obj instanceof MonitorInfo) {
                        unBindDevice = (MonitorInfo) msg.obj;
                        getTokenFromTVHelper(MSG_ID_GET_TOKEN_SUCCESS_TO_UNBIND_DEV);
                    }
                    break;
                case 4098: // request to open the video of the device in msg.obj
                    MonitorInfo monitorInfo = (MonitorInfo) msg.obj;
                    // The parsed version is compared as a string with "2.0.0". A null version
                    // leaves flag at -1 and takes the older path. For example, "1.9.5" gives a
                    // negative result (older path), and "2.0.0" gives 0 (newer path).
                    String version = Util.parseVersion(monitorInfo.getPeerVersion());
                    Log.d(TAG, "TV Home monitor version :" + version);
                    int flag = -1;
                    if(version != null){
                        flag = version.compareTo("2.0.0");
                    }
                    if (flag < 0) {//version < 2.0.0
                        Log.d(TAG, "TV HOME MONITOR VERSION < 2.0.0," + "KP:" + monitorInfo.getKP());
                        // Older devices get the response-level KP as the self id; newer ones get
                        // "havana" plus the login userId, which matches the id used in conference
                        // init.
                        SenderInfo sendInfo = new SenderInfo(tvHelperToken, monitorInfo.getKP(), null);
                        AliVideoConference.getInstance().setSelfInfo(sendInfo);
                    } else {//version >= 2.0.0
                        Log.d(TAG, "TV HOME MONITOR VERSION >= 2.0.0");
                        SenderInfo sendInfo = new SenderInfo(tvHelperToken, "havana" + mLoginParams.userId, null);
                        AliVideoConference.getInstance().setSelfInfo(sendInfo);
                    }
                    // The video screen is started through a delayed message, not directly, so
                    // there is a 500 ms gap after setSelfInfo.
                    Message startMsg = mHandlerUpdate.obtainMessage();
                    startMsg.what = MSG_ID_START_VIDEO_ACTIVITY;
                    startMsg.obj = monitorInfo;
                    mHandlerUpdate.sendMessageDelayed(startMsg, 500);
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Turns the list response into MonitorInfo entries, hands them to the adapter and posts the
     * view update plus the delayed status sweep.
     */
    private ManagerClientInterface.GetTaobaoIDDevListProcessor getListCallback = new ManagerClientInterface.GetTaobaoIDDevListProcessor() {
        @SuppressWarnings("unchecked")
        @Override
        public void OnDevListResult(int result, Object responseObj) {
            if (responseObj instanceof PagingResponseObj) {
                PagingResponseObj monitorResObj = (PagingResponseObj) responseObj;
                ArrayList<Map<String, String>> listResult = monitorResObj.getRecords();
                // A negative result posts either the token-verify error or the generic list error
                // and returns early. The list is left unchanged and no status sweep is scheduled.
                if (result < 0) {
                    if (result == ConstCode.ErrCode_TaobaoToken_Verify_Failed) {
                        mHandlerUpdate.sendEmptyMessage(MSG_ID_TOKENVERTIFY_FAILED);
                    } else {
                        mHandlerUpdate.sendEmptyMessage(MSG_ID_LIST_FAILED);
                    }
                    return;
                } else {
                    // Each successful result starts a fresh list, so devices from the previous
                    // fetch are dropped rather than merged.
                    mMonitorInfoList = new LinkedList();
                    if (listResult != null) {
                        for (Map<String, String> deviceRow: listResult) {
                            MonitorInfo item = new MonitorInfo();
                            item.setDeviceId(deviceRow.get("deviceid"));
                            // Every device returned starts as ONLINE; only setDevStatus or the
                            // delayed sweep changes it.
                            item.setDevStatus(MonitorInfo.DevStatus.ONLINE.getInt());
                            item.setDisplayName(deviceRow.get("devname"));
                            item.setDeviceKey(deviceRow.get("raskey"));
                            // If reading the extra field throws, the peer version falls back to an
                            // empty string, so the 4098 version check still gets a value.
                            try{
                               item.setPeerVersion(deviceRow.get("extra"));
                            }catch(Exception e){
                               Log.w(TAG, "get version failed");
                               item.setPeerVersion("");
                            }
                            // The last picture time stored by Util for this device id is the sort
                            // key used below.
                            item.setLastPicTime(Util.getPicTime(getBaseContext(), item.getDeviceId()));
                            // KP, havanaid and taobaoid come from the response itself, so every
                            // device in one result shares the same values.
                            item.setKP(monitorResObj.getKp());
                            item.setHavanaid(monitorResObj.getHavanaid());
                            item.setTaobaoId(monitorResObj.getTaobaoid());
                            Log.d(TAG, "Monitor device info:" + item.toString());

                            // Insertion keeps the list in descending picture-time order. A new
                            // item goes before the first entry with a strictly smaller time;
                            // otherwise it is appended. For example, times arriving as 5, 9, 5
                            // give [5], then [9,5], then [9,5,5], so ties keep their arrival
                            // order. The break after the insert stops the iterator from being used
                            // on the changed list.
                            boolean hasInserted = false;
                            Iterator<MonitorInfo> it = mMonitorInfoList.iterator();
                            while(it.hasNext()){
                                MonitorInfo tmi = it.next();
                                if(item.getLastPicTime() > tmi.getLastPicTime()){
                                    int index = mMonitorInfoList.indexOf(tmi);
                                    mMonitorInfoList.add(index, item);
                                    hasInserted = true;
                                    break;
                                }
                            }
                            if(!hasInserted){
                                mMonitorInfoList.addLast(item);
                            }
                        }
                    }
                }
            }
            //update view
            mMonitorDevListViewAdapter.setList(mMonitorInfoList);
            mHandlerUpdate.sendEmptyMessage(MSG_ID_UPDATE_LIST);
            mHandlerUpdate.sendEmptyMessageDelayed(MSG_ID_UPDATE_STATUS, updateStatusDelayMill);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "MonitorDevListActivity onCreate!");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_activity_home);
        mContext = this;

        Util.initMemoryCache();
        netDialog = Util.createNoNetworkDialog(this);

        NetworkManager.instance().registerStateChangedListener(this);

        mMonitorListView = (ListView) findViewById(R.id.ListMonitor);
        mNoMonitorTv = (LinearLayout) findViewById(R.id.TextNoMonitor);
        mTvNoMonitorTip = (TextView) findViewById(R.id.tv_no_monitor_tip);
        mLoadingMonitorList = (RelativeLayout) findViewById(R.id.ll_loading);

        // If the certificate cannot be read, only the certificate error is shown. The login
        // manager, adapter and click handlers stay unset, which is why onStart and onRestart check
        // mLoginManager for null.
        InputStream cerStream = MonitorController.getInstance().readCertFromAsset(mContext);
        if (cerStream == null) {
            Log.e(TAG, "read server certificate issuer failed");
            mHandlerUpdate.sendEmptyMessage(MSG_ID_CERT_FAILED);
        } else {
            MonitorController.getInstance().InitRMS(cerStream);

            mLoginManager = AcctApiBu.api().tbLogin();
            mLoginStatListener = new CTbLoginStatListener();
            // The listener lets a manual login made through the login UI trigger a fresh token and
            // list fetch.
            mLoginManager.registerLoginListener(mLoginStatListener);

            // The adapter gets the Handler as well as the shared list.
            mMonitorDevListViewAdapter  = new MonitorDevListViewAdapter(this, mMonitorInfoList, mHandlerUpdate);
            mMonitorListView.setAdapter(mMonitorDevListViewAdapter);

            mTextBack = (TextView) findViewById(R.id.text_back);
            mTextBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "onclick:back tvhelper!");
                    UserTrackSafehome.onButtonClick("Phone_Btn_Back");
                    // The RMS client is shut down before finishing; onDestroy calls UninitRMS as
                    // well.
                    MonitorController.getInstance().UninitRMS();
                    finish();
                }
            });

            mImgBtnHelp = (TextView) findViewById(R.id.help_entry);
            mImgBtnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserTrackSafehome.onButtonClick("Phone_Btn_EnterHelp");
                    Log.i(TAG, "onclick:help tvhelper!");
                    Intent intent = new Intent(MonitorDevListActivity.this, MonitorBeginerGuideActivity.class);
                    intent.putExtra("from_what_activity", MonitorDevListActivity.class.getSimpleName());
                    startActivity(intent);
                }
            });

            // The loading view stays up until the first list or error message chooses between the
            // list and the empty view.
            mNoMonitorTv.setVisibility(View.GONE);
            mMonitorListView.setVisibility(View.GONE);
            mLoadingMonitorList.setVisibility(View.VISIBLE);

            monitorCallback = new MonitorCallback();
            MonitorController.getInstance().setMonitorCallback(monitorCallback);

            Log.d(TAG, "onCreate done!");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // onRestart runs before onStart, so when the relogin dialog has just been shown this skips
        // the token and list fetch. Otherwise every start with login set up fetches a fresh token and list.
        if(!reLoginDialogShow && mLoginManager != null) {
            getTokenFromTVHelper(MSG_ID_GET_TOKEN_SUCCESS_TO_GETLIST);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart()");
        // With no login manager, or while still logged in, nothing happens. Otherwise a dialog
        // offers login: the login button opens the login UI, whose manual login triggers a fetch
        // through the listener, and cancel shows the token-verify error.
        if(mLoginManager == null || mLoginManager.isLogined()){
            Log.d(TAG, "onRestart ,is logined ");
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("请重新登录");
            builder.setTitle("提示");
            builder.setPositiveButton("登录",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            reLoginDialogShow = false;
                            mLoginManager.showLoginUi(null);
                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            reLoginDialogShow = false;
                            mHandlerUpdate.sendEmptyMessage(MSG_ID_TOKENVERTIFY_FAILED);
                        }
                    });
            // Set before the dialog is shown, because onStart runs right after onRestart and must
            // skip the token fetch while the dialog is open.
            reLoginDialogShow = true;
            builder.create().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        UserTrackSafehome.onResumePage(this, "Phone_MonitorList_Page");
        mIsActivityRunning = true;
        // Only handles the offline message and mock loading; the real list fetch starts from
        // onStart.
        updateList4UseMockData();
        Log.d(TAG, "onResume done!");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        UserTrackSafehome.onPausePage(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Cleared so the next start fetches again even if the dialog was left open.
        reLoginDialogShow = false;
        mIsActivityRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        isLoginStart = false;
        MonitorController.getInstance().UninitRMS();
        // Drops queued status-sweep and list-update messages, so they do not touch the views after
        // destroy.
        mHandlerUpdate.removeMessages(MSG_ID_UPDATE_STATUS);
        mHandlerUpdate.removeMessages(MSG_ID_UPDATE_LIST);
        if (mAsoTokencb != null) {
            // Cancels a pending token request so its callback does not post to this activity after
            // destroy.
            AcctApiBu.api().tbAsoToken().cancelApplyIf(mAsoTokencb);
        }
        if (mLoginManager != null) {
            mLoginManager.unregisterLoginListenerIf(mLoginStatListener);
        }
        NetworkManager.instance().unregisterStateChangedListener(this);
        AliVideoConference.getInstance().unInstance();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is handled here: the RMS client is shut down and the activity finishes. Returning
        // true keeps the default back handling from running as well.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Log.d(TAG, "onKeyDown:System.exit(0)");
            MonitorController.getInstance().UninitRMS();
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult:" + requestCode);
        isLoginStart = false;
        // Only an OK result for REQUEST_CODE reloads the list; any other request or result
        // finishes the activity.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            updateList4UseMockData();
        } else {
            finish();
        }
    }

    public void updateList4UseMockData() {
        // The network error is shown only while the activity is running. When connected and mock
        // data is off, this does nothing.
        if (!Util.isNetworkConnected(this) && mIsActivityRunning) {
            mHandlerUpdate.sendEmptyMessage(MSG_ID_NETWORK_ERROR);
        } else if (isUseMockData) {
            MonitorAsyncTask mMonitorAsyncTask = new MonitorAsyncTask();
            mMonitorAsyncTask.execute();
        }
    }

    /**
     * A null message keeps the tip text that was shown before.
     */
    private void handleViewWithErrMsg(String errMsg) {
        handleViewVisibility(true);
        if (errMsg != null) {
            mTvNoMonitorTip.setText(errMsg);
        }
    }

    /**
     * Both branches hide the loading view, and exactly one of the list and the empty view ends up
     * visible.
     */
    private void handleViewVisibility(boolean noMonitors) {
        Log.v(TAG, "handleViewVisibility: " + noMonitors);
        if (noMonitors) {
            mLoadingMonitorList.setVisibility(View.GONE);
            mMonitorListView.setVisibility(View.GONE);
            mNoMonitorTv.setVisibility(View.VISIBLE);
        } else {
            mLoadingMonitorList.setVisibility(View.GONE);
            mNoMonitorTv.setVisibility(View.GONE);
            mMonitorListView.setVisibility(View.VISIBLE);
        }
    }

    private void handleGetMonitorDevice(String token){
        // The user id is "havana" plus the login userId. The result arrives in getListCallback.
        MonitorController.getInstance().runGetTaobaoIDDevList("havana" + mLoginParams.userId, token, "havana", getListCallback);
    }

    private void handleInitAliConfierence(String token, String userId) {
        // call Ali video conference init api
        SenderInfo sendInfo = new SenderInfo(token, userId, null);
        // The device id is prefixed with "SF" and written twice; an id "123" becomes "SF123123".
        String IMEI = getIMEI();
        IMEI = "SF" + IMEI + IMEI;
        Log.i(TAG, "the imei:" + IMEI);
        AliVideoConference.getInstance().init(
                Util.getVersionName(getApplicationContext()), IMEI, "sign", "numkey",
                sendInfo, getApplicationContext());

        // When the push connection comes up, the first device's KP is registered as an extra self
        // id. Since all devices share the response-level KP, the first entry is enough for older
        // boxes that address that KP.
        AliVideoConference.getInstance().setPsConnectCallback(new AliVideoConference.PsConnectCallback() {
            @Override
            public void onPSConnect(Object obj) {
                if(mMonitorInfoList != null && mMonitorInfoList.size() > 0
                        && mMonitorInfoList.get(0) != null){
                    Log.d(TAG, "Subscribe kp for compatibility < v2.0.0 tv box home monitor");
                    AliVideoConference.getInstance().registerNewPsSelfId(mMonitorInfoList.get(0).getKP());
                }
            }
        });
    }

    private void handleUserUnbindDevice(String token){
        // The result code and device id are posted to the unbind case of the Handler, which
        // updates the list and shows the toast there.
        MonitorController.getInstance().runUserUnbindDevice(unBindDevice.getDeviceId(), "havana" + mLoginParams.userId, token, "havana", new ManagerClientInterface.UserUnbindDeviceProcessor(){

            @Override
            public void onUnbindDeviceResult(int result, String deviceId) {
                Message msg = mHandlerUpdate.obtainMessage();
                msg.what = MSG_ID_UPDATE_LIST_4UNBIND;
                msg.obj = deviceId;
                msg.arg1 = result;
                mHandlerUpdate.sendMessage(msg);
            }
        });
    }

    public String getIMEI(){
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * msgWhat picks which Handler case receives the token, either the list fetch or the unbind. If
     * not logged in, only the login UI is shown and no message is posted; a later manual login
     * fetches the token for the list, not for an unbind.
     */
    private void getTokenFromTVHelper(final int msgWhat){
        Log.v(TAG, "getTokenFromTVHelper");
        if (mLoginManager.isLogined()){
            mLoginParams = mLoginManager.getLoginParams();
            if (mAsoTokencb != null) {
                AcctApiBu.api().tbAsoToken().cancelApplyIf(mAsoTokencb);
            }
            mAsoTokencb = new AcctPublic.ITbApplyAsoTokenCb() {
                @Override
                public void onApplyAsoTokenResult(String asoToken) {
                    Log.d(TAG, "on Apply Result token valid:" + StrUtil.isValidStr(asoToken));
                    Message msg = mHandlerUpdate.obtainMessage();
                    // An empty or invalid token posts the verify-failed message instead of
                    // msgWhat, and tvHelperToken keeps its previous value.
                    if (!StrUtil.isValidStr(asoToken)) {
                        msg.what = MSG_ID_TOKENVERTIFY_FAILED;
                    } else {
                        tvHelperToken = asoToken;
                        msg.what = msgWhat;
                        msg.obj = asoToken;
                    }
                    mHandlerUpdate.sendMessage(msg);
                }
            };
            AcctApiBu.api().tbAsoToken().apply(mAsoTokencb);
        }
        else{
            mLoginManager.showLoginUi(null);
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected, NetConnectionType lastType, NetConnectionType currentType) {
        // Only a lost connection shows the no-network dialog; reconnecting does not refetch the
        // list.
        if (isConnected){
            Log.v(TAG, "network connected!!!");
        }else {
            Log.v(TAG, "network break!!!");
            if(netDialog != null) {
                netDialog.show();
            }
        }
    }

    /**
     * Matches the first entry whose id equals devId, ignoring case. An ONLINE status moves that
     * entry to the front of the list. The return right after the remove and addFirst keeps the
     * for-each from continuing over the changed list.
     */
    private void setDevStatus(String devId, int status) {
        if (mMonitorDevListViewAdapter != null) {
            LinkedList<MonitorInfo> lists = mMonitorDevListViewAdapter.getList();
            for (MonitorInfo item : lists) {
                if (item.getDeviceId().equalsIgnoreCase(devId)) {
                    Log.v(TAG, "set devId:" + devId + " to status:" + status);
                    item.setDevStatus(status);
                    if (status == MonitorInfo.DevStatus.ONLINE.getInt()) {
                        lists.remove(item);
                        lists.addFirst(item);
                    }
                    mMonitorDevListViewAdapter.setList(lists);
                    mMonitorDevListViewAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Fetches the mock list on a background thread. onPostExecute runs on the main thread and
     * hands the result, even if null, to the adapter before choosing between the list and the
     * empty message.
     */
    private class MonitorAsyncTask extends AsyncTask<Void, Void, LinkedList<MonitorInfo>> {
        @Override
        protected LinkedList<MonitorInfo> doInBackground(Void... param) {
            return MonitorController.getInstance().fetchMockMonitorList();
        }

        @Override
        protected void onPostExecute(LinkedList<MonitorInfo> list) {
            super.onPostExecute(list);
            mMonitorDevListViewAdapter.setList(list);
            if (list != null && list.size() > 0) {
                handleViewVisibility(false);
            } else {
                String errMsg = getResources().getText(R.string.monitor_boxlist_none).toString();
                handleViewWithErrMsg(errMsg);
            }
        }
    }

    private void sendAppData(String checkList, String action) {
    }

    private void pushMessageByType(int type, String targetID, String data) {
        SenderInfo selfInfo = AliVideoConference.getInstance().getSelfInfo();
        // Logs and returns when there is no data or the conference has no self info yet.
        if (data == null || data.length() == 0 || selfInfo == null) {
            Log.e(TAG, "push failed! data:" + data + ";selfInfo:" + selfInfo);
            return;
        }
    }

    /**
     * Relays controller notifications: an online-status check list goes to sendAppData with action
     * "checkOnline", and remote data goes to pushMessageByType with type 1 for the target device.
     */
    private class MonitorCallback implements MonitorController.MonitorCallback {

        @Override
        public void notifyFecthOnlineStatus(String checkList) {
            MonitorDevListActivity.this.sendAppData(checkList, "checkOnline");
        }

        @Override
        public void notifyRemoteData(String targetDeviceId, String message) {
            Log.v(TAG, "notifyRemoteData:" + targetDeviceId);
            pushMessageByType(1, targetDeviceId, message);
        }

    }

    /**
     * Refetches the token for the list only when the user is logged in and the change reason is
     * MANUAL_LOGIN; any other change is only logged.
     */
    class CTbLoginStatListener implements AcctPublic.ITbLoginStatListener {
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason emReason) {
            if (mLoginManager.isLogined() && emReason == AcctPublic.TbLoginStatChangeReason.MANUAL_LOGIN) {
                // login sucess
                Log.d(TAG, "Login status changed ,login success");
                getTokenFromTVHelper(MSG_ID_GET_TOKEN_SUCCESS_TO_GETLIST);
            }else{
                Log.d(TAG, "Login status changed ,login fail");
            }
        }
    }

}
