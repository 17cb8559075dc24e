/*
 * Public calls all go through request, which sets the API name, version 1.0 and the body.
 * startRequest then marks the request as needing the session, sends it as an asynchronous POST and
 * hands the finish event back through the main looper. The shared context is set only by
 * initMtopSDKTVhelper, so that must run before any request. A null listener makes a call
 * fire-and-forget, which is how deviceLogout works.
 */
package com.youku.videochatsdk.mtop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youku.videochatsdk.apiData.ApiData;
import com.youku.videochatsdk.utils.VCLog;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * The video chat cloud calls (room token, invitations, friends, device info) over mtop. Each call
 * builds its body with ApiData and reports to its listener (which may be null) on the main thread:
 * success, an error the API answered (onNormalError), or a network/system error.
 */
public class MTopSDK {
    private static final String TAG = "MTopSDK";

    public static final String API_ROOM_TOKEN = "mtop.youku.tvvideocall.rtc.room.token";
    public static final String API_ROOM_NOTIFY = "mtop.youku.tvvideocall.rtc.room.notify";
    public static final String API_ROOM_MEMBERS = "mtop.youku.tvvideocall.rtc.room.members";
    public static final String API_FRIENDS_LIST = "mtop.youku.tvvideocall.friend.list";
    public static final String API_DEVICE_UPDATE = "mtop.youku.tvvideocall.device.update";
    public static final String API_DEVICE_LOGOUT = "mtop.youku.tvvideocall.device.logout";
    public static final String VERSION = "1.0";

    /**
     * Set only in initMtopSDKTVhelper, and passed to Mtop.instance by every startRequest.
     */
    private static Context sContext;
    /**
     * Bound to the main looper at class load, so results reach listeners on the UI thread whatever
     * thread the mtop finish arrives on.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface OnMTopCallbackListener {
        void onSuccess(MtopResponse response);

        void onNormalError(MtopResponse response);

        void onSystemError(MtopResponse response);
    }

    public static void initMtopSDKTVhelper(Context context) {
        try {
            // Prefers the application context so this static field doesn't keep a passed Activity
            // alive. It falls back to the given context when getApplicationContext returns null.
            sContext = context == null ? null : context.getApplicationContext();
            if (sContext == null) {
                sContext = context;
            }
            // Any exception here is only logged, and callers get no signal that init failed.
            Mtop.instance(sContext);
        } catch (Exception e) {
            VCLog.e(TAG, "initMtopSDKTVhelper failed: " + e);
        }
    }

    public static void startRequest(MtopRequest request, final OnMTopCallbackListener listener) {
        // A null request is dropped silently and the listener is never called.
        if (request == null) {
            return;
        }
        // Set here for every call, so each request carries the login session without the builders
        // having to ask for it.
        request.setNeedSession(true);
        VCLog.d(TAG, "startRequest " + request.getApiName() + " data=" + request.getData());
        Mtop.instance(sContext).build(request, null).reqMethod(MethodEnum.POST)
                .addListener(new MtopCallback.MtopFinishListener() {
                    @Override
                    public void onFinished(MtopFinishEvent event, Object context) {
                        final MtopResponse response = event == null ? null : event.getMtopResponse();
                        // With no listener the response is dropped; deviceLogout relies on this.
                        if (listener == null) {
                            return;
                        }
                        // called on the mtop client's worker thread; the listener runs on the main thread
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The order of checks matters. A null response counts as a system
                                // error, so onSystemError can receive null and must check for it.
                                // Only a non-null response that is neither a success nor a network
                                // or system error reaches onNormalError.
                                if (response != null && response.isApiSuccess()) {
                                    listener.onSuccess(response);
                                } else if (response == null || response.isNetworkError() || response.isSystemError()) {
                                    listener.onSystemError(response);
                                } else {
                                    listener.onNormalError(response);
                                }
                            }
                        });
                    }
                }).asyncRequest();
    }

    private static void request(String api, String data, OnMTopCallbackListener listener) {
        MtopRequest request = new MtopRequest();
        request.setApiName(api);
        request.setVersion(VERSION);
        request.setData(data);
        startRequest(request, listener);
    }

    /** A new room (roomId empty, toUser the phone numbers called) or the token of a room. */
    public static void getRoomToken(String roomId, String toUser, OnMTopCallbackListener listener) {
        // Null is turned into an empty roomId, so ApiData always gets a non-null room.
        request(API_ROOM_TOKEN, ApiData.getTokenData(roomId == null ? "" : roomId, toUser), listener);
    }

    public static void inviteFriends(String roomId, String toUsers, OnMTopCallbackListener listener) {
        // All the invitation actions go to the same notify API. Only the body ApiData builds tells
        // them apart, and the other side receives those same type words as ACCS messages.
        request(API_ROOM_NOTIFY, ApiData.getInviteData(roomId, toUsers), listener);
    }

    public static void agreeInvite(String roomId, String fromUser, OnMTopCallbackListener listener) {
        request(API_ROOM_NOTIFY, ApiData.getAgreeInviteData(roomId, fromUser), listener);
    }

    public static void rejectInvite(String roomId, String fromUser, OnMTopCallbackListener listener) {
        request(API_ROOM_NOTIFY, ApiData.getRejectInviteData(roomId, fromUser), listener);
    }

    public static void busyInvite(String roomId, String fromUser, OnMTopCallbackListener listener) {
        request(API_ROOM_NOTIFY, ApiData.getBusyInviteData(roomId, fromUser), listener);
    }

    public static void unInvite(String roomId, String toUsers, OnMTopCallbackListener listener) {
        request(API_ROOM_NOTIFY, ApiData.getUnInviteData(roomId, toUsers), listener);
    }

    public static void cancleInvite(String roomId, String toUsers, OnMTopCallbackListener listener) {
        request(API_ROOM_NOTIFY, ApiData.getCancelInviteData(roomId, toUsers), listener);
    }

    public static void getRoomList(String roomId, OnMTopCallbackListener listener) {
        request(API_ROOM_MEMBERS, ApiData.getRoomMembers(roomId), listener);
    }

    public static void getFriendsList(String token, String ottPid, OnMTopCallbackListener listener) {
        // A null or empty ottPid is sent as OTT_DEFAULT.
        request(API_FRIENDS_LIST, ApiData.getFreindsListData(token, TextUtils.isEmpty(ottPid) ? "OTT_DEFAULT" : ottPid), listener);
    }

    public static void updateDeviceInfo(String stoken, String deviceType, String utdid, OnMTopCallbackListener listener) {
        request(API_DEVICE_UPDATE, ApiData.getUpdateDeviceInfoData(stoken, deviceType, utdid), listener);
    }

    public static void deviceLogout() {
        // No listener is passed, so the outcome is never reported to anyone.
        request(API_DEVICE_LOGOUT, ApiData.getDeviceLogout(), null);
    }
}
