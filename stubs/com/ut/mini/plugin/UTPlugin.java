// Stub: stand-in for the maker's UT analytics SDK (not served): a plugin UT hands the messages it
// asks for.
package com.ut.mini.plugin;

public abstract class UTPlugin {
    public abstract int[] returnRequiredMsgIds();

    public abstract void onPluginMsgArrivedFromSDK(int msgId, Object msgObject);
}
