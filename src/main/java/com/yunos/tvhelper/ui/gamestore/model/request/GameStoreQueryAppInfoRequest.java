/*
 * Describes the queryAppInfo request for a list of local package names and signs it. Unlike the
 * other request classes, it does not extend GameStoreBaseRequest: it keeps system and params as
 * objects and adds sign plus a timeStamp in whole seconds, taken when the object is created.
 * calculateSing hashes the current system fields, timeStamp and an environment-dependent key into
 * sign. It therefore has to run after the system fields are filled in, and any later change to
 * them leaves sign out of date.
 */
package com.yunos.tvhelper.ui.gamestore.model.request;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.gamestore.UIGamestoreConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;

/**
 * 游戏商店 2.1.查询本地应用 请求封装
 */
public class GameStoreQueryAppInfoRequest {

    public static class SystemInfo {
        public String clientType = "appstore"; //client identifier
        public String clientVersion = "";
        public String modelType = "";
        public String uuid = "";
    }
    /**
     * calculateSing appends this key when UIGamestoreConfig.isOnlineEnv() is true and the daily
     * key otherwise.
     */
    private static final String SIGN_KEY_ONLINE = "YOUR_SIGN_KEY_ONLINE";
    private static final String SIGN_KEY_DAILY = "YOUR_SIGN_KEY_DAILY";
    private class Parameters {
        List<String> appPackageList;
    }

    public SystemInfo system = new SystemInfo();
    public String method = "";
    public Object callBackData = new Object();
    public Parameters params = new Parameters();
    public String sign = "";
    /**
     * Seconds since the epoch, fixed when the object is constructed; integer division drops the
     * milliseconds, so 12345678 ms becomes "12345".
     */
    public String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);

    public GameStoreQueryAppInfoRequest(List<String> appPackageList) {
        method = "queryAppInfo";
        // Replaces the Parameters created by the field initializer; the caller's list is stored by
        // reference.
        params = new Parameters();
        params.appPackageList = appPackageList;
    }

    /**
     * ALI签名算法，将除sign和params外的字段按照参数名称升序拼接，再附加签名密钥后取MD5：
     * clientType=...&clientVersion=...&modelType=...&timeStamp=...&uuid=...&lt;key&gt;
     */
    public void calculateSing() {
        // Fields appear in ascending name order, and no separator comes before the key. For
        // example, clientType appstore with every other field empty gives
        // clientType=appstore&clientVersion=&modelType=&timeStamp=<ts>&uuid= followed directly by
        // the key.
        String origin = String.format("clientType=%s&clientVersion=%s&modelType=%s&timeStamp=%s&uuid=%s%s",
                system.clientType,
                system.clientVersion,
                system.modelType,
                timeStamp,
                system.uuid,
                UIGamestoreConfig.isOnlineEnv() ? SIGN_KEY_ONLINE : SIGN_KEY_DAILY);
        sign = md5(origin);
        LogEx.d(tag(), String.format("sign : %s", sign));
    }

    public String md5(String s) {
        try {
            // getBytes uses the platform default charset, so non-ASCII field values hash according
            // to that charset.
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : md) {
                // Masking with 0xff maps negative bytes to 0..255; for example, byte -1 becomes
                // 255 and is written as ff.
                int val = ((int) b) & 0xff;
                // Values below 16 get a leading zero, so each of the 16 digest bytes gives two hex
                // digits and the result is 32 characters.
                if (val < 0x10) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(Integer.toHexString(val));
            }
            return stringBuilder.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is not available, in which case null is returned.
        return null;
    }
    private String tag() {
        return LogEx.tag(this);
    }
}
