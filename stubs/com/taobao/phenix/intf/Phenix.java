/*
 * Stand-in for the Phenix image loader (maker's SDK, not served): loads a picture from an http(s)
 * url, a file path or a SchemeInfo resource url on a worker thread and answers on the main thread.
 */
package com.taobao.phenix.intf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Phenix {
    private static final Phenix sInst = new Phenix();

    private Context mContext;
    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    public static Phenix instance() {
        return sInst;
    }

    public Phenix with(Context context) {
        mContext = context.getApplicationContext();
        return this;
    }

    Context context() {
        return mContext;
    }

    public PhenixCreator load(String url) {
        return new PhenixCreator(this, url);
    }

    public boolean cancel(PhenixTicket ticket) {
        if (null == ticket) {
            return false;
        }
        ticket.cancel();
        return true;
    }
}
