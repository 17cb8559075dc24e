/* Stand-in for the mtop SDK's remotely pushed settings (stubs/): local defaults only. */
package mtopsdk.common.util;

public class RemoteConfig {
    private static final RemoteConfig INST = new RemoteConfig();

    /** how many cache statistic changes go by between two saves */
    public int persistCacheThreshold = 20;

    public static RemoteConfig getInstance() {
        return INST;
    }
}
