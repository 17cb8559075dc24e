// Stub: the maker's mtop manager (not served): hands out the app's shared Mtop instance.
package com.youku.mtop;

import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;

import mtopsdk.mtop.intf.Mtop;

public class MTopManager {
    private static String sTtid = "";

    public static Mtop getMtopInstance() {
        return Mtop.instance(AppInfoProviderProxy.getAppContext());
    }

    public static String getTtid() {
        return sTtid;
    }

    public static void setTtid(String ttid) {
        sTtid = ttid == null ? "" : ttid;
    }
}
