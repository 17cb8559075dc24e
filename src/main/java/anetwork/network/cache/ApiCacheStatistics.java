/*
 * Counts cache reads and writes of API requests in one process-wide set of totals, keeps them in
 * SharedPreferences, and hands them to an IUploadStatistics once per day. init must run first: it
 * loads the saved totals and the day they belong to, and until then both track methods return
 * without counting. Each tracked read or write first checks whether the day of year has changed;
 * if so, it uploads the old totals, zeroes them and saves at once. After counting, totals are
 * saved whenever reads plus writes reach a multiple of a threshold taken from RemoteConfig. All
 * state is static.
 */
package anetwork.network.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;

import mtopsdk.common.util.RemoteConfig;
import mtopsdk.common.util.TBSdkLog;

/**
 * 记录API带缓存请求的统计
 *
 */
public class ApiCacheStatistics {

    private static final String              TAG               = "mtopsdk.ApiCacheStatistics";


    /** IUploadStatistics 接口适配器 */
    private static IUploadStatistics         uploadStatistics;

    /**
     * Opened by init on the MtopConfigStore file; getLong reads through it.
     */
    private static SharedPreferences         mSharedPreferences;

    /**
     * Editor shared by every save: saveLong only stages values in it, and
     * persistStoreApiCacheStatistics applies or commits them as one batch.
     */
    private static SharedPreferences.Editor  mEditor;


    /** 统计数据 */
    private static ApiCacheStatisticsDO      apiCacheStatisticsDO;

    /** 统计数据存储时间，一般为天 */
    private static long                      statisticsStoreDate;

    /** 统计数据持久化控制 */
    private static int                       PERSIST_CACHE_THRESHOLD = 20;


    /**
     * 初始化动作，从持久层恢复统计数据，一般为第一次进行统计的时候调用
     *
     * @param context
     * @param uploadStatistics
     */
    public synchronized static void init(Context context, IUploadStatistics uploadStatistics) {
        // Both arguments are required; on null nothing is set, so a later call with valid
        // arguments can still initialise.
        if (context == null || uploadStatistics == null) {
            TBSdkLog
                .e(TAG, "[init] parameters in init(Context context,IUploadStatistics uploadStatistics) are invalid ");
            return;
        }

        // Only the first call that gets past the null check sets up the state; later calls leave
        // the adapter, storage and totals as they are.
        if (ApiCacheStatistics.uploadStatistics == null) {
            ApiCacheStatistics.uploadStatistics = uploadStatistics;

            mSharedPreferences = context.getSharedPreferences("MtopConfigStore", Context.MODE_PRIVATE);
            if (mSharedPreferences == null) {
                TBSdkLog.e(TAG, "[init]mSharedPreferences is null");
                return;
            }
            mEditor = mSharedPreferences.edit();
            // Loading the saved totals creates apiCacheStatisticsDO, and the track methods count
            // nothing while it is null.
            recoveryApiCacheStatisticsFromPersistStore(mSharedPreferences);
            // The threshold is read here and again after each save, so a new remote value takes
            // effect from the next save on.
            initPersistCacheThreshold();

            TBSdkLog.d(TAG, "ApiCacheStatistics init succeed");
        }
    }

    /**
     * 读取缓存时候的信息进行统计
     *
     * @param stat
     */
    public synchronized static void trackReadCacheStat(CacheStat stat) {
        if (stat == null || !stat.readCache || apiCacheStatisticsDO == null) {
            return;
        }

        // When the stored day of year differs from today, the previous day's totals are uploaded
        // and zeroed before this read is counted, so the read lands in the new day.
        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != statisticsStoreDate) {
            uploadStatistics();
        }

        apiCacheStatisticsDO.requestCount++;
        if (stat.hitCache) {
            apiCacheStatisticsDO.hitCount++;
        }
        if (stat.requireConnection) {
            apiCacheStatisticsDO.networkCount++;
        }
        apiCacheStatisticsDO.readCacheTotalTimeCost += stat.readCacheTimeCost;

        if (uploadStatistics != null) {
            // Saves when the combined read and write count reaches a multiple of the threshold:
            // with a threshold of 20, 13 reads plus 7 writes gives 20 % 20 == 0 and a save, while
            // 14 plus 7 does not.
            if ((apiCacheStatisticsDO.requestCount + apiCacheStatisticsDO.writeCacheCount)
                % PERSIST_CACHE_THRESHOLD == 0) {
                TBSdkLog.d(TAG, apiCacheStatisticsDO.toString());
                persistStoreApiCacheStatistics(mEditor);
                initPersistCacheThreshold();
            }
        }

    }

    /**
     * 写入缓存时候的信息进行统计
     *
     * @param stat
     */
    public synchronized static void trackWriteCacheStat(CacheStat stat) {
        if (stat == null || !stat.writeCache || apiCacheStatisticsDO == null) {
            return;
        }

        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != statisticsStoreDate) {
            uploadStatistics();
        }

        apiCacheStatisticsDO.writeCacheCount++;
        apiCacheStatisticsDO.writeCacheTotalSize += stat.writeCacheSize;
        apiCacheStatisticsDO.writeCacheTotalTimeCost += stat.writeCacheTimeCost;
        // Same combined-count rule as for reads, so reads and writes together trigger a save
        // rather than each kind on its own.
        if ((apiCacheStatisticsDO.requestCount + apiCacheStatisticsDO.writeCacheCount)
            % PERSIST_CACHE_THRESHOLD == 0) {
            TBSdkLog.d(TAG, apiCacheStatisticsDO.toString());
            persistStoreApiCacheStatistics(mEditor);
            initPersistCacheThreshold();
        }
    }

    /**
     * 持久化存储cache的统计数据
     */
    private synchronized static void persistStoreApiCacheStatistics(SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        if (apiCacheStatisticsDO == null) {
            TBSdkLog.e(TAG, "apiCacheStatisticsDO is null");
            return;
        }

        // Storing the day with the counts lets recovery tell, after a restart, which day the saved
        // totals belong to.
        saveLong("STATISTICS_STORE_DATE", statisticsStoreDate);
        saveLong("REQUEST_COUNT", apiCacheStatisticsDO.requestCount);
        saveLong("HIT_COUNT", apiCacheStatisticsDO.hitCount);
        saveLong("NETWORK_COUNT", apiCacheStatisticsDO.networkCount);
        saveLong("READCACHE_TOTAL_TIMECOST", apiCacheStatisticsDO.readCacheTotalTimeCost);
        saveLong("WRITECACHE_COUNT", apiCacheStatisticsDO.writeCacheCount);
        saveLong("WRIETCACHE_TOTAL_TIMECOST", apiCacheStatisticsDO.writeCacheTotalTimeCost);
        saveLong("WRITECACHE_TOTAL_SIZE", apiCacheStatisticsDO.writeCacheTotalSize);

        // apply writes to disk asynchronously and exists from GINGERBREAD on; older platforms use
        // the blocking commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }

    }

    /**
     * Zeroes every total and stamps them with today's day of year, creating the data object first
     * if there is none.
     */
    private static void resetCount() {
        if (apiCacheStatisticsDO == null) {
            apiCacheStatisticsDO = new ApiCacheStatisticsDO();
        }
        apiCacheStatisticsDO.requestCount = 0;
        apiCacheStatisticsDO.hitCount = 0;
        apiCacheStatisticsDO.networkCount = 0;
        apiCacheStatisticsDO.readCacheTotalTimeCost = 0;
        apiCacheStatisticsDO.writeCacheCount = 0;
        apiCacheStatisticsDO.writeCacheTotalTimeCost = 0;
        apiCacheStatisticsDO.writeCacheTotalSize = 0;
        statisticsStoreDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 从持久层恢复统计数据
     *
     * @param sharedPreferences
     */
    private static void recoveryApiCacheStatisticsFromPersistStore(SharedPreferences sharedPreferences) {
        if (sharedPreferences == null) {
            return;
        }

        // With no stored day the default is today, so fresh storage starts a new day instead of
        // uploading empty totals on the first track call.
        statisticsStoreDate = getLong("STATISTICS_STORE_DATE", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

        if (apiCacheStatisticsDO == null) {
            apiCacheStatisticsDO = new ApiCacheStatisticsDO();
        }

        apiCacheStatisticsDO.requestCount = getLong("REQUEST_COUNT", 0);
        apiCacheStatisticsDO.hitCount = getLong("HIT_COUNT", 0);
        apiCacheStatisticsDO.networkCount = getLong("NETWORK_COUNT", 0);
        apiCacheStatisticsDO.readCacheTotalTimeCost = getLong("READCACHE_TOTAL_TIMECOST", 0);
        apiCacheStatisticsDO.writeCacheCount = getLong("WRITECACHE_COUNT", 0);
        apiCacheStatisticsDO.writeCacheTotalTimeCost = getLong("WRIETCACHE_TOTAL_TIMECOST", 0);
        apiCacheStatisticsDO.writeCacheTotalSize = getLong("WRITECACHE_TOTAL_SIZE", 0);
    }

    /**
     * 上传统计数据
     */
    private synchronized static void uploadStatistics() {
        // The object handed to the adapter is the live one, and resetCount zeroes it in place
        // right afterwards rather than replacing it.
        if (uploadStatistics != null && apiCacheStatisticsDO != null) {
            uploadStatistics.uploadStatistics(apiCacheStatisticsDO);
        }
        resetCount();
        // Saving straight after the reset stores today's day with zero totals, so a restart does
        // not restore the old day and upload it again.
        persistStoreApiCacheStatistics(mEditor);
    }

    private static void initPersistCacheThreshold() {
        PERSIST_CACHE_THRESHOLD = RemoteConfig.getInstance().persistCacheThreshold;
    }

    private static void saveLong(String key, long value) {
        try {
            // Every key gets this prefix, so stored names look like
            // APICACHE_STATS_STORE.REQUEST_COUNT.
            key = "APICACHE_STATS_STORE." + key;
            mEditor.putLong(key, value);
        } catch (Exception e) {
            TBSdkLog.e(TAG, "[saveLong] saveLong error. ---key=" + key + ",value=" + value);
        }
    }

    /**
     * Reads one prefixed long; SharedPreferences returns defValue when the key is absent.
     */
    private static long getLong(String key, long defValue) {
        long v = 0;
        try {
            key = "APICACHE_STATS_STORE." + key;
            v = mSharedPreferences.getLong(key, defValue);
        } catch (Exception e) {
            TBSdkLog.e(TAG, "[getLong] getLong error. ---key=" + key + ",defValue=" + defValue);
        }
        return v;
    }
}
