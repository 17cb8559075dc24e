/*
 * Holds the fields of a queryAppInfo request for a list of package names, and computes its MD5
 * sign. The constructor sets the method name, a timestamp in whole seconds and the package list.
 * The system fields are filled in by the caller before calculateSing. The sign covers clientType,
 * clientVersion, modelType, timeStamp and uuid, followed by the online key.
 */
package com.yunos.tvhelper.ui.appstore.util;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;

public class QueryAppInfoRequest {
    public SystemInfo system = new SystemInfo();

    public static class SystemInfo
    {
        public String clientType = "appstore";
        public String clientVersion = "";
        public String modelType = "";
        public String uuid = "";
    }

    private static final String SIGN_KEY_DAILY = "YOUR_SIGN_KEY_DAILY";
    private static final String SIGN_KEY_ONLINE = "YOUR_SIGN_KEY_ONLINE";

    public String method = "";
    public Object callBackData = new Object();
    public String sign = "";
    public String timeStamp = "";
    public Parameters params = new Parameters();

    private class Parameters
    {
        List<String> appPackageList;
    }

    public QueryAppInfoRequest(final List<String> packageNames)
    {
        method = "queryAppInfo";
        // The time is in whole seconds, truncated toward zero; for example, 12345678 ms gives
        // "12345".
        timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
        params = new Parameters();
        params.appPackageList = packageNames;
    }

    public void calculateSing()
    {
        // The keys appear in alphabetical order, and the key string is appended directly after the
        // uuid value with no separator.
        String md5Orign = "clientType=%s&clientVersion=%s&modelType=%s&timeStamp=%s&uuid=%s%s";

        // The fields are read at call time, so changing system or timeStamp after this call leaves
        // sign out of date until calculateSing runs again.
        String signOrigin = String.format(md5Orign
                , system.clientType
                , system.clientVersion
                , system.modelType
                , timeStamp
                , system.uuid
                , SIGN_KEY_ONLINE);

        sign = md5(signOrigin);

        LogEx.d(tag(), String.format("sign : %s", sign));
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or null
     * if MD5 is unavailable.
     */
    public String md5(String str) {
        MessageDigest md5 = null;
        String reStr = null;

        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(str.getBytes());
            StringBuilder stringBuffer = new StringBuilder();
            for (byte b : bytes) {
                // Masking turns the signed byte into 0..255. Values below 16 get a leading zero,
                // so 0x0a becomes "0a" and the result is always 32 characters.
                int bt = b & 0xff;
                if (bt < 16) {
                    stringBuffer.append(0);
                }
                stringBuffer.append(Integer.toHexString(bt));
            }
            reStr = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return reStr;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
