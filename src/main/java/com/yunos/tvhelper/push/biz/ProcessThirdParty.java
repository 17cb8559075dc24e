/*
 * Keeps the app's push-message inbox in step with the Agoo push client. It registers the device,
 * binds the logged-in account as an alias, and turns broadcast commands into changes to an
 * in-memory list of at most ten messages. That list, mlsPushMsg, is loaded lazily from default
 * SharedPreferences under the login nick or a common key. Each change is sorted newest first,
 * trimmed, written back and announced to IPushMsgChange listeners and to the weakly held
 * PushBizBu. Message-box pulls and deletes go through the support mtop API, and pending listeners
 * are kept so they can be cancelled; the static init must run first because nearly every method
 * reads the context it stores.
 */
package com.yunos.tvhelper.push.biz;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.tvhelper.Manifest;
import com.taobao.agoo.IBindAlias;
import com.taobao.agoo.TaobaoRegister;
import com.taobao.dp.DeviceSecuritySDK;
import com.taobao.dp.client.IInitResultListener;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.SecurityGuardParamContext;
import com.taobao.wireless.security.sdk.initialize.IInitializeComponent;
import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppDef;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.account.api.IAcctApi;
import com.yunos.tvhelper.push.api.IPushApi;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.support.api.ISupportApi;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.android.agoo.client.Mode;
import org.android.agoo.client.MtopProxyRequest;
import org.android.agoo.client.MtopProxyResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reached through getInstance; the receiver, caches and pending-request sets belong to that one
 * instance, while the context and alias-binding state are static.
 */
public class ProcessThirdParty {

    /**
     * Fired with no arguments after in-memory changes to mlsPushMsg; listeners read the list
     * themselves, for example through getPushMsgs.
     */
    public interface IPushMsgChange {
        void onPushMsgChange();
    }

    private static final String TAG = "ProcessThirdParty";
    /**
     * Upper bound for the cached list and the page size requested when pulling the server message
     * box.
     */
    private static final int MSG_MAXCOUNT = 10;

    /**
     * Set by onPushBundleCreate; until then both broadcast helpers do nothing, and being weak it
     * never keeps the bundle alive.
     */
    private WeakReference<PushBizBu> mWeakRefPushBizBu;
    /**
     * Stored by init and used by every call into the push client or SharedPreferences; before init
     * it is null.
     */
    private static Context mContext;

    /**
     * Written from alias callbacks, hence volatile; bindUser_Agoo reads it with mBindedUserId to
     * avoid rebinding the same account.
     */
    private static volatile boolean mTaobaoBindUserResult = false;
    private static volatile String mBindedUserId = "";
    /**
     * Stops overlapping initAsync calls in getUmidAsync; cleared on the main thread once the SDK
     * reports back.
     */
    private boolean mIsInitUmid = false;

    /**
     * True only after a register command found a non-empty registration id and cleared on
     * unregister; checkAndRetryTaobaoRegister registers again only while it is false.
     */
    private volatile boolean mTaobaoRegisterResult = false;

    /**
     * Ids delivered by the message command; a later click on one of them only flips its read flag,
     * whereas a click on an unknown id inserts the message.
     */
    private ArrayList<String> mlsReceivePushMsgIDs = new ArrayList<>();

    /**
     * Cached inbox, newest first, kept near MSG_MAXCOUNT entries by the write paths.
     */
    public ArrayList<PushMessageItem> mlsPushMsg = new ArrayList<PushMessageItem>();
    private ArrayList<IPushMsgChange> mlsNotifyPushMsg = new ArrayList<IPushMsgChange>();

    /**
     * Callers waiting on enableTaobaoNotify, keyed weakly with the flag they asked for;
     * broadcastPushMessageState answers each once and then drops it.
     */
    private LinkedHashMap<WeakReference<IPushApi.IPushMsgState>, Boolean> mPushMsgStateArray = new LinkedHashMap<WeakReference<IPushApi.IPushMsgState>, Boolean>();
    /**
     * Set once the cache has been filled from storage; init_Agoo and initLocalPushMsg(true) clear
     * it to force a reload.
     */
    private boolean mbInitLocalPushMsg = false;

    /**
     * Read from the package-named preferences in init; the value off, in any case, skips receiver
     * and security setup, and an absent value counts as on.
     */
    public static final String PUSHMSG_STATE_KEY = "pushmsg_state";
    public static final String PUSHMSG_STATE_VALUE_OFF = "off";
    public static final String PUSHMSG_STATE_VALUE_ON = "on";

    /**
     * Dispatches on the command extra; ProcessReceivePushMsgs calls this same onReceive directly,
     * so intents from either path are handled alike.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");
            Log.d(TAG, "command()[" + command + "]");

            if (TextUtils.equals(command, "message_readed")) {
                String click_message_type = intent.getStringExtra("click_message_type");
                if (click_message_type.equals("click")) {

                    String bodyContent = intent.getStringExtra("body");
                    String messageId = intent.getStringExtra("id");
                    // Only messages not flagged as notify change the cache here.
                    boolean bNotiyMsg = intent.getBooleanExtra("notify", false);
                    if (!bNotiyMsg && !TextUtils.isEmpty(messageId)) {
                        // Already stored from the message command, so only its read flag changes;
                        // otherwise the click came first and the message is added as read and
                        // clicked.
                        if (mlsReceivePushMsgIDs.contains(messageId)) {
                            mlsReceivePushMsgIDs.remove(messageId);
                            setReadMsgDataByMsgId(messageId);
                        } else {
                            processReceiverPushMsg(messageId, bodyContent, true, true, false);
                            ThirdPartyBroadcastRefreshPushMessage();
                        }
                    }

                    // The status report is sent whether or not the cache changed, provided the id
                    // is non-empty.
                    String taskId =  intent.getStringExtra("task_id");
                    notifyMessage(context, messageId, taskId, "8");

                    // A click with a body is also passed to the bundle as a CLICK event with the
                    // read flag set.
                    if(null != bodyContent) {
                        PushMessageItem aPushItem = new PushMessageItem(messageId,bodyContent);
                        aPushItem.mbReadFlag = true;
                        ThirdPartyBroadcastPushMessage(aPushItem, PushPublic.PushmsgType.CLICK);
                    }
                }
            } else if (TextUtils.equals(command, "message_deleted")) {
                String messageId = intent.getStringExtra("id");

                // Deleting only forgets the id; any cached copy stays in mlsPushMsg.
                if (!TextUtils.isEmpty(messageId) && mlsReceivePushMsgIDs.contains(messageId)) {
                    mlsReceivePushMsgIDs.remove(messageId);
                }

                String taskId =  intent.getStringExtra("task_id");
                notifyMessage(context, messageId, taskId, "9");
            } else if (TextUtils.equals(command, "unregistered")
                    || TextUtils.equals(command, "unregister")) {
                // Both flags drop so later retries register and bind again; waiters that asked to
                // disable are answered with true.
                mTaobaoRegisterResult = false;
                mTaobaoBindUserResult = false;
                broadcastPushMessageState(false, true);
            } else if (TextUtils.equals(command, "registered")
                    || TextUtils.equals(command, "register")) {
                boolean bSuccess = false;
                // Success needs the registered state and a non-empty registration id; binding is
                // tried as soon as registration is seen.
                if (TaobaoRegister.isRegistered(mContext)) {
                    String deviceId = TaobaoRegister.getRegistrationId(mContext);
                    bSuccess = !TextUtils.isEmpty(deviceId) ? true : false;

                    bindUser_Agoo();
                } else {
                    Log.e(TAG, "TaobaoRegister register failed!");
                }
                mTaobaoRegisterResult = bSuccess;
                // Waiters that asked to enable receive bSuccess and are removed.
                broadcastPushMessageState(true, bSuccess);
            } else if (TextUtils.equals(command, "message")) {
                String strMsgContent = intent.getStringExtra("msgcontent");
                String messageId = intent.getStringExtra("id");

                // Recorded before processing so a following click on the same id takes the
                // read-flag path.
                if(!TextUtils.isEmpty(messageId) && !mlsReceivePushMsgIDs.contains(messageId)) {
                    mlsReceivePushMsgIDs.add(messageId);
                }

                // Incoming messages start unread and not clicked.
                processReceiverPushMsg(messageId, strMsgContent, false, false, false);
                ThirdPartyBroadcastRefreshPushMessage();
            }
        }


        // Reports a message status with the push client's asynchronous mtop call; taskId and
        // status are optional, nothing is sent without a message id, and any throwable is
        // swallowed so the receiver keeps running.
        private void notifyMessage(Context context, String messageId, String taskId, String notify) {
            try {
                if(!TextUtils.isEmpty(messageId)) {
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
            } catch (Throwable t) {
            }
        }
    };

    /**
     * Pending delete and pull listeners, kept so cancelAllMtopReq and cancelPushMsgClearResult can
     * cancel them.
     */
    private HashSet<PushMtopDeleteMessagesListener> mMtopClearReq = new HashSet<PushMtopDeleteMessagesListener>();
    private HashSet<PushMtopPullMessageListener> mMtopMessageReq = new HashSet<PushMtopPullMessageListener>();

    /**
     * Always stores the context; with bAutoRun true, as startPushMsgServer passes, nothing else
     * happens, so only a call with bAutoRun false registers the receiver.
     */
    public static void init(Context context, boolean bAutoRun) {
        mContext = context;

        String stringVlaue = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS)
                .getString(PUSHMSG_STATE_KEY, null);

        // Receiver and security guard are only set up when push is not switched off and this is not an auto run
        if ((TextUtils.isEmpty(stringVlaue) || !stringVlaue.equalsIgnoreCase(PUSHMSG_STATE_VALUE_OFF)) && !bAutoRun) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.yunos.tvhelper.intent.action.msgprocess");
            // From Android 13 the not-exported flag restricts the receiver; older releases
            // restrict it with a permission instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(ProcessThirdParty.getInstance().mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(ProcessThirdParty.getInstance().mReceiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
            }

            // The device security id is only requested when the security initializer is available.
            IInitializeComponent initObj = SecurityGuardManager.getInitializer();
            if(initObj != null) {
                initObj.initialize(mContext);

                ProcessThirdParty.getInstance().getUmidAsync();
            }
        }
    }

    /**
     * Only records the context, since init skips all setup when bAutoRun is true.
     */
    public static void startPushMsgServer(Context context) {
        init(context, true);
    }

    /**
     * Turns push on: the next cache access reloads, registration is retried if needed, the account
     * is bound, and the server box is pulled when logged in. Registration finishes asynchronously,
     * so this bind only proceeds if the client already reports registered; the register command
     * binds again later.
     */
    private void init_Agoo() {
        mbInitLocalPushMsg = false;

        checkAndRetryTaobaoRegister();

        bindUser_Agoo();

        IAcctApi api = AcctApiBu.api();
        if(api != null) {
            AcctPublic.ITbLogin acctLogin = api.tbLogin();
            if(acctLogin.isLogined()) {
                getMsgboxDatasFromServer();
            }
        }

    }

    public void checkAndRetryTaobaoRegister() {
        // Skipped after a successful register command; otherwise every call registers again.
        if (!mTaobaoRegisterResult) {
            {
                // The push mode follows the app environment; an unknown environment trips the
                // logic assertion and registers with no mode set.
                if (LegoAppDef.LegoAppEnv.DAILY == LegoApp.env()) {
                    TaobaoRegister.setAgooMode(mContext, Mode.TEST);
                } else if (LegoAppDef.LegoAppEnv.PREPARE == LegoApp.env()) {
                    TaobaoRegister.setAgooMode(mContext, Mode.PREVIEW);
                } else if (LegoAppDef.LegoAppEnv.ONLINE == LegoApp.env()) {
                    TaobaoRegister.setAgooMode(mContext, Mode.TAOBAO);
                } else {
                    AssertEx.logic(false);
                }
                TaobaoRegister.setDebug(mContext, true, false);

                TaobaoRegister.setNotificationSound(mContext, true);
                TaobaoRegister.setNotificationVibrate(mContext, true);

                String appKey = PushConstDefine.getCurrentAppKey();
                // The outcome arrives later as a registered or register command to mReceiver.
                TaobaoRegister.register(mContext, appKey, "tvhelper@tvhelper_android_1.0.0", 0, 2);

            }

        }
    }

    /**
     * Does nothing before registration succeeded; bCheck true skips an account already bound,
     * while false always calls bindUser_Agoo, which still skips the same user.
     */
    public void checkAndRetryBindTaobaoUser(boolean bCheck) {
        if(mTaobaoRegisterResult) {
            if(!bCheck || !mTaobaoBindUserResult) {
                bindUser_Agoo();
            }
        }
    }

    /**
     * Shared alias callback: success records the current login user id so bindUser_Agoo can detect
     * an account change, and failure clears both values.
     */
    private static IBindAlias mBindUser = new IBindAlias() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "bind success");
            mTaobaoBindUserResult = true;
            IAcctApi api = AcctApiBu.api();
            if(api != null) {
                AcctPublic.ITbLogin acctLogin = api.tbLogin();
                if(acctLogin.isLogined()) {
                    AcctPublic.TbLoginParams loginParams = acctLogin.getLoginParams();
                    if(!TextUtils.isEmpty(loginParams.userId)) {
                        mBindedUserId = loginParams.userId;
                    }
                }
            }
        }

        @Override
        public void onFailure(String code, String msg) {
            Log.d(TAG, "bind failed:" + code  + " errdesc:" + msg);
            mTaobaoBindUserResult = false;
            mBindedUserId = "";
        }
    };

    /**
     * Sets the alias only when the client is registered and nothing is bound or a different id is
     * bound, compared ignoring case; bound u1 with login U1 is skipped, while login u2 rebinds.
     */
    public static void bindUser_Agoo() {
        if (TaobaoRegister.isRegistered(mContext)) {
            IAcctApi api = AcctApiBu.api();
            if(api != null) {
                AcctPublic.ITbLogin acctLogin = api.tbLogin();
                if(acctLogin.isLogined()) {
                    AcctPublic.TbLoginParams loginParams = acctLogin.getLoginParams();
                    if(!TextUtils.isEmpty(loginParams.userId)) {
                        if(!mTaobaoBindUserResult ||
                                (mTaobaoBindUserResult && !loginParams.userId.equalsIgnoreCase(mBindedUserId))) {
                            TaobaoRegister.setAlias(mContext, loginParams.userId, mBindUser);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the memory cache and common key first, then removes the alias; bind state is reset
     * only when removal succeeds, and failure is ignored.
     */
    public static void unBindUser_Agoo() {
        ProcessThirdParty.getInstance().clearAllCacheMsgs();

        TaobaoRegister.removeAlias(mContext, new IBindAlias() {
            @Override
            public void onSuccess() {
                mBindedUserId = "";
                mTaobaoBindUserResult = false;
            }
            @Override
            public void onFailure(String code, String msg) {
            }
        });
    }



    /**
     * Same test as the register command: registered and holding a non-empty registration id.
     */
    public boolean isNotifyPushMsg() {
        boolean bSuccess = false;
        if (TaobaoRegister.isRegistered(mContext)) {
            String deviceID = TaobaoRegister.getRegistrationId(mContext);
            bSuccess = !TextUtils.isEmpty(deviceID);
        }

        return bSuccess;
    }

    /**
     * Main-looper handler that brings the security SDK callback back before mIsInitUmid is
     * touched.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public void getUmidAsync() {
        if (!mIsInitUmid) {
            mIsInitUmid = true;
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(mContext);
            if (securityGuardManager != null) {
                DeviceSecuritySDK deviceSecuritySDK = DeviceSecuritySDK.getInstance(mContext);
                int env_flag;

                // Environment flag passed to the SDK: daily 1, prepare 2, online 0, anything else
                // -1 after the assertion.
                if(LegoAppDef.LegoAppEnv.DAILY == LegoApp.env()) {
                    env_flag = 1;
                } else if(LegoAppDef.LegoAppEnv.PREPARE == LegoApp.env()) {
                    env_flag = 2;
                } else if(LegoAppDef.LegoAppEnv.ONLINE == LegoApp.env()) {
                    env_flag = 0;
                } else {
                    AssertEx.logic(false);
                    env_flag = -1;
                }

                deviceSecuritySDK.initAsync(PushConstDefine.getCurrentAppKey(),
                        env_flag, null, new IInitResultListener() {
                            @Override
                            public void onInitFinished(final String result, int resultCode) {
                                Log.d(TAG, "getUmidSync result code : " + resultCode);
                                // The callback may run on another thread; posting keeps the flag
                                // reset on the main looper.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result != null && result.length() > 0 && !"000000000000000000000000".equals(result)) {
                                        }
                                        mIsInitUmid = false;
                                    }
                                });
                            }
                        });
            }

        }
    }

    /**
     * The callback, if any, is stored with bNotify and answered later by the matching register or
     * unregister command, not by this call.
     */
    public void enableTaobaoNotify(boolean bNotify, IPushApi.IPushMsgState notify) {
        if(notify != null) {
            mPushMsgStateArray.put(new WeakReference<IPushApi.IPushMsgState>(notify), bNotify);
        }


        if(bNotify) {
            init_Agoo();
        } else {
            boolean bSuccess = TaobaoRegister.isRegistered(mContext);
            if(bSuccess) {
                TaobaoRegister.unregister(mContext);
            }
        }
    }

    /**
     * Builds the cache once, or again when bForce is true, from three stored lists: the
     * registration-id key, the common key and the login key from getSaveKey.
     */
    public void initLocalPushMsg(boolean bForce) {
        if(bForce) {
            mbInitLocalPushMsg = false;
        }

        if(!mbInitLocalPushMsg) {
            mbInitLocalPushMsg = true;
            boolean bDeviceMsg = false;

            mlsPushMsg.clear();
            String strKey;
            String strCommonKey = "common_pushmsg";
            String sDeviceId = TaobaoRegister.getRegistrationId(mContext);
            List<PushMessageItem> lsDevicePushMsg;

            if (!TextUtils.isEmpty(sDeviceId)) {
                lsDevicePushMsg = getLocalPushMsgDatas(sDeviceId);
                if(lsDevicePushMsg != null && !lsDevicePushMsg.isEmpty()) {
                    mlsPushMsg.addAll(lsDevicePushMsg);
                    bDeviceMsg = true;
                }
            }

            lsDevicePushMsg = getLocalPushMsgDatas(strCommonKey);
            if(lsDevicePushMsg != null && !lsDevicePushMsg.isEmpty()) {
                mlsPushMsg.addAll(lsDevicePushMsg);
                bDeviceMsg = true;
            }

            // The lists are only sorted and trimmed when the login key differs from both other
            // keys; otherwise the merge stays as loaded.
            strKey = getSaveKey();
            if(!TextUtils.isEmpty(strKey) && !strKey.equalsIgnoreCase(sDeviceId) && !strKey.equalsIgnoreCase(strCommonKey)) {
                List<PushMessageItem> lsPushMsg = getLocalPushMsgDatas(strKey);
                if (lsPushMsg != null) {
                    if (lsPushMsg.size() > 0) {
                        mlsPushMsg.addAll(lsPushMsg);
                    }
                    // Newest first puts surplus at the tail; with eleven entries the oldest sits
                    // at index 10 and is removed.
                    if(mlsPushMsg.size() > 1) {
                        SortComparator comp = new SortComparator();
                        Collections.sort(mlsPushMsg, comp);
                    }

                    if (mlsPushMsg.size() > MSG_MAXCOUNT) {
                        mlsPushMsg.remove(MSG_MAXCOUNT);
                    }
                }

                // Messages found under the device or common keys are moved: the merged list is
                // saved under the login key and the other two keys are blanked so the next load
                // does not merge them again.
                if(bDeviceMsg) {
                    updateLocalPushDatas(strKey,mlsPushMsg);

                    updateLocalPushDatas(sDeviceId,null);
                    updateLocalPushDatas(strCommonKey,null);
                }
            }

            // Expired entries are dropped and, if any were, the pruned list is saved under the
            // login key.
            if(mlsPushMsg != null && !mlsPushMsg.isEmpty()) {
                removeExpiretime(mlsPushMsg);
            }

            // Listeners and the bundle are told even when nothing loaded, since the list was
            // cleared above.
            for (IPushMsgChange obj : mlsNotifyPushMsg) {
                obj.onPushMsgChange();
            }

            ThirdPartyBroadcastRefreshPushMessage();
        }
    }

    /**
     * Returns a sorted copy so callers cannot reorder the cache. If the copy held expired items,
     * removeExpiretime already saved the pruned copy under the login key, and the forced reload
     * rebuilds the cache from it.
     */
    public ArrayList<PushMessageItem> getPushMsgs() {
        ArrayList<PushMessageItem> lsPushMsg = (ArrayList<PushMessageItem>)mlsPushMsg.clone();
        boolean bResult = removeExpiretime(lsPushMsg);
        if(bResult) {
            initLocalPushMsg(true);
        }

        SortComparator comp = new SortComparator();
        Collections.sort(lsPushMsg, comp);

        return lsPushMsg;
    }

    @SuppressLint("SimpleDateFormat")
    private boolean removeExpiretime(ArrayList<PushMessageItem> lsPushMsg){
        boolean bResult;
        if(lsPushMsg == null) {
            bResult = false;
        } else {
            bResult = false;

            SimpleDateFormat dfDate = new SimpleDateFormat("yyyyMMddHHmmss");
            Calendar cal = Calendar.getInstance();
            String strDatetime = dfDate.format(cal.getTime());

            ArrayList<PushMessageItem> lsRemove = new ArrayList<PushMessageItem>();
            for (PushMessageItem item : lsPushMsg) {
                if (PushMessageItem.isExpiretime(item.mExpiretime, strDatetime)) {
                    lsRemove.add(item);
                }
            }

            if (lsRemove.size() > 0) {
                bResult = true;
                if (lsPushMsg.removeAll(lsRemove)) {
                    String strKey = getSaveKey();
                    updateLocalPushDatas(strKey, lsPushMsg);
                }
            }
        }

        return bResult;
    }

    /**
     * Loads the cache on first use, then reports whether any valid item is unread.
     */
    public boolean isExistUnreadMsgData() {
        if(!mbInitLocalPushMsg) {
            initLocalPushMsg(false);
        }

        boolean bExistMsg = false;
        for (PushMessageItem item : mlsPushMsg) {
            if (!item.mbReadFlag && item.isValid()) {
                bExistMsg = true;
                break;
            }
        }

        return bExistMsg;
    }

    /**
     * Matches every cached item whose id occurs inside msgId, so msgId ab12 marks items with id
     * ab12 or b1; listeners and storage are updated only when something matched.
     */
    public void setReadMsgDataByMsgId(String msgId) {
        if(msgId != null) {
            boolean bUpdate = false;

            for (PushMessageItem item : mlsPushMsg) {
                if (item.mMsgId != null && (msgId.indexOf(item.mMsgId) >= 0)) {
                    item.mbReadFlag = true;
                    bUpdate = true;
                }
            }

            if (bUpdate) {
                for (IPushMsgChange obj : mlsNotifyPushMsg) {
                    obj.onPushMsgChange();
                }

                String strKey = getSaveKey();
                updateLocalPushDatas(strKey, mlsPushMsg);
            }
        }

    }

    /**
     * Marks read every item whose extension JSON equals jsonExts ignoring case; a null argument
     * matches nothing.
     */
    public void setReadMsgData(String jsonExts) {
        boolean bUpdate = false;

        for (PushMessageItem item : mlsPushMsg) {
            if (item.mJsonExts != null && item.mJsonExts.equalsIgnoreCase(jsonExts)) {
                item.mbReadFlag = true;
                bUpdate = true;
            }
        }

        if (bUpdate) {
            for (IPushMsgChange obj : mlsNotifyPushMsg) {
                obj.onPushMsgChange();
            }

            String strKey = getSaveKey();
            updateLocalPushDatas(strKey, mlsPushMsg);
        }
    }

    /**
     * An empty cache answers at once with false, true, true. Otherwise the common key is blanked,
     * the cache is cleared and saved empty under the login key, and listeners are told before the
     * server delete is sent.
     */
    public void clearAllMsgs(IPushApi.IPushMsgClearResult aIResult) {
        if(mlsPushMsg.isEmpty()) {
            if(aIResult!=null) {
                aIResult.onClearPushMsgFinish(false, true, true);
            }
        } else {
            String strCommonKey = "common_pushmsg";
            updateLocalPushDatas(strCommonKey,null);
            ArrayList<PushMessageItem> remotelsPushMsg = new ArrayList<PushMessageItem>(mlsPushMsg);
            mlsPushMsg.clear();

            for (IPushMsgChange obj : mlsNotifyPushMsg) {
                obj.onPushMsgChange();
            }

            String strKey = getSaveKey();
            updateLocalPushDatas(strKey, mlsPushMsg);
            removeMsgboxDatasFromServer(remotelsPushMsg, aIResult);
        }
    }

    /**
     * Sends the box delete through the support mtop API; the listener reports to aIResult and is
     * held in mMtopClearReq so it can be cancelled. Without an mtop instance nothing is sent and
     * aIResult is never called.
     */
    public void removeMsgboxDatasFromServer(ArrayList<PushMessageItem> aLstPushMsg, IPushApi.IPushMsgClearResult aIResult) {
        MtopPublic.IMtoper mtopTV = SupportApiBu.api().mtop();
        if (mtopTV != null) {

            MtopPushMsgboxDataDeleteReq req = new MtopPushMsgboxDataDeleteReq();
            req.messageTypeId = "20150203202047";
            req.ids = "";


            PushMtopDeleteMessagesListener listener = new PushMtopDeleteMessagesListener(aIResult, new PushMtopDeleteMessagesListener.IDeleteMessageBoxPushMessage() {
                @Override
                public void onDeleteMessageBoxPushMessageComplete(boolean Success) {
                    mMtopClearReq.remove(this);
                }
            });
            mMtopClearReq.add(listener);
            mtopTV.sendReq(req, MtopPushMsgboxDataDeleteResp.class, listener );
        }
    }

    /**
     * Clears only memory and the common key; the login key and server are untouched, and an empty
     * cache does nothing.
     */
    public void clearAllCacheMsgs() {
        if(!mlsPushMsg.isEmpty()) {
            String strCommonKey = "common_pushmsg";
            updateLocalPushDatas(strCommonKey,null);
            mlsPushMsg.clear();

            for (IPushMsgChange obj : mlsNotifyPushMsg) {
                obj.onPushMsgChange();
            }
        }
    }

    /**
     * Storage key for the current account: the login nick, or common_pushmsg when logged out or
     * the nick is empty.
     */
    private String getSaveKey() {
        String strKey = null;

        AcctPublic.ITbLogin acctLogin = AcctApiBu.api().tbLogin();
        if(acctLogin.isLogined()) {
            AcctPublic.TbLoginParams loginParams = acctLogin.getLoginParams();
            strKey = loginParams.nick;
        }

        if(TextUtils.isEmpty(strKey)) {
            strKey = "common_pushmsg";
        }

        return strKey;
    }

    /**
     * Reads a JSON array of item strings under strKey, each parsed by PushMessageItem with a null
     * id. Returns null for a missing or empty value, a null context or key, or any parse error; an
     * empty array gives an empty list.
     */
    private List<PushMessageItem> getLocalPushMsgDatas(String strKey) {
        List<PushMessageItem> lstOutData = null;

        if (mContext != null && !TextUtils.isEmpty(strKey)) {
            String jsonString;

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            jsonString = sp.getString(strKey, null);

            try {
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONArray aryObj = new JSONArray(jsonString);
                    if (null != aryObj) {
                        lstOutData = new ArrayList<>();
                        for (int index = 0; index < aryObj.length(); index++) {
                            String jsonStr = aryObj.getString(index);

                            PushMessageItem itemObj = new PushMessageItem(null, jsonStr);
                            lstOutData.add(itemObj);
                        }
                    }
                }
            }catch (JSONException ex) {
                ex.printStackTrace();
                lstOutData = null;
            }catch (Exception ex) {
                ex.printStackTrace();
                lstOutData = null;
            }catch (Throwable t) {
                t.printStackTrace();
                lstOutData = null;
            }
        } else {
            String funcName = new Exception().getStackTrace()[0].getMethodName();
            String errInfo = String.format("error! func=%s", funcName);
            Log.e(TAG, errInfo);
        }

        return lstOutData;
    }

    /**
     * Saves the list as a JSON array of item strings; a null list writes an empty string, which
     * getLocalPushMsgDatas reads back as null. commit writes synchronously, and false is returned
     * only for a null context or empty key.
     */
    private boolean updateLocalPushDatas(String strKey, List<PushMessageItem> lsAllDatas) {
        boolean bResult = false;

        if (mContext != null && !TextUtils.isEmpty(strKey)) {
            String jsonString = "";

            if (null != lsAllDatas) {
                List<String> lsDatas = new ArrayList<>();
                for (PushMessageItem item : lsAllDatas) {
                    String jsonStr = item.toJsonString();
                    lsDatas.add(jsonStr);
                }

                JSONArray aryObj = new JSONArray(lsDatas);
                jsonString = aryObj.toString();
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(strKey, jsonString);
            editor.commit();

            bResult = true;
        }

        return bResult;
    }

    /**
     * Pulls up to MSG_MAXCOUNT messages; each takes the server read flag, and an unread one is
     * forced unread even if the cached copy was read. The bundle is refreshed once when the pull
     * succeeds.
     */
    public void getMsgboxDatasFromServer() {
        MtopPublic.IMtoper mtopTV = SupportApiBu.api().mtop();
        if (mtopTV != null) {
            MtopPushMsgboxDatasReq req = new MtopPushMsgboxDatasReq();
            req.messageTypeId = "20150203202047";
            req.pageSize = MSG_MAXCOUNT;

            PushMtopPullMessageListener listener = new PushMtopPullMessageListener(new PushMtopPullMessageListener.IReceiveMessageBoxPushMessage() {
                @Override
                public void onReceiveMessageBoxPushMessage(String msgId, String msgContext, boolean isRead) {
                    processReceiverPushMsg( msgId, msgContext, isRead, false, !isRead);
                }

                @Override
                public void onReceiveMessageBoxPushMessageComplete(boolean Success) {
                    mMtopMessageReq.remove(this);
                    if(Success) {
                        ThirdPartyBroadcastRefreshPushMessage();
                    }
                }
            });
            mMtopMessageReq.add(listener);
            mtopTV.sendReq(req, MtopPushMsgboxDatasResp.class, listener);
        }
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    public void registerPushmsgChange(IPushMsgChange notify) {
        if(notify != null && !mlsNotifyPushMsg.contains(notify)) {
            mlsNotifyPushMsg.add(notify);
        }
    }

    public void unregisterPushmsgChange(IPushMsgChange notify) {
        if(notify != null && mlsNotifyPushMsg.contains(notify)) {
            mlsNotifyPushMsg.remove(notify);
        }
    }

    /**
     * Scans all running services for the push client's service class by exact name; false before
     * init.
     */
    public static boolean isAgooServiceRunning() {
        boolean bFlag = false;

        if(mContext != null) {
            ActivityManager myManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningService =
                    myManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningService) {
                if (runningServiceInfo.service.getClassName().equals("com.taobao.agoo.PushService")) {
                    bFlag = true;
                    break;
                }
            }
        }

        return bFlag;
    }

    /**
     * Lets other components hand an intent straight to the receiver logic.
     */
    public void ProcessReceivePushMsgs(Context context, Intent intent) {
        mReceiver.onReceive(context, intent);
    }

    /**
     * Answers and removes every waiter whose stored flag equals isRegister; a waiter stored by
     * enableTaobaoNotify(true, cb) is answered by register, not unregister. Entries are gathered
     * first and removed afterwards so the map is not changed while iterating, and collected
     * callbacks are dropped silently.
     */
    private void broadcastPushMessageState(boolean isRegister, boolean bResult) {
        ArrayList<WeakReference<IPushApi.IPushMsgState>> removeArray = new ArrayList<WeakReference<IPushApi.IPushMsgState>>();
        Iterator<Map.Entry<WeakReference<IPushApi.IPushMsgState>, Boolean>> iter = mPushMsgStateArray.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<WeakReference<IPushApi.IPushMsgState>, Boolean> element = iter.next();
            WeakReference<IPushApi.IPushMsgState> state = element.getKey();
            Boolean aValue = element.getValue();

            if(isRegister == aValue.booleanValue()) {
                removeArray.add(state);
            }
        }

        for(WeakReference<IPushApi.IPushMsgState> weakState : removeArray) {
            mPushMsgStateArray.remove(weakState);

            IPushApi.IPushMsgState state = weakState.get();
            if(state != null) {
                state.onNotifyPushMsgState(bResult);
            }
        }
    }

    /**
     * Merges one message into the cache and skips items without a title. For a click, an existing
     * item with equal title, text and extension means nothing is added, while a match by id or
     * over-type is replaced. Otherwise a match by id or over-type is replaced and its read flag
     * carried over.
     */
    private void processReceiverPushMsg(final String strMsgId, final String strMsgContent,
                                        final boolean bServerReadFlag, final boolean bClicked, final boolean forceMsgUnRead) {
        if (null != strMsgContent) {
            PushMessageItem item = new PushMessageItem(strMsgId, strMsgContent);

            item.mbReadFlag = bServerReadFlag;

            if (TextUtils.isEmpty(item.mTitle)) {
                return;
            }

            // Stored messages are loaded before merging so the match checks see them.
            initLocalPushMsg(false);
            boolean bAddItem = true;
            if (bClicked) {
                for (PushMessageItem itemMsg : mlsPushMsg) {
                    if (itemMsg.mTitle.equalsIgnoreCase(item.mTitle) && itemMsg.mText.equalsIgnoreCase(item.mText) &&
                            itemMsg.mJsonExts.equalsIgnoreCase(item.mJsonExts)) {
                        bAddItem = false;
                        break;
                    }
                    else if ((!TextUtils.isEmpty(item.mMsgId) && !TextUtils.isEmpty(itemMsg.mMsgId) && itemMsg.mMsgId.equalsIgnoreCase(item.mMsgId)) ||
                            (!TextUtils.isEmpty(item.mOverType) && itemMsg.mOverType.equalsIgnoreCase(item.mOverType))) {
                        // Breaking right after removal stops the loop from going on over the
                        // changed list.
                        mlsPushMsg.remove(itemMsg);
                        break;
                    }
                }
            } else {
                for (PushMessageItem itemMsg : mlsPushMsg) {
                    if ((!TextUtils.isEmpty(item.mMsgId) && !TextUtils.isEmpty(itemMsg.mMsgId) && itemMsg.mMsgId.equalsIgnoreCase(item.mMsgId)) ||
                            (!TextUtils.isEmpty(item.mOverType) && itemMsg.mOverType.equalsIgnoreCase(item.mOverType))) {
                        item.mbReadFlag = itemMsg.mbReadFlag;
                        mlsPushMsg.remove(itemMsg);
                        break;
                    }
                }
            }

            if (bAddItem) {
                mlsPushMsg.add(item);

                // forceMsgUnRead is applied first and bClicked last, so a click always leaves the
                // item read.
                if(forceMsgUnRead) {
                    item.mbReadFlag = false;
                }

                if(bClicked) {
                    item.mbReadFlag = true;
                }

                // Expire, sort newest first, then drop the entry at index MSG_MAXCOUNT.
                removeExpiretime(mlsPushMsg);

                SortComparator comp = new SortComparator();
                Collections.sort(mlsPushMsg, comp);

                if (mlsPushMsg.size() > MSG_MAXCOUNT) {
                    mlsPushMsg.remove(MSG_MAXCOUNT);
                }

                if (null != mlsNotifyPushMsg && !mlsNotifyPushMsg.isEmpty()) {
                    for (IPushMsgChange obj : mlsNotifyPushMsg) {
                        obj.onPushMsgChange();
                    }
                }

                String strKey = getSaveKey();
                updateLocalPushDatas(strKey, mlsPushMsg);
            }

            // A new arrival is announced as NOTIFY only if its id is still in the list after
            // expiry and trimming.
            if (!bClicked && bAddItem) {
                boolean bPushMessageExists = false;
                for (PushMessageItem itemMsg : mlsPushMsg) {
                    if (itemMsg.mMsgId.equalsIgnoreCase(item.mMsgId)) {
                        bPushMessageExists = true;
                    }
                }

                if(bPushMessageExists) {
                    ThirdPartyBroadcastPushMessage(item, PushPublic.PushmsgType.NOTIFY);
                }
            }
        }
    }

    /**
     * Forwards one item to the bundle as a system-sourced event; no-op without a live bundle or
     * item.
     */
    private void ThirdPartyBroadcastPushMessage(PushMessageItem aPushMessageItem, PushPublic.PushmsgType aType) {
        if(null != mWeakRefPushBizBu) {
            PushBizBu aPushBizBu = mWeakRefPushBizBu.get();
            if(null!=aPushBizBu && (null!=aPushMessageItem)) {
                aPushBizBu.BroadcastPushMessage(aPushMessageItem, aType, PushPublic.PushmsgClickSource.SYS);
            }
        }
    }

    /**
     * Asks the bundle to refresh its message list; no-op until onPushBundleCreate.
     */
    private void ThirdPartyBroadcastRefreshPushMessage() {
        if(null != mWeakRefPushBizBu) {
            PushBizBu aPushBizBu = mWeakRefPushBizBu.get();
            if(null!=aPushBizBu) {
                aPushBizBu.BroadcastRefreshPushMessage();
            }
        }
    }

    /**
     * Signs params with the current app key through the security guard and returns null when no
     * signature component is available; getAgooSign differs only in the request type.
     */
    public static String getMtopSign(Map<?, ?> params) {
        String sign = null;
        ISecureSignatureComponent ssComp = SecurityGuardManager.getInstance(mContext).getSecureSignatureComp();
        if (ssComp != null) {
            SecurityGuardParamContext paramContext = new SecurityGuardParamContext();
            paramContext.appKey = PushConstDefine.getCurrentAppKey();
            paramContext.requestType = 3;
            paramContext.paramMap = params;
            sign = ssComp.signRequest(paramContext);
        }

        return sign;
    }

    public static String getAgooSign(Map<?, ?> params) {
        String sign = null;
        ISecureSignatureComponent ssComp = SecurityGuardManager.getInstance(mContext).getSecureSignatureComp();
        if (ssComp != null) {
            SecurityGuardParamContext paramContext = new SecurityGuardParamContext();
            paramContext.appKey = PushConstDefine.getCurrentAppKey();
            paramContext.requestType = 14;
            paramContext.paramMap = params;
            sign = ssComp.signRequest(paramContext);
        }

        return sign;
    }

    /**
     * Sends a fixed test report carrying the given task id; only failures are logged.
     */
    public static void testMtop(String taskId, String messageId) {
        MtopProxyRequest request = new MtopProxyRequest();
        request.setApi("mtop.push.msg.report");
        request.setV("1.0");

        if (!TextUtils.isEmpty(taskId)) {
            request.putParams("task_id", taskId);
        }

        request.putParams("messageId", "123");
        request.putParams("mesgStatus", "click");

        TaobaoRegister.sendAsynMtop(mContext, request, new MtopProxyResponseHandler() {
            @Override
            public void onSuccess(String content) {
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                if (null != errCode) {
                    Log.e("sendAsynMTop", errDesc);
                }
            }
        });
    }

    /**
     * Cancels each pending delete, optionally tells its result callback about the cancel, then
     * forgets them all.
     */
    private void cancelAllMtopClearReq(boolean bSendCancel) {
        for(PushMtopDeleteMessagesListener listener : mMtopClearReq) {
            if(listener != null) {
                cancelMtopReq(listener);

                if(bSendCancel) {
                    listener.SendCancelToResultListener();
                }
            }
        }
        mMtopClearReq.clear();
    }

    private void cancelAllMtopMessageReq() {
        for(PushMtopPullMessageListener listener : mMtopMessageReq) {
            if(listener != null ) {
                cancelMtopReq(listener);
            }
        }
        mMtopMessageReq.clear();
    }

    private void cancelAllMtopReq() {
        cancelAllMtopClearReq(true);
        cancelAllMtopMessageReq();
    }

    private void cancelMtopReq(MtopPublic.IMtopListener listener) {
        ISupportApi iSupportApi = SupportApiBu.api();
        if(null != iSupportApi) {
            MtopPublic.IMtoper mtopTV = iSupportApi.mtop();
            if (mtopTV != null) {
                mtopTV.cancelReqIf(listener);
            }
        }

    }

    /**
     * Iterates a copy so entries can leave mMtopClearReq inside the loop; returns true if any
     * request for aIResult was cancelled, without notifying that callback.
     */
    public boolean cancelPushMsgClearResult(IPushApi.IPushMsgClearResult aIResult) {
        boolean result = false;
        HashSet<PushMtopDeleteMessagesListener> listeners = new HashSet<PushMtopDeleteMessagesListener>(mMtopClearReq);
        for(PushMtopDeleteMessagesListener listener : listeners) {
            if(listener.isPushMessageClearResultEqual(aIResult)) {
                cancelMtopReq(listener);
                mMtopClearReq.remove(listener);
                result = true;
            }
        }

        return result;
    }


    public void onPushBundleCreate(PushBizBu aPushBizBu) {
        this.mWeakRefPushBizBu = new WeakReference<PushBizBu>(aPushBizBu);
    }

    /**
     * Cancels pending pulls and deletes, and delete callers receive a cancel.
     */
    public void onPushBundleDestroy() {
        cancelAllMtopReq();
    }

    /**
     * Holder class: the instance is created when getInstance first touches it.
     */
    private static class ProcessThirdPartyInstance {
        private static ProcessThirdParty mInstanceObj= new ProcessThirdParty();

        public static ProcessThirdParty getProcessThirdPartyInstance() {
            return mInstanceObj;
        }
    }

    public static ProcessThirdParty getInstance() {
        return ProcessThirdPartyInstance.getProcessThirdPartyInstance();
    }

    private class SortComparator implements Comparator<PushMessageItem> {
        @Override
        public int compare(PushMessageItem lhs, PushMessageItem rhs) {
            // Descending by mTime: lhs 100 and rhs 250 give 150, so lhs sorts after rhs and newer
            // items come first.
            return (int)(rhs.mTime-lhs.mTime);
        }
    }
}
