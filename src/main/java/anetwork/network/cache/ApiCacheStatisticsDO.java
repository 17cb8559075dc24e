/*
 * Holds one day's running cache totals as plain public longs, which ApiCacheStatistics increments,
 * saves, restores, zeroes and passes on for upload.
 */
package anetwork.network.cache;

/**
 * API带缓存请求的统计数据模型
 *
 */
class ApiCacheStatisticsDO {

    /** 统计的请求总数 */
    public long requestCount;

    /** 统计到的cache命中数 */
    public long     hitCount;

    /** cache命中后，仍然发起网络请求总数 */
    public long     networkCount;

    /** 从cache中读取数据花费的总时间 */
    public long     readCacheTotalTimeCost;

    /** 写入cache总次数 */
    public long     writeCacheCount;

    /** 写入cache总时间 */
    public long     writeCacheTotalTimeCost;

    /** 写入cache总数据大小 */
    public long     writeCacheTotalSize;


    /**
     * Lists every counter on one line; ApiCacheStatistics writes this to the debug log each time
     * it saves the totals.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ApiCacheStatisticsDO [");
        builder.append("requestCount=").append(requestCount);
        builder.append(", hitCount=").append(hitCount);
        builder.append(", networkCount=").append(networkCount);
        builder.append(", readCacheTotalTimeCost=").append(readCacheTotalTimeCost);
        builder.append(", writeCacheCount=").append(writeCacheCount);
        builder.append(", writeCacheTotalTimeCost=").append(writeCacheTotalTimeCost);
        builder.append(", writeCacheTotalSize=").append(writeCacheTotalSize);
        builder.append("]");
        return builder.toString();
    }
}
