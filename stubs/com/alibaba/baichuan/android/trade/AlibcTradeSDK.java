// Stub: stand-in for the maker's Baichuan trade SDK (not served; a trade service, not rebuilt):
// asyncInit records the context and reports success on the main thread; a null context fails.
package com.alibaba.baichuan.android.trade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    private static volatile boolean sDebug;
    private static volatile Context sCtx;

    public static void trunOnDebug() {
        sDebug = true;
    }

    public static void asyncInit(final Context ctx, final AlibcTradeInitCallback cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ctx == null) {
                    if (cb != null) {
                        cb.onFailure(-1, "null context");
                    }
                    return;
                }
                sCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
                if (cb != null) {
                    cb.onSuccess();
                }
            }
        });
    }
}
