/*
 * Fetches the app list for one simulator type page by page over AsHttpMgr and reports progress to
 * registered listeners. The fetch starts in the constructor, which sets the state to working and
 * requests the first page, so a provider is busy from the moment create returns. Each response
 * handled by mFetchPageListener appends its apps to mApps and requests the next page until
 * complete, keeping one request in flight; a null response moves the state to failed. Listeners
 * get the current state replayed when they register and a callback on every page.
 */
package com.yunos.tvhelper.appstore.appmgr;

import com.google.gson.reflect.TypeToken;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.appstore.data.SimulatorAppDO;
import com.yunos.tvhelper.appstore.http.AsHttpBaseReq;
import com.yunos.tvhelper.appstore.http.AsHttpBaseResp;
import com.yunos.tvhelper.appstore.http.AsHttpMgr;
import com.yunos.tvhelper.appstore.http.AsHttpRespWrapper;
import com.yunos.tvhelper.appstore.http.AsHttp_SimulatorApp_Req;
import com.yunos.tvhelper.appstore.http.AsHttp_SimulatorApp_Resp;
import com.yunos.tvhelper.appstore.util.AsCommon;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;

public class AppForSimProvider {

    public static AppForSimProvider create(AsCommon.AsAppForSimType emSimType) {
        return new AppForSimProvider(emSimType);
    }

    public ArrayList<SimulatorAppDO> mApps = new ArrayList<SimulatorAppDO>();

    private AsCommon.AsAppForSimType mSimType;

    /**
     * The state must be working before fetchOnePage, which asserts it, so the idle value of
     * mFetchStat is never seen after construction.
     */
    private AppForSimProvider(AsCommon.AsAppForSimType emSimType) {
        LogEx.i(tag(), "simulator type: " + emSimType);

        mSimType = emSimType;
        mFetchStat = FetchAppForSimStat.working;
        fetchOnePage();
    }

    /**
     * Cancels the last request sent, if any, and requires every listener to be unregistered first;
     * mApps is left as it is.
     */
    public void closeObj() {
        if (null != mHttpKey) {
            AsHttpMgr.getInst().removeReqIf(mHttpKey);
            mHttpKey = null;
        }

        AssertEx.logic(mFetchListeners.isEmpty());
    }

    //--------------------------------------------------------------------------
    // fetch simulator apps

    public static enum FetchAppForSimStat {
        idle,
        working,
        failed,
        complete
    }

    public static interface IFetchAppForSimListener {
        public void onProgress(boolean bComplete/*otherwise, incomplete*/);
        public void onError(AsHttpMgr.AsHttpErr errCode);
    }

    /**
     * Registering the same listener twice fails the assertion. The listener is told at once
     * whether the fetch is in progress, failed or complete.
     */
    public void registerFetchSimAppListener(IFetchAppForSimListener listener) {
        AssertEx.logic(null != listener);

        boolean bRet = mFetchListeners.add(listener);
        AssertEx.logic(bRet);

        // notify listener with current stat
        if (FetchAppForSimStat.working == mFetchStat) {
            listener.onProgress(false);
        }
        else if (FetchAppForSimStat.failed == mFetchStat) {
            listener.onError(mErrCode);
        }
        else if (FetchAppForSimStat.complete == mFetchStat) {
            listener.onProgress(true);
        }
        else {
            // do nothing
        }
    }

    public boolean unregisterFetchSimAppListenerIf(IFetchAppForSimListener listener) {
        AssertEx.logic(null != listener);
        return mFetchListeners.remove(listener);
    }

    public FetchAppForSimStat getStatus() {
        return mFetchStat;
    }

    /**
     * Meaningful only after a failure; otherwise it returns the initial NoErr.
     */
    public AsHttpMgr.AsHttpErr getErrCode() {
        AssertEx.logic("this function will not work as excpected if status is not failure"
                , FetchAppForSimStat.failed == mFetchStat);
        return mErrCode;
    }

    private FetchAppForSimStat mFetchStat = FetchAppForSimStat.idle;
    private AsHttpMgr.AsHttpErr mErrCode = AsHttpMgr.AsHttpErr.NoErr;
    /**
     * Zero-based index of the page being requested; the request sends it plus one.
     */
    private int mCurrentPage;
    /**
     * Set from the first page's items field and compared against the running size of mApps.
     */
    private int mTotalAppCount;
    private Object mHttpKey;
    private HashSet<IFetchAppForSimListener> mFetchListeners = new HashSet<IFetchAppForSimListener>();

    private AsHttpMgr.AsHttpReqListener mFetchPageListener = new AsHttpMgr.AsHttpReqListener() {
        @Override
        public void onHttpResp(AsHttpBaseReq asReq, AsHttpBaseResp asResp, AsHttpMgr.AsHttpErr emErr) {
            AssertEx.logic(FetchAppForSimStat.working == mFetchStat);

            AsHttp_SimulatorApp_Resp resp = (AsHttp_SimulatorApp_Resp)asResp;
            boolean bSucc = false;
            boolean bComplete = false;

            // A null response counts as failure, with the error code taken from emErr.
            if (null == resp) {
                LogEx.e(tag(), "fetch category for " + mSimType + " failed");
            }
            else {
                // Example with items 30 and 24 per page: page 1 gives 24 apps, below 30, so page 2
                // is requested; it brings the size to 30 and completes. A first page reporting 0
                // items completes after that page alone.
                if (0 == mCurrentPage) { // first page response
                    mTotalAppCount = resp.items;
                    // fall through and proc, no matter if is 0
                }

                // Completion depends on the accumulated count reaching the first page's
                // total. An empty page before that also ends the fetch.
                mApps.addAll(resp.appList);
                if (mApps.size() >= mTotalAppCount || resp.appList.isEmpty()) {
                    bComplete = true;
                }
                else {
                    bComplete = false;
                }

                if (bComplete) {
                    LogEx.i(tag(), "fetch complete for " + mSimType + ", app count: " + mTotalAppCount);
                }
                else {
                    LogEx.i(tag(), "fetch progress for " + mSimType + ", " + mApps.size() + " of total " + mTotalAppCount);
                    // request for next page
                    ++mCurrentPage;
                    fetchOnePage();
                }

                bSucc = true;
            }

            if (bSucc) {
                if (bComplete) {
                    mFetchStat = FetchAppForSimStat.complete;
                }

                // The array snapshot lets a listener unregister itself during its callback without
                // a ConcurrentModificationException.
                for (Object iter : mFetchListeners.toArray()) {
                    ((IFetchAppForSimListener) iter).onProgress(bComplete);
                }
            }
            else {
                // Failure discards apps from earlier pages, so a failed provider never exposes a
                // partial list.
                mFetchStat = FetchAppForSimStat.failed;
                mErrCode = emErr;

                // free apps array
                mApps.clear();

                for (Object iter : mFetchListeners.toArray()) {
                    ((IFetchAppForSimListener)iter).onError(emErr);
                }
            }
        }
    };

    private void fetchOnePage() {
        AssertEx.logic(FetchAppForSimStat.working == mFetchStat);

        AsHttp_SimulatorApp_Req req = new AsHttp_SimulatorApp_Req();
        // The simulator type is sent as its mToken value, and pages of 24 are requested starting
        // from page 1.
        req.params.simulatorName = mSimType.mToken;
        req.params.itemsPerPage = 24;
        req.params.page = mCurrentPage + 1;

        Type respType = new TypeToken<AsHttpRespWrapper<AsHttp_SimulatorApp_Resp>>() {
        }.getType();
        mHttpKey = AsHttpMgr.getInst().sendReq(req, mFetchPageListener, respType);
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
