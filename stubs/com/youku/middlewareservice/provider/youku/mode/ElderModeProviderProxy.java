// Stub: stand-in for the maker's elder-mode provider (not served): elder mode is off.
package com.youku.middlewareservice.provider.youku.mode;

public class ElderModeProviderProxy {
    public static boolean isElderMode() {
        return false;
    }
}
