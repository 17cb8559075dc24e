/*
 * Maps lowercase hex SHA-1 fingerprints to authorization codes, with largely the same fingerprints
 * as SignAuthMaps but different codes. getMwuaSignAuthCode does the lookup. getLicSignAuthCode
 * prefixes that result with CIBN_AUTH or HS_AUTH, depending on AliTvConfig. addSignMap lets
 * callers register more pairs at run time, so this static map can grow after the class loads.
 */
package com.yunos.tv.sign;

import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.dmode.AliTvConfig;

import java.util.HashMap;

/**
 * Key : SHA-1 签名指纹 ,Value : 对应key值
 */
public class YoukuSignAuthMaps {

    /**
     * Lookups lowercase their argument, so only keys stored in lowercase can match; addSignMap
     * stores its key exactly as given.
     */
    private static final HashMap<String, String> signMaps = new HashMap<String, String>();
    private static final String HS_AUTH = "hs_";
    private static final String CIBN_AUTH = "cibn_";

    static {
        //debug
        signMaps.put("27196e386b875e76adf700e7ea84e4c6eee33dfa", "mwua_mb_d");
        //魔百盒 release
        signMaps.put("835631d2fbb137fc5fe6381219db6597fc8cdd54", "mwua_mb_r");
        signMaps.put("aaacf792bf8e7ddb9ca0e196d9917a412e058a39", "mwua_hr_r");
        signMaps.put("90a3dd2eed3f4a388e1b1927a2cff75b8d291208", "mwua_ch_r");

        //kk
        signMaps.put("6e40ba7ff7907d40c2f16d12e463e5e4a3f15a01", "mwua_kk_r");

        //tvout
        signMaps.put("d5c76fc87fb752dfcecc5f326ecac005ce124b98", "mwua_to_r");


        //整合as
        signMaps.put("59eee8cc4d951ac4bb8014aee9afa0aefb243627", "mwua_as_r");

        //整合xp
        signMaps.put("7868e8a22ae346f23dd266460db8916dd9b19aa6", "mwua_xp_r");

        //整合fc
        signMaps.put("e12c70f6b2f5753c42b285f8fe013b1fc4703cfe", "mwua_fc_r");

        signMaps.put("91334be3a158a19abb27ffb6f175552876fa7de1", "mwua_dayancheng");
        signMaps.put("8f8e0d80ad4c2e1f096b84d4fc43178d3c93a10b", "mwua_xinzhi");
    }

    public static String getLicSignAuthCode(String signMd5) {
        // The CIBN_AUTH prefix needs both config checks to be true; in every other case HS_AUTH is
        // used. An unknown fingerprint makes the lookup null, and string concatenation then yields
        // "hs_null" or "cibn_null".
        if(AliTvConfig.getInstance().isDModeType() && AliTvConfig.getInstance().isCIBNLicense()){
            return CIBN_AUTH + getMwuaSignAuthCode(signMd5);
        }
        else{
            return HS_AUTH + getMwuaSignAuthCode(signMd5);
        }
    }

    public static String getMwuaSignAuthCode(String signMd5) {
        // A null or empty fingerprint does not fail: it skips the lookup and returns a fixed code
        // instead.
        if(!TextUtils.isEmpty(signMd5)) {
            String signMd5Lowercase = signMd5.toLowerCase();
            // The isLoggable check avoids building the log string when warnings are off.
            if (LogProviderProxy.isLoggable(Log.WARN))
                LogProviderProxy.w("SignAuthMaps", "lowCaseFingerprint is " + signMd5Lowercase);
            return signMaps.get(signMd5Lowercase);
        }
        else{
            return "account_changhong_r";
        }
    }

    /**
     * 添加签名与授权码的对应关系，签名或授权码已存在时不添加
     *
     * @param sign 签名指纹
     * @param authCode 授权码
     */
    public static void addSignMap(String sign, String authCode){
        // Null or empty inputs are rejected with only a warning, so callers get no error signal.
        if(TextUtils.isEmpty(sign) || TextUtils.isEmpty(authCode)){
            if (LogProviderProxy.isLoggable(Log.WARN))
                LogProviderProxy.w("SignAuthMaps", "sign or authCode is null");
            return;
        }
        // Duplicates are rejected by key and by value, so each code stays tied to one fingerprint.
        // containsValue scans every entry, so this check takes time linear in the map's size.
        if(signMaps.containsKey(sign) || signMaps.containsValue(authCode)){
            if (LogProviderProxy.isLoggable(Log.WARN))
                LogProviderProxy.w("SignAuthMaps", "SignMap has the same of sign or authCode");
        }
        else{
            signMaps.put(sign,authCode);
            if (LogProviderProxy.isLoggable(Log.WARN))
                LogProviderProxy.w("SignAuthMaps", "SignAuthMaps size is " + signMaps.size());
        }
    }
}
