/* Stand-in for the mtop SDK's helpers (stubs/). */
package mtopsdk.mtop.global;

import mtopsdk.common.util.StringUtils;
import mtopsdk.xstate.XState;

public class SDKUtils {
    /** Seconds since the epoch, corrected by the server time offset kept in XState. */
    public static long getCorrectionTime() {
        long offset = 0;
        String str = XState.getTimeOffset();
        if (StringUtils.isNotBlank(str)) {
            try {
                offset = Long.parseLong(str);
            } catch (NumberFormatException e) {
                offset = 0;
            }
        }
        return System.currentTimeMillis() / 1000 + offset;
    }
}
