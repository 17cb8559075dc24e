// Stub: stand-in for the maker's UT analytics SDK (not served): signs the records UT sends with
// an HMAC-SHA1 keyed by the app secret the app hands in.
package com.ut.mini.core.sign;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UTBaseRequestAuthentication implements IUTRequestAuthentication {
    private final String mAppkey;
    private final String mAppSecret;

    public UTBaseRequestAuthentication(String appkey, String appSecret) {
        mAppkey = appkey;
        mAppSecret = appSecret;
    }

    @Override
    public String getAppkey() {
        return mAppkey;
    }

    @Override
    public String getSign(String toBeSigned) {
        if (mAppSecret == null || mAppSecret.isEmpty() || toBeSigned == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(mAppSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] raw = mac.doFinal(toBeSigned.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : raw) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
