/*
 * Maps lowercase hex SHA-1 certificate fingerprints to fixed authorization codes. The private
 * table is filled once in the static block, and nothing in this class changes it afterward.
 */
package com.yunos.tv.sign;

import java.util.HashMap;

/**
 * Key : SHA-1 签名指纹 ,Value : 对应key值
 */
public class SignAuthMaps {

    /**
     * Keys are stored in lowercase, which is the form getSignAuthCode looks up.
     */
    private static final HashMap<String, String> signMaps = new HashMap<String, String>();
    private static final String HS_AUTH = "hs_";
    private static final String CIBN_AUTH = "cibn_";

    static {
        //debug
        signMaps.put("27196e386b875e76adf700e7ea84e4c6eee33dfa", "ys_magicbox_d");
        //魔百盒 release
        signMaps.put("835631d2fbb137fc5fe6381219db6597fc8cdd54", "ys_magicbox_r");
        signMaps.put("aaacf792bf8e7ddb9ca0e196d9917a412e058a39", "ys_haier_r");
        signMaps.put("90a3dd2eed3f4a388e1b1927a2cff75b8d291208", "ys_changhong_r");

        //oversea
        signMaps.put("0a2db79dcce9d718af0d196575fa03b28a238998", "ys_oversea_r");

        signMaps.put("6e40ba7ff7907d40c2f16d12e463e5e4a3f15a01", "ys_konka_r");

        //tvout
        signMaps.put("d5c76fc87fb752dfcecc5f326ecac005ce124b98", "ys_tvout_r");


        //整合as
        signMaps.put("59eee8cc4d951ac4bb8014aee9afa0aefb243627", "ys_as_r");

        //整合xp
        signMaps.put("7868e8a22ae346f23dd266460db8916dd9b19aa6", "ys_xp_r");

        //整合fc
        signMaps.put("e12c70f6b2f5753c42b285f8fe013b1fc4703cfe", "ys_fc_r");

        signMaps.put("91334be3a158a19abb27ffb6f175552876fa7de1", "dayancheng");
        signMaps.put("8f8e0d80ad4c2e1f096b84d4fc43178d3c93a10b", "xinzhi");
    }

    public static String getSignAuthCode(String signMd5) {
        // Lowercasing lets an uppercase fingerprint match, e.g. "AB12" is looked up as "ab12". An
        // unknown fingerprint returns null, and a null argument throws NullPointerException.
        String signMd5Lowercase = signMd5.toLowerCase();
        return signMaps.get(signMd5Lowercase);
    }
}
