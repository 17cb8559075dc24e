/*
 * Wraps the WebView CookieManager for reading and writing cookies by URL. On API 10 devices only,
 * it also replaces the platform WebSyncManager's private handler so that syncFromRamToFlash runs
 * every five minutes. onCreate must run first: it creates the CookieSyncManager instance that the
 * handler swap reads through reflection, and it turns cookie acceptance on. The swap runs on a
 * WVThreadPool thread, waits for the platform handler to appear, and then installs SyncHandler on
 * the same looper. SyncHandler reschedules itself after each sync.
 */
package android.taobao.windvane;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.windvane.thread.WVThreadPool;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * * 处理Cookie相关问题
 * 
 */
public class WVCookieManager {

    private static final String TAG = "WVCookieManager";

    /**
     * Message code that the sync handler listens for. The API 10 swap replaces this default with
     * the platform's own SYNC_MESSAGE value once it reads it.
     */
    private static int SYNC_MESSAGE = 101; //webkit
    /**
     * Delay between syncs: 5 × 60 × 1000 = 300000 ms.
     */
    private static int SYNC_LATER_INTERVAL = 5 * 60 * 1000;

    public static void onCreate(Context context) {
        // createInstance has to come before any CookieSyncManager.getInstance call, including the
        // reflective ones in tweakWebSyncHandler.
        CookieSyncManager.createInstance(context);
        if(Build.VERSION.SDK_INT == 10){
            tweakWebSyncHandler();
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

    }

    /**
     * 返回指定URL下的cookie
     */
    public static String getCookie(String url) {
        // A null or empty URL returns null without touching CookieManager. Only the URL is logged,
        // never the cookie.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String cookie = CookieManager.getInstance().getCookie(url);
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, "get cookie, url: " + url);
        }
        return cookie;
    }

    /**
     * 为指定URL设置Cookie
     */
    public static void setCookie(String url, String value) {
        // A null or empty URL or a null value is ignored; an empty value string is still passed
        // on.
        if (TextUtils.isEmpty(url) || value == null) {
            return;
        }
        
        if(TaoLog.getLogStatus()) {
            TaoLog.i(TAG, "set cookie, url: " + url);
        }
        
        CookieManager.getInstance().setCookie(url, value);
    }
    
    /**
     * 处理 API 10 手机的SyncHandler异常。
     */
    private static void tweakWebSyncHandler() {
        WVThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the platform's private static message code, so the new handler removes
                    // and posts the same code the framework uses.
                    Field syncMessage = Class.forName("android.webkit.WebSyncManager").getDeclaredField("SYNC_MESSAGE");
                    syncMessage.setAccessible(true);

                    SYNC_MESSAGE = (Integer) syncMessage.get(null);
                    Field field = Class.forName("android.webkit.WebSyncManager").getDeclaredField("mHandler");
                    field.setAccessible(true);

                    Handler syncHandler = (Handler) field.get(CookieSyncManager.getInstance());
                    // Polls up to five times, 300 ms apart (at most 1.5 s of sleeping), because
                    // the platform handler may not exist yet. If it is still null after that, the
                    // swap is skipped.
                    for (int i = 0; i < 5; i++) {
                        if (syncHandler == null) {
                            Thread.sleep(300);
                            syncHandler = (Handler) field.get(CookieSyncManager.getInstance());
                        } else {
                            if (TaoLog.getLogStatus()) {
                                TaoLog.d(TAG, "tweakWebSyncHandler sys handler is create success." + i);
                            }
                            break;
                        }
                    }
                    if (syncHandler == null) {
                        TaoLog.d(TAG, "tweakWebSyncHandler sys handler is not create.");
                        return;
                    }
                    // Cancels the old handler's pending sync before the field is replaced, leaving
                    // the replacement's schedule as the one in effect.
                    syncHandler.removeMessages(SYNC_MESSAGE);
                    // The replacement shares the old handler's looper, so syncs keep running on
                    // the same thread.
                    WVCookieManager.SyncHandler myHandler = new WVCookieManager.SyncHandler(syncHandler.getLooper());
                    field.set(CookieSyncManager.getInstance(), myHandler);

                    // The first sync fires after 300000 ms; SyncHandler schedules the later ones
                    // itself.
                    Message msg = myHandler.obtainMessage(SYNC_MESSAGE);
                    myHandler.sendMessageDelayed(msg, SYNC_LATER_INTERVAL);
                    if (TaoLog.getLogStatus()) {
                        TaoLog.v(TAG, "tweakWebSyncHandler syncHandler: " + syncHandler);
                    }

                } catch (Throwable e) {
                    // Any failure, such as a missing private field or class, is logged and ends
                    // the swap.
                    TaoLog.e(TAG, "tweakWebSyncHandler exception: " + e);
                }
            }
        });
    }

    /**
     * Stands in for the platform sync handler. On each SYNC_MESSAGE it calls the private
     * syncFromRamToFlash on the CookieSyncManager instance and posts the next message five minutes
     * later; other message codes are ignored.
     */
    static class SyncHandler extends Handler {
        public SyncHandler(Looper looper) {
            super(looper);
        }

        @TargetApi(9)
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SYNC_MESSAGE) {
                if (TaoLog.getLogStatus()) {
                    TaoLog.v("SyncHandler", "*** WebSyncManager sync *** handle message: " + msg.what);
                }
                try {
                    if (Build.VERSION.SDK_INT >= 9){
                        Method syncMethod = Class.forName("android.webkit.WebSyncManager").getDeclaredMethod("syncFromRamToFlash");
                        syncMethod.setAccessible(true);
                        syncMethod.invoke(CookieSyncManager.getInstance());
                    }
                } catch (Throwable e) {
                    TaoLog.e("SyncHandler", "handleMessage exception: " + e);
                }

                // The next sync is scheduled even when this one threw, so a single failure does
                // not stop the periodic loop.
                Message newmsg = obtainMessage(SYNC_MESSAGE);
                sendMessageDelayed(newmsg, SYNC_LATER_INTERVAL);
            }
        }
    }
}
