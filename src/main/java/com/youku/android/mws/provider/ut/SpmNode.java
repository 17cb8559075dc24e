/*
 * Carries one page's three tracking strings (from, pre, self) and moves them between Intents and
 * property maps. handleSpmInfo reads the incoming value from the Intent's data URI or its extras
 * and derives spm_pre from it. addSpmInfo passes spm_self on to an outgoing Intent, and
 * getUtSpmMap copies all three into a map with defaults. The static helpers cut and rebuild
 * dot-separated strings, treating the text before the second dot as the fixed prefix.
 */
package com.youku.android.mws.provider.ut;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SpmNode {
    protected String spm_from;
    protected String spm_pre;
    protected String spm_self;
    protected static boolean isSpmTest = false;
    public static final String SPM_KEY = "spm_key";
    public static final String SPM_INVALID_NODE = "0";
    public static final String SPM_DEFAULT = "0.0.0.0";
    public static final String UT_SPM_FROM = "spm-url";
    public static final String UT_SPM_SELF = "spm-cnt";
    public static final String UT_SPM_PRE = "spm-pre";

    public static final String SPM_SPLITE_FLAG = ".";
    public static final String SPM_MODULE_SPLITE_FLAG = "_";
    public static final int SPM_INVALIE_NODE_INDEX = 0;
    public static final int SPM_START_INDEX = 1;
    /**
     * The same map instance is refilled and returned by every getUpdateSpmProperties call, so keys
     * from earlier calls stay in it.
     */
    protected Map<String, String> props = new HashMap<String, String>();

    protected SpmNode() {
    }

    /**
     * Copies only self and from; spm_pre stays null. A null root leaves all three fields null.
     */
    protected SpmNode(SpmNode root) {
        if (root == null) {
            return;
        }
        spm_self = root.getSpmSelf();
        spm_from = root.getSpmFrom();
    }

    public SpmNode(String spmFrom, String spmSelf) {
        this.spm_from = spmFrom;
        this.spm_self = spmSelf;
    }

    public String getSpmFrom() {
        return spm_from;
    }

    public String getSpmPre() {
        return spm_pre;
    }

    public void setSpmFrom(String spm_from) {
        this.spm_from = spm_from;
    }

    public String getSpmSelf() {
        return spm_self;
    }

    public void setSpmSelf(String spm_self) {
        this.spm_self = spm_self;
    }

    public void getUtSpmMap(Map<String, String> properties) {
        putValuePair(properties, UT_SPM_FROM, spm_from, SPM_DEFAULT);
        putValuePair(properties, UT_SPM_SELF, spm_self, SPM_DEFAULT);
        putValuePair(properties, UT_SPM_PRE, spm_pre, SPM_DEFAULT);
    }

    /**
     * A non-empty value always overwrites. An empty value writes defStr only when the existing
     * entry is missing, empty or "null" in any case, so a good earlier value survives. A null map
     * or empty key does nothing.
     */
    public static void putValuePair(Map<String, String> properties, String key, String value, String defStr) {
        if (properties != null && !TextUtils.isEmpty(key)) {
            if (!TextUtils.isEmpty(value)) {
                properties.put(key, value);
            } else {
                String oldValue = properties.get(key);
                if (TextUtils.isEmpty(oldValue) || oldValue.compareToIgnoreCase("null") == 0) {
                    properties.put(key, defStr);
                }
            }
        }
    }

    public void addSpmInfo(Intent intent) {
        if (intent == null) {
            return;
        }
        // Writes spm_self only when the Intent has no value yet, so a value set earlier in the
        // chain is kept.
        if (TextUtils.isEmpty(intent.getStringExtra(SPM_KEY))) {
            intent.putExtra(SPM_KEY, spm_self);
        }
        return;
    }

    /**
     * The Intent must be non-null. A URI query parameter wins over the extra of the same key, and
     * an empty result from both falls through to the defaults.
     */
    public void handleSpmInfo(Intent intent, String selfSpm) {
        Uri uri = intent.getData();
        if (uri != null) {
            spm_from = uri.getQueryParameter(SPM_KEY);
        }
        if (TextUtils.isEmpty(spm_from)) {
            spm_from = intent.getStringExtra(SPM_KEY);
        }
        if (!TextUtils.isEmpty(spm_from)) {
            try {
                // Keeps the text up to the second dot. For example, "a.b.c.d" has dots at 1 and 3,
                // giving "a.b", which becomes "a.b.0.0" below. With fewer than two dots, substring
                // gets -1 and throws; the catch leaves spm_pre as it was.
                spm_pre = spm_from.substring(SPM_INVALIE_NODE_INDEX, spm_from.indexOf(SPM_SPLITE_FLAG, spm_from.indexOf(SPM_SPLITE_FLAG) + SPM_SPLITE_FLAG.length()));
            } catch (Exception e) {

            }
            if (!TextUtils.isEmpty(spm_pre)) {
                spm_pre = spm_pre + SPM_SPLITE_FLAG + SPM_INVALID_NODE + SPM_SPLITE_FLAG + SPM_INVALID_NODE;
            }

        } else {
            spm_from = SPM_DEFAULT;
            spm_pre = SPM_DEFAULT;
        }
        // selfSpm is stored as given, even when null.
        spm_self = selfSpm;
    }

    public Map<String, String> getUpdateSpmProperties() {
        getUtSpmMap(props);
        return props;
    }

    public static String replaceSpm(String forSpm, String p, String e) {
        if (TextUtils.isEmpty(forSpm)) {
            return forSpm;
        }
        // forSpm needs at least two dots. For example, ("a.b.c.d", "x", "y") gives "a.b.x.y".
        return new StringBuilder(forSpm.substring(SPM_INVALIE_NODE_INDEX, forSpm.indexOf(SPM_SPLITE_FLAG, forSpm.indexOf(SPM_SPLITE_FLAG) + SPM_SPLITE_FLAG.length()))).append(SPM_SPLITE_FLAG).append(p).append(SPM_SPLITE_FLAG).append(e).toString();
    }

    /**
     * Makes this page report the incoming value as its own, so the next page sees the same value
     * as its source.
     */
    public void skipProxy() {
        spm_self = spm_from;
    }

    /**
     * For example, index 1 builds "1", "1.2", "1.2.3", "1.2.3_4", then "1.2.3_4.5".
     */
    public static String getTestSpm(int index) {
        StringBuilder testSpm = new StringBuilder();
        testSpm.append(index);
        int nextIndex = index + SPM_START_INDEX;
        testSpm.append(SPM_SPLITE_FLAG).append(nextIndex);
        nextIndex += SPM_START_INDEX;
        testSpm.append(SPM_SPLITE_FLAG).append(nextIndex);
        nextIndex += SPM_START_INDEX;
        testSpm.append(SPM_MODULE_SPLITE_FLAG).append(nextIndex);
        testSpm.append(SPM_SPLITE_FLAG).append(nextIndex + SPM_START_INDEX);
        return testSpm.toString();
    }

    public static boolean isSpmTest() {
        return isSpmTest;
    }

    /**
     * For example, (3, 7) gives "3_7".
     */
    public static String getModuleSpmc(int moduleIndex, int index) {
        StringBuilder spmc = new StringBuilder();
        spmc.append(moduleIndex);
        spmc.append(SPM_MODULE_SPLITE_FLAG).append(index);
        return spmc.toString();
    }


    public static String replaceSpmD(String forSpm, String spmd) {
        if (TextUtils.isEmpty(forSpm)) {
            return forSpm;
        }

        // Finds the second dot, then cuts at the third, so forSpm needs three dots. For example,
        // "a.b.c.d" with "z" gives "a.b.c.z".
        int spmcIndex = forSpm.indexOf(SPM_SPLITE_FLAG, forSpm.indexOf(SPM_SPLITE_FLAG) + SPM_SPLITE_FLAG.length());
        String tmpSpm = forSpm.substring(SPM_INVALIE_NODE_INDEX, forSpm.indexOf(SPM_SPLITE_FLAG, spmcIndex + SPM_SPLITE_FLAG
                .length()));
        if(TextUtils.isEmpty(tmpSpm)) {
            return forSpm;
        }
        return tmpSpm + SPM_SPLITE_FLAG+ spmd;
    }

    /**
     * Returns the third dot-separated part up to its first underscore. For example, "a.b.c_2.d"
     * has dots at 1, 3 and 7, so the part is "c_2" and the result is "c".
     */
    public static String getGroupSpm(String spmURL) {
        if (TextUtils.isEmpty(spmURL)) {
            return null;
        }
        int firstIndex = spmURL.indexOf(SPM_SPLITE_FLAG);
        int secondIndex = spmURL.indexOf(SPM_SPLITE_FLAG, firstIndex + SPM_SPLITE_FLAG.length());
        int thirdIndex = spmURL.indexOf(SPM_SPLITE_FLAG, secondIndex + SPM_SPLITE_FLAG.length());

        String spmcSpmd = spmURL.substring(secondIndex + SPM_SPLITE_FLAG.length(), thirdIndex);
        if (TextUtils.isEmpty(spmcSpmd)) {
            return null;
        }
        // An underscore at position 0 fails the > 0 test, so a part like "_2" is returned whole.
        if (spmcSpmd.indexOf(SPM_MODULE_SPLITE_FLAG) > 0) {
            return spmcSpmd.substring(0, spmcSpmd.indexOf(SPM_MODULE_SPLITE_FLAG));
        } else {
            return spmcSpmd;
        }
    }
}
