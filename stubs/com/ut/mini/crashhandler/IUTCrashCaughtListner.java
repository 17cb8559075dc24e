// Stub: stand-in for the maker's UT analytics SDK (not served): told of a crash UT catches.
package com.ut.mini.crashhandler;

import java.util.Map;

public interface IUTCrashCaughtListner {
    Map<String, String> onCrashCaught(Thread thread, Throwable ex);
}
