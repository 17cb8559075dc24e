/*
 * Sends every HTTP request through one OkHttpClient, with 15 s connect and 30 s read timeouts, and
 * delivers each result according to the callback's kind. mPendings maps each callback to its
 * single Pending call: request replaces the entry, cancel removes it, and deliver reports only
 * while the entry is still the one it was made for. Worker-thread callbacks get the raw response
 * on OkHttp's thread. JSON and fastjson callbacks get a parsed body posted to the main thread.
 * freeInstIf cancels whatever is still waiting.
 */
package com.yunos.tvhelper.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One HTTP client for the app. Each callback waits for at most one request; a new request with a
 * callback that still waits cancels the old one.
 */
public class OkHttp {

    private static OkHttp mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new OkHttp();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            OkHttp bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static OkHttp getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Pairs a call with its own state object, so a late result from a replaced call can be told
     * apart from the current one.
     */
    private static class Pending {
        final Call mCall;
        final OkHttpDef.ReqStat mStat = new OkHttpDef.ReqStat();

        Pending(Call call) {
            mCall = call;
        }
    }

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own lock, because entries are added and removed on the caller's thread,
     * OkHttp's threads and the main thread.
     */
    private final Map<OkHttpDef.IOkHttpCb, Pending> mPendings = new HashMap<>();

    private OkHttp() {
        mClient.setConnectTimeout(15, TimeUnit.SECONDS);
        mClient.setReadTimeout(30, TimeUnit.SECONDS);
    }

    private void closeObj() {
        Object[] cbs;
        synchronized (mPendings) {
            // Keys are copied first and cancelled afterwards, because cancel removes entries and
            // would break an iteration over the live key set.
            cbs = mPendings.keySet().toArray();
        }
        for (Object cb : cbs) {
            cancel((OkHttpDef.IOkHttpCb) cb);
        }
    }

    public void request(Request req, OkHttpDef.IOkHttpCb cb) {
        request(req, cb, null);
    }

    public void request(final Request req, final OkHttpDef.IOkHttpCb cb, final Object userData) {
        AssertEx.logic(null != req);
        AssertEx.logic(null != cb);
        LogEx.i(tag(), "request: " + req.urlString());

        // Any request still waiting with this callback is cancelled first, so one callback never
        // receives two answers.
        cancel(cb);
        final Call call = mClient.newCall(req);
        final Pending pending = new Pending(call);
        synchronized (mPendings) {
            mPendings.put(cb, pending);
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogEx.w(tag(), "failed: " + req.urlString() + ", " + e);
                deliver(req, cb, pending, null, userData);
            }

            @Override
            public void onResponse(Response response) {
                deliver(req, cb, pending, response, userData);
            }
        });
    }

    /**
     * Marks the callback's request canceling and cancels it; its main-thread callback won't come.
     */
    public void cancel(OkHttpDef.IOkHttpCb cb) {
        Pending pending;
        synchronized (mPendings) {
            pending = mPendings.remove(cb);
        }
        if (null != pending) {
            // The flag is set before the call is cancelled, so a result that is already on its way
            // sees it and is dropped.
            pending.mStat.setCanceling();
            pending.mCall.cancel();
        }
    }

    /**
     * The state of the callback's request; one that waits for nothing reads as canceling.
     */
    public OkHttpDef.ReqStat getReqStat(OkHttpDef.IOkHttpCb cb) {
        synchronized (mPendings) {
            Pending pending = mPendings.get(cb);
            if (null != pending) {
                return pending.mStat;
            }
        }
        // A fresh state already marked canceling, so a caller polling an unknown or finished
        // callback reads it as not waiting.
        OkHttpDef.ReqStat idle = new OkHttpDef.ReqStat();
        idle.setCanceling();
        return idle;
    }

    private void deliver(final Request req, final OkHttpDef.IOkHttpCb cb, final Pending pending,
                         Response response, final Object userData) {
        if (cb instanceof OkHttpDef.IOkHttpCb.IOkHttpWorkerThreadCb) {
            // An HTTP error status is handed on as null, and that response is still closed in
            // finally.
            Response ok = (null != response && response.isSuccessful()) ? response : null;
            try {
                if (!pending.mStat.isCanceling()) {
                    ((OkHttpDef.IOkHttpCb.IOkHttpWorkerThreadCb) cb).onHttpResp(req, ok, userData);
                }
            } finally {
                closeQuietly(response);
                // The entry is removed only if it still belongs to this call; a newer request by
                // the same callback keeps its own entry.
                removeIf(cb, pending);
            }
            return;
        }

        // readBody reads and closes the body here, on OkHttp's thread, so only the parsed result
        // goes to the main thread.
        String body = readBody(response);
        Object parsed = null;
        if (null != body) {
            // A body that isn't JSON leaves parsed null, and the callback receives that like a
            // failed request.
            if (cb instanceof OkHttpDef.IOkHttpCb.IOkHttpJsonCb) {
                try {
                    parsed = new JSONObject(body);
                } catch (Exception e) {
                    LogEx.w(tag(), "not json: " + req.urlString());
                }
            } else if (cb instanceof OkHttpDef.IOkHttpCb.IOkHttpFastJsonCb) {
                try {
                    OkHttpDef.IOkHttpDo respDo = JSON.parseObject(body,
                            ((OkHttpDef.IOkHttpCb.IOkHttpFastJsonCb<?>) cb).getRespCls());
                    // A parsed object that fails checkValid is treated like a parse failure and
                    // handed on as null.
                    if (null != respDo && respDo.checkValid()) {
                        parsed = respDo;
                    } else {
                        LogEx.w(tag(), "invalid resp: " + req.urlString());
                    }
                } catch (Exception e) {
                    LogEx.w(tag(), "parse failed: " + req.urlString() + ", " + e);
                }
            }
        }

        final Object result = parsed;
        mMainHandler.post(new Runnable() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void run() {
                // Checked again on the main thread, because a cancel or a newer request between
                // posting and running must drop this result. removeIf clears the entry before the
                // callback runs, so the callback may start a new request with itself.
                if (pending.mStat.isCanceling() || !removeIf(cb, pending)) {
                    return;
                }
                if (cb instanceof OkHttpDef.IOkHttpCb.IOkHttpJsonCb) {
                    ((OkHttpDef.IOkHttpCb.IOkHttpJsonCb) cb).onHttpResp(req, (JSONObject) result, userData);
                } else if (cb instanceof OkHttpDef.IOkHttpCb.IOkHttpFastJsonCb) {
                    ((OkHttpDef.IOkHttpCb.IOkHttpFastJsonCb) cb).onHttpResp(req, (OkHttpDef.IOkHttpDo) result);
                }
            }
        });
    }

    /**
     * Removes cb only when its entry is this pending, and returns whether it did, which tells
     * deliver that the result is still wanted.
     */
    private boolean removeIf(OkHttpDef.IOkHttpCb cb, Pending pending) {
        synchronized (mPendings) {
            if (mPendings.get(cb) == pending) {
                mPendings.remove(cb);
                return true;
            }
            return false;
        }
    }

    private String readBody(Response response) {
        if (null == response) {
            return null;
        }
        try {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        } finally {
            // The body is closed in every case, including after string() has read it.
            closeQuietly(response);
        }
    }

    private static void closeQuietly(Response response) {
        if (null != response && null != response.body()) {
            try {
                response.body().close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
