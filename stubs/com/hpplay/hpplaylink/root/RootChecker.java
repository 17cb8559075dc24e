/*
 * Stub (not the cast SDK): plain stand-in of com.hpplay.hpplaylink.root.RootChecker from the hpplay cast/mirror SDK, written from
 * the program's calls. The "TV" it casts to is a stand-in: nothing is encoded or sent.
 */
package com.hpplay.hpplaylink.root;

import java.io.File;

public class RootChecker {
    /** Whether a su binary is present. */
    public static boolean isRooted() {
        for (String p : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }
}
