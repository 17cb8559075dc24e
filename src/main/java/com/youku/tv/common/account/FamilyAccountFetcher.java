/*
 * Stores and reads, per login id, the JSON text of the currently chosen family account in the
 * private SharedPreferences file named by FAMILY_ACCOUNT_KEY. Reads and writes with a non-empty id
 * run on ThreadPool and report back through IFamilyAccountFetcher.getResult on that task's thread,
 * so callers must not expect the callback before the call returns. Each id has its own entry,
 * keyed by the id, an underscore and CURRENT_FAMILY_ACCOUNT: for example, id "42" maps to
 * "42_current_family_account".
 */
package com.youku.tv.common.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.tv.common.common.ThreadPool;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.config.BusinessConfig;

import org.json.JSONObject;

public class FamilyAccountFetcher {
    private static final String TAG = "FamilyAccountFetcher";

    /**
     * Names the local broadcast action for a family account change and its string extra;
     * FamilyMemberManager registers for this action and reloads its state on each broadcast.
     */
    public static final class FamilyAccountState {
        public static final String FAMILY_ACCOUNT_CHANGE_ACTION = "com.yunos.family.account.action.change";
        public static final String FAMILY_ACCOUNT_CHANGE_COMMAND = "command";
    }

    /**
     * Callback shared by the read and the write; the result is the stored JSON text, or null when
     * there is none.
     */
    public interface IFamilyAccountFetcher {
        public void getResult(String result);
    }

    //shared perferences 默认使用Context.MODE_PRIVATE
    private static final String FAMILY_ACCOUNT_KEY = "family_account_key";
    private static final String CURRENT_FAMILY_ACCOUNT = "current_family_account";
    private static volatile FamilyAccountFetcher sInstance;

    /**
     * Every call takes the class lock before the null check, so only one instance is created even
     * when first calls run concurrently.
     */
    public static FamilyAccountFetcher getInstance() {
        synchronized (FamilyAccountFetcher.class) {
            if (sInstance == null) {
                sInstance = new FamilyAccountFetcher();
            }
        }
        return sInstance;
    }

    /**
     * An empty or null ytid reports null at once on the calling thread. Otherwise the lookup runs
     * on the pool and reports null when nothing has been saved for that id.
     */
    public void getLogedFamilyAccount(final String ytid, final IFamilyAccountFetcher familyAccountFetcher) {
        if (TextUtils.isEmpty(ytid)) {
            if (familyAccountFetcher != null) {
                familyAccountFetcher.getResult(null);
            }
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String logedFamilyAccount = BusinessConfig.getApplicationContext().
                    getSharedPreferences(FAMILY_ACCOUNT_KEY, Context.MODE_PRIVATE).
                    getString(ytid + "_" + CURRENT_FAMILY_ACCOUNT, null);
                if (BusinessConfig.DEBUG) {
                    YLog.d(TAG, "==logedFamilyAccount==" + logedFamilyAccount);
                }
                if (familyAccountFetcher != null) {
                    familyAccountFetcher.getResult(logedFamilyAccount);
                }
            }
        });
    }

    /**
     * Writes jsonObject's text under the id's key, or removes the key when jsonObject is null,
     * then reports the written text (null after a removal). An empty ytid returns without any
     * callback, unlike the getter. apply() updates the in-memory preferences at once, so a later
     * read sees the new value before the disk write ends.
     */
    public void updateLogedFamilyAccount(final String ytid, final JSONObject jsonObject, final IFamilyAccountFetcher familyAccountFetcher) {
        if (TextUtils.isEmpty(ytid)) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            public void run() {
                if (BusinessConfig.DEBUG) {
                    if (null != jsonObject) {
                        Log.d(TAG, "jsonObject:" + jsonObject.toString());
                    }
                }
                SharedPreferences preferences = BusinessConfig.getApplicationContext().
                    getSharedPreferences(FAMILY_ACCOUNT_KEY, Context.MODE_PRIVATE);
                String jsonString = null;
                if (jsonObject != null) {
                    jsonString = jsonObject.toString();
                    preferences
                        .edit()
                        .putString(ytid + "_" + CURRENT_FAMILY_ACCOUNT, jsonString)
                        .apply();
                } else {
                    preferences.edit().remove(ytid + "_" + CURRENT_FAMILY_ACCOUNT).apply();
                }
                if (familyAccountFetcher != null) {
                    familyAccountFetcher.getResult(jsonString);
                }
            }
        });
    }

}
