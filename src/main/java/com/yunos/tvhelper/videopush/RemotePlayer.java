/*
 * Asks IdcCmds to launch the named remote service with the given URL to load.
 */
package com.yunos.tvhelper.videopush;

import com.yunos.lib.tvhelperengine.idc.IdcCmds;

public class RemotePlayer {
    public static void startService(String service, String loadUrl) {
        IdcCmds.getInst().launchRemoteService(service, loadUrl);
    }
}
