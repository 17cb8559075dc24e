/* Stand-in for the network SDK's record of one cache read or write (stubs/). */
package anetwork.network.cache;

public class CacheStat {
    public boolean readCache;
    public boolean hitCache;
    public boolean requireConnection;
    public long readCacheTimeCost;

    public boolean writeCache;
    public long writeCacheSize;
    public long writeCacheTimeCost;
}
