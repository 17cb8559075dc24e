/*
 * Stand-in for the push SDK's registration entry (the maker's push service, not served). There is
 * no push server here: settings are kept, registration never completes (no device id), binding a
 * user and proxied mtop calls report failure "NO_PUSH_SERVER".
 */
package com.taobao.agoo;

import android.content.Context;

import org.android.agoo.client.Mode;
import org.android.agoo.client.MtopProxyRequest;
import org.android.agoo.client.MtopProxyResponseHandler;

public class TaobaoRegister {
    public static final String ERR_NO_SERVER = "NO_PUSH_SERVER";

    private static Mode sMode = Mode.TAOBAO;
    private static String sAppKey;
    private static boolean sDebug;
    private static int sNotificationIcon;
    private static boolean sSound;
    private static boolean sVibrate;

    public static void setAgooMode(Context ctx, Mode mode) {
        sMode = mode;
    }

    public static void setDebug(Context ctx, boolean debug, boolean perf) {
        sDebug = debug;
    }

    public static void setNotificationIcon(Context ctx, int icon) {
        sNotificationIcon = icon;
    }

    public static void setNotificationSound(Context ctx, boolean sound) {
        sSound = sound;
    }

    public static void setNotificationVibrate(Context ctx, boolean vibrate) {
        sVibrate = vibrate;
    }

    /** Asks for registration; without a push server it never completes. */
    public static void register(Context ctx, String appKey, String ttid) {
        sAppKey = appKey;
    }

    public static void unregister(Context ctx) {
        sAppKey = null;
    }

    public static boolean isRegistered(Context ctx) {
        return false;
    }

    /** The push device id; none without registration. */
    public static String getRegistrationId(Context ctx) {
        return null;
    }

    public static void bindUser(Context ctx, String userId, IBindUser callback) {
        if (null != callback) {
            callback.onFailure(ERR_NO_SERVER, "no push server");
        }
    }

    public static void unBindUser(Context ctx, IBindUser callback) {
        if (null != callback) {
            callback.onFailure(ERR_NO_SERVER, "no push server");
        }
    }

    public static void sendAsynMtop(Context ctx, MtopProxyRequest request) {
        sendAsynMtop(ctx, request, null);
    }

    public static void sendAsynMtop(Context ctx, MtopProxyRequest request, MtopProxyResponseHandler handler) {
        if (null != handler) {
            handler.onFailure(ERR_NO_SERVER, "no push server for " + request.getApi());
        }
    }
}
