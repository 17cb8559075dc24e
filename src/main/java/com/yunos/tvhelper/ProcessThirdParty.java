/*
 * Keeps a capped list of push notifications, merges it with copies saved in default
 * SharedPreferences, and handles the push-client broadcasts that register the device, deliver
 * messages and report clicks or deletions. The static init reads the on/off setting, registers
 * mReceiver on the singleton and starts device-security setup; init_Agoo then registers with the
 * push client and binds the logged-in user. Incoming messages go through processReceiverPushMsg,
 * which dedupes them, sorts newest first, trims the list, notifies IPushMsgChange listeners and
 * saves the list as a JSON array. Storage keys are the registration id, "common_pushmsg" and the
 * saved login id; initLocalPushMsg folds the first two into the third.
 */
package com.yunos.tvhelper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.agoo.IBindUser;
import com.taobao.agoo.TaobaoRegister;
import com.taobao.dp.DeviceSecuritySDK;
import com.taobao.dp.client.IInitResultListener;
import com.taobao.dp.http.IUrlRequestService;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.SecurityGuardParamContext;
import com.taobao.wireless.security.sdk.initialize.IInitializeComponent;
import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;
import com.yunos.account.dao.Token;
import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.lib.tvhelperengine.mtop.TVMtopSDK;
import com.yunos.lib.tvhelperengine.security.SecurityBox;
import com.yunos.lib.tvhelperengine.util.Global;
import com.yunos.tvhelper.activitys.MainPageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.android.agoo.client.Mode;
import org.android.agoo.client.MtopProxyRequest;
import org.android.agoo.client.MtopProxyResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 处理推送消息
 */
public class ProcessThirdParty {
    private static final String TAG = "ProcessThirdParty";

    /**
     * Set by init and shared by every static and instance method; the storage helpers return early
     * while it is null.
     */
    private static Context mContext = null;
    /**
     * Bound to the main looper, so work posted from background threads and SDK callbacks runs on
     * the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Blocks a second umid initialization until the first one's callback clears it.
     */
    private boolean mIsInitUmid = false;

    /* 接收到的消息ID */
    private ArrayList<String> mlsReceivePushMsgIDs = new ArrayList<String>();
    /* 通知的消息内容 */
    private ArrayList<PushMessageItem> mlsPushMsg = new ArrayList<PushMessageItem>();
    /* 通知推送消息变化 */
    private ArrayList<IPushMsgChange> mlsNotifyPushMsg = new ArrayList<IPushMsgChange>();

    private IPushMsgState mPushMsgState = null;
    /**
     * Lazy-load flag for mlsPushMsg: initLocalPushMsg sets it, and init_Agoo or a forced reload
     * clears it so stored lists are read again.
     */
    private boolean mbInitLocalPushMsg = false;
    /**
     * Cap on mlsPushMsg; after a sort, only the entry at this index is dropped.
     */
    private static final int MSG_MAXCOUNT = 10;
    /**
     * Preference key read by init; the stored value "off" (any case) stops init before it
     * registers the receiver.
     */
    public static final String PUSHMSG_STATE_KEY = "pushmsg_state";
    public static final String PUSHMSG_STATE_VALUE_ON = "on";
    public static final String PUSHMSG_STATE_VALUE_OFF = "off";

    public static ProcessThirdParty getInstance()
    {
        return ProcessThirdPartyInstance.getProcessThirdPartyInstance();
    }

    public static void init(Context context, boolean bAutoRun)
    {
    	mContext = context;

        /* 先读取设置是否关闭了消息推送 */
        String pushMsgState = null;
        // MODE_MULTI_PROCESS makes the file reload from disk, so a value written by another
        // process of the app is seen here.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 
                Context.MODE_MULTI_PROCESS);
        pushMsgState = sp.getString(PUSHMSG_STATE_KEY, null);
        
        // Only an explicit "off" disables push; a missing or empty value counts as on.
        if (!TextUtils.isEmpty(pushMsgState) && pushMsgState.equalsIgnoreCase(PUSHMSG_STATE_VALUE_OFF)) {
            return;
        }
        
        IntentFilter filter =  new IntentFilter();
        filter.addAction("com.yunos.tvhelper");
        filter.addAction("com.yunos.tvhelper.intent.action.NOTFIY_MESSAGE");
        // The broadcast permission limits delivery to senders that hold it; getInstance() builds
        // the singleton here if it does not exist yet.
        mContext.registerReceiver(getInstance().mReceiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        
        /* 初始化初始id */
        IInitializeComponent initObj = SecurityGuardManager.getInitializer();
        // Umid setup runs only when the security initializer exists, and getUmidAsync ignores
        // repeat calls while one is pending.
        if (initObj != null) {
            initObj.initialize(mContext);
            getInstance().getUmidAsync();
        }
    }

    public static void freeIf()
    {
    }

    private void init_Agoo()
    {
        // The registration id is one of the storage keys, so the next read must reload the stored
        // lists.
        mbInitLocalPushMsg = false;

        // 注册阿里巴巴agoo推送
        if (Global.isOnlineEnv()) {
            // Online and YuFa both map to Mode.TAOBAO and test maps to TEST_SINGLE; any other
            // environment leaves the mode unset.
            TaobaoRegister.setAgooMode(mContext, Mode.TAOBAO);
        } else if (Global.isTestEnv()) {
            TaobaoRegister.setAgooMode(mContext, Mode.TEST_SINGLE);
        } else if (Global.isYuFa()) {
            TaobaoRegister.setAgooMode(mContext, Mode.TAOBAO);
        }
        TaobaoRegister.setDebug(mContext, true, false);
        TaobaoRegister.setNotificationIcon(mContext, R.drawable.ic_launcher);
        TaobaoRegister.setNotificationSound(mContext, true);
        TaobaoRegister.setNotificationVibrate(mContext, true);
        
        TaobaoRegister.register(mContext, SecurityBox.getCurrentAppKey(mContext), "tvhelper@tvhelper_android_1.0.0");
        // Binds only if the device is already registered; otherwise the "registered" broadcast
        // calls bindUser_Agoo later.
        bindUser_Agoo();
    }

    /**
     * Shared callback for bindUser calls; success and failure are both ignored.
     */
    private static IBindUser mBindUser = new IBindUser() {
        @Override
        public void onSuccess() {
        }
        @Override
        public void onFailure(String errCode, String errDesc) {
        }
    };

    public static void getMtopTokenInfo(Token tokenObj) {
        Thread tThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Works on a copy, so the caller's Token is not changed on the worker thread.
                final Token token = new Token(tokenObj);
                boolean bGetMtopTokenInfoSuc = TVMtopSDK.getMtopTokenInfo(token);
                if (bGetMtopTokenInfoSuc) {
                    // The fields are copied into TokenManager's token on the main thread, and
                    // binding happens only after the fetch succeeds.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Token updateToken = TokenManager.getToken();
                            updateToken.mtopEcode = token.mtopEcode;
                            updateToken.mtopSid = token.mtopSid;
                            updateToken.mtopSsoToken = token.mtopSsoToken;

                            String mtopSid = token.mtopSid;
                            if (!TextUtils.isEmpty(mtopSid)) {
                                TaobaoRegister.bindUser(mContext, mtopSid, mBindUser);
                            }
                        }
                    });
                }
            }
        });
        
        tThread.start();
    }

    /* 已注册时绑定当前登录用户 */
    public static void bindUser_Agoo() {
        // Binding needs a registered device and a logged-in token; a cached mtopSid is used
        // directly, otherwise it is fetched first.
        if (TaobaoRegister.isRegistered(mContext)) {
            Token tokenObj = TokenManager.getToken();
            if (tokenObj != null && !TextUtils.isEmpty(tokenObj.loginId)) {
                String mtopSid = tokenObj.mtopSid;
                if (TextUtils.isEmpty(mtopSid)) {
                    getMtopTokenInfo(tokenObj);
                } else {
                    TaobaoRegister.bindUser(mContext, mtopSid, mBindUser);
                }
            }
        }
    }

    /* 清除缓存消息并解绑用户 */
    public static void unBindUser_Agoo() {
        // Drops the in-memory list and the common key but keeps the list saved under the user's
        // login id.
        getInstance().clearAllCacheMsgs();
        
        TaobaoRegister.unBindUser(mContext, new IBindUser() {
            @Override
            public void onSuccess() {
            }
			@Override
			public void onFailure(String errCode, String errDesc) {
			}
        });
    }

    /* 启动推送消息服务器 */
    public static void startPushMsgServer(Context context) {
        init(context, true);
    }

    /* 是否通知推送消息 */
    public boolean isNotifyPushMsg() {
        boolean bResult = false;

        // True only when the device is registered and has a non-empty registration id.
        if (TaobaoRegister.isRegistered(mContext)) {
            String deviceID = TaobaoRegister.getRegistrationId(mContext);
            if (!TextUtils.isEmpty(deviceID)) {
                bResult = true;
            }
        }
        
        return bResult;
    }
    
    public void getUmidAsync() {
    	// The flag is set before the async call and cleared in its callback, so overlapping calls
    	// return at once.
    	if (!mIsInitUmid) {
    		mIsInitUmid = true;
    	} else {
    		return ;
    	}
    	SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(mContext);
    	if (securityGuardManager != null) {
    		IUrlRequestService urlRequestService = null;
    		DeviceSecuritySDK deviceSecuritySDK = DeviceSecuritySDK.getInstance(mContext);
    		int env_flag;
    		// The environment maps to a flag: online 0, test 1, anything else (YuFa included) 2.
    		if (Global.isOnlineEnv()) {
    			env_flag = 0;
    		} else if (Global.isTestEnv()) {
    			env_flag = 1;
    		} else {
    			env_flag = 2;
    		}

            deviceSecuritySDK.initAsync(SecurityBox.getCurrentAppKey(mContext), env_flag, urlRequestService, new IInitResultListener() {
                @Override
                public void onInitFinished(final String result, int resultCode) {
                	Log.d(TAG, "getUmidSync result code : " + resultCode);
                    // The flag is cleared on the main thread once setup reports back, so a later
                    // call can start again.
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (result != null && result.length() > 0 && !"000000000000000000000000".equals(result))
                            {
                            }
                            mIsInitUmid = false;
                        }
                    });
                }
            });
    	}
    }

    public void enableTaobaoNotify(boolean bNotify, IPushMsgState notify) {
        // Kept so mReceiver can report the outcome of the "registered" or "unregistered" broadcast
        // that follows.
        mPushMsgState = notify;
        boolean bSuccess = false;
        if (bNotify) {
            init_Agoo();
        } else {
            // Disabling calls unregister only when registered; the result arrives later as an
            // "unregistered" broadcast.
            bSuccess = TaobaoRegister.isRegistered(mContext);
            if (bSuccess) {
                TaobaoRegister.unregister(mContext);
            }
        }
    }
    
    public void initLocalPushMsg(boolean bForce) {
        // A forced call reloads even when a load has already happened.
        if (bForce) {
            mbInitLocalPushMsg = false;
        }
        
        if (mbInitLocalPushMsg) {
            return;
        }
        mbInitLocalPushMsg = true;
        
        boolean bDeviceMsg = false;
        // The list is rebuilt from storage, so in-memory items not yet saved are lost.
        mlsPushMsg.clear();

        /* 读保存的设备消息 */
        String sDeviceId = TaobaoRegister.getRegistrationId(mContext);
        // An empty registration id skips the device-keyed list.
        if (!TextUtils.isEmpty(sDeviceId)) {
            List<PushMessageItem> lsDevicePushMsg = getLocalPushMsgDatas(sDeviceId);
            if (lsDevicePushMsg != null) {
                if (!lsDevicePushMsg.isEmpty()) {
                    mlsPushMsg.addAll(lsDevicePushMsg);
                    bDeviceMsg = true;
                }
            }
        }

        /* 读取保存的公共消息 */
        String strCommonKey = "common_pushmsg";
        // Reads the list saved under the common key while no user was logged in.
        List<PushMessageItem> lsDevicePushMsg = getLocalPushMsgDatas(strCommonKey);
        if (lsDevicePushMsg != null) {
            if (!lsDevicePushMsg.isEmpty()) {
                mlsPushMsg.addAll(lsDevicePushMsg);
                bDeviceMsg = true;
            }
        }

        /* 将设备消息和公共消息合并到用户消息 */
        String strKey = getSaveKey();
        // Merging runs only for a real login key; with no login, getSaveKey returns the common key
        // and the lists stay stored separately.
        if (!TextUtils.isEmpty(strKey) && !strKey.equalsIgnoreCase(sDeviceId) && !strKey.equalsIgnoreCase(strCommonKey)) {
            List<PushMessageItem> lsPushMsg = getLocalPushMsgDatas(strKey);
            if (lsPushMsg != null) {
                if (lsPushMsg.size() > 0) {
                    mlsPushMsg.addAll(lsPushMsg);
                }

                // SortComparator puts the newest mTime first, so trimming below removes the oldest
                // item.
                if (mlsPushMsg.size() > 1) {
                    /* 进行排序 */
                    Comparator<PushMessageItem> comp = new SortComparator();
                    Collections.sort(mlsPushMsg, comp);
                }
                // Removes one item only: with 11 items, index 10 goes and 10 remain.
                if (mlsPushMsg.size() > MSG_MAXCOUNT) {
                    mlsPushMsg.remove(MSG_MAXCOUNT);
                }
            }
            // Once device or common messages are merged into the user's key, their keys are
            // emptied so they are not merged twice.
            if (bDeviceMsg) {
                updateLocalPushDatas(strKey, mlsPushMsg);
                // A null list writes an empty string, which getLocalPushMsgDatas reads back as no
                // data.
                updateLocalPushDatas(sDeviceId, null);
                updateLocalPushDatas(strCommonKey, null);
            }
        }
        
        if (mlsPushMsg != null && !mlsPushMsg.isEmpty()) {
            removeExpiretime(mlsPushMsg);
        }
        
        // Listeners run on the calling thread in the order they registered.
        for (IPushMsgChange obj : mlsNotifyPushMsg) {
            obj.onPushMsgChange();
        }
    }

    public ArrayList<PushMessageItem> getPushMsgs() {
        // ArrayList.clone is shallow, so the items are shared with mlsPushMsg and only the list
        // itself is separate.
        ArrayList<PushMessageItem> lsPushMsg = (ArrayList<PushMessageItem>) mlsPushMsg.clone();
        // When items expired, removeExpiretime has already saved the reduced copy, and the forced
        // reload refreshes mlsPushMsg from storage.
        boolean bResult = removeExpiretime(lsPushMsg);
        if (bResult) {
            initLocalPushMsg(true);
        }
        
        /* 进行排序 */
        Comparator<PushMessageItem> comp = new SortComparator();
        Collections.sort(lsPushMsg, comp);

        return lsPushMsg;
    }
    
    @SuppressLint("SimpleDateFormat")
    private boolean removeExpiretime(ArrayList<PushMessageItem> lsPushMsg) {
        boolean bRemoved = false;
        
        if (lsPushMsg == null) {
            return bRemoved;
        }

        /* 根据过期时间，列表删除过期的内容 */
        SimpleDateFormat  dfDate = new SimpleDateFormat ("yyyyMMddHHmmss");
        // The current time in yyyyMMddHHmmss format is what isExpiretime compares against each
        // item's mExpiretime.
        Calendar cal = Calendar.getInstance();
        String strDatetime = dfDate.format(cal.getTime());
        ArrayList<PushMessageItem> lsRemove = new ArrayList<PushMessageItem>();
        for (PushMessageItem item : lsPushMsg) {
            if (PushMessageItem.isExpiretime(item.mExpiretime, strDatetime)) {
                lsRemove.add(item);
            }
        }
        if (lsRemove.size() > 0) {
            // Returns true whenever some item matched, even if removeAll reports no change; the
            // list is saved only when removeAll did remove something.
            boolean bRemove = lsPushMsg.removeAll(lsRemove);
            bRemoved = true;
            if (bRemove) {
                String strKey = getSaveKey();
                updateLocalPushDatas(strKey, lsPushMsg);
            }
        }
        
        return bRemoved;
    }

    public boolean isExistUnreadMsgData() {
        boolean bExist = false;

        // Loads stored messages on first use, so the answer covers messages saved in earlier runs.
        if (!mbInitLocalPushMsg) {
            initLocalPushMsg(false);
        }

        for (PushMessageItem item : mlsPushMsg) {
            // Only valid items count, so an invalid unread item does not make the result true.
            if (!item.mbReadFlag && item.isValid()) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    public void setReadMsgData(String jsonExts) {
        boolean bUpdate = false;

        for (PushMessageItem item : mlsPushMsg) {
            // Matching is on the extension JSON, case-insensitively, and every matching item is
            // marked, not just the first.
            if (item.mJsonExts != null && item.mJsonExts.equalsIgnoreCase(jsonExts)) {
                item.mbReadFlag = true;
                bUpdate = true;
            }
        }
        // Listeners are notified before the list is saved under the current user key.
        if (bUpdate) {
            for (IPushMsgChange obj : mlsNotifyPushMsg) {
                obj.onPushMsgChange();
            }
            String strKey = getSaveKey();
            updateLocalPushDatas(strKey, mlsPushMsg);
        }
    }

    public void clearAllMsgs() {
        // Nothing is written when the list is already empty.
        if (!mlsPushMsg.isEmpty()) {
            String strCommonKey = "common_pushmsg";
            updateLocalPushDatas(strCommonKey, null);
            mlsPushMsg.clear();
            for (IPushMsgChange obj : mlsNotifyPushMsg) {
                obj.onPushMsgChange();
            }
            String strKey = getSaveKey();
            // Saves an empty list under the user key, which stores "[]", unlike clearAllCacheMsgs,
            // which leaves that key alone.
            updateLocalPushDatas(strKey, mlsPushMsg);
        }
    }
    
    /* 清除所有缓存数据，不保存用户消息 */
    public void clearAllCacheMsgs() {
        // Same as clearAllMsgs except that the user-keyed copy is kept for the next load.
        if (!mlsPushMsg.isEmpty()) {
            String strCommonKey = "common_pushmsg";
            updateLocalPushDatas(strCommonKey, null);
            mlsPushMsg.clear();
            for (IPushMsgChange obj : mlsNotifyPushMsg) {
                obj.onPushMsgChange();
            }
        }
    }

    private String getSaveKey() {
        String strKey = null;

        // The saved token's loginId is the key; with no token or an empty loginId, the common key
        // is used.
        Token token = TokenManager.getSavedToken(mContext);
        if (token != null) {
            strKey = token.loginId;
        }
        
        if (TextUtils.isEmpty(strKey)) {
            strKey = "common_pushmsg";
        }

        return strKey;
    }

    /* 读取保存的推送信息 */
    private List<PushMessageItem> getLocalPushMsgDatas(String strKey) {
        List<PushMessageItem> list = null;

        // The stack trace's first frame is this method, so the log names getLocalPushMsgDatas.
        if (mContext == null || TextUtils.isEmpty(strKey)) {
            String funcName = new Exception().getStackTrace()[0].getMethodName();
            String errInfo = String.format("error! func=%s", funcName);
            Log.e(TAG, errInfo);
            return list;
        }

        // Returns null for a missing or empty value or on a parse failure, and an empty list for a
        // stored "[]".
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String jsonString = sp.getString(strKey, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray aryObj = new JSONArray(jsonString);
                if (aryObj != null) {
                    List<PushMessageItem> lsDatas = new ArrayList<PushMessageItem>();
                    for (int index = 0; index < aryObj.length(); index++) {
                        jsonString = aryObj.getString(index);
                        // Each array element is one item's JSON string; a null id is passed
                        // because the id comes from the JSON, if at all.
                        final PushMessageItem itemObj = new PushMessageItem(null, jsonString);
                        lsDatas.add(itemObj);
                    }
                    list = lsDatas;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return list;
    }

    private boolean updateLocalPushDatas(String strKey, List<PushMessageItem> lsAllDatas) {
        boolean bUpdated = false;

        if (mContext == null || TextUtils.isEmpty(strKey)) {
            return bUpdated;
        }

        /* 先进行转换 */
        String jsonString = "";
        // A null list writes an empty string; an empty list writes "[]".
        if (lsAllDatas != null) {
            List<String> lsDatas = new ArrayList<String>();
            for (PushMessageItem item : lsAllDatas) {
                jsonString = item.toJsonString();
                lsDatas.add(jsonString);
            }

            JSONArray aryObj = new JSONArray(lsDatas);
            jsonString = aryObj.toString();
        }

        /* 然后再保存配置文件 */
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(strKey, jsonString);
        // commit writes synchronously, so a read that follows sees the new value.
        editor.commit();

        // Returns false only when the context is null or the key is empty.
        bUpdated = true;
        return bUpdated;
    }

    public void registerPushmsgChange(IPushMsgChange notify) {
        if (notify == null) {
            return;
        }

        // Duplicates are skipped by equals, so each listener is notified once per change.
        if (!mlsNotifyPushMsg.contains(notify)) {
            mlsNotifyPushMsg.add(notify);
        }
    }

    public void unregisterPushmsgChange(IPushMsgChange notify) {
        if (notify == null) {
            return;
        }

        if (mlsNotifyPushMsg.contains(notify)) {
            mlsNotifyPushMsg.remove(notify);
        }
    }
    
    public static boolean isAgooServiceRunning() {
        boolean bResult = false;

        if (mContext != null) {
            ActivityManager manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans all running services for the push client's service class name.
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                if (runningServiceInfo.service.getClassName().equals("com.taobao.agoo.PushService")) {
                    bResult = true;
                    break;
                }
            }
        }

        return bResult;
    }

    /**
     * Called by mReceiver with the outcome of a register or unregister request started through
     * enableTaobaoNotify.
     */
    public interface IPushMsgState {
        /* 通知推送注册状态，true:成功; false:失败 */
        void onNotifyPushMsgState(boolean bSuccess);
    }
    
    /**
     * Fired after any change to mlsPushMsg, so UIs can re-read it through getPushMsgs.
     */
    public interface IPushMsgChange {
        /* 通知推送消息变化 */
        void onPushMsgChange();
    }

    /**
     * Signs the parameter map with the app key through the secure-signature component; returns
     * null if that component is absent.
     */
    public static String getMtopSign(Map<?, ?> paramMap) {
        String secData = null;

        ISecureSignatureComponent ssComp = SecurityGuardManager.getInstance(mContext).getSecureSignatureComp();
        if (ssComp != null) {
            SecurityGuardParamContext sgc = new SecurityGuardParamContext();
            sgc.appKey = SecurityBox.getCurrentAppKey(mContext);
            // The only difference from getAgooSign is this requestType value.
            sgc.requestType = 3;
            sgc.paramMap = paramMap;
            
            secData = ssComp.signRequest(sgc);
        }
        
        return secData;
    }

    /**
     * Same signing path as getMtopSign, with requestType 14.
     */
    public static String getAgooSign(Map<?, ?> paramMap) {
        String secData = null;
        
        ISecureSignatureComponent ssComp = SecurityGuardManager.getInstance(mContext).getSecureSignatureComp();
        if (ssComp != null) {
            SecurityGuardParamContext sgc = new SecurityGuardParamContext();
            sgc.appKey = SecurityBox.getCurrentAppKey(mContext);
            sgc.requestType = 14;
            sgc.paramMap = paramMap;
            
            secData = ssComp.signRequest(sgc);
        }

        return secData;
    }

    /**
     * Dispatches on the "command" extra; an unknown command does nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            String command = intent.getStringExtra("command");
            Log.d(TAG, "command()[" + command + "]");

            // Only clicks are handled; other click_message_type values ignore the broadcast.
            if (TextUtils.equals(command, "message_readed")) {
                String clickMsgType = intent.getStringExtra("click_message_type");
                if ("click".equals(clickMsgType)) {
                    final String msgContext = intent.getStringExtra("body");
                    final String msgId = intent.getStringExtra("id");
                    boolean bNotiyMsg = intent.getBooleanExtra("notify", false);
                    // If this id arrived earlier through "message", it is already stored, so the
                    // id is simply forgotten; otherwise the clicked message is stored now.
                    if (!bNotiyMsg) {
                        if (!TextUtils.isEmpty(msgId)) {
                            if (mlsReceivePushMsgIDs.contains(msgId)) {
                                mlsReceivePushMsgIDs.remove(msgId);
                            } else {
                                processReceiverPushMsg(msgId, msgContext, true);
                            }
                        }
                    }

                    /* 返回已读上报 */
                    String taskId = intent.getStringExtra("task_id");
                    // Reports the click with status "8", the same endpoint that deletion reports
                    // with "9".
                    notifyMessage(context, msgId, taskId, "8");

                    /* 启动主页面 */
                    Intent startIntent = new Intent(mContext, MainPageActivity.class);
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startIntent.putExtra("id", msgId);
                    startIntent.putExtra("pushParam", msgContext);
                    startIntent.putExtra("click_message_type", "click");
                    // Each launch intent gets distinct data, so intents from different clicks
                    // never compare equal under Intent.filterEquals.
                    startIntent.setData(Uri.parse("custom://"  + System.currentTimeMillis()));
                    try
                    {
                        mContext.startActivity(startIntent);
                    }
                    catch (Throwable e)
                    {
                        Log.v(TAG, "click startActivity", e);
                    }
                }
            } else if (TextUtils.equals(command, "message_deleted")) {
                // A deletion forgets the id and reports status "9"; the stored message list is
                // left as it is.
                final String msgId = intent.getStringExtra("id");
                if (!TextUtils.isEmpty(msgId)) {
                    if (mlsReceivePushMsgIDs.contains(msgId)) {
                        mlsReceivePushMsgIDs.remove(msgId);
                    }
                    
                    /* 返回已删除上报 */
                    String taskId = intent.getStringExtra("task_id");
                    notifyMessage(context, msgId, taskId, "9");
                }
            } else if (TextUtils.equals(command, "unregistered")) {
                // Success means the device is no longer registered.
                boolean bSuccess = true;
                if (TaobaoRegister.isRegistered(mContext)) {
                    bSuccess = false;
                    Log.e(TAG, "TaobaoRegister unregister failed!");
                }

                if (mPushMsgState != null) {
                    mPushMsgState.onNotifyPushMsgState(bSuccess);
                }
            } else if (TextUtils.equals(command, "registered")) {
                boolean bSuccess = false;
                // Success needs a registered device with a non-empty registration id; binding runs
                // whenever registered, even with an empty id.
                if (TaobaoRegister.isRegistered(mContext)) {
                    String deviceID = TaobaoRegister.getRegistrationId(mContext);
                    if (!TextUtils.isEmpty(deviceID)) {
                        bSuccess = true;
                    } else {
                        bSuccess = false;
                    }
                    /* 绑定用户 */
                    bindUser_Agoo();
                } else {
                    Log.e(TAG, "TaobaoRegister register failed!");
                }


                if (mPushMsgState != null) {
                    mPushMsgState.onNotifyPushMsgState(bSuccess);
                }
            } else if (TextUtils.equals(command, "message")) {
                final String msgContext = intent.getStringExtra("msgcontent");
                final String msgId = intent.getStringExtra("id");
                if (!TextUtils.isEmpty(msgId)) {
                    // Remembering the id lets a later click on the same message skip storing it
                    // again.
                    if (!mlsReceivePushMsgIDs.contains(msgId)) {
                        mlsReceivePushMsgIDs.add(msgId);
                    }
                }

                processReceiverPushMsg(msgId, msgContext, false);
            }
        }
        
        // Sends nothing without a message id; task id and status are added only when non-empty,
        // and any exception is swallowed.
        private void notifyMessage(Context context, String messageId, String taskId, String notify)
        {
            try {
                if (!TextUtils.isEmpty(messageId)) {
                    MtopProxyRequest request = new MtopProxyRequest();
                    request.setApi("mtop.push.msg.report");
                    request.setV("1.0");
                    if (!TextUtils.isEmpty(taskId)) {
                        request.putParams("taskId", taskId);
                    }
                    request.putParams("messageId", messageId);
                    if (!TextUtils.isEmpty(notify)) {
                        request.putParams("mesgStatus", notify);
                    }
                    TaobaoRegister.sendAsynMtop(context, request);
                }
            } catch (Throwable e) {
            }
        }

        // Null content, or content that yields an empty title, is dropped.
        private void processReceiverPushMsg(String msgId, String msgContext, boolean bClicked) {
            if (msgContext == null) {
                return;
            }

            /* 接收到消息并去重 */
            PushMessageItem item = new PushMessageItem(msgId, msgContext);
            if (TextUtils.isEmpty(item.mTitle)) {
                return;
            }
            
            // Loads saved messages first, so dedupe checks cover them too.
            initLocalPushMsg(false);

            boolean bAddItem = true;
            // For a click, an exact duplicate (title, text and extension JSON, ignoring case) is
            // not added; a same-id or same-overType item is replaced.
            if (bClicked) {
                // The loop stops at the first item that matches either rule, and the break after
                // remove keeps the iterator from running over a changed list.
                for (PushMessageItem itemMsg : mlsPushMsg) {
                    /* 内容完全相同则不再添加 */
                    if (itemMsg.mTitle.equalsIgnoreCase(item.mTitle)
                            && itemMsg.mText.equalsIgnoreCase(item.mText)
                            && itemMsg.mJsonExts.equalsIgnoreCase(item.mJsonExts)) {
                        bAddItem = false;
                        break;
                    }
                    
                    /* 同一消息或同一覆盖类型则替换旧消息 */
                    if ((!TextUtils.isEmpty(item.mMsgId) && !TextUtils.isEmpty(itemMsg.mMsgId)
                            && itemMsg.mMsgId.equalsIgnoreCase(item.mMsgId))
                            || (!TextUtils.isEmpty(item.mOverType) &&
                            itemMsg.mOverType.equalsIgnoreCase(item.mOverType))) {
                        mlsPushMsg.remove(itemMsg);
                        break;
                    }
                }
            } else {
                // A pushed message always gets added, replacing at most one item with the same id
                // or overType.
                for (PushMessageItem itemMsg : mlsPushMsg) {
                    if ((!TextUtils.isEmpty(item.mMsgId) && !TextUtils.isEmpty(itemMsg.mMsgId)
                            && itemMsg.mMsgId.equalsIgnoreCase(item.mMsgId))
                            || (!TextUtils.isEmpty(item.mOverType) &&
                            itemMsg.mOverType.equalsIgnoreCase(item.mOverType))) {
                        mlsPushMsg.remove(itemMsg);
                        break;
                    }
                }
            }

            // Adding, expiring, sorting and trimming run before listeners are notified and the
            // list is saved under the current user key.
            if (bAddItem) {
                /* 将当前消息插入到合适的位置，根据时间进行对比，最多只有10条消息 */
                mlsPushMsg.add(item);

                /* 判断过期时间是否即将过期，是则去除 */
                removeExpiretime(mlsPushMsg);

                /* 进行排序 */
                Comparator<PushMessageItem> comp = new SortComparator();
                Collections.sort(mlsPushMsg, comp);
                // Removes only index 10, so one new item on a full list of 10 leaves it at 10.
                if (mlsPushMsg.size() > MSG_MAXCOUNT) {
                    mlsPushMsg.remove(MSG_MAXCOUNT);
                }
                if (mlsNotifyPushMsg != null && !mlsNotifyPushMsg.isEmpty()) {
                    for (IPushMsgChange obj : mlsNotifyPushMsg) {
                        obj.onPushMsgChange();
                    }
                }
                
                /* 保存本地数据 */
                String strKey = getSaveKey();
                updateLocalPushDatas(strKey, mlsPushMsg);
            }
        }
    };

    public static void testMtop(String taskId, String messageId) {
		MtopProxyRequest request = new MtopProxyRequest();
		request.setApi("mtop.push.msg.report");
		request.setV("1.0");
		if (!TextUtils.isEmpty(taskId)) {
			request.putParams("task_id", taskId);
		}
		// Sends a fixed message id and status with the given task id, and only logs the error text
		// on failure.
		request.putParams("messageId", "123");
		request.putParams("mesgStatus", "click");
		TaobaoRegister.sendAsynMtop(mContext, request,
				new MtopProxyResponseHandler() {
					@Override
					public void onSuccess(String sContent) {
						String content = sContent;
					}

					@Override
					public void onFailure(String errCode, String errDesc) {
						if (errCode != null) {
							Log.e("sendAsynMTop", errDesc);
						}
					}
				});
	}

    private class SortComparator implements Comparator<PushMessageItem> {
        @Override
        public int compare(PushMessageItem lhs, PushMessageItem rhs) {
            // Newest first: lhs.mTime 100 and rhs.mTime 200 give 100, a positive result, so the
            // item with 200 sorts ahead.
            return (int)(rhs.mTime - lhs.mTime);
        }
    }

    private static class ProcessThirdPartyInstance {
        /**
         * Created once, when getInstance first initializes the holder class.
         */
        private static ProcessThirdParty mInstanceObj = new ProcessThirdParty();
        public static ProcessThirdParty getProcessThirdPartyInstance() {
            return mInstanceObj;
        }
    }
}
