/*
 * Sends app store requests as HTTP POSTs and routes each reply back to its caller. sendReq
 * serializes the request to JSON and URL-encodes it as the reqData form field. It then starts an
 * HttpTask and records the request, listener and expected response type in mHttpTasks, keyed by
 * that task. When the task finishes, mHttpTaskListener removes the entry, parses and checks the
 * body, and calls the listener once with either a response or null, plus an error kind.
 * removeReqIf drops a pending entry and cancels its task.
 */
package com.yunos.tvhelper.appstore.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yunos.tv.lib.ali_tvsharelib.all.http.HttpTask;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;

public class AsHttpMgr {

    private static AsHttpMgr mInst = new AsHttpMgr();

    public static void createInst() {
    }

    public static void freeInstIf() {
    }

    public static AsHttpMgr getInst() {
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private AsHttpMgr() {
        LogEx.i(tag(), "hit");
    }

    /**
     * respType must be the Gson type of AsHttpRespWrapper parameterised with the concrete response
     * class, because the parsed object is read as that wrapper and its result is cast to
     * AsHttpBaseResp. The returned HttpTask is the key for removeReqIf.
     */
    public Object sendReq(AsHttpBaseReq asReq, AsHttpReqListener listener, Type respType) {
        AssertEx.logic(asReq != null);
        AssertEx.logic(listener != null);
        AssertEx.logic(respType != null);

        String jstr = mGson.toJson(asReq);
        LogEx.i(tag(), asReq.getClass().getSimpleName() + ": " + jstr);

        try {
            // The JSON travels as a form field, so it is URL-encoded; for example {"a":1} becomes
            // reqData=%7B%22a%22%3A1%7D.
            jstr = "reqData=" + URLEncoder.encode(jstr, "UTF8");
        }
        catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex); // never happen
        }

        HttpTask atask = new HttpTask(HttpTask.HttpReqType.POST); // post request
        // When the system property tvhelper.appstore.url is set, it replaces the built-in
        // endpoint.
        atask.setUrl(System.getProperty("tvhelper.appstore.url", "http://tvapps.vendor.example/as.htm"));
        atask.setTaskListener(mHttpTaskListener);

        atask.setReqData(jstr.getBytes());
        atask.execute();

        // save info, so listener can get
        AsHttpTaskData ret = mHttpTasks.put(atask, new AsHttpTaskData(asReq, listener, respType));
        AssertEx.logic(ret == null); // ret always be null

        return atask;
    }

    /**
     * Returns false when the task is unknown or already answered, because onTaskResult removes the
     * entry first; only a still-pending task is cancelled.
     */
    public boolean removeReqIf(Object key) {
        AssertEx.logic(key instanceof HttpTask);
        HttpTask atask = (HttpTask)key;

        AsHttpTaskData existed = mHttpTasks.remove(atask);
        boolean found = existed != null;
        if (found) {
            atask.new_cancel(true);
        }

        return found;
    }

    private HttpTask.HttpTaskListener mHttpTaskListener = new HttpTask.HttpTaskListener() {
        @Override
        public void onTaskResult(HttpTask atask, byte[] buf) {
            AssertEx.logic(atask != null);

            AsHttpErr emErr;
            AsHttpBaseResp resp = null;

            AssertEx.logic(mHttpTasks != null);
            // Removing the entry means each reply is handled once, and removeReqIf can then tell
            // that the task has finished.
            AsHttpTaskData taskData = mHttpTasks.remove(atask);
            AssertEx.logic(taskData != null);

            // Each check breaks out at its first failure. An empty body gives NetworkErr. Bad
            // JSON, a missing result or a resultCode other than 1000 give SrvErr. A failing
            // isValidResp gives InvalidResp.
            do {
                if (buf == null || buf.length <= 0) {
                    emErr = AsHttpErr.NetworkErr;
                    break;
                }

                String jstr = new String(buf);

                AsHttpRespWrapper<?> wrapper;
                try {
                    wrapper = mGson.fromJson(jstr, taskData.mRespType);
                }
                catch (JsonSyntaxException ex) {
                    LogEx.e(tag(), "Exception on fromJson: " + ex.toString() + ", gson str: " + jstr);
                    emErr = AsHttpErr.SrvErr;
                    break;
                }

                if (wrapper == null || wrapper.result == null) {
                    LogEx.e(tag(), "null result, gson str: " + jstr);
                    emErr = AsHttpErr.SrvErr;
                    break;
                }

                resp = (AsHttpBaseResp)wrapper.result;
                LogEx.i(tag(), "http result code: " + resp.resultCode + ", result msg: " + resp.resultMsg);

                if (resp.resultCode != 1000) {
                    emErr = AsHttpErr.SrvErr;
                    break;
                }

                // isValidResp may also change the response, for example by stripping a logo url or
                // dropping invalid list items.
                if (!resp.isValidResp()) {
                    emErr = AsHttpErr.InvalidResp;
                    break;
                }

                emErr = AsHttpErr.NoErr;

            } while (false);

            // On any error the listener gets null, never a partly checked response.
            if (emErr != AsHttpErr.NoErr) {
                resp = null;
            }

            taskData.mListener.onHttpResp(taskData.mReq, resp, emErr);
        }
    }; // mHttpTaskListener

    private Gson mGson = new Gson();

    private class AsHttpTaskData {
        public AsHttpBaseReq mReq;
        public AsHttpReqListener mListener;
        public Type mRespType;

        public AsHttpTaskData(AsHttpBaseReq asReq, AsHttpReqListener listener, Type respType) {
            AssertEx.logic(asReq != null);
            AssertEx.logic(listener != null);
            AssertEx.logic(respType != null);

            mReq = asReq;
            mListener = listener;
            mRespType = respType;
        }
    }

    private HashMap<HttpTask, AsHttpTaskData> mHttpTasks = new HashMap<HttpTask, AsHttpTaskData>();

    /**
     * Failure kinds passed to the listener; getErrStr looks up each one's string resource in the
     * given Context.
     */
    public enum AsHttpErr {
        NoErr(R.string.as_httpfailedreason_noerr),
        NetworkErr(R.string.as_httpfailedreason_networkerr),
        SrvErr(R.string.as_httpfailedreason_srverr),
        InvalidResp(R.string.as_httpfailedreason_invalidresp);

        private int mErrID;

        AsHttpErr(int errID) {
            mErrID = errID;
        }

        public String getErrStr(Context ctx) {
            return ctx.getString(mErrID);
        }
    }

    public interface AsHttpReqListener {
        void onHttpResp(AsHttpBaseReq asReq, AsHttpBaseResp resp, AsHttpErr errType);
    }

}
