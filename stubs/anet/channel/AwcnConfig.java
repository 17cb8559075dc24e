// Stub: network-channel settings of the maker's networking SDK (not served); kept, not acted on.
package anet.channel;

public class AwcnConfig {
    private static boolean sHttpsSniEnable;
    private static boolean sAccsSessionCreateForbiddenInBg;

    public static void setHttpsSniEnable(boolean enable) {
        sHttpsSniEnable = enable;
    }

    public static boolean isHttpsSniEnable() {
        return sHttpsSniEnable;
    }

    public static void setAccsSessionCreateForbiddenInBg(boolean forbidden) {
        sAccsSessionCreateForbiddenInBg = forbidden;
    }
}
