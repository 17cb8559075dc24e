// Stub: stand-in for the maker's network SDK log (not served): prints through android.util.Log
// when printing is on; the maker's TLog channel does not exist here.
package anet.channel.util;

import android.util.Log;

public class ALog {
    private static volatile boolean sUseTlog = true;
    private static volatile boolean sPrintLog = false;

    public static void setUseTlog(boolean useTlog) {
        sUseTlog = useTlog;
    }

    public static void setPrintLog(boolean printLog) {
        sPrintLog = printLog;
    }

    public static boolean isPrintLog() {
        return sPrintLog;
    }

    public static void d(String tag, String msg, String seq, Object... kvs) {
        if (sPrintLog) {
            Log.d(tag, format(msg, seq, kvs));
        }
    }

    public static void i(String tag, String msg, String seq, Object... kvs) {
        if (sPrintLog) {
            Log.i(tag, format(msg, seq, kvs));
        }
    }

    public static void w(String tag, String msg, String seq, Object... kvs) {
        if (sPrintLog) {
            Log.w(tag, format(msg, seq, kvs));
        }
    }

    public static void e(String tag, String msg, String seq, Object... kvs) {
        if (sPrintLog) {
            Log.e(tag, format(msg, seq, kvs));
        }
    }

    /**
     * "msg [seq] k1:v1 k2:v2"; the extra values come in key/value pairs.
     */
    private static String format(String msg, String seq, Object... kvs) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        if (seq != null) {
            sb.append(" [").append(seq).append(']');
        }
        if (kvs != null) {
            for (int i = 0; i + 1 < kvs.length; i += 2) {
                sb.append(' ').append(kvs[i]).append(':').append(kvs[i + 1]);
            }
        }
        return sb.toString();
    }
}
