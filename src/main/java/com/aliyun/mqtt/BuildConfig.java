package com.aliyun.mqtt;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
