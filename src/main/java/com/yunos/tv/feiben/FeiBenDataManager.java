/*
 * Keeps an in-memory cache of per-item CDN data, fetched in batches from a remote service, so that
 * playback and detail code can look it up by type and id. Items are grouped by type and requested
 * on an RxJava io thread. The result is stored in one of three stores, each with its own lock:
 * per-tab home data, general data, and a history LRU. Lookups check history, then general, then
 * home, and report misses to analytics. Remote config, read in init and again before warm-up, can
 * disable all of this, and lite mode always forces it off.
 */
package com.yunos.tv.feiben;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.yunos.tv.common.common.ThreadPool;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.config.OrangeConfig;
import com.yunos.tv.dao.CdnDao;
import com.yunos.tv.detail.source.cache.DetailCdnCacheManager;
import com.yunos.tv.entity.PersonRBO;
import com.yunos.tv.entity.Program;
import com.yunos.tv.entity.ShowBaseRBO;
import com.yunos.tv.entity.extra.RecommendInfo;
import com.yunos.tv.ut.UtManager;
import com.yunos.tv.yingshi.analytics.Analytics;
import com.yunos.tv.yingshi.analytics.UTExtraArgs;
import com.yunos.tv.yingshi.boutique.AppEnvConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Eagerly created singleton; the type parameter only matters for the List overloads of updateData,
 * which accept mixed item objects.
 */
public class FeiBenDataManager<T> {

    private static final String TAG = "FeiBenDataManager";

    private static final String ORANGE_PROP_ENABLED = "feiben_data_enabled";
    private static final String ORANGE_PROP_FAKE_CDN_URL = "feiben_fake_cdn_url";
    private static final String ORANGE_PROP_PROGRAM_TYPE = "feiben_data_program_type";
    private static final String ORANGE_PROP_WARM_UP_CDN = "feiben_warm_up_cdn";
    private static final String ORANGE_PROP_CACHE_SIZE = "feiben_data_cache_size";

    public static final int FROM_HOME = 1;
    public static final int FROM_OTHER = 2;
    public static final int FROM_HISTORY = 3;

    /**
     * Bit flags for clear; they can be OR-ed, e.g. 1 | 4 = 5 clears home and history but keeps
     * general data.
     */
    public static final int FLAG_CLEAR_HOME_DATA = 1;
    public static final int FLAG_CLEAR_NORMAL_DATA = 1 << 1;
    public static final int FLAG_CLEAR_HISTORY_DATA = 1 << 2;

    private static FeiBenDataManager sInstance = new FeiBenDataManager();

    @SuppressWarnings("unchecked")
    public static FeiBenDataManager getInstance() {
        return sInstance;
    }

    private FeiBenDataManager() {
    }

    /**
     * Reads remote config before warming up, because warm-up depends on the enabled, warm-up and
     * fake URL values that config sets.
     */
    public void init() {
        syncOrangeConfig();
        warmUpCdn();
    }

    /**
     * Each store has its own lock, so a home-data write does not block a history lookup;
     * getCdnData takes them one at a time, never nested.
     */
    private Object mHomeDataLock = new Object();// 首页缓存锁
    private Object mDataLock = new Object();;// 非首页数据缓存锁
    private Object mHistoryDataLock = new Object();// 历史数据缓存锁

    /**
     * Defaults, used as fallbacks when the remote config has no value for a key.
     */
    private boolean mEnabled = true;
    private String mFakeCdnUrl = "https://cdn.example/ott/static/empty.txt";
    private String mProgramType = "1";
    private boolean mEnableWarmUpCdn = true;// 开机是否进行预热

    private HashMap<String, ECdnData> mData = new HashMap<>();
    /**
     * A tab's inner map is replaced as a whole on every non-empty addHomeData for that tab.
     */
    private HashMap<String, HashMap<String, ECdnData>> mHomeData = new HashMap<>();// tabId - (typeId, ECdnData)
    /**
     * LruCache counts entries by default, so this keeps at most 200 items and evicts the least
     * recently used.
     */
    private LruCache<String, ECdnData> mHistoryData = new LruCache<>(200);// (typeId, ECdnData)

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * 1分钟内无请求才会触发预热请求
     */
    public void warmUpCdn() {
        if (!mEnabled || !mEnableWarmUpCdn) {
            Log.w(TAG, "warmUpCdn, not enabled, ignore");
            return;
        }
        // Warm-up fires only when the last CDN request is more than 60000 ms older than now; a
        // request 30 s ago skips it, one 90 s ago lets it run.
        long curTime = SystemClock.uptimeMillis();
        long last = CdnDao.getLastRequestCdnTime();
        if (curTime - last > 60000) {
            // Config is re-read here so the current fake URL and settings are used, not the ones
            // from startup.
            syncOrangeConfig();
            if (!TextUtils.isEmpty(mFakeCdnUrl)) {
                // The request blocks, so it runs on the thread pool instead of the caller's
                // thread.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        CdnDao.syncPullDataFromCdn(mFakeCdnUrl);
                    }
                });
            }
        }
    }

    private void syncOrangeConfig() {
        // Each lookup uses the current field value as its default, so a missing key leaves that
        // setting unchanged.
        String strEnabled = OrangeConfig.getInstance().getOrangeConfValue(ORANGE_PROP_ENABLED, String.valueOf(mEnabled));
        String fakeCdnUrl = OrangeConfig.getInstance().getOrangeConfValue(ORANGE_PROP_FAKE_CDN_URL, mFakeCdnUrl);
        String programType = OrangeConfig.getInstance().getOrangeConfValue(ORANGE_PROP_PROGRAM_TYPE, mProgramType);
        String strEnableWarmUpCdn = OrangeConfig.getInstance().getOrangeConfValue(ORANGE_PROP_WARM_UP_CDN, String.valueOf(mEnableWarmUpCdn));
        try {
            boolean enabled = Boolean.valueOf(strEnabled);
            mEnabled = enabled;
        } catch (Exception e) {
            Log.w(TAG, "syncOrangeConfig 2", e);
        }
        try {
            boolean enableWarmUpCdn = Boolean.valueOf(strEnableWarmUpCdn);
            mEnableWarmUpCdn = enableWarmUpCdn;
        } catch (Exception e) {
            Log.w(TAG, "syncOrangeConfig 3", e);
        }
        // Checked after parsing, so lite mode wins over whatever the remote config says.
        if (AppEnvConfig.isLiteMode) {//轻模式强制禁用飞笨
            mEnabled = false;
        }
        // URL and program type are copied without validation; an empty URL later makes warmUpCdn
        // skip the request.
        mFakeCdnUrl = fakeCdnUrl;
        mProgramType = programType;
    }

    /**
     * 获取用于请求飞笨的类别
     */
    public String getProgramType() {
        return mProgramType;
    }

    public void updateData(Set<ETypeId> objs, final Runnable callback) {
        updateData(objs, callback, false);
    }

    public void updateData(Set<ETypeId> objs, final Runnable callback, boolean fromHistory) {
        updateData(objs, callback, fromHistory ? FROM_HISTORY : FROM_OTHER, null);
    }

    /**
     * Entry point for all fetches; the other overloads route here. fromType picks the store:
     * FROM_HOME needs tabId, FROM_HISTORY fills the LRU, and anything else goes to general data.
     */
    public void updateData(Set<ETypeId> objs, final Runnable callback, final int fromType, final String tabId) {
        Log.i(TAG, "updateData fromType=" + fromType + " tabId=" + tabId);
        if (!mEnabled) {
            Log.w(TAG, "updateData, not enabled, ignore");
            return;
        }
        if (objs == null || objs.isEmpty()) {
            Log.w(TAG, "updateData, param is empty");
            return;
        }
        // Groups ids into one JSON array per type. For example, (1,a), (1,b), (2,c) become
        // {1:[a,b], 2:[c]} with size 3.
        final Map<String, JSONArray> typeIdMap = new HashMap<>(objs.size());
        int size = 0;
        synchronized (mDataLock) {
            for (ETypeId typeId : objs) {
                // Null or invalid entries are skipped and do not count toward size.
                if (typeId == null || !typeId.isValid()) {
                    continue;
                }
                JSONArray array = typeIdMap.get(typeId.type);
                if (array == null) {
                    array = new JSONArray();
                    typeIdMap.put(typeId.type, array);
                }
                array.put(typeId.id);
                size += 1;
            }
        }
        if (BusinessConfig.DEBUG) {
            Log.d(TAG, "updateData, request size: " + size);
        }
        // Kept so the response count can be compared with what was asked for; addData reports a
        // mismatch.
        final int expectSize = size;
        // If every entry was invalid, no request is sent and the callback is not run.
        if (size == 0) {
            if (BusinessConfig.DEBUG) {
                Log.d(TAG, "updateData, size == 0, ignore");
            }
            return;
        }
        // The blocking request and parsing run on the io scheduler; parsing happens only when the
        // result string is non-null.
        Observable.create(new ObservableOnSubscribe<EFeiBen>() {
            @Override
            public void subscribe(ObservableEmitter<EFeiBen> e) throws Exception {
                if(e.isDisposed()){
                    return;
                }
                try{
                    String result = CdnDao.syncRequestFeiBenInfo(typeIdMap);
                    EFeiBen data = null;
                    if(result != null){
                        data = DataParser.getDataFromResultJson(result);
                    }
                    e.onNext(data);
                    e.onComplete();
                }catch (Exception exp){
                    e.onError(exp);
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Observer<EFeiBen>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(EFeiBen eFeiBen) {
                        // Routes the parsed response to a store. The observer runs on the io
                        // thread, so the stores are reached from background threads and need their
                        // locks.
                        if(fromType == FROM_HOME){
                            Log.i(TAG, "updateData onNext addHomeData tabId=" + tabId);
                            addHomeData(tabId, eFeiBen);
                        }else if (fromType == FROM_HISTORY) {
                            Log.i(TAG, "updateData onNext addHistory");
                            addData(eFeiBen, expectSize, true);
                        } else {
                            Log.i(TAG, "updateData onNext addOther");
                            addData(eFeiBen, expectSize, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, "updateData onError", e);
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
    }

    public void updateData(List<T> objList) {
        updateData(objList, false);
    }

    public void updateData(List<T> objList, boolean fromHistory) {
        updateData(objList, fromHistory ? FROM_HISTORY : FROM_OTHER, null);
    }

    /**
     * Turns supported item objects into type/id keys using the current program type, then fetches
     * with no callback.
     */
    public void updateData(List<T> objList, int fromType, String tabId) {
        if (objList == null) {
            return;
        }
        String programType = getProgramType();
        if (objList != null && objList.size() > 0) {
            Set<ETypeId> objSet = new HashSet<>();
            for (T object : objList) {
                // Only these four item types are supported, each reading its own id field; other
                // objects are ignored and logged only in debug builds.
                if (object instanceof Program) {
                    objSet.add(new ETypeId(programType, ((Program) object).id));
                } else if (object instanceof RecommendInfo) {
                    objSet.add(new ETypeId(programType, ((RecommendInfo) object).id));
                } else if (object instanceof ShowBaseRBO) {
                    objSet.add(new ETypeId(programType, ((ShowBaseRBO) object).showId));
                } else if (object instanceof PersonRBO) {
                    objSet.add(new ETypeId(programType, ((PersonRBO) object).programId));
                } else {
                    if(BusinessConfig.DEBUG) {
                        Log.e(TAG, "updateData, unsupported type: " + object.getClass().getName());
                    }
                }
            }
            int size = objSet.size();
            if (BusinessConfig.DEBUG) {
                Log.d(TAG, "updateData, size: " + size);
            }
            // Nothing is requested if no object had a supported type.
            if (size > 0) {
                updateData(objSet, null, fromType, tabId);
            }
        }
    }

    /**
     * 首页使用
     * @param tabId 导航分类信息
     * @param eFeiBen 数据实体
     */
    public void addHomeData(String tabId, EFeiBen eFeiBen) {
        if (!mEnabled) {
            Log.w(TAG, "addHomeData, not enabled, ignore");
            return;
        }
        if(TextUtils.isEmpty(tabId) || eFeiBen == null){
            Log.w(TAG, "addHomeData, params invalid, tabId: " + tabId);
            return;
        }
        ArrayList<ECdnData> infos = eFeiBen.infos;
        if (infos == null) {
            return;
        }
        int size = infos.size();
        if (BusinessConfig.DEBUG) {
            Log.i(TAG, "addHomeData, tabId: " + tabId + ", size: " + size + ", traceId: " + eFeiBen.traceId + " m3u8Code:"+eFeiBen.m3u8Code);
        }
        synchronized (mHomeDataLock) {
            // An empty response keeps the tab's previous map, but the detail cache still receives
            // it below.
            if (size > 0) {
                HashMap<String, ECdnData> data = new HashMap<>(size);
                // Read once per batch; when fast play is closed, m3u8 is cleared on the entry
                // object itself before storing, so every holder of that object sees it cleared.
                boolean fastPlayIsClose = FastPlayHelper.isFastPlayClose();
                for (ECdnData eCdnData : infos) {
                    if (eCdnData == null) {
                        continue;
                    }
                    if(fastPlayIsClose){
                        eCdnData.m3u8 = null;
                    }
                    // Keyed by the same combined type/id string that getCdnData builds, so lookups
                    // find these entries.
                    data.put(ETypeId.getTypeId(eCdnData.type, eCdnData.id), eCdnData);
                }
                mHomeData.put(tabId, data);
                if (BusinessConfig.DEBUG) {
                    printHomeDataSize();
                }
            }
        }
        // Called outside the home lock, and also for responses that were not stored because they
        // were empty.
        DetailCdnCacheManager.getInstance().addData(eFeiBen);
    }

    private void printHomeDataSize() {
        if(!BusinessConfig.DEBUG){
            return ;
        }
        int total = 0;
        Set<String> keyset = mHomeData.keySet();
        if(keyset != null && keyset.size() > 0) {
            for (String key : keyset) {
                HashMap<String, ECdnData> data = mHomeData.get(key);
                if (data != null) {
                    total += data.size();
                }
            }
            Log.d(TAG, "printHomeDataSize, total size: " + total);
        }
    }

    /**
     * Merges a response into the general map or the history LRU. A later entry with the same key
     * overwrites the earlier one.
     */
    private void addData(EFeiBen eFeiBen, int expectSize, boolean fromHistory) {
        if (!mEnabled) {
            Log.w(TAG, "addData, not enabled, ignore");
            return;
        }
        if (eFeiBen == null) {
            return;
        }
        // A null info list counts as size 0, which still reaches the lost-result check below.
        int size = eFeiBen.infos == null ? 0 : eFeiBen.infos.size();
        if (BusinessConfig.DEBUG) {
            Log.i(TAG, "addData, size: " + size + ", traceId: " + eFeiBen.traceId + " m3u8Code:"+eFeiBen.m3u8Code+", fromHistory: " + fromHistory);
        }
        if(!fromHistory) {
            synchronized (mDataLock) {
                if (size > 0) {
                    boolean fastPlayIsClose = FastPlayHelper.isFastPlayClose();
                    for (ECdnData eCdnData : eFeiBen.infos) {
                        if (eCdnData == null) {
                            continue;
                        }
                        if(fastPlayIsClose){
                            eCdnData.m3u8 = null;
                        }
                        mData.put(ETypeId.getTypeId(eCdnData.type, eCdnData.id), eCdnData);
                    }

                    if (BusinessConfig.DEBUG) {
                        Log.d(TAG, "addData, total size: " + mData.size() + ", fromHistory: " + fromHistory);
                    }
                }
            }
        }else{
            synchronized (mHistoryDataLock) {
                if (size > 0) {

                    boolean fastPlayIsClose = FastPlayHelper.isFastPlayClose();
                    for (ECdnData eCdnData : eFeiBen.infos) {
                        if (eCdnData == null) {
                            continue;
                        }
                        if(fastPlayIsClose){
                            eCdnData.m3u8 = null;
                        }
                        mHistoryData.put(ETypeId.getTypeId(eCdnData.type, eCdnData.id), eCdnData);
                    }

                    if (BusinessConfig.DEBUG) {
                        Log.d(TAG, "addData, total size: " + mHistoryData.size() + ", fromHistory: " + fromHistory);
                    }
                }
            }
        }
        // A negative expectSize turns the check off. For example, asking for 5 and getting 3
        // reports ("resultLost", "5", "3").
        if (expectSize > 0 && size != expectSize) {
            utReportError("resultLost", String.valueOf(expectSize), String.valueOf(size));
        }
        DetailCdnCacheManager.getInstance().addData(eFeiBen);
    }

    /**
     * Public path for responses fetched elsewhere; passing -1 skips the lost-result report and
     * always writes to general data.
     */
    public void addData(EFeiBen eFeiBen) {
        addData(eFeiBen, -1, false);
    }

    /**
     * Returns the cached cdn field. A found entry with an empty cdn still returns that value, but
     * it is reported with the flag "cdn".
     */
    public String getCdnDataUrl(String type, String id) {
        if (!mEnabled) {
            Log.w(TAG, "getCdnDataUrl, not enabled, ignore");
            return null;
        }
        ECdnData eCdnData = getCdnData(type, id);
        if (eCdnData != null) {
            if (TextUtils.isEmpty(eCdnData.cdn)) {
                utReportError(type, id, "cdn");
            }
            return eCdnData.cdn;
        }
        return null;
    }

    public EM3u8 getM3u8Data(String type, String id) {
        if (!mEnabled) {
            Log.w(TAG, "getM3u8Data, not enabled, ignore");
            return null;
        }
        ECdnData eCdnData = getCdnData(type, id);
        if (eCdnData != null) {
            // A null m3u8 is reported even when fast play being closed cleared it on purpose.
            if (eCdnData.m3u8 == null) {
                utReportError(type, id, "m3u8");
            }
            return eCdnData.m3u8;
        }
        return null;
    }

    /**
     * Finds one item by type and id in history first, then general data, then the home tabs. Empty
     * type or id returns null without a report.
     */
    public ECdnData getCdnData(String type, String id) {
        if (!mEnabled) {
            Log.w(TAG, "getCdnData, not enabled, ignore");
            return null;
        }
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
            Log.w(TAG, "getCdnData, either type or id is empty. type: " + type + ", id: " + id);
            return null;
        }
        String key = ETypeId.getTypeId(type, id);
        ECdnData eCdnData = null;

        // Each store is checked under its own lock, released before the next, so the combined
        // lookup is not atomic across stores.
        synchronized (mHistoryDataLock) {
            eCdnData = mHistoryData.get(key);
        }
        if (eCdnData == null) {
            synchronized (mDataLock) {
                eCdnData = mData.get(key);
            }
        }
        if(eCdnData == null){
            synchronized (mHomeDataLock) {
                Set<String> keyset = mHomeData.keySet();
                if (keyset != null && keyset.size() > 0) {
                    // Returns the match from whichever tab is found first; HashMap order is
                    // undefined, so when tabs share a key, which one wins is not fixed.
                    for (String k : keyset) {
                        HashMap<String, ECdnData> data = mHomeData.get(k);
                        if (data != null) {
                            eCdnData = data.get(key);
                            if(eCdnData != null){
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Reported only when all three stores miss.
        if (eCdnData == null) {
            utReportError(type, id, "all");
        }
        return eCdnData;
    }

    public void clearAll() {
        clear(FLAG_CLEAR_HOME_DATA | FLAG_CLEAR_NORMAL_DATA | FLAG_CLEAR_HISTORY_DATA);
    }

    /**
     * Each flag bit is tested on its own and cleared under that store's lock, so any mix of stores
     * can be cleared in one call.
     */
    public void clear(int flag) {
        if ((flag & FLAG_CLEAR_NORMAL_DATA) == FLAG_CLEAR_NORMAL_DATA) {
            synchronized (mDataLock) {
                mData.clear();
            }
        }
        if ((flag & FLAG_CLEAR_HOME_DATA) == FLAG_CLEAR_HOME_DATA) {
            synchronized (mHomeDataLock) {
                mHomeData.clear();
            }
        }
        if ((flag & FLAG_CLEAR_HISTORY_DATA) == FLAG_CLEAR_HISTORY_DATA) {
            synchronized (mHistoryDataLock) {
                mHistoryData.evictAll();
            }
        }

    }

    /**
     * Sends a "MissCdnData" analytics event with the given type, id and flag. It is posted to the
     * analytics handler thread, and dropped with an error log if analytics or its handler is
     * unavailable.
     */
    public void utReportError(final String type, final String id, final String flag) {
        if (BusinessConfig.DEBUG) {
            Log.d(TAG, "utReportError, type: " + type + ", id: " + id + ", flag: " + flag);
        }
        // Skipped only when all three values are empty; any single non-empty value is still
        // reported.
        if (TextUtils.isEmpty(type) && TextUtils.isEmpty(id) && TextUtils.isEmpty(flag)) {
            return;
        }
        Analytics analytics = Analytics.getInstance();
        if (analytics != null) {
            Handler utHandler = analytics.getUtHandler();
            if (utHandler != null) {
                utHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UTExtraArgs args = new UTExtraArgs("MissCdnData");
                        args.pageName = "UT";
                        HashMap<String, String> props = new HashMap<>();
                        props.put("type", type);
                        props.put("id", id);
                        props.put("flag", flag);
                        args.setProp(props);
                        UtManager.getInstance().utSend(args);
                    }
                });
                // Returns after posting so the not-ready log below only runs on the fallback path.
                return;
            }
        }
        Log.e(TAG, "utReportError, Analytics not ready, ignore");
    }

}
