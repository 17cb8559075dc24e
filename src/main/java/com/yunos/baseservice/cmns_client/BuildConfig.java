package com.yunos.baseservice.cmns_client;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
