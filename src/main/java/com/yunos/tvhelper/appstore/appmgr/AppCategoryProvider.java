/*
 * Downloads the full app list of one category page by page over AsHttpMgr and reports progress to
 * registered listeners. startFetchAppCategoryIf sends the first request. Each response handled by
 * mFetchPageListener appends its apps to mApps and requests the next page until the list is
 * complete, so only one request is in flight at a time. The state goes from idle to working and
 * then to complete or failed; nothing here returns it to idle, so a provider fetches at most once.
 */
package com.yunos.tvhelper.appstore.appmgr;

import com.google.gson.reflect.TypeToken;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.appstore.data.AppListDO;
import com.yunos.tvhelper.appstore.http.AsHttpBaseReq;
import com.yunos.tvhelper.appstore.http.AsHttpBaseResp;
import com.yunos.tvhelper.appstore.http.AsHttpMgr;
import com.yunos.tvhelper.appstore.http.AsHttpRespWrapper;
import com.yunos.tvhelper.appstore.http.AsHttp_AppCategory_Req;
import com.yunos.tvhelper.appstore.http.AsHttp_AppCategory_Resp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;

public class AppCategoryProvider {

     private String tag() {
         return LogEx.tag(this);
     }

    public static AppCategoryProvider create(String catCode) {
        return new AppCategoryProvider(catCode);
    }

    private String mCatCode;
    public ArrayList<AppListDO> mApps = new ArrayList<AppListDO>();

    private AppCategoryProvider(String catCode) {
        LogEx.i(tag(), "category code: " + catCode);
        AssertEx.logic(StrUtil.isValidStr(catCode));
        mCatCode = catCode;
    }

    /**
     * Cancels the last request sent, if any, and drops the fetched apps; every listener must be
     * unregistered before this, or the assertion fails.
     */
    public void closeObj() {
        if (null != mHttpKey) {
            AsHttpMgr.getInst().removeReqIf(mHttpKey);
            mHttpKey = null;
        }

        mCatCode = null;
        mApps.clear();

        AssertEx.logic(mFetchListeners.isEmpty());
    }

    //--------------------------------------------------------------------------
    // fetch app category

    public static enum FetchAppCategoryStat {
        idle,
        working,
        failed,
        complete
    }

    public static interface IFetchAppCategoryListener {
        public void onProgress(boolean bComplete/*otherwise, incomplete*/);
        public void onError(AsHttpMgr.AsHttpErr errCode);
    }

    /**
     * Only an idle provider starts, so calls made while working, complete or failed do nothing.
     * The state becomes working only after the first page request has been sent.
     */
    public void startFetchAppCategoryIf() {
        if (FetchAppCategoryStat.idle != mFetchStat) {
            return;
        }

        LogEx.i(tag(), "category code: " + mCatCode);

        AssertEx.logic(0 == mCurrentPage);
        fetchOnePage();

        mFetchStat = FetchAppCategoryStat.working;
        mErrCode = AsHttpMgr.AsHttpErr.NoErr;
    }

    /**
     * Registering the same listener twice fails the assertion. A new listener is told at once
     * where the fetch stands, so one that registers late still learns of completion or failure;
     * nothing is sent while idle.
     */
    public void registerFetchAppCategoryListener(IFetchAppCategoryListener listener) {
        AssertEx.logic(null != listener);

        boolean bRet = mFetchListeners.add(listener);
        AssertEx.logic(bRet);

        // notify listener with current stat
        if (FetchAppCategoryStat.working == mFetchStat) {
            listener.onProgress(false);
        }
        else if (FetchAppCategoryStat.failed == mFetchStat) {
            listener.onError(mErrCode);
        }
        else if (FetchAppCategoryStat.complete == mFetchStat) {
            listener.onProgress(true);
        }
        else {
            // do nothing
        }
    }

    public boolean unregisterFetchAppCategoryListenerIf(IFetchAppCategoryListener listener) {
        AssertEx.logic(null != listener);
        return mFetchListeners.remove(listener);
    }

    public FetchAppCategoryStat getStatus() {
        return mFetchStat;
    }

    /**
     * Meaningful only after a failure; in any other state the value is the NoErr set at start.
     */
    public AsHttpMgr.AsHttpErr getErrCode() {
        AssertEx.logic("this function will not work as excpected if status is not failure"
                , FetchAppCategoryStat.failed == mFetchStat);
        return mErrCode;
    }

    private FetchAppCategoryStat mFetchStat = FetchAppCategoryStat.idle;
    private AsHttpMgr.AsHttpErr mErrCode = AsHttpMgr.AsHttpErr.NoErr;
    /**
     * Zero-based index of the page being requested; the request sends it plus one.
     */
    private int mCurrentPage;
    /**
     * Taken from the first page's items field and used as the completion target for every later
     * page.
     */
    private int mTotalAppCount;
    private Object mHttpKey;
    private HashSet<IFetchAppCategoryListener> mFetchListeners = new HashSet<IFetchAppCategoryListener>();

    private AsHttpMgr.AsHttpReqListener mFetchPageListener = new AsHttpMgr.AsHttpReqListener() {
        @Override
        public void onHttpResp(AsHttpBaseReq asReq, AsHttpBaseResp asResp, AsHttpMgr.AsHttpErr emErr) {
            AssertEx.logic(FetchAppCategoryStat.working == mFetchStat);

            AsHttp_AppCategory_Resp resp = (AsHttp_AppCategory_Resp)asResp;
            boolean bSucc = false;
            boolean bComplete = false;

            if (null == resp) {
                LogEx.e(tag(), "fetch category for " + mCatCode + " failed");
            }
            else {
                // Example with a total of 50 and 24 per page: pages 1 and 2 bring mApps to 24 and
                // 48, each below 50, so the next page is requested; page 3 brings it to 50 and
                // completes. An empty page ends the fetch early, and a total of 0 completes after
                // the first page.
                if (0 == mCurrentPage) { // first page response
                    mTotalAppCount = resp.items;
                    // fall through and proc, no matter if is 0
                }

                if (resp.appList.isEmpty()) {
                    // reach the end of app array
                    bComplete = true;
                }
                else {
                    mApps.addAll(resp.appList);
                    if (mApps.size() >= mTotalAppCount) {
                        bComplete = true;
                    }
                    else {
                        bComplete = false;
                    }
                }

                if (bComplete) {
                    LogEx.i(tag(), "fetch complete for " + mCatCode + ", app count: " + mTotalAppCount + ", real count: "
                            + mApps.size());
                }
                else {
                    LogEx.i(tag(), "fetch progress for " + mCatCode + ", " + mApps.size() + " of total " + mTotalAppCount);

                    // request for next page
                    ++mCurrentPage;
                    fetchOnePage();
                }

                bSucc = true;
            }

            if (bSucc) {
                if (bComplete) {
                    mFetchStat = FetchAppCategoryStat.complete;
                }

                // Listeners are walked over an array snapshot, so one may unregister itself inside
                // its callback without a ConcurrentModificationException on the HashSet.
                for (Object iter : mFetchListeners.toArray()) {
                    ((IFetchAppCategoryListener) iter).onProgress(bComplete);
                }
            }
            else {
                // A null response counts as failure with the error passed in as emErr. Apps from
                // earlier pages are discarded, so a failed provider never holds a partial list.
                mFetchStat = FetchAppCategoryStat.failed;
                mErrCode = emErr;

                // free apps array
                mApps.clear();

                for (Object iter : mFetchListeners.toArray()) {
                    ((IFetchAppCategoryListener)iter).onError(emErr);
                }
            }
        }
    };

    private void fetchOnePage() {
        AsHttp_AppCategory_Req req = new AsHttp_AppCategory_Req();
        req.params.catCode = mCatCode;
        req.params.itemsPerPage = 24;
        // Server pages count from 1 while mCurrentPage counts from 0.
        req.params.page = mCurrentPage + 1;

        Type respType = new TypeToken<AsHttpRespWrapper<AsHttp_AppCategory_Resp>>() {
        }.getType();
        // Only the latest request's key is kept, and that is the key closeObj cancels.
        mHttpKey = AsHttpMgr.getInst().sendReq(req, mFetchPageListener, respType);
    }
}
