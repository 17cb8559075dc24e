/* Stand-in for the conferencing SDK's logger factory (stubs/): one named log4j logger each, of the SDK's logger class. */
package ali.mmpc.util;

import org.a.b.l;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

public class LoggerUtil {
    private static final LoggerFactory FACTORY = new LoggerFactory() {
        @Override
        public Logger makeNewLoggerInstance(String name) {
            return new l(name);
        }
    };

    public static synchronized l getLogger(String name) {
        return (l) Logger.getLogger(name, FACTORY);
    }
}
