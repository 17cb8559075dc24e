/*
 * Collects where a page was opened from, in public fields plus a tracking node, and passes this on
 * to the next page. handleTbsInfo fills an instance from an incoming Intent, preferring data-URI
 * query parameters and falling back to extras. addTbsInfo writes the current page's values into an
 * outgoing Intent without overwriting extras already set. getUTFromMap flattens everything into a
 * string map, writing "null" for missing source fields. The values form a chain: the actName a
 * page gets as tbsFromInternal is sent on as from_act, and the next page reads that back into
 * tbsFromOut.
 */
package com.youku.android.mws.provider.ut;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TBSInfo implements Serializable {
    public static String TBS_FROM = "from";
    public static String TBS_FROM_INTERNAL = "from_self";
    public static String TBS_FROM_OUT = "from_act";
    public static String TBS_FROM_APP = "fromApp";
    public static String TBS_FROM_SCM = "from_scm";
    public static String TBS_FROM_RECOMMEND_RULE_ID = "recommend_rule_id";
    public static String TBS_SCM = "scm";
    public static String TBS_CHANNEL_ID = "channel_id";
    public static String TBS_SUB_CATEGORY = "sub_category";
    public static String TBS_YK_SCM_INFO = "yk_scm_info";
    public String tbsFrom = "";
    public String tbsFromOut = "";
    public String tbsFromInternal = "";
    public String tbsFromApp = "";
    public String tbsClickName = "";
    public String tbsFromScm = "";
    public String tbsRecommendRuleId = "";
    public String tbsChannelId = "";
    public String tbsFromYkScmInfo = "";
    public int tbsSubShowCategory = 0;
    /**
     * Stays null until addExtra or the copy constructor creates it.
     */
    public HashMap<String, String> tbsExtra;
    protected static final String TAG = "TBSInfo";
    /**
     * Can be null after the copy constructor gets a null root, which is why callers check getSpm
     * before use.
     */
    private SpmNode spm;

    public TBSInfo() {
        setSpm(newSpm());

    }

    /**
     * Copies every source field, and copies tbsExtra into a new map only when it is non-empty. The
     * node is always a fresh empty one rather than a copy of the root's. A null root returns
     * before setSpm, leaving spm null.
     */
    public TBSInfo(TBSInfo rootTbs) {
        if (rootTbs == null) {
            return;
        }
        this.tbsFrom = rootTbs.tbsFrom;
        this.tbsFromOut = rootTbs.tbsFromOut;
        this.tbsFromInternal = rootTbs.tbsFromInternal;
        this.tbsFromApp = rootTbs.tbsFromApp;
        this.tbsClickName = rootTbs.tbsClickName;
        this.tbsFromScm = rootTbs.tbsFromScm;
        this.tbsRecommendRuleId = rootTbs.tbsRecommendRuleId;
        this.tbsChannelId = rootTbs.tbsChannelId;
        this.tbsSubShowCategory = rootTbs.tbsSubShowCategory;
        this.tbsFromYkScmInfo = rootTbs.tbsFromYkScmInfo;
        if (rootTbs.tbsExtra != null && rootTbs.tbsExtra.size() > 0) {
            this.tbsExtra = new HashMap<String, String>();
            this.tbsExtra.putAll(rootTbs.tbsExtra);
        }

        setSpm(newSpm());
    }

    /**
     * Overridable factory used by the constructors and handleTbsInfo, so a subclass can supply its
     * own node type.
     */
    protected SpmNode newSpm() {
        return new SpmNode();
    }

    protected SpmNode newSpm(SpmNode root) {
        return new SpmNode(root);
    }

    @Deprecated
    public void addEtra(String key, String value) {
        addExtra(key, value);
    }

    /**
     * Creates the map on first use; a repeated key replaces the earlier value.
     */
    public void addExtra(String key, String value) {
        if (tbsExtra == null) {
            tbsExtra = new HashMap<String, String>();
        }
        tbsExtra.put(key, value);
    }

    /**
     * A value is valid when it is non-empty and not "null" in any case. With only one valid input,
     * that input is returned. With both valid, keys from newInfo are copied into oldInfo as
     * strings: {"a":1,"b":2} merged with {"b":3} keeps "a" and sets "b" to "3". With neither
     * valid, newInfo is returned as it is.
     */
    public static String mergeYkScmInfo(String oldInfo, String newInfo) {
        if (!isValidValue(oldInfo) && isValidValue(newInfo)) {
            return newInfo;
        } else if (isValidValue(oldInfo) && !isValidValue(newInfo)) {
            return oldInfo;
        } else if (isValidValue(oldInfo) && isValidValue(newInfo)) {
            JSONObject jsonObj1 = null;
            JSONObject jsonObj2 = null;
            Throwable error;
            try {
                jsonObj1 = new JSONObject(oldInfo);
                jsonObj2 = new JSONObject(newInfo);

                Iterator<String> iter = jsonObj2.keys();
                if (iter != null) {
                    String key = null;
                    while (iter.hasNext()) {
                        key = iter.next();
                        if (key != null) {
                            jsonObj1.put(key, String.valueOf(jsonObj2.get(key)));
                        }
                    }
                }
                return String.valueOf(jsonObj1);
            } catch (Throwable e) {
                error = e;
            }
            Log.w(TAG, "mergeYkScmInfo", error);
            // Reaching here means parsing or merging failed. If newInfo parsed, newInfo is
            // returned; if only oldInfo parsed, oldInfo is returned; otherwise newInfo is
            // returned.
            if (jsonObj2 != null) {
                // 继续使用newInfo
                return newInfo;
            } else if (jsonObj1 != null) {
                // 继续使用oldInfo
                return oldInfo;
            }
            // 继续使用newInfo
            return newInfo;
        }
        return newInfo;
    }

    /**
     * Each extra is written only when the Intent lacks it. currentScm is used for both from_scm
     * and scm, and ykScmInfo is merged with the one this page received.
     */
    public static void addTbsInfo(Intent in, TBSInfo tbsInfo, String currentScm, String ykScmInfo) {
        if (null == in) {
            return;
        }
        if (null != tbsInfo) {
            if (TextUtils.isEmpty(in.getStringExtra(TBS_FROM)) && tbsInfo.tbsFrom != null) {
                in.putExtra(TBS_FROM, tbsInfo.tbsFrom);
            }
            if (TextUtils.isEmpty(in.getStringExtra(TBS_FROM_OUT)) && tbsInfo.tbsFromInternal != null) {
                // This page's internal name goes out under the from_act key, which handleTbsInfo
                // on the next page reads into tbsFromOut.
                in.putExtra(TBS_FROM_OUT, tbsInfo.tbsFromInternal);
            }
            if (TextUtils.isEmpty(in.getStringExtra(TBS_FROM_SCM)) && currentScm != null) {
                in.putExtra(TBS_FROM_SCM, currentScm);
            }
        }
        if (tbsInfo != null && tbsInfo.getSpm() != null) {
            tbsInfo.getSpm().addSpmInfo(in);
        }
        if (!TextUtils.isEmpty(currentScm) && TextUtils.isEmpty(in.getStringExtra(TBS_SCM))) {
            in.putExtra(TBS_SCM, currentScm);
        }

        // Keys from this call's ykScmInfo override the root's keys of the same name.
        String tbsRootYKScmInfo = tbsInfo != null ? tbsInfo.tbsFromYkScmInfo : null;
        if (isValidValue(tbsRootYKScmInfo)) {
            ykScmInfo = mergeYkScmInfo(tbsRootYKScmInfo, ykScmInfo);
        }
        if (in != null && isValidValue(ykScmInfo)) {
            in.putExtra(TBS_YK_SCM_INFO, ykScmInfo);
        }
    }

    public static void addTbsInfo(Intent in, TBSInfo tbsInfo, String currentScm) {
        addTbsInfo(in, tbsInfo, currentScm, null);
    }

    /**
     * Writes "null" for each missing from-field and rule id. Channel id, sub-category and yk scm
     * info are added only when set. The tracking node is included only when utFlag is true. Extras
     * go last, so they overwrite any key above. An exception is printed, and the map filled so far
     * is returned.
     */
    public static Map<String, String> getUTFromMap(Map<String, String> datas, TBSInfo tbsInfo, boolean utFlag) {
        if (null == datas) {
            datas = new HashMap<String, String>();
        }
        try {
            if (null == tbsInfo) {
                // A fresh instance supplies the empty defaults for each key below.
                tbsInfo = new TBSInfo();
            }
            if (tbsInfo.tbsFromOut == null || tbsInfo.tbsFromOut.isEmpty()) {
                datas.put(TBS_FROM_OUT, "null");
            } else {
                datas.put(TBS_FROM_OUT, tbsInfo.tbsFromOut);
            }

            if (tbsInfo.tbsFromInternal == null || tbsInfo.tbsFromInternal.isEmpty()) {
                datas.put(TBS_FROM_INTERNAL, "null");
            } else {
                datas.put(TBS_FROM_INTERNAL, tbsInfo.tbsFromInternal);
            }
            if (tbsInfo.tbsFrom == null || tbsInfo.tbsFrom.isEmpty()) {
                datas.put(TBS_FROM, "null");
            } else {
                datas.put(TBS_FROM, tbsInfo.tbsFrom);
            }

            if (!TextUtils.isEmpty(tbsInfo.tbsFromScm)) {
                datas.put(TBS_FROM_SCM, tbsInfo.tbsFromScm);
            } else {
                datas.put(TBS_FROM_SCM, "null");
            }

            if (!TextUtils.isEmpty(tbsInfo.tbsRecommendRuleId)) {
                datas.put(TBS_FROM_RECOMMEND_RULE_ID, tbsInfo.tbsRecommendRuleId);
            } else {
                datas.put(TBS_FROM_RECOMMEND_RULE_ID, "null");
            }

            if (utFlag) {
                SpmNode spm = tbsInfo.getSpm();
                if (spm == null) {
                    spm = new SpmNode();
                }
                spm.getUtSpmMap(datas);
            }

            if (!TextUtils.isEmpty(tbsInfo.tbsChannelId)) {
                datas.put(TBS_CHANNEL_ID, tbsInfo.tbsChannelId);
            }

            if (tbsInfo.tbsSubShowCategory > 0) {
                datas.put(TBS_SUB_CATEGORY, tbsInfo.tbsSubShowCategory + "");
            }

            if (!TextUtils.isEmpty(tbsInfo.tbsFromYkScmInfo)) {
                datas.put(TBS_YK_SCM_INFO, tbsInfo.tbsFromYkScmInfo);
            }

            if (tbsInfo.tbsExtra != null) {
                datas.putAll(tbsInfo.tbsExtra);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;

    }
    public static Map<String, String> getUTFromMap(Map<String, String> datas, TBSInfo tbsInfo) {
        return getUTFromMap(datas, tbsInfo, true);
    }

    public static Map<String, String> getUTFromMap(TBSInfo tbsInfo) {
        return getUTFromMap(new HashMap<String, String>(), tbsInfo);
    }

    /**
     * The Intent must be non-null. A given rootTbs is changed in place and returned. The
     * currentScm argument becomes the node's self value.
     */
    public static TBSInfo handleTbsInfo(Intent in, TBSInfo rootTbs, String actName, String currentScm) {
        TBSInfo tbsInfo = rootTbs != null ? rootTbs : new TBSInfo();
        if (tbsInfo.getSpm() == null) {
            tbsInfo.setSpm(tbsInfo.newSpm());
        }
        tbsInfo.getSpm().handleSpmInfo(in, currentScm);

        Uri uri = in.getData();
        String fromYKOTT = "";
        if (uri != null) {
            // These may be null when a parameter is absent; the checks below then fall back to the
            // extras.
            tbsInfo.tbsFromOut = uri.getQueryParameter(TBS_FROM_OUT);
            tbsInfo.tbsFrom = uri.getQueryParameter(TBS_FROM);
            tbsInfo.tbsFromApp = uri.getQueryParameter(TBS_FROM_APP);
            tbsInfo.tbsFromScm = uri.getQueryParameter(TBS_FROM_SCM);
            tbsInfo.tbsRecommendRuleId = uri.getQueryParameter(TBS_FROM_RECOMMEND_RULE_ID);

            // from_scm falls back three times: the URI's scm, the Intent's from_scm extra, then
            // the Intent's scm extra.
            if (TextUtils.isEmpty(tbsInfo.tbsFromScm) || tbsInfo.tbsFromScm.equalsIgnoreCase("null")) {
                tbsInfo.tbsFromScm = uri.getQueryParameter(TBS_SCM);
            }

            fromYKOTT = uri.getQueryParameter("fromYKOTT");
        }
        if (TextUtils.isEmpty(tbsInfo.tbsFrom) || tbsInfo.tbsFrom.equalsIgnoreCase("null")) {
            tbsInfo.tbsFrom = in.getStringExtra(TBS_FROM);
        }
        if (TextUtils.isEmpty(tbsInfo.tbsFromOut) || tbsInfo.tbsFromOut.equalsIgnoreCase("null")) {
            tbsInfo.tbsFromOut = in.getStringExtra(TBS_FROM_OUT);
        }
        if (TextUtils.isEmpty(tbsInfo.tbsFromScm) || tbsInfo.tbsFromScm.equalsIgnoreCase("null")) {
            tbsInfo.tbsFromScm = in.getStringExtra(TBS_FROM_SCM);
        }
        if (TextUtils.isEmpty(tbsInfo.tbsRecommendRuleId) || tbsInfo.tbsRecommendRuleId.equalsIgnoreCase("null")) {
            tbsInfo.tbsRecommendRuleId = in.getStringExtra(TBS_FROM_RECOMMEND_RULE_ID);
        }
        if (TextUtils.isEmpty(fromYKOTT)) {
            fromYKOTT = in.getStringExtra("fromYKOTT");
        }
        // Always records fromYKOTT, as "false" when neither the URI nor the extras give it.
        if (!TextUtils.isEmpty(fromYKOTT)) {
            tbsInfo.addExtra("fromYKOTT", fromYKOTT);
        } else {
            tbsInfo.addExtra("fromYKOTT", "false");
        }

        if (TextUtils.isEmpty(tbsInfo.tbsFromScm) || tbsInfo.tbsFromScm.equalsIgnoreCase("null")) {
            tbsInfo.tbsFromScm = in.getStringExtra(TBS_SCM);
        }

        // Taken only from the extras and always overwritten, even with null.
        tbsInfo.tbsFromYkScmInfo = in.getStringExtra(TBS_YK_SCM_INFO);
        tbsInfo.tbsFromInternal = actName;
        return tbsInfo;
    }

    /**
     * True when the action matches either of two fixed actions, ignoring case, or when the
     * component class name contains either of two fixed fragments, ignoring case.
     */
    public static boolean isInWhiteList(Intent intent) {
        String action = intent.getAction();
        String className = (intent.getComponent() == null) ? "" : intent.getComponent().getClassName();
        return isActionInWhiteList(action) || isClassNameInWhiteList(className);
    }

    protected static boolean isClassNameInWhiteList(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        className = className.toLowerCase();
        return className.contains("youkuloginactivity") || className.contains("accountlogoutactivity");
    }

    protected static boolean isActionInWhiteList(String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if ((action.compareToIgnoreCase("com.yunos.account.instant.login") == 0) || (action.compareToIgnoreCase("com.yunos.account.logout") == 0)) {
            return true;
        }
        return false;
    }

    protected static boolean isValidValue(String value) {
        if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passes the incoming source on as this page's own, in both the fields and the node, so the
     * next page sees the same source. It returns this for chaining.
     */
    public TBSInfo skipProxy() {
        tbsFromInternal = tbsFromOut;
        SpmNode spm = getSpm();
        if (spm != null) {
            spm.skipProxy();
        }
        return this;
    }
    /**
     * Does nothing when there is no node. It returns this for chaining.
     */
    public TBSInfo setSelfSpm(String spmSelf) {
        SpmNode spm = getSpm();
        if (spm != null) {
            spm.setSpmSelf(spmSelf);
        }
        return this;
    }

    public void setSpm(SpmNode spm) {
        this.spm = spm;
    }

    public SpmNode getSpm() {
        return spm;
    }
}
