/*
 * Decides from a configuration string of comma-separated key:value pairs whether to return true
 * for this device. parseDetailExitStay builds a map, applies an optional minimum-version gate
 * through compareVersion, then tries Build.MODEL and Build.BRAND via matchkey, which splits
 * alternatives on "|" and hands each to FindMatchValue for wildcard or exact comparison.
 */
package com.yunos.tv.dmode;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;

import java.util.HashMap;
import java.util.Map;

public class OrangeDataManager {
    private static final String TAG = "OrangeDataManager";
    public static final String KEY_ORANGE_DETAIL_OPEN = "detailback_stay_open";
    public static final String KEY_ORANGE_DETAIL_DATA = "detailback_stay_data";

    /**
     * Example: "model:AB*9|XY,appversion:2.1" with current version "2.1.0" and model "AB-100-9":
     * compareVersion gives 0, the gate passes, and "AB*9" matches, so true. Any Throwable yields
     * false.
     */
    public static boolean parseDetailExitStay(final String detail_stay) {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "parseDetailExitStay:" + detail_stay);
        }
        boolean show_panel = false;
        try {
            if (!TextUtils.isEmpty(detail_stay)) {
                HashMap<String, String> map = new HashMap<String, String>();
                String kvs[] = detail_stay.split("\\,");
                if (kvs != null) {
                    for (String kv : kvs) {
                        if (TextUtils.isEmpty(kv)) {
                            continue;
                        }
                        // Pairs without exactly one colon, or with an empty key or value, are
                        // dropped; a repeated key keeps its last value.
                        String kvr[] = kv.split("\\:");
                        if (kvr != null && kvr.length == 2) {
                            String k = kvr[0];
                            String v = kvr[1];
                            if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                                map.put(k, v);
                            }
                        }
                    }
                }

                // With no appversion key there is no gate. If compareVersion throws, max stays 0
                // and the gate passes, so only a version older than appversion blocks.
                boolean version = true;
                if (map.containsKey("appversion")) {
                    String currentVersionName = AliTvConfig.getInstance().currentVersionName;
                    if (TextUtils.isEmpty(currentVersionName)) {
                        currentVersionName = AliTvConfig.getInstance().baseVersionName;
                    }
                    String appversion = map.get("appversion");
                    int max = 0;
                    try {
                        max = compareVersion(currentVersionName, appversion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (max < 0) {
                        version = false;
                    }
                }

                if (version) {
                    String model = Build.MODEL;
                    String brand = Build.BRAND;
                    if (matchkey(map, "model", model)) {
                        show_panel = true;
                    } else if (matchkey(map, "brand", brand)) {
                        show_panel = true;
                    }
                }
            }
		} catch (Throwable e) {
			e.printStackTrace();
		}
        return show_panel;
    }




    /**
     * False when the device value is empty or the key is absent; otherwise true if any
     * "|"-separated alternative matches.
     */
    private static boolean matchkey(Map<String, String> m, String key, String value) {
        if (!TextUtils.isEmpty(value) && m.containsKey(key)) {
            String v = m.get(key);
            if (v.indexOf("|") < 0) {
                return FindMatchValue(v, value);
            }
            String vs[] = v.split("\\|");
            for (String per : vs) {
                if (!TextUtils.isEmpty(per) && FindMatchValue(per, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With "*", the pieces must occur in order, each searched from where the previous piece
     * started, unanchored and case-sensitive, so "AB*9" matches "XAB-9"; a pattern of only
     * asterisks has no pieces and never matches. Without "*" the whole string is compared ignoring
     * case.
     */
    private static boolean FindMatchValue(String patten, String value) {
        boolean isContains = false;
        if (patten.indexOf("*") >= 0) {
            String[] strings = patten.split("\\*");
            int indexof = 0;
            boolean isfind = false;
            for (String string : strings) {
                if (!TextUtils.isEmpty(string)) {
                    int foundIndex = value.indexOf(string, indexof);
                    if(foundIndex < 0){
                        isfind = false;
                        break;
                    }else{
                        indexof = foundIndex;
                        isfind = true;
                    }
                }
            }
            isContains = isfind;
        } else if (value.equalsIgnoreCase(patten)) {
            isContains = true;
        }
        return isContains;
    }

    /**
     * Returns 1, 0 or -1 comparing dot segments as integers; after an equal common prefix, extra
     * segments count only if non-zero, so "2.1.0" equals "2.1" and "2.1.1" is greater. A
     * non-numeric segment throws NumberFormatException, a null argument NullPointerException.
     */
    public static int compareVersion(String str1, String str2) {
        if (str1.equals(str2)) {
            return 0;
        }
        String[] curDots = str1.split("\\.");
        String[] lastDots = str2.split("\\.");
        int i = 0;
        int markResult = 0;
        int minLength = Math.min(curDots.length, lastDots.length);
        while (i < minLength) {
            markResult = Integer.parseInt(curDots[i]) - Integer.parseInt(lastDots[i]);
            if (0 != markResult) {
                break;
            }
            i++;
        }
        if (0 == markResult) {
            for (int j = i; j < curDots.length; j++) {
                if (Integer.parseInt(curDots[j]) > 0) {
                    return 1;
                }
            }
            for (int j = i; j < lastDots.length; j++) {
                if (Integer.parseInt(lastDots[j]) > 0) {
                    return -1;
                }
            }

            return 0;
        }
        return markResult > 0 ? 1:-1;
    }

}
