/*
 * Shows the list of monitoring boxes bound to the signed-in account, and opens a live view when an
 * online box is tapped. onCreate loads the server certificate, then sets up RMS, the auth binding
 * and a push-link status receiver. Each onResume shows the loading view and calls updateList,
 * which asks AuthManager for a token. The auth callback either starts the login screen or sets up
 * the video conference sender and requests the device list; that list's callback sorts the boxes
 * by last picture time and hands them to mHandlerUpdate. The handler makes all list and error view
 * changes, and 12 seconds after each load it marks boxes still CONNECTING as OFFLINE, while routed
 * status replies update single entries and move boxes that report OK to the top.
 */
package com.yunos.safehome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yunos.tvhelper.Manifest;
import com.yunos.mmpc.externaldependencies.AuthManager;
import com.yunos.mmpc.externaldependencies.MessageRouteManager;
import com.yunos.safehome.R;
import com.yunos.tvhelper.ui.homemonitor.monitor.MonitorController;
import com.yunos.safehome.monitor.MonitorInfo;
import com.yunos.tvhelper.ui.homemonitor.activity.MonitorVideoActivity;
import com.yunos.tvhelper.ui.homemonitor.utils.NetConnectionType;
import com.yunos.tvhelper.ui.homemonitor.utils.NetworkManager;
import com.yunos.tvhelper.ui.homemonitor.utils.UserTrackSafehome;
import com.yunos.tvhelper.ui.homemonitor.utils.Util;
import com.yunos.tvhelper.accountservice.TokenInfo;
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
 * Activity webs the video monitor home page
 */
public class MonitorHomeActivity extends Activity implements NetworkManager.INetworkListener {

    private static final String TAG = "HomeActivity";

    private TextView mTextBack;
    private TextView mImgBtnHelp;
    private ListView mMonitorList;
    private LayoutInflater mInflater;
    /**
     * Container for the tip text. It replaces the list for the empty case and for every error
     * message passed to handleViewWithErrMsg.
     */
    private LinearLayout mNoMonitorTv;
    private TextView mTvNoMonitorTip;
    /**
     * Loading view. onResume shows it, and handleViewVisibility hides it whichever way the result
     * goes.
     */
    private RelativeLayout mLoadingMonitorList;

    /**
     * A new instance is made on each onResume and handed to MonitorController.
     */
    private MonitorCallback monitorCallback = null;

    private Context mContext;
    /**
     * Static copy of the activity, read by the static getIMEI. getIMEI therefore needs onCreate to
     * have run.
     */
    private static Context uuidContext;
    private Dialog netDialog;
    /**
     * Last token from the auth callback, or null when login is needed. The device-list request
     * reads its KP and access token.
     */
    private TokenInfo mToken;

    /**
     * Chooses the data source in updateList. False requests the real list through the token; true
     * runs MonitorAsyncTask over mock entries.
     */
    private boolean isUseMockData = false;
    /**
     * Set when the login screen is launched and cleared by onActivityResult and onDestroy. A
     * second null token while it is set finishes the activity instead of opening login again.
     */
    private boolean isLoginStart = false;
    /**
     * True between onResume and onStop. updateList posts the network error only while it is true.
     */
    private boolean mIsActivityRunning = false;

    /**
     * Created only when the certificate loads. A null adapter therefore marks the setup-failed
     * path in onDestroy, the status sweep and setDevStatus.
     */
    private MonitorAdapter mMonitorAdapter;

    /**
     * Message kinds for mHandlerUpdate: list and status updates first, then one for each error
     * text shown through handleViewWithErrMsg.
     */
    private static final int MSG_ID_UPDATE_LIST = 0;
    private static final int MSG_ID_UPDATE_STATUS = 1;
    private static final int MSG_ID_NETWORK_ERROR = 2;
    private static final int MSG_ID_CERT_FAILED = 3;
    private static final int MSG_ID_TOKENVERTIFY_FAILED = 4;
    private static final int MSG_ID_LIST_FAILED = 5;
    private static final int REQUEST_CODE= 1;                       // use for onActivityResult

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "MonitorHomeActivity onCreate!");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_activity_home);
        // Tracking is set up before the first page event is reported.
        UserTrackSafehome.init(this);
        UserTrackSafehome.onCreatePage("Phone_MonitorList_Page");
        mContext = this;
        // Kept for getIMEI, which is static and has no activity of its own.
        uuidContext = this;
        // Memory cache for box thumbnails, which getView reads and fills.
        Util.initMemoryCache();

        // Registers this activity to receive onNetworkChanged calls.
        NetworkManager.instance().registerStateChangedListener(this);
        netDialog = Util.createNoNetworkDialog(this);

        mMonitorList = (ListView) findViewById(R.id.ListMonitor);//监控列表
        mNoMonitorTv = (LinearLayout) findViewById(R.id.TextNoMonitor);//没有设备可监控时出现的提示文字
        mTvNoMonitorTip = (TextView)findViewById(R.id.tv_no_monitor_tip);
        mLoadingMonitorList = (RelativeLayout)findViewById(R.id.ll_loading);//载入动画

        InputStream cerStream = MonitorController.getInstance().readCertFromAsset(mContext);
        // Without the certificate, RMS, auth and the list are not set up. Only the certificate
        // error message is posted.
        if (cerStream == null) {
            Log.e(TAG, "read server certificate issuer failed");
            mHandlerUpdate.sendEmptyMessage(MSG_ID_CERT_FAILED);
        } else {
            // RMS is started from the certificate stream. The back text, the back key and
            // onDestroy each call UninitRMS to undo this.
            MonitorController.getInstance().InitRMS(cerStream);
            AuthManager.instance().bindService(this);
            // The callback must be in place before onResume calls updateList, because the token
            // result, and so the list request, arrive only through it.
            initAuthCallback();
            cmnsStatRcvRegister();

            mInflater = LayoutInflater.from(this);

            mMonitorAdapter = new MonitorAdapter();//监控列表适配器
            mMonitorList.setAdapter(mMonitorAdapter);

            mTextBack = (TextView) findViewById(R.id.text_back);//返回按钮
            // The back text releases RMS and the auth and message-route bindings, then finishes.
            // onDestroy repeats the same release calls.
            mTextBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i(TAG, "onclick:back tvhelper!");
                    UserTrackSafehome.onButtonClick("Phone_Btn_Back");
                    MonitorController.getInstance().UninitRMS();
                    AuthManager.instance().unbindService(MonitorHomeActivity.this);
                    MessageRouteManager.unbindService(MonitorHomeActivity.this);
                    MonitorHomeActivity.this.finish();
                }
            });

            mImgBtnHelp = (TextView)findViewById(R.id.help_entry);//帮助界面入口
            mImgBtnHelp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserTrackSafehome.onButtonClick("Phone_Btn_EnterHelp");
                    Intent intent = new Intent(MonitorHomeActivity.this,  MonitorBeginerGuideActivity.class);
                    MonitorHomeActivity.this.startActivity(intent);
                }
            });
            Log.d(TAG, "onCreate done!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        UserTrackSafehome.onResumePage("Phone_MonitorList_Page");
        // The activity is marked running before updateList runs, so an offline start shows the
        // network error.
        mIsActivityRunning = true;
        // Each resume starts from the loading state. The handler or the mock task replaces it when
        // a result or an error is handled.
        mNoMonitorTv.setVisibility(View.GONE);
        mMonitorList.setVisibility(View.GONE);
        mLoadingMonitorList.setVisibility(View.VISIBLE);
        // From here on, routed messages deliver the status replies that feed setDevStatus.
        MessageRouteManager.setListener(mMessageListener);
        monitorCallback = new MonitorCallback();
        MonitorController.getInstance().setMonitorCallback(monitorCallback);
        updateList();
        Log.d(TAG, "onResume done!");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        UserTrackSafehome.onPausePage("Phone_MonitorList_Page");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // From here on, updateList no longer posts the network error.
        mIsActivityRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        isLoginStart = false;
        MonitorController.getInstance().UninitRMS();
        // Pending list and status messages are dropped so they do not touch the adapter after
        // destroy. Queued error messages are not removed.
        mHandlerUpdate.removeMessages(MSG_ID_UPDATE_STATUS);
        mHandlerUpdate.removeMessages(MSG_ID_UPDATE_LIST);
        AuthManager.instance().unbindService(this);
        MessageRouteManager.unbindService(this);
        UserTrackSafehome.onDestroyPage("Phone_MonitorList_Page");
        UserTrackSafehome.unInit();
        // The receiver, like the adapter, is registered only when the certificate loaded.
        if (mMonitorAdapter != null) {
            cmnsStatRcvUnRegister();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key releases RMS and both bindings here because System.exit(0) ends the whole
        // process right after, without waiting for onDestroy.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "onKeyDown:System.exit(0)");
            MonitorController.getInstance().UninitRMS();
            AuthManager.instance().unbindService(this);
            MessageRouteManager.unbindService(this);
            System.exit(0);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult:" + requestCode);
        // Any result clears the login guard. Only REQUEST_CODE with RESULT_OK reloads the list;
        // every other outcome closes the page.
        isLoginStart = false;
        if ((REQUEST_CODE == requestCode) && (RESULT_OK == resultCode)) {
            updateList();
        } else {
            finish();
        }
    }

    /**
     * Requests the auth token; the device list is fetched in the auth callback.
     */
    private void initDevList() {
        Log.v(TAG, "tend to initSelfSendInfo!");
        AuthManager.instance().getToken();
    }

    /**
     * 检查网络状态，如果connected则调用initDevList函数，如果没有填充数据
     * 则用isUseMockData做标识
     */
    public void updateList() {
        // Offline with the page running shows the network error and requests nothing. Offline
        // while the page is not running falls through, so the token is still requested.
        if (!Util.isNetworkConnected(this) && mIsActivityRunning) {
            mHandlerUpdate.sendEmptyMessage(MSG_ID_NETWORK_ERROR);
        }else if (!isUseMockData) {
            initDevList();
        } else {
            MonitorAsyncTask mMonitorAsyncTask = new MonitorAsyncTask();
            mMonitorAsyncTask.execute();
        }
    }

    /**
     * 隐藏监控列表，显示错误提示
     * @param errMsg:errMsg是提示文字
     */
    private void handleViewWithErrMsg(String errMsg) {
        handleViewVisibility(true);
        // A null errMsg keeps the tip text already set but still shows the error view.
        if (errMsg != null) {
            mTvNoMonitorTip.setText(errMsg);
        }
    }


    /**
     * Shows either the monitor list or the error message, and hides the loading view.
     * @param noMonitors whether there are no monitors to show
     */
    private void handleViewVisibility(boolean noMonitors) {
        Log.v(TAG, "handleViewVisibility: " + noMonitors);
        if (noMonitors) {
            mLoadingMonitorList.setVisibility(View.GONE);
            mMonitorList.setVisibility(View.GONE);
            mNoMonitorTv.setVisibility(View.VISIBLE);
        } else {
            mLoadingMonitorList.setVisibility(View.GONE);
            mNoMonitorTv.setVisibility(View.GONE);
            mMonitorList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the telephony device id through the static context saved in onCreate.
     */
    public static String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) uuidContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * init Auth callback
     */
    private void initAuthCallback() {
        AuthManager.instance().setCallback(new AuthManager.AuthCallback() {

            @Override
            public void onResult(TokenInfo token) {
                Log.v(TAG, "fetchDeviceList onResult");
                // Stored before the null check, so a token result that sends the user to login
                // leaves mToken null.
                mToken = token;
                if (token != null) {
                    // The route service is bound only once a token is there. That binding carries
                    // the status replies and the pushes.
                    MessageRouteManager.bindService(MonitorHomeActivity.this);
                    // The sender identity is built from the token's login id and KP.
                    SenderInfo sendInfo = new SenderInfo(token.mLoginId, token.mKP, null);
                    String IMEI = getIMEI();
                    // The id passed on is "SF" followed by the device id written twice. For a
                    // device id ABC it becomes SFABCABC.
                    IMEI = "SF" + IMEI + IMEI;
                    Log.i(TAG, "the imei:" + IMEI);
                    AliVideoConference.getInstance().init(Util.getVersionName(getApplicationContext()), IMEI, "sign", "numkey", sendInfo, getApplicationContext());
                    // The list request uses the token's KP and access token, and its reply comes
                    // to getListCallback.
                    MonitorController.getInstance().runGetTaobaoIDDevList(mToken.mKP, mToken.mAccessToken, "yunos", getListCallback);

                } else {
                    Log.w(TAG, "AuthManager onResult, token is null");
                    // A null token sends the user to the login screen.
                    startLogin();
                }
            }
        });
    }

    /**
     * call login activity
     */
    private void startLogin() {
        // With login already open, a repeat call finishes this page instead of stacking a second
        // login screen.
        if (!isLoginStart) {
            Log.i(TAG, "startLogin!");
            Intent intentMain = new Intent();
            // The login screen lives in another package, so it is started by explicit class name.
            intentMain.setClassName("com.yunos.tvhelper", "com.yunos.tvhelper.login.LoginActivity");
            startActivityForResult(intentMain, -1);
            isLoginStart = true;
        } else {
            Log.w(TAG, "already start login activity!");
            finish();
        }
    }


    /**
     * Turns the server's device rows into MonitorInfo entries, sorted newest picture first, and
     * posts them to the handler.
     */
    private ManagerClientInterface.GetTaobaoIDDevListProcessor getListCallback = new ManagerClientInterface.GetTaobaoIDDevListProcessor() {
        @Override
        public void OnDevListResult(int result, Object responseObj) {
            // Any response that is not a PagingResponseObj gives a null list. That null list ends
            // up as an empty list on screen.
            ArrayList<Map<String, String>> listResult = responseObj instanceof PagingResponseObj ? ((PagingResponseObj) responseObj).getRecords() : null;
            Log.v(TAG, "listResult is " + listResult + "; result:" + result);
            // Negative results are errors. Token verification failure gets its own message; every
            // other negative code shows the list-failure text.
            if (result < 0) {
                if (result == ConstCode.ErrCode_TaobaoToken_Verify_Failed) {
                    mHandlerUpdate.sendEmptyMessage(MSG_ID_TOKENVERTIFY_FAILED);
                }else {
                    mHandlerUpdate.sendEmptyMessage(MSG_ID_LIST_FAILED);
                }
            } else {
                LinkedList<MonitorInfo> mList = new LinkedList<MonitorInfo>();
                /*
                 * 下面代码简单实现了插入排序，同时实现了按照mLastPicTime从大到小排序
                 */
                if (listResult != null) {
                    for (Map<String, String> deviceRow : listResult) {
                        MonitorInfo item = new MonitorInfo();
                        item.mDeviceId = (deviceRow).get("deviceid");
                        // Every listed box starts as ONLINE. Later route replies or the status
                        // sweep can change this.
                        item.mDevStatus = MonitorInfo.DevStatus.ONLINE.getInt();
                        item.mDisplayName = (deviceRow).get("devname");
                        item.mDeviceKey = (deviceRow).get("raskey");
                        try {
                            item.peerVersion = (deviceRow).get("extra");
                        }catch(Exception e) {
                            Log.w(TAG,"get version failed");
                            item.peerVersion = "";
                        }
                        // Sort key: the stored picture time for this box.
                        item.mLastPicTime = Util.getPicTime(getBaseContext(), item.mDeviceId);
                        boolean hasInserted = false;
                        Iterator<MonitorInfo> it = mList.iterator();
                        while(it.hasNext()) {
                            MonitorInfo tmi = it.next();
                            // The new item goes before the first entry with a smaller time. For
                            // times 5, 9, 7 in arrival order: [5]; then 9 goes before 5, giving
                            // [9,5]; then 7 passes 9 and goes before 5, giving [9,7,5]. Equal
                            // times never pass each other, so ties keep arrival order.
                            if(item.mLastPicTime > tmi.mLastPicTime) {
                                int index = mList.indexOf(tmi);
                                mList.add(index, item);
                                hasInserted = true;
                                break;
                            }
                        }
                        // No smaller time was found, which includes the empty-list case, so the
                        // item goes last.
                        if(!hasInserted) {
                            mList.addLast(item);
                        }
                    }
                }

                // This callback may run off the main thread. The new list and the view changes
                // therefore go through mHandlerUpdate, which belongs to the thread that built the
                // activity. An empty list, including a null listResult with a non-negative result,
                // shows the "no box" message when this is handled.
                mHandlerUpdate.obtainMessage(MSG_ID_UPDATE_LIST, mList).sendToTarget();
                // Twelve seconds after each list load, the handler sweeps boxes still CONNECTING
                // to OFFLINE.
                mHandlerUpdate.sendEmptyMessageDelayed(MSG_ID_UPDATE_STATUS, updateStatusDelayMill);
            }
        }
    };

    /**
     * 12 * 1000 ms, so 12 s.
     */
    private static final int updateStatusDelayMill = 12 * 1000;

    /**
     * Created with the thread that builds the activity. Every message is handled on that thread,
     * so the cases may change views.
     */
    private Handler mHandlerUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Log.v(TAG, "msg.what:" + msg.what);
                switch (msg.what) {
                    case MSG_ID_UPDATE_LIST:
                        // The list from getListCallback replaces the adapter's list as a whole.
                        mMonitorAdapter.setList((LinkedList<MonitorInfo>) msg.obj);
                        // getCount caps the count at 50. Zero boxes shows the "none" text instead
                        // of the list.
                        if(mMonitorAdapter.getCount() == 0) {
                            String errMsg = getResources().getText(R.string.monitor_boxlist_none).toString();
                            handleViewWithErrMsg(errMsg);
                        } else {
                            handleViewVisibility(false);
                        }
                        mMonitorAdapter.notifyDataSetChanged();
                        break;

                    case MSG_ID_UPDATE_STATUS:
                        if (mMonitorAdapter != null) {
                            LinkedList<MonitorInfo> lists = mMonitorAdapter.getList();
                            boolean isNeedUpdateStatus = false;
                            // With boxes ONLINE, CONNECTING and CAMERA_OFF, only the second
                            // becomes OFFLINE and the list redraws. With no CONNECTING box,
                            // nothing redraws.
                            for (MonitorInfo item : lists) {
                                if (item.mDevStatus == MonitorInfo.DevStatus.CONNECTING.getInt()) {
                                    item.mDevStatus = MonitorInfo.DevStatus.OFFLINE.getInt();
                                    isNeedUpdateStatus = true;
                                }
                            }
                            if (isNeedUpdateStatus) {
                                mMonitorAdapter.setList(lists);
                                mMonitorAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    // Each error case swaps the loading view or the list for the tip, each with
                    // its own string resource.
                    case MSG_ID_NETWORK_ERROR: {
                        String errMsgRMS = getResources().getText(R.string.monitor_network_weak_error).toString();
                        handleViewWithErrMsg(errMsgRMS);
                    }
                        break;
                    case MSG_ID_CERT_FAILED: {
                        String errMsgCert = getResources().getText(R.string.monitor_cert_failed).toString();
                        handleViewWithErrMsg(errMsgCert);
                    }
                        break;
                    case MSG_ID_TOKENVERTIFY_FAILED: {
                        String errMsgverify = getResources().getText(R.string.monitor_verify_failed).toString();
                        handleViewWithErrMsg(errMsgverify);
                    }
                        break;
                    case MSG_ID_LIST_FAILED: {
                        String errMsgList = getResources().getText(R.string.monitor_list_failed).toString();
                        handleViewWithErrMsg(errMsgList);
                    }
                        break;
                }
            }
        }
    };

    @Override
    public void onNetworkChanged(boolean isConnected, NetConnectionType lastType, NetConnectionType currentType) {
        if (isConnected) {
            Log.v(TAG, "network connected!!!");
        }else {
            Log.v(TAG, "network break!!!");
            if (mIsActivityRunning) {
            }
        }
    }

    /**
     * Caches a row's views in the row's tag, so a recycled row skips the lookups.
     */
    public class ViewHolder {
        public TextView itemname;
        public ImageView imageview;
        public ImageView maskview;
    }

    /**
     * monitor list adapter
     */
    private class MonitorAdapter extends BaseAdapter {

        /**
         * Replaced as a whole by setList. getView, the click handler, the status sweep and
         * setDevStatus all read this same object, so changes to its entries show on the next
         * redraw.
         */
        private LinkedList<MonitorInfo> monitorList;

        private void setList(LinkedList<MonitorInfo> list) {
            monitorList = list;
        }

        private LinkedList<MonitorInfo> getList() {
            return monitorList;
        }

        @Override
        public int getCount() {
            int size = 0;
            if (monitorList != null) {
                size = monitorList.size();
                // Rows past the 50th are not shown: 60 boxes give 50 rows.
                if (size > 50) {
                    size = 50;//最多50台
                }
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // A position outside 0 to getCount()-1, or no list yet, gives null.
            return (monitorList != null && position >= 0 && position < getCount()) ? monitorList
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Captured for the click handler, which looks the entry up again in the adapter's
            // current list at click time.
            final int pos = position;
            MonitorInfo item = (MonitorInfo) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                /* 适配器的getview方法走这里的时候，代表item对象是新的，是系统新取得的 */
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.monitor_list_item_point, null);
                holder.itemname = (TextView) convertView.findViewById(R.id.ItemMonitorName);
                holder.itemname = (TextView) convertView.findViewById(R.id.ItemMonitorName);
                holder.maskview = (ImageView) convertView.findViewById(R.id.ItemMask);
                holder.imageview = (ImageView) convertView.findViewById(R.id.ItemCamera);
                // The holder is stored on the row view for reuse when the row is recycled.
                convertView.setTag(holder);
            }else {
                /* 适配器的getview方法走这里的时候，代表item对象是旧的，是系统从convertview中取得的 */
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemname.setText(item.mDisplayName);

            // When the picture for this box has changed, the thumbnail comes from the memory
            // cache, or else from the file named by the device id in the app's files dir.
            // Otherwise the default image is shown.
            if(Util.hasPicChange(getBaseContext(),item.mDeviceId)) {
                String dir = getFilesDir().getPath()+"/"+item.mDeviceId;
                // On a cache miss the file is decoded and cached under the device id. A failed
                // decode or a null id is logged and sets no image.
                if (Util.getBitmapFromMemCache(item.mDeviceId) == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    Bitmap bmp = BitmapFactory.decodeFile(dir, options);
                    if(item.mDeviceId != null && bmp != null) {
                        Util.addBitmapToMemoryCache(item.mDeviceId, bmp);
                        holder.imageview.setImageBitmap(bmp);
                    }else {
                        Log.e(TAG," has no MemCache" + item.mDisplayName + " id " + item.mDeviceId + " bmp " + bmp);
                    }
                }else {
                    Log.i(TAG," has MemCache" + item.mDisplayName);
                    holder.imageview.setImageBitmap(Util.getBitmapFromMemCache(item.mDeviceId));
                }
                holder.imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else {
                holder.imageview.setImageResource(R.drawable.monitor_default_img);
                holder.imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }


            // A new listener is set on each bind, replacing the one from the row's earlier use.
            holder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "monitorEntry on click");
                    UserTrackSafehome.onButtonClick("Phone_Btn_EnterMonitor");
                    LinkedList<MonitorInfo> list = mMonitorAdapter.getList();
                    if (list != null && pos >= 0 && pos < list.size()) {
                        MonitorInfo monitorInfo = list.get(pos);
                        // Only an ONLINE box opens the video screen. Taps on boxes in any other
                        // status do nothing.
                        boolean isConnected = (monitorInfo.mDevStatus == MonitorInfo.DevStatus.ONLINE.getInt());
                        if (isConnected) {
                            // The video screen gets the box's name, id, key and peer version as
                            // extras.
                            Intent intent = new Intent(MonitorHomeActivity.this,MonitorVideoActivity.class);
                            intent.putExtra("DISPLAY_NAME", monitorInfo.mDisplayName);
                            intent.putExtra("DEVICE_ID", monitorInfo.mDeviceId);
                            intent.putExtra("DEVICE_KEY", monitorInfo.mDeviceKey);
                            intent.putExtra("PEER_VISION", monitorInfo.peerVersion);
                            MonitorHomeActivity.this.startActivity(intent);

                        }
                    }
                }
            });

            return convertView;
        }
    }


    /**
     * Passes MonitorController events back to this activity.
     */
    private class MonitorCallback implements MonitorController.MonitorCallback {

        @Override
        public void notifyFecthOnlineStatus(String checkList) {
            sendAppData(checkList, "checkOnline");
        }

        @Override
        public void notifyRemoteData(String targetDeviceId, String message) {
            Log.v(TAG, "notifyRemoteData:" + targetDeviceId);
            // Remote data goes out as a push with target type 1 to the given device id.
            pushMessageByType(1, targetDeviceId, message);
        }
    }

    private void sendAppData(String checkList, String action) {
    }

    /**
     * Receives routed replies. A "responce" message carries an error code that sets the status of
     * the sending box.
     */
    private MessageRouteManager.MessageListener mMessageListener = new MessageRouteManager.MessageListener() {

        @Override
        public void onReceive(String kp, String deviceID, String id, String appType, int cmd, String action, String data) {
            MonitorController.MonitorMessage mMsg;
            String errorCode;
            if (data != null) {
                mMsg = MonitorController.MonitorMessage.parseString(data);
                // Only this message code is handled; other codes are ignored.
                if ("responce".equals(mMsg.getMessageCode())) {
                    errorCode = mMsg.getMessageData();
                    Log.v(TAG, "receive error code: " + errorCode);
                    if (errorCode != null) {
                        // Codes are matched against the MonitorErrorCode names, ignoring case. An
                        // unknown code leaves the status as it is.
                        if (MonitorController.MonitorErrorCode.MONITOR_DISABLE.toString().equalsIgnoreCase(errorCode)) {
                            setDevStatus(deviceID, MonitorInfo.DevStatus.MONITOR_DISABLE.getInt());
                        }else if (MonitorController.MonitorErrorCode.CAMERA_OFF.toString().equalsIgnoreCase(errorCode)) {
                            setDevStatus(deviceID, MonitorInfo.DevStatus.CAMERA_OFF.getInt());
                        }else if (MonitorController.MonitorErrorCode.OK.toString().equalsIgnoreCase(errorCode)) {
                            setDevStatus(deviceID, MonitorInfo.DevStatus.ONLINE.getInt());
                        }else if (MonitorController.MonitorErrorCode.NOT_GRANTED.toString().equalsIgnoreCase(errorCode)) {
                            setDevStatus(deviceID, MonitorInfo.DevStatus.NOT_GRANTED.getInt());
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceConnected() {
            Log.v(TAG, "onServiceConnected!");
        }

        @Override
        public void onServiceDisconnected() {
            Log.v(TAG, "onServiceDisconnected!");
        }
    };

    /**
     * Finds the first entry whose id matches devId, ignoring case, sets its status and redraws. No
     * match changes nothing.
     */
    private void setDevStatus(String devId, int status) {
        if (mMonitorAdapter != null) {
            LinkedList<MonitorInfo> lists = mMonitorAdapter.getList();
            for (MonitorInfo item : lists) {
                if (item.mDeviceId.equalsIgnoreCase(devId)) {
                    Log.v(TAG, "set devId:" + devId + " to status:" + status);
                    item.mDevStatus = status;
                    if(status == MonitorInfo.DevStatus.ONLINE.getInt()) {
                        // ONLINE boxes move to the head of the list. The break right after keeps
                        // the for-each from advancing its iterator over the list it just changed.
                        lists.remove(item);
                        lists.addFirst(item);
                    }
                    mMonitorAdapter.setList(lists);
                    mMonitorAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Mock path for updateList. It builds the list off the main thread, and onPostExecute applies
     * it on the main thread.
     */
    private class MonitorAsyncTask extends AsyncTask<Void, Void, LinkedList<MonitorInfo>> {

        @Override
        protected LinkedList<MonitorInfo> doInBackground(Void... params) {
            LinkedList<MonitorInfo> monitorList = new LinkedList<MonitorInfo>();
            // Only id, name and status are copied from each mock entry; key, version and picture
            // time are not set here.
            for (com.yunos.tvhelper.ui.homemonitor.monitor.MonitorInfo mock : MonitorController.getInstance().fetchMockMonitorList()) {
                MonitorInfo mi = new MonitorInfo();
                mi.mDeviceId = mock.getDeviceId();
                mi.mDisplayName = mock.getDisplayName();
                mi.mDevStatus = mock.getDevStatus();
                monitorList.add(mi);
            }
            return monitorList;
        }

        @Override
        protected void onPostExecute(LinkedList<MonitorInfo> list) {
            super.onPostExecute(list);
            // An empty or null list shows the "none" text, as the real path does.
            mMonitorAdapter.setList(list);
            if(list != null && list.size() > 0) {
                handleViewVisibility(false);
            }else {
                String errMsg = getResources().getText(R.string.monitor_boxlist_none).toString();
                handleViewWithErrMsg(errMsg);
            }
        }

    }

    /**
     * send pushMessage by different message type
     * @param targetType target type
     * @param targetID
     * @param data
     */
    private void pushMessageByType(int targetType, String targetID, String data) {
        // A push needs non-empty data and the conference self info. Without them it is only
        // logged.
        SenderInfo selfInfo = AliVideoConference.getInstance().getSelfInfo();
        if (data == null || data.length() == 0 || selfInfo == null) {
            Log.e(TAG, "push failed! data:" + data + ";selfInfo:" + selfInfo);
        } else {
            // Sent with app type "monitor", cmd 1 and the push action string.
            MessageRouteManager.sendByType(this, targetType, targetID,
                    "monitor", 1, "com.yunos.safehome.pushmessage", data);
        }
    }


    /**
     * Maps the push-link status broadcast to MonitorController's link flag. Status 0 means
     * connected; any other value means disconnected.
     */
    public class CmnsStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An absent status extra reads as 0 from getInt, so it counts as connected.
            int status = intent.getExtras().getInt("status");
            Log.v(TAG, "CmnsStatusReceiver, onReceive, status(0 is ok)="+status);
            if (status == 0) {
                Log.i(TAG, "cmns connected");
                MonitorController.getInstance().setCmnsLinkStat(true);
            } else {
                Log.i(TAG, "cmns disconnected");
                MonitorController.getInstance().setCmnsLinkStat(false);
            }
        }
    }

    private static final String CMNS_Status_Broadcast = "com.yunos.cmns.ConnectStatus";
    private CmnsStatusReceiver cmnsStatusReceiver = new CmnsStatusReceiver();
    private void cmnsStatRcvRegister() {//注册广播接收器
        Log.i(TAG, "registerReceiver, cmnsStatusReceiver ...");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CMNS_Status_Broadcast);
        // Registered in onCreate only when the certificate loads. It is unregistered in onDestroy.
        // It takes the app's own push link status only.
        registerReceiver(cmnsStatusReceiver, intentFilter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
    }

    private void cmnsStatRcvUnRegister(){
        Log.i(TAG, "unregisterReceiver, cmnsStatusReceiver ...");
        // Called only when the adapter exists, which matches the registration that happens only
        // when the certificate loads.
        unregisterReceiver(cmnsStatusReceiver);
    }
}
