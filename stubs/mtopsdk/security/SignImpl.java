/*
 * Stand-in for the mtop SDK's request signer (stubs/): an HMAC-SHA256 over the request
 * parameters, sorted by name, keyed with the app secret. The stand-in server does not check it.
 */
package mtopsdk.security;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignImpl implements ISign {
    private String mAppKey;
    private String mAppSecret;

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        mAppSecret = appSecret;
    }

    @Override
    public void init(Context ctx) {
    }

    @Override
    public String getMtopSignApi3(Map<String, String> params, SignCtx signCtx) {
        if (params == null || mAppSecret == null || mAppSecret.isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder(mAppKey == null ? "" : mAppKey);
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            text.append('&').append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mAppSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sign = mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sign) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
