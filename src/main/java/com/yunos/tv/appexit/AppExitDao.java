/*
 * Fetches exit-screen recommendation data from a remote MTop API on a background executor, parses
 * it into AppExitItemInfo lists and keeps them in the AliTvConfig cache under per-source keys,
 * from which exit dialogs read them. Home and screen-play requests are parsed at once and raise a
 * completion flag. A detail request with a program id caches the raw response instead, which
 * getRandomAppExitInfo or getAppExitInfoDatas parses on first read and then removes. Both readers
 * prefer the detail list over the home list, and random picks avoid repeating the previous index
 * through static state shared by all callers.
 */
package com.yunos.tv.appexit;

import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.common.AsyncExecutor;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.dao.BusinessMTopDao;
import com.yunos.tv.def.VideoPlayType;
import com.yunos.tv.dmode.AliTvConfig;
import com.yunos.tv.utils.SystemProUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppExitDao {
    private static final String TAG = "AppExitDao";
    /**
     * Index of the last item returned by getRandomAppExitInfo, shared by the home and detail lists
     * and used to avoid showing the same item twice in a row.
     */
    private static int mCurrentSelectIndex = 0;
    /**
     * Last index chosen from an item's rule title list by processRuleTitle, tracked separately
     * from the item index.
     */
    private static int mCurrentSelectRuleTitleIndex = 0;
    private static final String KEY_APPEXIT_QUITDATALISTS = "appexit_quitdatalists";
    private static final String KEY_APPEXIT_QUITDATALISTS_FROMDETAIL = "appexit_quitdatalists_fromdetail";
    /**
     * Holds the unparsed detail response string, while the other three keys hold parsed lists.
     */
    private static final String KEY_APPEXIT_QUITDATA_FROMDETAIL = "appexit_data_fromdetail";
    private static final String KEY_APPEXIT_SCREENQUIT_DATALISTS = "appexit_screenquit_datalists";
    /**
     * Set true after a home list is parsed and cached; nothing in this class sets either flag back
     * to false. Both are volatile because the executor thread writes them and other threads poll
     * them.
     */
    public volatile static boolean requestFinshed = false;
    private volatile static boolean requestScreenPlayFinshed = false;

    public static final int APPEXIT_APPLY_HOME = 1;
    public static final int APPEXIT_APPLY_SCREEN = 2;

    public static boolean isRequestFinshed() {
        return requestFinshed;
    }

    public static boolean isRequestScreenPlayFinshed() {
        return requestScreenPlayFinshed;
    }

    public static void asyncRequestHomeQuitData() {
        asyncRequestQuitData(null, APPEXIT_APPLY_HOME, false);
    }

    public static void asyncRequestDetailQuitData(String programId) {
        asyncRequestQuitData(programId, APPEXIT_APPLY_HOME, true);
    }

    public static void asyncRequestScreenPlayQuitData() {
        asyncRequestQuitData(null, APPEXIT_APPLY_SCREEN, false);
    }

    /**
     * Runs the network call, the parse and the cache write on AsyncExecutor, so callers return at
     * once and must poll the finished flags or read the cache later. An empty or failed response
     * leaves the cache and the flags untouched.
     */
    private static void asyncRequestQuitData(final String programId,
                                             final int applyType,
                                             final boolean isDetail) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {

                if(LogProviderProxy.isLoggable(Log.DEBUG))
                    LogProviderProxy.d(TAG, "appexit asyncRequestQuitData programId="+programId+" applyType="+applyType);

                String responseString = getDataByMTopAPI(programId, applyType);
                if(!TextUtils.isEmpty(responseString)) {
                    // Detail data is stored raw and parsed only when read. If programId is empty,
                    // a detail call falls through to this branch, is stored under the home key and
                    // sets requestFinshed.
                    if(!TextUtils.isEmpty(programId) && isDetail)
                        AliTvConfig.getInstance().appendCacheData(KEY_APPEXIT_QUITDATA_FROMDETAIL, responseString);
                    else {
                        List<AppExitItemInfo> appexitInfolist = parseDatas(responseString, false);
                        if(appexitInfolist != null && !appexitInfolist.isEmpty()) {
                            String keyName = KEY_APPEXIT_QUITDATALISTS;
                            if(applyType == APPEXIT_APPLY_SCREEN)
                                keyName = KEY_APPEXIT_SCREENQUIT_DATALISTS;

                            AliTvConfig.getInstance().appendCacheData(keyName, appexitInfolist);
                            // Only the flag matching the apply type is raised, and only when at
                            // least one item parsed.
                            if(applyType == APPEXIT_APPLY_SCREEN)
                                requestScreenPlayFinshed = true;
                            else if(applyType == APPEXIT_APPLY_HOME)
                                requestFinshed = true;
                            if(LogProviderProxy.isLoggable(Log.DEBUG))
                                LogProviderProxy.d(TAG, "appexit asyncRequestQuitData success! applyType="+applyType+" requestScreenPlayFinshed:" + requestScreenPlayFinshed + " requestFinshed:" + requestFinshed);
                        }
                        else if (LogProviderProxy.isLoggable(Log.WARN))
                            LogProviderProxy.w(TAG, "appexit asyncRequestQuitData appexitInfolist parseDatas failed!");
                    }
                } else if (LogProviderProxy.isLoggable(Log.WARN))
                    LogProviderProxy.w(TAG, "appexit asyncRequestQuitData getDataByMTopAPI = null");
            }
        });
    }

    /**
     * Returns one cached item at random for the exit dialog, or null when nothing is cached. It
     * first turns any pending raw detail response into the detail list, then picks from the detail
     * list if present, else the home list, and finally rotates the item's rule title.
     */
    public static AppExitItemInfo getRandomAppExitInfo() {
        // step 1: check from detail
        Object detailExitDatas = AliTvConfig.getInstance()
                .getCacheData(KEY_APPEXIT_QUITDATA_FROMDETAIL);
        if(detailExitDatas != null && detailExitDatas instanceof String) {
            String responseString = (String)detailExitDatas;
            if(!TextUtils.isEmpty(responseString)) {
                List<AppExitItemInfo> fromDetailList = parseDatas(responseString, true);
                if (fromDetailList != null && !fromDetailList.isEmpty())
                    AliTvConfig.getInstance().appendCacheData(KEY_APPEXIT_QUITDATALISTS_FROMDETAIL, fromDetailList);
            } else if(LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "appexit getRandomAppExitInfo null");

            // The raw entry is removed whether or not parsing succeeded, so each detail response
            // is parsed at most once; a failed parse leaves any earlier detail list in place.
            AliTvConfig.getInstance().removeCacheData(KEY_APPEXIT_QUITDATA_FROMDETAIL);
        }

        // step 2: check from detail datalist first
        Object exitDatas = AliTvConfig.getInstance()
                .getCacheData(KEY_APPEXIT_QUITDATALISTS_FROMDETAIL);
        // Once a detail list has been cached it wins over the home list, and nothing here removes
        // it.
        if(exitDatas == null) {
            exitDatas = AliTvConfig.getInstance().getCacheData(KEY_APPEXIT_QUITDATALISTS);
            if(LogProviderProxy.isLoggable(Log.DEBUG)) LogProviderProxy.d(TAG, "appexit use homedata");
        } else {
            if(LogProviderProxy.isLoggable(Log.DEBUG)) LogProviderProxy.d(TAG, "appexit use detaildata");
        }
        if(exitDatas == null) {
            if(LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "appexit getRandomAppExitInfo-getCacheData null");
            return null;
        }

        int nCount = 0;
        if (exitDatas instanceof List<?>) {
            nCount = ((List<?>) exitDatas).size();
        }

        // step 3: select geneal data
        Random rand = new Random();
        // Redraws once if the draw hits the previous index, then steps forward with wraparound if
        // it still does. Example: nCount 3 and previous 2, two draws of 2 give 3, which wraps to
        // 0. With a single item the result is always 0, so a repeat cannot be avoided.
        int nSelectIndex = rand.nextInt(nCount);
        if (mCurrentSelectIndex == nSelectIndex)
            nSelectIndex = (rand.nextInt(nCount));
        if (mCurrentSelectIndex == nSelectIndex
                && ++nSelectIndex >= nCount) {
            nSelectIndex = 0;
        }
        if (LogProviderProxy.isLoggable(Log.INFO))
            LogProviderProxy.i(TAG, "select index:" + nSelectIndex + " nCount:" + nCount);

        // step 4: process geneal data
        try {
            Object objItem = ((List<?>) exitDatas).get(nSelectIndex);
            if (objItem != null && objItem instanceof AppExitItemInfo) {
                // The previous index is recorded only when a valid item is returned.
                mCurrentSelectIndex = nSelectIndex;
                AppExitItemInfo info = (AppExitItemInfo) objItem;
                // process title
                processRuleTitle(info);
                return info;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if(LogProviderProxy.isLoggable(Log.ERROR))
            LogProviderProxy.e(TAG, "appexit getAppExitInfo null");
        return null;
    }

    /**
     * Picks a ruleTitle from the item's list with the same avoid-repeat scheme as item selection;
     * items with no list keep the ruleTitle parsed from the response.
     */
    private static void processRuleTitle(AppExitItemInfo info) {
        if (info.ruleTitleList != null
                && info.ruleTitleList.size() > 0) {
            int nCount = info.ruleTitleList.size();
            Random rand = new Random();
            int nSelectIndex = rand.nextInt(nCount);
            if (mCurrentSelectRuleTitleIndex == nSelectIndex)
                nSelectIndex = (rand.nextInt(nCount));
            if (mCurrentSelectRuleTitleIndex == nSelectIndex
                    && ++nSelectIndex >= nCount) {
                nSelectIndex = 0;
            }
            mCurrentSelectRuleTitleIndex = nSelectIndex;
            info.ruleTitle = info.ruleTitleList.get(nSelectIndex);
        }
    }

    /**
     * Returns the whole cached list for the apply type instead of one item. Screen-play reads only
     * its own key, while every other type follows the same detail-then-home order as
     * getRandomAppExitInfo, including the one-time parse of a raw detail response.
     */
    public static List<AppExitItemInfo> getAppExitInfoDatas(int applyType) {
        if(applyType == APPEXIT_APPLY_SCREEN) {
            Object exitDatas = AliTvConfig.getInstance().getCacheData(KEY_APPEXIT_SCREENQUIT_DATALISTS);
            if(exitDatas == null) {
                if(LogProviderProxy.isLoggable(Log.ERROR))
                    LogProviderProxy.e(TAG, "appexit getRandomAppExitInfo-getCacheData null applyType="+applyType);
                return null;
            }

            if (exitDatas instanceof List<?>)
                return (List<AppExitItemInfo>) exitDatas;
            return null;
        }

        // step 1: check from detail
        Object detailExitDatas = AliTvConfig.getInstance()
                .getCacheData(KEY_APPEXIT_QUITDATA_FROMDETAIL);
        if(detailExitDatas != null && detailExitDatas instanceof String) {
            String responseString = (String)detailExitDatas;
            if(!TextUtils.isEmpty(responseString)) {
                List<AppExitItemInfo> fromDetailList = parseDatas(responseString, true);
                if (fromDetailList != null && !fromDetailList.isEmpty())
                    AliTvConfig.getInstance().appendCacheData(KEY_APPEXIT_QUITDATALISTS_FROMDETAIL, fromDetailList);
            } else if(LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "appexit getRandomAppExitInfo null applyType="+applyType);

            AliTvConfig.getInstance().removeCacheData(KEY_APPEXIT_QUITDATA_FROMDETAIL);
        }

        // step 2: check from detail datalist first
        Object exitDatas = AliTvConfig.getInstance()
                .getCacheData(KEY_APPEXIT_QUITDATALISTS_FROMDETAIL);
        if(exitDatas == null) {
            exitDatas = AliTvConfig.getInstance().getCacheData(KEY_APPEXIT_QUITDATALISTS);
            if(LogProviderProxy.isLoggable(Log.DEBUG)) LogProviderProxy.d(TAG, "appexit use homedata");
        } else {
            if(LogProviderProxy.isLoggable(Log.DEBUG)) LogProviderProxy.d(TAG, "appexit use detaildata");
        }
        if(exitDatas == null) {
            if(LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "appexit getRandomAppExitInfo-getCacheData null");
            return null;
        }

        if (exitDatas instanceof List<?>)
            return (List<AppExitItemInfo>) exitDatas;

        if (LogProviderProxy.isLoggable(Log.ERROR))
            LogProviderProxy.e(TAG, "appexit getRandomAppExitInfo-getCacheData not list");
        return null;
    }

    /**
     * Parses the response JSON: data.ruleTitle and data.ruleTitleList apply to every entry of
     * data.programList, while each entry supplies its own title fields and its details through its
     * extra object. Returns null rather than an empty list when nothing parses, which is why
     * callers check for null first.
     */
    private static List<AppExitItemInfo> parseDatas(String appExitInfoDatas, boolean bIsFromDetail) {
        List<AppExitItemInfo> listAppExitItemInfos = new ArrayList<AppExitItemInfo>();
        try {

            // Text that is not valid JSON lands in the JSONException branch, is logged in full and
            // yields null.
            JSONObject responseJson = new JSONObject(appExitInfoDatas);
            JSONObject dataObj = responseJson.optJSONObject("data");
            if (dataObj != null) {
                // One list instance is shared by all items from this response; empty titles are
                // dropped.
                ArrayList<String> ruleTitleList = new ArrayList<String>();
                String ruleTitle = dataObj.optString("ruleTitle");
                JSONArray ruleTitleArray = dataObj
                        .optJSONArray("ruleTitleList");
                if (ruleTitleArray != null && ruleTitleArray.length() > 0) {
                    for (int i = 0; i < ruleTitleArray.length(); ++i) {
                        String title = ruleTitleArray.optString(i);
                        if (!TextUtils.isEmpty(title))
                            ruleTitleList.add(title);
                    }
                }

                JSONArray programList = dataObj.optJSONArray("programList");
                if (programList != null && programList.length() > 0) {
                    for (int i = 0; i < programList.length(); ++i) {
                        JSONObject itemObj = programList.optJSONObject(i);
                        AppExitItemInfo info = new AppExitItemInfo();
                        // Per-item try: an entry that is not an object or lacks an extra object
                        // throws here and is skipped, while the remaining entries are still
                        // parsed.
                        try {
                            info.ruleTitle = ruleTitle;
                            info.ruleTitleList = ruleTitleList;
                            info.bIsFromDetail = bIsFromDetail;
                            info.title = itemObj.optString("title");
                            info.subTitle = itemObj.optString("subtitle");
                            info.bgPic = itemObj.optString("bgPic");
                            info.tipString = itemObj.optString("tipString");
                            JSONObject extraObj = itemObj.optJSONObject("extra");
                            // genre and area may arrive as a string or as a JSON array; an array
                            // is kept as its JSON text, e.g. ["Drama","Comedy"].
                            Object genreObj = extraObj.opt("genre");
                            if(genreObj != null) {
                                if(genreObj instanceof String)
                                    info.genre = (String)genreObj;
                                else if(genreObj instanceof JSONArray)
                                    info.genre = genreObj.toString();
                            }
                            info.name = extraObj.optString("name");
                            info.year = extraObj.optString("year");
                            info.showTotalVv = extraObj.optString("showTotalVv");
                            info.programId = extraObj.optString("programId");
                            // score is read from a key whose name differs from the field.
                            info.score = extraObj.optString("doubanRating");
                            info.showType = extraObj.optString("showType");
                            Object areaObj = extraObj.opt("area");
                            if(areaObj != null) {
                                if(areaObj instanceof String)
                                    info.area = (String)areaObj;
                                else if(areaObj instanceof JSONArray)
                                    info.area = areaObj.toString();
                            }

                            listAppExitItemInfos.add(info);
                        } catch (Exception ex) {
                            if(LogProviderProxy.isLoggable(Log.ERROR))
                                LogProviderProxy.e(TAG, "appexit AppExitItemInfo parseDatas Exception ex:"+ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            if(LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "appexit AppExitItemInfo parseDatas JSONException error:"+appExitInfoDatas);
            e.printStackTrace();
        } catch (Exception e) {
            if(LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "appexit AppExitItemInfo parseDatas Exception error:"+appExitInfoDatas);
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!listAppExitItemInfos.isEmpty())
            return listAppExitItemInfos;
        return null;
    }

    /**
     * 是否显示 "更多播放"
     */
    public static boolean isShowPlayCount(String showType) {
        // A null or non-numeric showType makes Integer.valueOf throw; the value then stays 0,
        // which maps to none and returns false. Example: "3" gives true, "1" gives false.
        int nShowType = 0;
        try {
            nShowType = Integer.valueOf(showType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VideoPlayType type = getVideoPlayType(nShowType);
        return type == VideoPlayType.dianshiju
                || type == VideoPlayType.zongyi;
    }

    /**
     * Maps only codes 1, 3 and 4; every other value, including 2, becomes none.
     */
    private static VideoPlayType getVideoPlayType(int catCode) {
        VideoPlayType playType;
        switch (catCode) {
            case 1:
                playType = VideoPlayType.dianying;
                break;
            case 3:
                playType = VideoPlayType.dianshiju;
                break;
            case 4:
                playType = VideoPlayType.zongyi;
                break;
            default:
                playType = VideoPlayType.none;
                break;
        }

        return playType;
    }

    /**
     * Builds the request parameters and calls the getquitdata API synchronously, blocking the
     * caller; in this class it is called only from the executor task. Exceptions from building the
     * parameters or from the request are swallowed, and the method then returns null.
     */
    private static String getDataByMTopAPI(String programId, int applyType) {
        JSONObject job_params = new JSONObject();
        try {
            job_params.put("applyType", applyType);
            // Home and screen requests pass a null programId, and org.json drops a key whose value
            // is null, so those requests carry no programId.
            job_params.put("programId", programId);
            job_params.put("property", BusinessConfig.getSystemInfo(false).toString());
        } catch(Throwable e) {
            e.printStackTrace();
        }

        String response = null;
        try {
            response = BusinessMTopDao.requestJSONObjectStringNew(
                    "mtop.tvdesktop.v5video.detail.getquitdata",
                    "1.0", SystemProUtils.getUUID(), job_params,
                    false);
        } catch (Exception e){
            e.printStackTrace();
        }
        if (LogProviderProxy.isLoggable(Log.DEBUG))
            LogProviderProxy.d(TAG, "appexit getDataByMTopAPI: " + response);
        return response;
    }
}
