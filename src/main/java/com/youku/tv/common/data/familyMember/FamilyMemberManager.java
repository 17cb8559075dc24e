/*
 * Keeps the family member for the logged-in user in memory and tells listeners when it changes.
 * State is reloaded from FamilyAccountFetcher on creation, on each login change reported by
 * AccountUtil, and on each local broadcast of the family-account change action. A reload while
 * logged in goes through getResult, which parses the stored JSON into an EAccountInfo. It then
 * passes to updateAccountInfo, which stores the member and notifies listeners only when it differs
 * from the current one. While logged out, the member is set to null directly.
 */
package com.youku.tv.common.data.familyMember;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.common.account.FamilyAccountFetcher;
import com.youku.tv.common.data.familyMember.entity.EAccountInfo;
import com.youku.tv.common.interfaces.IFamilyMemberChangeListener;
import com.youku.tv.common.utils.AccountUtil;
import com.youku.uikit.UIKitConfig;
import com.youku.uikit.utils.SystemUtil;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.manager.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FamilyMemberManager implements FamilyAccountFetcher.IFamilyAccountFetcher, AccountUtil.OnAccountStateChangedListener {
    private static final String TAG = "FamilyMemberManager";

    private static FamilyMemberManager mInstance;
    private List<EAccountInfo> mAccountInfoList = new ArrayList<EAccountInfo>();
    /**
     * Kept in registration order; duplicates are allowed, and each copy is notified.
     */
    private List<IFamilyMemberChangeListener> mChangeListeners = new ArrayList<IFamilyMemberChangeListener>();
    /**
     * Null means no user is logged in, no member is stored, or the first asynchronous load has not
     * answered yet.
     */
    private EAccountInfo mCurrentAccountInfo;

    /**
     * When a user is logged in, the first load answers later on the pool thread, so
     * getCurrentAccountInfo can still return null right after construction.
     */
    private FamilyMemberManager() {
        initLocalBroadcast();
        AccountUtil.getInstance().registerAccountStateListener(this);
        getFamilyAccountInfoFromLocal();
    }

    /**
     * Created lazily on the first call; creating it registers the broadcast receiver and the
     * account listener and starts a load.
     */
    public static FamilyMemberManager getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        mInstance = new FamilyMemberManager();
        return mInstance;
    }

    private void initLocalBroadcast() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(FamilyAccountFetcher.FamilyAccountState.FAMILY_ACCOUNT_CHANGE_ACTION);
            LocalBroadcastManager.getInstance(UIKitConfig.getAppContext()).registerReceiver(mBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            Log.w(TAG, "initLocalBroadcast error", e);
        }
    }

    private void unInitLocalBroadcast() {
        try {
            LocalBroadcastManager.getInstance(UIKitConfig.getAppContext()).unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            Log.w(TAG, "unInitLocalBroadcast error", e);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcastReceiver(intent);
        }
    };

    /**
     * The command extra is only logged; any broadcast carrying the action triggers a full reload.
     */
    private void handleBroadcastReceiver(Intent intent) {
        String command = intent.getStringExtra(FamilyAccountFetcher.FamilyAccountState.FAMILY_ACCOUNT_CHANGE_COMMAND);
        if (BusinessConfig.DEBUG) {
            Log.d(TAG, "handleBroadcastReceiver command " + command);
        }
        getFamilyAccountInfoFromLocal();
    }

    @Override
    public void onAccountStateChanged() {
        if (BusinessConfig.DEBUG) {
            Log.d(TAG, "onAccountStateChanged isLogin = " + LoginManager.instance().isLogin());
        }
        getFamilyAccountInfoFromLocal();
    }

    /**
     * When logged in, the result comes back later through getResult on the fetcher's pool thread.
     * When logged out, listeners receive null synchronously on the calling thread.
     */
    public void getFamilyAccountInfoFromLocal() {
        if (LoginManager.instance().isLogin()) {
            FamilyAccountFetcher.getInstance().getLogedFamilyAccount(
                LoginManager.instance().getYoukuID(), this);
        } else {
            updateAccountInfo(null);
        }
    }

    @Override
    public void getResult(String result) {
        if (BusinessConfig.DEBUG) {
            Log.d(TAG, "FamilyAccountFetcher getResult: " + result);
        }
        // Empty or missing text means no member is stored, so the current member is cleared.
        if (TextUtils.isEmpty(result)) {
            updateAccountInfo(null);
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            EAccountInfo accountInfo = new EAccountInfo();
            // optString yields an empty string for a missing key, so a stored object without
            // picUrl gives picUrl "" rather than null, and later equality checks compare against
            // that empty string.
            accountInfo.id = object.optString("id");
            accountInfo.nickName = object.optString("nickName");
            accountInfo.picUrl = object.optString("picUrl");
            accountInfo.ytid = object.optString("ytid");
            updateAccountInfo(accountInfo);
        } catch (Exception e) {
            // Malformed JSON leaves the current member unchanged and notifies no one.
            Log.w(TAG, "FamilyAccountFetcher getResult failed: " + SystemUtil.getSimpleMsgOfThrowable(e));
        }
    }

    public void addFamilyMemberChangeListener(IFamilyMemberChangeListener listener) {
        mChangeListeners.add(listener);
    }

    public void removeFamilyMemberChangeListener(IFamilyMemberChangeListener listener) {
        mChangeListeners.remove(listener);
    }

    public EAccountInfo getCurrentAccountInfo() {
        return mCurrentAccountInfo;
    }

    /**
     * Returns early when old and new are both null or are equal under EAccountInfo.equals, which
     * compares id, nickName, picUrl and ytid. Example: current member A and info null;
     * A.equals(null) is false, so the member becomes null and each listener receives null.
     */
    public void updateAccountInfo(EAccountInfo info) {
        // 如果账户没变
        if ((mCurrentAccountInfo == null && info == null) || (mCurrentAccountInfo != null && mCurrentAccountInfo.equals(info))) {
            return;
        }
        mCurrentAccountInfo = info;
        if (mChangeListeners.size() > 0) {
            // Iterates over a copy, so a listener that adds or removes itself inside
            // onFamilyMemberChanged does not disturb the loop.
            List<IFamilyMemberChangeListener> list = new ArrayList<IFamilyMemberChangeListener>(mChangeListeners);
            Iterator<IFamilyMemberChangeListener> iterator = list.iterator();
            while(iterator.hasNext()){
                iterator.next().onFamilyMemberChanged(info);
            }
        }
    }

    public EAccountInfo getTestData() {
        EAccountInfo info = new EAccountInfo();
        info.id = "1";
        info.nickName = "爸爸";
        info.ytid = LoginManager.instance().getYoukuID();
        info.picUrl = "https://img.alicdn.com/tfs/TB1fhxSnaL7gK0jSZFBXXXZZpXa-124-125.png";
        return info;
    }
}
