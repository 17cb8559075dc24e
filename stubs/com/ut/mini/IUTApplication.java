// Stub: stand-in for the maker's UT analytics SDK (not served): the host app's answers UTAnalytics
// asks for when it is set up.
package com.ut.mini;

import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

public interface IUTApplication {
    boolean isUTLogEnable();

    boolean isUTCrashHandlerDisable();

    String getUTChannel();

    String getUTAppVersion();

    IUTRequestAuthentication getUTRequestAuthInstance();

    IUTCrashCaughtListner getUTCrashCraughtListener();

    boolean isAliyunOsSystem();
}
