/* Stand-in for the network SDK's hook that reports the day's cache statistics (stubs/). */
package anetwork.network.cache;

public interface IUploadStatistics {
    void uploadStatistics(ApiCacheStatisticsDO stat);
}
