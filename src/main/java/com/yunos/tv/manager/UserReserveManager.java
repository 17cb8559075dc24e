/*
 * Reserves either an on-demand program or a live item for the logged-in user through two MTop
 * calls run on ThreadPool, then shows a toast on the bound Activity, notifies an optional state
 * listener, records the reservation in a local store and reports the outcome through a per-call
 * callback. When the user is logged out, the doReserve methods set a pending flag, register a
 * lifecycle watcher and a login listener, and open the login page. A later login event replays the
 * pending reservation from the fields saved by the last doReserve call. The watcher drops the
 * login listener if the login page closes without login, and releases everything when a home or
 * detail page is destroyed.
 */
package com.yunos.tv.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.common.common.ThreadPool;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.config.BusinessMtopConst;
import com.yunos.tv.dao.BusinessMTopDao;
import com.yunos.tv.entity.LiveReservations;
import com.yunos.tv.entity.UserReservations;
import com.yunos.tv.feedback.FeedbackManager;
import com.yunos.tv.utils.SystemProUtils;

import java.util.Map;
import java.util.Set;

import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

public class UserReserveManager {

    private static final String TAG = "UserReserveManager";
    private static final String API_CREATE_RESERVATION_PRO = "mtop.booth.account.subscribe";
    private static final String API_CREATE_RESERVATION_LIVE = "mtop.youku.rooster.reservationservice.rerserver";

    /**
     * Set by the last doReserveLive call and read again on the worker thread and on login replay,
     * so a pending live retry uses the latest id and extras.
     */
    private String mLiveid;
    private Map<String, String> mExtra;
    /**
     * Same role for the program path: set by doReserveProgram and read when the background task
     * actually runs.
     */
    private UserReservations mUserReservations;
    /**
     * Only invoked from callbackStates, which does nothing unless an Activity is bound, so without
     * an Activity the listener never hears results.
     */
    private OnReserveStateChangedListener mOnStateChangedListener;
    /**
     * Set only when the constructor receives an Activity; it hosts the toasts, is passed to
     * forceLogin, and is cleared by release.
     */
    private Activity mActivity = null;

    /**
     * 保存状态,用户未登录，到登录页面
     */
    private boolean isNoProLogin = false;
    /**
     * Pending-login markers: set when a reserve was requested while logged out, checked by the
     * account listener to replay it, and cleared in the finally of ReserveProgram or ReserveLive
     * once the task has been scheduled.
     */
    private boolean isNoLiveLogin = false;

    public interface OnReserveStateChangedListener {
        /**
         * 预约状态变化
         *
         * @param isSucc 预约是否成功
         * @param result 预约接口返回的结果
         */
        void onStateChanged(boolean isSucc, int result);
    }

    /**
     * A non-Activity context, such as an Application, leaves mActivity null, which suppresses
     * toasts and state-listener callbacks.
     */
    public UserReserveManager(Context context) {
        if (BusinessConfig.DEBUG) {
            Log.d(TAG, "UserReserveManager context:" + context);
        }

        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }


    /**
     * A null reservation or empty id fails at once with false. When logged out, back also gets
     * false immediately even though login replay may still make the reservation later; that replay
     * passes a null callback.
     */
    public void doReserveProgram(UserReservations UserReservations, OnReserveEndCallBack back) {
        Log.d(TAG, "doReserveProgram:");

        mUserReservations = UserReservations;

        if (mUserReservations == null) {
            Log.e(TAG, "mUserReservations return:");

            if (back != null) {
                back.onFinalReserve(false);
            }
            return;
        }

        if (TextUtils.isEmpty(mUserReservations.id)) {
            Log.e(TAG, "mUserReservations id return:");

            if (back != null) {
                back.onFinalReserve(false);
            }
            return;
        }

        if (!LoginManager.instance().isLogin()) {
            isNoProLogin = true;

            checkLogin();

            if (back != null) {
                back.onFinalReserve(false);
            }
        } else {
            ReserveProgram(back);
        }
    }

    /**
     * Schedules createReservation on ThreadPool, so callBack runs on a worker thread, not the UI
     * thread. The catch covers only a failure to schedule; errors inside the task never reach it.
     */
    private void ReserveProgram(final OnReserveEndCallBack callBack) {
        Log.d(TAG, "ReserveProgram isNoLogin=" + isNoProLogin);
        try {
            ThreadPool.execute(new Runnable() {
                public void run() {
                    // Result codes 0 and 1 both count as success and store the reservation;
                    // anything else, including the -1 returned on network or parse failure, is a
                    // failure. Code 0 also selects its own toast in callbackStates.
                    final int result = createReservation(mUserReservations.id);
                    boolean isRet = true;
                    if (result == 0) {
                        callbackStates(true, false, result);
                        NetReservationDataManager.getInstance().addId(mUserReservations);
                    } else if (result == 1) {
                        callbackStates(true, false, result);
                        NetReservationDataManager.getInstance().addId(mUserReservations);
                    } else {
                        isRet = false;
                        callbackStates(false, false, result);
                    }

                    if (callBack != null) {
                        callBack.onFinalReserve(isRet);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            if (callBack != null) {
                callBack.onFinalReserve(false);
            }
        } finally {
            if (isNoProLogin) {
                isNoProLogin = false;
            }
        }
    }

    /**
     * Sends program id, login id, device id and license as a synchronous request, so it must run
     * off the UI thread. Returns data.result only if the raw text contains the success marker,
     * otherwise -1. Example: a successful reply whose data holds result 1 yields 1; a reply
     * without data, or with a non-object data (optInt on null throws and is caught), yields -1.
     */
    private static int createReservation(String programId) {
        int result = -1;
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("program_id", programId);
            jobj.put("ytid", LoginManager.instance().getLoginID());
            jobj.put("utdid", BusinessConfig.getUtDid(BusinessConfig.getApplicationContext()));
            jobj.put("license", SystemProUtils.getLicense());
        } catch (Exception e) {
            Log.w(TAG, "createReservation", e);
        }

        if (BusinessConfig.DEBUG) {
            Log.d(TAG, "createReservation: programId = " + programId);
        }
        String jsonret = BusinessMTopDao.syncMTopRequestString(API_CREATE_RESERVATION_PRO, BusinessMtopConst.API_VERSION_1, SystemProUtils.getUUID(),
                jobj, "", FeedbackManager.getYoukuDomain(), false, false, false);
        if (BusinessConfig.DEBUG) {
            Log.d(TAG, "createReservation: result = " + jsonret);
        }

        if (!TextUtils.isEmpty(jsonret) && jsonret.contains("SUCCESS::调用成功")) {
            try {
                JSONObject obj = new JSONObject(jsonret);
                if (obj.has("data")) {
                    JSONObject data = obj.optJSONObject("data");

                    result = data.optInt("result", -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    //预约直播
    public void doReserveLive(String liveid, Map<String, String> extra, OnReserveEndCallBack back) {
        // liveid and extra are kept in fields because the worker task and login replay read them
        // later; an empty id returns without invoking back.
        Log.d(TAG, "doReserveLive:");

        mLiveid = liveid;
        mExtra = extra;

        if (TextUtils.isEmpty(mLiveid)) {
            Log.e(TAG, "mLiveid null return:");
            return;
        }

        if (!LoginManager.instance().isLogin()) {
            isNoLiveLogin = true;

            checkLogin();

            if (back != null) {
                back.onFinalReserve(false);
            }
        } else {
            ReserveLive(back);
        }
    }

    /**
     * Same flow as ReserveProgram but with a boolean outcome; callbackStates receives -1 so the
     * program-only toast chosen by result 0 is never shown here.
     */
    private void ReserveLive(final OnReserveEndCallBack callBack) {
        Log.d(TAG, "ReserveLive isNoLogin=" + isNoLiveLogin);
        try {
            ThreadPool.execute(new Runnable() {
                public void run() {
                    boolean result = createLiveReservation(mLiveid, mExtra);
                    if (result) {
                        callbackStates(true, true, -1);
                        // Extras carrying a programId key cause the reservation to be stored with
                        // the program reservations under mLiveid; otherwise it goes to the live
                        // reservation store.
                        if (mExtra != null && mExtra.containsKey("programId")) {
                            //保存预约正片信息
                            Log.d(TAG, "ReserveLive save program live=");
                            UserReservations reservation = new UserReservations(mLiveid, "", "");
                            NetReservationDataManager.getInstance().addId(reservation);
                        } else {
                            //保存预约直播信息
                            LiveReservations lReservations = new LiveReservations();
                            lReservations.liveId = mLiveid;
                            NetLiveReservationManager.getInstance().addId(lReservations);
                        }

                    } else {
                        callbackStates(false, true, -1);
                    }

                    if (callBack != null) {
                        callBack.onFinalReserve(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            if (callBack != null) {
                callBack.onFinalReserve(false);
            }
        } finally {
            if (isNoLiveLogin) {
                isNoLiveLogin = false;
            }
        }
    }

    /**
     * Returns true when the reply contains the success marker and data.model.success is true, or
     * when the return code reports the content as already reserved, so repeating a reservation
     * still counts as success. Every other outcome, including any exception, gives false.
     */
    private static boolean createLiveReservation(String liveId, Map<String, String> extra) {
        boolean result = false;
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("bizId", 34);
            jobj.put("contentId", liveId);
            jobj.put("contentType", "LIVE");
            jobj.put("deviceType", "OTT");
            jobj.put("deviceId", SystemProUtils.getUUID());
            jobj.put("need_token", true);
            jobj.put("system_info", BusinessConfig.getSystemInfo(true).toString());

            // Each extras entry is copied into a JSON object that is sent as a string field rather
            // than a nested object; e.g. {programId=42} becomes extraInfo
            // "{\"programId\":\"42\"}".
            if (extra != null && extra.size() > 0) {
                JSONObject extraObj = new JSONObject();

                Set<String> key = extra.keySet();
                for (String k : key) {
                    extraObj.put(k, extra.get(k));
                }

                jobj.put("extraInfo", extraObj.toString() );
            }

            if (BusinessConfig.DEBUG) {
                Log.d(TAG, "createLiveReservation: liveId = " + liveId);
            }
            String jsonret = null;

            MtopResponse response = BusinessMTopDao.getMtopResponse(API_CREATE_RESERVATION_LIVE, BusinessMtopConst.API_VERSION_1, SystemProUtils.getUUID(),
                    jobj, "", FeedbackManager.getYoukuDomain(), false, false, true, false, true);
            if(response != null) {
                Log.d(TAG, "getPlayListData: result 1111= ");
                try {
                    // The body arrives as raw bytes and is decoded as UTF-8 so the same text
                    // marker check as the program path can be applied.
                    byte[] body = response.getBytedata();
                    if(body != null) {
                        jsonret = new String(body,"UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (BusinessConfig.DEBUG) {
                Log.d(TAG, "createLiveReservation: result = " + jsonret);
            }


            if (!TextUtils.isEmpty(jsonret) && jsonret.contains("SUCCESS::调用成功")) {
                try {
                    JSONObject obj = new JSONObject(jsonret);
                    if (obj.has("data")) {
                        JSONObject data = obj.optJSONObject("data");
                        // A data object without model falls through to the final return of false.
                        if (data != null && data.has("model")) {
                            JSONObject model = data.optJSONObject("model");
                            if (BusinessConfig.DEBUG) {
                                Log.d(TAG, "createLiveReservation: model = " + model.toString());
                            }
                            return model.optBoolean("success", false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(response != null && "CONTENT_ID_BEEN_RESERVERED".equals(response.getRetCode())) {
                /**
                 * 已经预约
                 */
                Log.w(TAG, "CONTENT_ID_BEEN_RESERVERED also");

                // Reached only when the success marker is absent; the decision uses the response's
                // return code, not the body.
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG, "createLiveReservation", e);
        }

        return result;
    }

    /**
     * Shows one toast on the UI thread: result 0 wins over the flags, then success splits into
     * live and program wording, and failure gets the retry wording. The listener is then notified
     * on the UI thread with the same arguments. Nothing happens when no Activity is bound or after
     * release.
     */
    private void callbackStates(final boolean isSucc, final boolean isLive, final int result) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (result == 0) {
                        Toast.makeText(mActivity, "预约成功! 节目上新时公众号第一时间提醒", Toast.LENGTH_LONG).show();
                    } else if (isSucc) {
                        if (isLive) {
                            Toast.makeText(mActivity, "预约成功,上线后通知您!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mActivity, "预约成功!", Toast.LENGTH_LONG).show();
                        }
                    } else if (!isSucc) {
                        Toast.makeText(mActivity, "预约失败，稍后再试!", Toast.LENGTH_LONG).show();
                    }
                    if (mOnStateChangedListener != null) {
                        mOnStateChangedListener.onStateChanged(isSucc, result);
                    }
                }
            });
        }
    }


    public void setOnReserveStateChangedListener(OnReserveStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    /**
     * Unparseable input is logged and yields 0.
     */
    private long strToLong(String sid) {
        long lid = 0;
        try {
            lid = Long.valueOf(sid);
        } catch (Exception e) {
            YLog.e(TAG, "===strToLong=Exception=");
        }
        return lid;
    }

    /**
     * Receives the outcome of one doReserve call, either on the calling thread for immediate
     * failures or on a ThreadPool worker for network results.
     */
    public interface OnReserveEndCallBack {
        void onFinalReserve(boolean isSuc);
    }

    /**
     * Non-null only while the login listener is registered; checkLogin and releaseAccount use it
     * as the registration marker for the shared mOnAccountStateChangedListener instance.
     */
    LoginManager.OnAccountStateChangedListener mAccountStateChangedListener = null;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = null;


    /**
     * On any account change while logged in, replays whichever reservations are pending, with no
     * callback; both run if both flags are set.
     */
    LoginManager.OnAccountStateChangedListener mOnAccountStateChangedListener = new LoginManager.OnAccountStateChangedListener() {
        @Override
        public void onAccountStateChanged() {
            Log.d(TAG, "onAccountStateChanged:");

            if (LoginManager.instance().isLogin()) {
                if (isNoProLogin) {
                    ReserveProgram(null);
                }

                if (isNoLiveLogin) {
                    ReserveLive(null);
                }
            }
        }
    };

    /**
     * Each watcher is registered once until released, so repeated logged-out attempts only reopen
     * the login page.
     */
    private void checkLogin() {
        //监听登录成功状态
        if(mActivityLifecycleCallbacks == null) {
            mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks(){
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (BusinessConfig.DEBUG) {
                        Log.d(TAG, "onActivityDestroyed=" + activity);
                    }

                    if (activity != null) {
                        String  name = activity.getLocalClassName();
                        if(!TextUtils.isEmpty(name) && name.contains("PassportActivity")) {
                            // Closing the login page while still logged out unregisters the login
                            // listener, so a later login elsewhere no longer replays the
                            // reservation; the pending flag itself stays set.
                            if(!LoginManager.instance().isLogin()) {//登录页面取消了登录
                                releaseAccount();
                            }
                        }
                        // Matches any destroyed activity whose class name contains these words,
                        // not only mActivity, and then tears everything down.
                        if(!TextUtils.isEmpty(name) && (name.contains("HomeActivity") || name.contains("DetailActivity"))) {
                            release();
                        }
                    }
                }
            };

            BusinessConfig.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }

        if(mAccountStateChangedListener == null) {
            mAccountStateChangedListener = mOnAccountStateChangedListener;
            LoginManager.instance().registerLoginChangedListener(mAccountStateChangedListener);
        }

        //调用登录页面
        if (BusinessConfig.DEBUG) {
            Log.d(TAG, "UserReserveManager mActivityRef:" + mActivity);
        }

        LoginManager.instance().forceLogin(mActivity, "liveOrder");
    }

    /**
     * Unregisters both watchers and drops the Activity; tasks already running still call their
     * callbacks but show no toast and reach no state listener. A later logged-out doReserve
     * registers the watchers again through checkLogin.
     */
    public void release() {
        releaseAccount();

        releaseLife();

        mActivity = null;
    }


    private void releaseLife() {
        if (BusinessConfig.DEBUG) {
            Log.d(TAG, "releaseLife=");
        }
        if (mActivityLifecycleCallbacks != null) {
            BusinessConfig.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            mActivityLifecycleCallbacks = null;
        }
    }

    private void releaseAccount() {
        if (BusinessConfig.DEBUG) {
            Log.d(TAG, "releaseAccount=");
        }

        if (mAccountStateChangedListener != null) {
            LoginManager.instance().unregisterLoginChangedListener(mAccountStateChangedListener);
            mAccountStateChangedListener = null;
        }
    }
}
