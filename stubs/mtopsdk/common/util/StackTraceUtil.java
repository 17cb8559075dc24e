/* Stand-in for the mtop SDK's stack trace helper (stubs/). */
package mtopsdk.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {
    public static String getCustomStackTrace(Throwable t, String heading) {
        StringWriter sw = new StringWriter();
        sw.append(heading == null ? "" : heading).append('\n');
        if (t != null) {
            t.printStackTrace(new PrintWriter(sw));
        }
        return sw.toString();
    }
}
