/*
 * A process-wide singleton fetches an AsHttp_AppSupportSim_Resp for each package name and hands it
 * to every listener waiting on that package. Callers on the main thread queue a WaitingItem
 * through fetchAppSimulator, and only one request per package string is in flight, recorded in
 * mFethingItems under the key that AsHttpMgr returns. When the response arrives, mHttpReqListener
 * drops the in-flight entry and notifyResult delivers the response, or null on failure, to every
 * matching waiter. createInst must run before getInst, and freeInstIf withdraws any requests still
 * outstanding.
 */
package com.yunos.tvhelper.appstore.pub;

import com.google.gson.reflect.TypeToken;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;
import com.yunos.tvhelper.appstore.http.AsHttpBaseReq;
import com.yunos.tvhelper.appstore.http.AsHttpBaseResp;
import com.yunos.tvhelper.appstore.http.AsHttpMgr;
import com.yunos.tvhelper.appstore.http.AsHttpRespWrapper;
import com.yunos.tvhelper.appstore.http.AsHttp_AppSupportSim_Req;
import com.yunos.tvhelper.appstore.http.AsHttp_AppSupportSim_Resp;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class AppSupportSim {

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new AppSupportSim();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static field is cleared before teardown, so haveInst already returns false while
            // closeObj runs.
            AppSupportSim bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static AppSupportSim getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }


    private AppSupportSim() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        Iterator<Map.Entry<String, FetchingInfo>> iter = this.mFethingItems.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, FetchingInfo> entry = iter.next();

            LogEx.i(tag(), "remain package: " + entry.getKey());

            // Each outstanding request is withdrawn by the key that sendReq returned, and its
            // entry is removed through the iterator so the map can change during the loop.
            AsHttpMgr.getInst().removeReqIf(entry.getValue().mHttpKey);
            iter.remove();
        }

        AssertEx.logic(this.mFethingItems.isEmpty());
        // No waiter may remain at teardown, so callers must have received their results or called
        // cancelFetchIf before the instance is freed.
        AssertEx.logic(this.mWaitingItems.isEmpty());
    }


    public void fetchAppSimulator(String pkg, IFetchAppSimListener listener) {
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(StrUtil.isValidStr(pkg));
        AssertEx.logic(null != listener);

        LogEx.i(tag(), "package name: " + pkg);

        WaitingItem waitingItem = new WaitingItem();
        waitingItem.mPkg = pkg;
        waitingItem.mFetchListener = listener;
        // Every call queues its own waiter, even for a package already in flight, so two listeners
        // on one package both get the same result.
        this.mWaitingItems.add(waitingItem);

        // Requests are deduplicated by the exact package string, while notifyResult matches
        // waiters without regard to case.
        boolean bIsFetchingItem = this.mFethingItems.containsKey(pkg);
        LogEx.i(tag(), "is fetching item: " + bIsFetchingItem);

        if (!bIsFetchingItem) {
            FetchingInfo fetchingInfo = new FetchingInfo();
            fetchingInfo.mHttpKey = fetch(pkg);

            this.mFethingItems.put(pkg, fetchingInfo);
        }
    }

    public void cancelFetchIf(IFetchAppSimListener listener) {
        // The loop walks a snapshot array, so removing from the list inside it is allowed. Only
        // the waiters are dropped; the request stays in flight and its map entry still clears when
        // the response arrives.
        Object[] arr = this.mWaitingItems.toArray();
        for (Object iter : arr) {
            WaitingItem waitingItem = (WaitingItem) iter;

            if (waitingItem.mFetchListener == listener) {
                this.mWaitingItems.remove(waitingItem);
            }
        }
    }


    private Object fetch(final String pkg) {
        AssertEx.logic(StrUtil.isValidStr(pkg));

        AsHttp_AppSupportSim_Req req = new AsHttp_AppSupportSim_Req();
        req.params.packageName = pkg;

        // The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the body
        // into AsHttpRespWrapper of AsHttp_AppSupportSim_Resp.
        Type respType = new TypeToken<AsHttpRespWrapper<AsHttp_AppSupportSim_Resp>>() {
        }.getType();
        // The returned object is the key that closeObj later passes to removeReqIf.
        return AsHttpMgr.getInst().sendReq(req, this.mHttpReqListener, respType);
    }

    private void notifyResult(String pkg, AsHttp_AppSupportSim_Resp resp) {
        LogEx.i(tag(), "notify result for " + pkg + ", have resp: " + (null != resp));

        // A listener that calls fetchAppSimulator from onResult adds a waiter that is not in this
        // snapshot, so the old response is not given to it; because the in-flight entry is already
        // gone, that call starts a new request.
        Object[] arr = this.mWaitingItems.toArray();
        for (Object iter : arr) {
            WaitingItem waitingItem = (WaitingItem) iter;

            if (waitingItem.mPkg.equalsIgnoreCase(pkg)) {
                this.mWaitingItems.remove(waitingItem);

                waitingItem.mFetchListener.onResult(pkg, resp);
            }
        }
    }


    private String tag() {
        return LogEx.tag(this);
    }

    private static AppSupportSim mInst;

    private class FetchingInfo {
        public Object mHttpKey;
    }

    private class WaitingItem {
        public String mPkg;
        public IFetchAppSimListener mFetchListener;
    }

    private LinkedList<WaitingItem> mWaitingItems = new LinkedList<WaitingItem>();
    /**
     * Maps a package name to the key of its in-flight request; an entry exists only between fetch
     * and response.
     */
    private HashMap<String, FetchingInfo> mFethingItems = new HashMap<String, FetchingInfo>();

    public interface IFetchAppSimListener {
        void onResult(String pkg, AsHttp_AppSupportSim_Resp resp);
    }

    private AsHttpMgr.AsHttpReqListener mHttpReqListener = new AsHttpMgr.AsHttpReqListener() {
        @Override
        public void onHttpResp(AsHttpBaseReq asReq, AsHttpBaseResp asResp, AsHttpMgr.AsHttpErr emErr) {
            AsHttp_AppSupportSim_Resp resp = (AsHttp_AppSupportSim_Resp) asResp;

            String pkg = ((AsHttp_AppSupportSim_Req) asReq).params.packageName;
            // A failed fetch still goes on to notifyResult with a null response, so waiters are
            // not left without an answer.
            if (null == resp) {
                LogEx.e(tag(), "fetch support simulator for " + pkg + " failed");
            }

            // The entry is removed before waiters are notified, so a fetch requested from inside a
            // listener is not mistaken for one already in flight.
            FetchingInfo fetchingInfo = mFethingItems.remove(pkg);
            AssertEx.logic(null != fetchingInfo);

            notifyResult(pkg, resp);
        }
    };

}
