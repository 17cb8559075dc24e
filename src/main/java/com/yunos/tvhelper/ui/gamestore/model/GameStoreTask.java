/*
 * Runs one game store API call synchronously through Mtop and reports the outcome through a
 * Callback on the same thread that calls run. run builds an MtopRequest from the stored api name
 * and parameter string, blocks on syncRequest, and passes the response body text to
 * processResponse. processResponse parses the body as JSON, checks for a non-empty "data" object,
 * and treats data.code equal to "0" as success by calling onDone with that object; the other
 * outcomes go to onError. The fields are set once in the constructor and only read afterwards, so
 * each instance holds everything one request needs.
 */
package com.yunos.tvhelper.ui.gamestore.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * 游戏商店 异步任务
 */
public class GameStoreTask implements Runnable {


    /**
     * 请求回调接口
     */
    public interface Callback {
        /**
         * @param data, "data" element in ret json
         * @param userData
         */
        void onDone(JSONObject data, Object userData);

        /**
         * @param code, "code" element from "data" element, -1 when error occurs
         * @param msg, message to present to user, "data.errors.[0]" or client error message
         * @param userData
         */
        void onError(int code, String msg, Object userData);
    }

    private String mApi; // 游戏商店 api
    /**
     * Sent as the request data exactly as given; the task does no serialization of its own.
     */
    private String mRequest; // api参数
    private Callback mCallback;
    /**
     * Handed back unchanged in every callback, so the caller can tell which request finished.
     */
    private Object mUserData;

    /**
     * 构造方法
     * @param api 游戏商店 api
     * @param request api参数
     * @param callback 回调接口
     * @param userData 额外回调用到的回调参数对象
     */
    public GameStoreTask(String api, String request, Callback callback, Object userData) {
        mApi = api;
        mRequest = request;
        mCallback = callback;
        mUserData = userData;
    }

    @Override
    public void run() {
        LogEx.v(tag(), String.format("send request to [%s] : %s", mApi, mRequest));

        MtopRequest request = new MtopRequest();
        request.setApiName(mApi);
        request.setData(mRequest);
        request.setNeedEcode(false);
        request.setNeedSession(true);
        request.setVersion("1.0");
        // syncRequest blocks the calling thread until the response arrives. Because the task is a
        // Runnable, it can be handed to a background thread.
        MtopResponse response = Mtop.instance(SharelibCtx.ctx()).build(request, "ttid").syncRequest();

        // A missing response or body is reported with code -1 before any parsing is attempted.
        if (response == null || response.getBytedata() == null) {
            if (mCallback != null) {
                mCallback.onError(-1, "server return null.", mUserData);
            }
            return;
        }

        // The bytes are decoded with the platform default charset.
        String retString = new String(response.getBytedata());
        LogEx.v(tag(), String.format("receive response: %s", retString));

        processResponse(retString);
    }

    private void processResponse(String retString) {

        JSONObject root = null;

        // A body that is not valid JSON is reported with code -1, and the parser's exception
        // message becomes msg.
        try {
            root = JSON.parseObject(retString);
        } catch (Exception e) {
            if (mCallback != null) {
                mCallback.onError(-1, e.getMessage(), mUserData);
            }
            return;
        }

        // A null parse result that came without an exception is reported separately, with its own
        // message.
        if (root == null) {
            LogEx.e(tag(), String.format("parse the response json string error. %s", retString));
            if (mCallback != null) {
                mCallback.onError(-1, "parse the response json string error.", mUserData);
            }
            return;
        }

        // api, v and ret are only logged; they do not affect which callback fires.
        String api = root.getString("api");
        String ver = root.getString("v");
        LogEx.v(tag(), String.format("response. api: %s, version: %s", api, ver));

        JSONArray rets = root.getJSONArray("ret");
        if (rets != null && rets.size() > 0) {
            LogEx.w(tag(), String.format("response. ret : %s", rets.getString(0)));
        }

        JSONObject data = root.getJSONObject("data");
        // An absent or empty data object counts as an error, whatever ret contains.
        if (data == null || data.size() <= 0) {
            if (mCallback != null) {
                mCallback.onError(-1, "no 'data' element found in response.", mUserData);
            }
            return;
        }

        // success ?
        String code = data.getString("code");
        // Only the exact string "0" means success. For example, code "0" calls onDone, while code
        // "1001" calls onError with 1001 and the first entry of data.errors.
        if (code != null && code.equals("0")) {

            // success

            JSONArray msgs = data.getJSONArray("messages");
            if (msgs != null && msgs.size() > 0) {
                LogEx.w(tag(), String.format("response message: %s", msgs.getString(0)));
            }

            if (mCallback != null) {
                mCallback.onDone(data, mUserData);
            }

        } else {

            // failure

            String errmsg = "";

            // msg stays an empty string when data.errors is missing or empty.
            JSONArray errmsgs = data.getJSONArray("errors");
            if (errmsgs != null && errmsgs.size() > 0) {
                errmsg = errmsgs.getString(0);
            }

            // A failure that carries no code is reported as -1, the same value used for
            // client-side errors.
            if (code == null) {
                code = "-1";
            }

            if (mCallback != null) {
                mCallback.onError(Integer.valueOf(code), errmsg, mUserData);
            }
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
