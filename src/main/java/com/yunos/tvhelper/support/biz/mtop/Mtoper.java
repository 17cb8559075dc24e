/*
 * Sends requests described by MtopPublic request objects and routes each answer back to the
 * listener that asked. sendReq records a pending entry, builds the mtop call from the request's
 * reflected fields and hands the entry along as context. The finish callback moves to the main
 * thread, where onResp removes the entry, classifies the outcome, stores good answers in MtopCache
 * and calls the listener. cancelReqIf only removes entries, so a cancelled request still runs but
 * its answer is dropped. One static instance is created before use and freed at the end.
 */
package com.yunos.tvhelper.support.biz.mtop;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * Sends MtopPublic requests through the mtop client. Each request's public fields become the
 * JSON data of the call; the answer's "data" is parsed into the response class the caller names
 * and handed to the caller's listener on the main thread. A request whose listener was cancelled
 * in the meantime is dropped silently.
 */
public class Mtoper implements MtopPublic.IMtoper {

    // -- COMMON --

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Runs once before getInst; it also creates MtopCache, which both onResp and tryGetCachedResp
     * use.
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new Mtoper();
    }

    /**
     * Clears the static first, so getInst asserts during teardown. It then empties the pending
     * list, so answers arriving later are dropped as cancelled.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            Mtoper inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static Mtoper getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private Mtoper() {
        LogEx.i(tag(), "hit");
        MtopCache.createInst();
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        synchronized (mPendings) {
            mPendings.clear();
        }
        MtopCache.freeInstIf();
    }

    private static Mtoper mInst;

    // -- COMMON --


    // -- BIZ --

    public static final String PARAM_SYSTEM_INFO = "system_info";

    /**
     * One sent request. The object itself travels as the mtop request context and comes back in
     * onFinished. Since equals is not overridden, only this exact object in mPendings marks the
     * request as still wanted.
     */
    private static class PendingReq {
        final MtopPublic.MtopBaseReq mReq;
        final Class<? extends MtopPublic.IMtopDo> mRespCls;
        final MtopPublic.IMtopListener mListener;

        PendingReq(MtopPublic.MtopBaseReq req, Class<? extends MtopPublic.IMtopDo> respCls,
                   MtopPublic.IMtopListener listener) {
            mReq = req;
            mRespCls = respCls;
            mListener = listener;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Every access locks the list itself, since the finish callback and callers may use it from
     * different threads.
     */
    private final List<PendingReq> mPendings = new LinkedList<>();

    @Override
    public <T extends MtopPublic.IMtopDo> void sendReq(MtopPublic.MtopBaseReq req, Class<T> respCls,
                                                      MtopPublic.IMtopListener<T> listener) {
        AssertEx.logic(null != req && null != respCls && null != listener);

        final PendingReq pending = new PendingReq(req, respCls, listener);
        // Added before the validity check, so an invalid request is still reported through onResp
        // and can be cancelled like any other.
        synchronized (mPendings) {
            mPendings.add(pending);
        }

        if (!req.checkValidMtopDo()) {
            LogEx.w(tag(), "invalid req: " + req);
            // Posted rather than called directly, so the listener never hears back inside sendReq
            // and always hears on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onResp(pending, null);
                }
            });
            return;
        }

        MtopRequest mtopReq = new MtopRequest();
        mtopReq.setApiName(req._getApiName());
        mtopReq.setVersion(req._getApiVer());
        mtopReq.setNeedEcode(req._needEcode());
        mtopReq.setNeedSession(req._needSession());
        mtopReq.setData(reqData(req));
        LogEx.i(tag(), "send req: " + req + ", data: " + mtopReq.getData());

        // The PendingReq is the request context, which is how the finish callback knows which
        // request answered.
        Mtop.instance(LegoApp.ctx())
            .build(mtopReq, LegoApp.ttid())
            .reqContext(pending)
            .addListener(mFinishListener)
            .asyncRequest();
    }

    @Override
    public <T extends MtopPublic.IMtopDo> void tryGetCachedResp(MtopPublic.MtopBaseReq req, Class<T> respCls,
                                                               MtopPublic.IMtopListener<T> listener) {
        AssertEx.logic(null != req && null != respCls && null != listener);
        // No pending entry is made here, so cancelReqIf cannot stop it, and the listener is called
        // on the caller's thread rather than posted.
        T resp = MtopCache.getInst().get(req, respCls);
        if (null != resp && resp.checkValidMtopDo()) {
            listener.onMtopSucc(req, resp, MtopPublic.MtopDataSource.CACHE);
        }
    }

    @Override
    public void cancelReqIf(MtopPublic.IMtopListener<?> listener) {
        synchronized (mPendings) {
            // Compares by reference and removes every request of that listener. The network calls
            // still finish, but onResp finds no entry for them.
            for (Iterator<PendingReq> it = mPendings.iterator(); it.hasNext(); ) {
                if (it.next().mListener == listener) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public boolean isPendingReq(MtopPublic.IMtopListener<?> listener) {
        synchronized (mPendings) {
            for (PendingReq iter : mPendings) {
                if (iter.mListener == listener) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The request's parameters as a JSON object: every public instance field but the API
     * description, plus the system info for a TvhMtopReq.
     */
    private String reqData(MtopPublic.MtopBaseReq req) {
        JSONObject data = new JSONObject();
        // getFields includes inherited public fields, so public parameters declared in a
        // superclass are sent too.
        for (Field field : req.getClass().getFields()) {
            if (!MtopPublic.MtopBaseReq.isParamField(field)) {
                continue;
            }
            try {
                Object val = field.get(req);
                // Null fields are left out of the JSON rather than sent as null.
                if (null != val) {
                    data.put(field.getName(), val);
                }
            } catch (IllegalAccessException e) {
                LogEx.e(tag(), "read field " + field.getName() + " failed: " + e);
            }
        }
        // A request that has its own system_info field keeps that value. Otherwise the description
        // is added as a JSON string, not a nested object, for example
        // "system_info":"{\"app_package\":...}".
        if (req instanceof MtopPublic.TvhMtopReq && !data.containsKey(PARAM_SYSTEM_INFO)) {
            data.put(PARAM_SYSTEM_INFO, JSON.toJSONString(TvhSysinfoUtil.getInst().getTvhSysinfo()));
        }
        return JSON.toJSONString(data);
    }

    /**
     * Called on a worker thread of the mtop client; the rest goes on in the main thread.
     */
    private final MtopListener mFinishListener = new MtopCallback.MtopFinishListener() {
        @Override
        public void onFinished(final MtopFinishEvent event, final Object context) {
            // onFinished runs on an mtop worker thread, so all result handling is moved to the
            // main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onResp((PendingReq) context, event.getMtopResponse());
                }
            });
        }
    };

    /**
     * @param mtopResp null when the request was never sent
     */
    @SuppressWarnings("unchecked")
    private void onResp(PendingReq pending, MtopResponse mtopResp) {
        boolean stillPending;
        synchronized (mPendings) {
            // Removal also acts as the cancellation check. It is false when cancelReqIf or
            // closeObj already took the entry, and it also keeps any request from being reported
            // twice.
            stillPending = mPendings.remove(pending);
        }
        if (!stillPending) {
            LogEx.i(tag(), "req cancelled: " + pending.mReq);
            return;
        }

        MtopPublic.MtopErr err = null;
        MtopPublic.IMtopDo resp = null;
        String strData = null;
        // The check order decides the error: not sent, then network failure, then unreadable body,
        // then server failure code, then unusable data. For example, an API failure with an empty
        // body reports ERR_TVH_INVALID_RESP, not ERR_MTOP_API.
        if (null == mtopResp) {
            err = MtopPublic.MtopErr.ERR_TVH_INVALID_REQ;
        } else if (mtopResp.isNetworkError()) {
            err = MtopPublic.MtopErr.ERR_MTOP_NETWORK;
        } else {
            JSONObject root = parseBody(mtopResp.getBytedata());
            if (null == root) {
                err = MtopPublic.MtopErr.ERR_TVH_INVALID_RESP;
            } else if (!mtopResp.isApiSuccess()) {
                err = MtopPublic.MtopErr.ERR_MTOP_API;
            } else {
                // data is read as text and parsed again into the response class. A missing data
                // key leaves resp null and ends in ERR_TVH_INVALID_RESP.
                strData = root.getString("data");
                try {
                    resp = (null != strData) ? JSON.parseObject(strData, pending.mRespCls) : null;
                } catch (JSONException | ClassCastException | NumberFormatException e) {
                    LogEx.e(tag(), "parse resp failed: " + e);
                }
                if (null == resp || !resp.checkValidMtopDo()) {
                    err = MtopPublic.MtopErr.ERR_TVH_INVALID_RESP;
                }
            }
        }

        if (null != err) {
            LogEx.w(tag(), "req " + pending.mReq + " failed: " + err
                    + (null != mtopResp ? ", " + mtopResp.getRetCode() + ", " + mtopResp.getRetMsg() : ""));
            pending.mListener.onMtopFailed(pending.mReq, err);
        } else {
            LogEx.i(tag(), "req " + pending.mReq + " succ");
            // Only successful answers are saved, and what is saved is the data text alone, not the
            // whole body.
            MtopCache.getInst().save(pending.mReq, strData);
            pending.mListener.onMtopSucc(pending.mReq, resp, MtopPublic.MtopDataSource.NETWORK);
        }
    }

    private JSONObject parseBody(byte[] body) {
        // An empty or missing body counts as unreadable, so the failure is ERR_TVH_INVALID_RESP
        // even if the server code was a failure.
        if (null == body || 0 == body.length) {
            return null;
        }
        try {
            // Text that is not a JSON object ends in the catch below and is also treated as
            // unreadable.
            return JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException | ClassCastException e) {
            LogEx.e(tag(), "malformed body: " + e);
            return null;
        }
    }

    // -- BIZ --
}
