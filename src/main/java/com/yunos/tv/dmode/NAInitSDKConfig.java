/*
 * Public static boolean flags, one per SDK named in each field, all false when the class loads;
 * the class has no methods, so the code that sets and reads them decides what each means.
 */
package com.yunos.tv.dmode;

public final class NAInitSDKConfig {

    public static boolean bInitNetworkManager = false;

    public static boolean bInitLoginManager = false;

    public static boolean bInitAnalysisSdk = false;

    public static boolean bInitTVCompliance = false;

    public static boolean bInitTlog = false;

    public static boolean bInitAccountManager = false;

    public static boolean bInitImageLoader = false;

    public static boolean bInitSecurityGuard = false;

    public static boolean bInitMTOPSDK = false;

    public static boolean bInitPlayerSDK = false;

    public static boolean bInitUUID = false;

    public static boolean bInitACCS = false;

    public static boolean bInitOKHttp = false;
}
