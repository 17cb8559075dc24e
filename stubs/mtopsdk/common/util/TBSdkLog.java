/* Stand-in for the mtop SDK's log (stubs/): writes through android.util.Log when enabled. */
package mtopsdk.common.util;

import android.util.Log;

public class TBSdkLog {
    public enum LogEnable {
        VerboseEnable, DebugEnable, InfoEnable, WarnEnable, ErrorEnable, NoneEnable
    }

    private static LogEnable sLogEnable = LogEnable.InfoEnable;
    private static boolean sPrintLog = true;

    public static void setLogEnable(LogEnable logEnable) {
        if (logEnable != null) {
            sLogEnable = logEnable;
        }
    }

    public static void setPrintLog(boolean printLog) {
        sPrintLog = printLog;
    }

    public static boolean isLogEnable(LogEnable level) {
        return sPrintLog && level.ordinal() >= sLogEnable.ordinal() && level != LogEnable.NoneEnable;
    }

    public static void d(String tag, String msg) {
        if (isLogEnable(LogEnable.DebugEnable)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isLogEnable(LogEnable.WarnEnable)) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isLogEnable(LogEnable.ErrorEnable)) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
