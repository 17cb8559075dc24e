/* Stand-in for the network SDK's switches (stubs/). */
package anetwork.channel.config;

public class NetworkConfigCenter {
    private static volatile boolean sHttpSessionEnable = true;

    public static void setHttpSessionEnable(boolean enable) {
        sHttpSessionEnable = enable;
    }

    public static boolean isHttpSessionEnable() {
        return sHttpSessionEnable;
    }
}
