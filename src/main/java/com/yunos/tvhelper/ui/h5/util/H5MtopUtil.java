/*
 * Sends Mtop requests for H5 pages and returns the answer to the page's WindVane callback. One
 * process-wide instance is made by createInst and dropped by freeInst. Each request gets a
 * sequence number that serves both as the Mtop request context and as its key in mReqs. The finish
 * listener takes the entry out of mReqs and posts it to a Handler, which calls success with the
 * data's "result" string or calls error. closeObj empties mReqs, so responses that arrive later
 * are dropped.
 */
package com.yunos.tvhelper.ui.h5.util;

import android.os.Handler;
import android.os.Message;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.util.SparseArray;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.lego.LegoApp;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

import org.json.JSONException;
import org.json.JSONObject;

public class H5MtopUtil {
    private static H5MtopUtil mInst;
    /**
     * Each request takes the current value as its number, then the value is incremented.
     */
    private int mReqSeq;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * object, so page callbacks run on that thread.
     */
    private H5UIHandler mH5UIHandler = new H5UIHandler(this);
    private MtopListener mMtopListener = new MtopCallback.MtopFinishListener() {
        @Override
        public void onFinished(MtopFinishEvent finishedEvent, Object context) {
            H5ReqInfo info;
            // The get and remove happen under one lock, so each entry is delivered at most once;
            // an entry cleared by closeObj returns null and is ignored.
            synchronized (mReqs) {
                info = mReqs.get((Integer) context);
                mReqs.remove((Integer) context);
            }
            if (null == info) {
                return;
            }
            info.response = finishedEvent.getMtopResponse();
            mH5UIHandler.sendMessage(mH5UIHandler.obtainMessage(info.reqSeq, info));
        }
    };

    /**
     * Guarded by synchronizing on itself; holds the requests still waiting for a response, keyed
     * by sequence number.
     */
    private SparseArray<H5ReqInfo> mReqs = new SparseArray<>();

    public static void createInst() {
        // A second createInst without freeInst in between fails this assertion.
        AssertEx.logic(null == mInst);
        mInst = new H5MtopUtil();
    }

    public static H5MtopUtil getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return (null != mInst);
    }

    public static void freeInst() {
        if (null != mInst) {
            // The static reference is cleared before closeObj, so haveInst returns false while the
            // old instance is closing.
            H5MtopUtil tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public H5MtopUtil() {
        mH5UIHandler = new H5UIHandler(this);
    }

    public void closeObj() {
        synchronized (mReqs) {
            mReqs.clear();
        }
    }

    public void sendMtopRequest(String apiName, String apiData, boolean isNeedEcode, WVCallBackContext wvCallbackContext) {
        MtopRequest mtopRequest = new MtopRequest();
        mtopRequest.setApiName(apiName);
        // The API version is always "1.0"; setNeedEcode is called only when isNeedEcode is true.
        mtopRequest.setVersion("1.0");
        mtopRequest.setData(apiData);
        if (isNeedEcode) {
            mtopRequest.setNeedEcode(true);
        }

        final int reqSeq = mReqSeq++;

        H5ReqInfo info = new H5ReqInfo();
        info.wvCallbackContext = wvCallbackContext;
        info.apiName = apiName;

        // The entry is stored before the request is sent, so a fast response still finds it.
        synchronized (mReqs) {
            mReqs.put(reqSeq, info);
        }

        Mtop.instance(LegoApp.ctx())
            .build(mtopRequest, LegoApp.ttid())
            .reqContext(reqSeq)
            .addListener(mMtopListener)
            .asyncRequest();
    }

    public class H5ReqInfo {
        public int reqSeq;
        public String apiName;
        public WVCallBackContext wvCallbackContext;
        public MtopResponse response;
    }

    private static class H5UIHandler extends Handler {
        private H5MtopUtil mThis;
        public H5UIHandler(H5MtopUtil self) {
            mThis = self;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            H5ReqInfo info = (H5ReqInfo) msg.obj;
            // Success needs a non-null response marked as an API success. For example, data
            // {"result":"ok"} gives success("ok"), and data without "result" throws JSONException
            // and calls error().
            if ((null != info.response) && info.response.isApiSuccess()) {
                JSONObject dataJsonObject = info.response.getDataJsonObject();
                try {
                    String result = dataJsonObject.getString("result");
                    info.wvCallbackContext.success(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    info.wvCallbackContext.error();
                }
            } else {
                info.wvCallbackContext.error();
            }
        }
    }
}
