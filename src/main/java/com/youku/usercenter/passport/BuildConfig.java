package com.youku.usercenter.passport;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.youku.usercenter.passport";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "youku";
  public static final int VERSION_CODE = 399;
  public static final String VERSION_NAME = "2.3.2.6";
}
