/* Stand-in for the conferencing SDK's logger class (stubs/): a log4j Logger under the SDK's own name. */
package org.a.b;

import org.apache.log4j.Logger;

public class l extends Logger {
    public l(String name) {
        super(name);
    }
}
