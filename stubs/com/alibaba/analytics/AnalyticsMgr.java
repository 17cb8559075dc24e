// Stub: the maker's analytics manager (not served); analytics is never initialised here.
package com.alibaba.analytics;

public class AnalyticsMgr {
    public static volatile boolean isInit = false;
}
