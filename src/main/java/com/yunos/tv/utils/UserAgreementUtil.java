/*
 * Keeps the user's agreement choice in a private shared preference and caches it in a static
 * field. Registered callbacks are told whenever the choice is set, and startAgreementPage opens
 * the agreement page through a view intent.
 */
package com.yunos.tv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.yunos.tv.dmode.AliTvConfig;
import com.yunos.tv.dmode.DModeManager;

import java.util.ArrayList;
import java.util.List;

public class UserAgreementUtil {
    public static interface AgreeStateCallback {
        public void onStateChange(boolean isAgree);
    }

    private static final String TAG = "AgreementUtil";
    /**
     * 0 means not yet read; 1 is agreed and -1 refused, the only values setUserAgree stores.
     */
    private static int mAgreeState = 0;
    private static List<AgreeStateCallback> callbacks = new ArrayList<AgreeStateCallback>();

    public synchronized static boolean isUserAgree(@NonNull Context context) {
        boolean agree = false;

        // The preference is read only while the cache is 0; the default -1 makes an absent entry
        // count as not agreed and stops later reads.
        if(mAgreeState == 0){
            SharedPreferences sp = context.getSharedPreferences("UserAgreed", Context.MODE_PRIVATE);
            mAgreeState = sp.getInt("agree_state", -1);
        }
        Log.i(TAG, "isUserAgree:" + mAgreeState);
        if (mAgreeState > 0) {
            agree = true;
        } else {
            agree = false;
        }

        return agree;

    }

    public synchronized static void setUserAgree(@NonNull Context context, boolean agree) {
        mAgreeState = agree ? 1 : -1;
        SharedPreferences sp = context.getSharedPreferences("UserAgreed", Context.MODE_PRIVATE);
        // commit writes synchronously; the callbacks then run on the caller's thread while the
        // class lock is still held.
        sp.edit().putInt("agree_state", mAgreeState).commit();
        Log.i(TAG, "setUserAgree:" + mAgreeState);
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onStateChange(agree);
        }
    }

    public synchronized static void registAgreeStateCallback(AgreeStateCallback callback) {
        if (callback != null) {
            // No duplicate check, so a callback added twice is called twice per change.
            callbacks.add(callback);
        }
    }

    public synchronized static boolean removeAgreeStateCallback(AgreeStateCallback callback) {
        if (callback != null) {
            return callbacks.remove(callback);
        } else {
            return false;
        }
    }

    public synchronized static void clearAgreeStateCallback(AgreeStateCallback callback) {
        callbacks.clear();
    }

    public static void startAgreementPage(@NonNull Context context){
        String scheme = "yunostv_yingshi://agreement";
        // In D-mode the scheme is rewritten by DModeManager before it is parsed.
        scheme = AliTvConfig.getInstance().isDModeType() ? DModeManager.replaceScheme(scheme) : scheme;
        Uri uri = Uri.parse(scheme);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
