/*
 * Adapts the provider TBSInfo to the com.yunos.tv.ut package. The static helpers hand their work
 * to the provider class. The overrides make the base create this package's SpmNode and return this
 * subclass from chained setters. setSpm copies each node it receives into the local spmNode field,
 * and getSpm reads that field back.
 */
package com.yunos.tv.ut;

import android.content.Intent;

import java.util.Map;

@Deprecated
public class TBSInfo extends com.youku.android.mws.provider.ut.TBSInfo {
    private static final String TAG = "TBSInfo";
    /**
     * These mark a query string: "?" comes before the parameters, "=" goes between a key and its
     * value, and "&" goes between pairs.
     */
    public static final String uriDataSpliter = "?";
    public static final String uriValueEqualSpliter = "=";
    public static final String uriValueSpliter = "&";

    public static String TBS_CHANNEL_ID = "channel_id";
    public static String TBS_FROM = "from";
    public static String TBS_FROM_APP = "fromApp";
    public static String TBS_FROM_INTERNAL = "from_self";//页面内点击键按事件，由内部产生
    public static String TBS_FROM_OUT = "from_act";//页面外，由外部的页面事件发送,比如搜索
    public static String TBS_FROM_RECOMMEND_RULE_ID = "recommend_rule_id";
    public static String TBS_FROM_SCM = "from_scm";//页面内外，同上
    public static String TBS_SCM = "scm";
    public static String TBS_SUB_CATEGORY = "sub_category";
    public static String TBS_YK_SCM_INFO = "yk_scm_info";

    @Deprecated
    public SpmNode spmNode;

    public TBSInfo(TBSInfo tbsInfo) {
        super(tbsInfo);
    }

    public TBSInfo(com.youku.android.mws.provider.ut.TBSInfo tbsInfo) {
        super(tbsInfo);
    }

    public TBSInfo() {
    }

    /**
     * Overrides the base factory so that any node it creates is already this package's SpmNode,
     * which setSpm's instanceof test then keeps by reference.
     */
    @Override
    protected SpmNode newSpm() {
        return new SpmNode();
    }

    @Override
    protected SpmNode newSpm(com.youku.android.mws.provider.ut.SpmNode spmNode) {
        return new SpmNode(spmNode);
    }

    /**
     * Both spellings end in the base addExtra.
     */
    @Override
    public void addEtra(String key, String extra){
        super.addExtra(key, extra);
    }

    public static String mergeYkScmInfo(String yk_scm_info, String mergeInfo) {
        return com.youku.android.mws.provider.ut.TBSInfo.mergeYkScmInfo(yk_scm_info, mergeInfo);
    }

    /**
     * 把tbsInfo中的UT参数附在intent的扩展参数中
     * @param intent 需要携带参数的intent
     * @param tbsInfo 新的tbsInfo
     */
    public static void addTbsInfo(Intent intent, TBSInfo tbsInfo, String important) {
       addTbsInfo(intent, tbsInfo,important,null);
    }

    /**
     * 把tbsInfo中的UT参数附在intent的扩展参数中
     * @param intent 需要携带参数的intent
     * @param tbsInfo 新的tbsInfo
     */
    public static void addTbsInfo(Intent intent, TBSInfo tbsInfo, String important,String YtId) {
        com.youku.android.mws.provider.ut.TBSInfo.addTbsInfo(intent, tbsInfo, important, YtId);
    }

    /**
     * 将intent中ut相关参数取出并还原tbsinfo
     * @param tbsInfo 如果null，会创建tbsInfo
     */
    public static TBSInfo handleTbsInfo(Intent intent,TBSInfo tbsInfo, String category, String subCategory) {
        // A null tbsInfo is replaced by a fresh instance before the provider fills it from the
        // intent, so the caller always gets a non-null object back. A non-null argument is the
        // same object that is returned.
        if (tbsInfo == null) {
            tbsInfo = new TBSInfo();
        }
        com.youku.android.mws.provider.ut.TBSInfo.handleTbsInfo(intent, tbsInfo, category, subCategory);
        return tbsInfo;
    }

    public static boolean isInWhiteList(Intent intent) {
        return com.youku.android.mws.provider.ut.TBSInfo.isInWhiteList(intent);
    }

    public static Map<String,String> getUTFromMap(Map<String, String> argsMap, TBSInfo tbsInfo, boolean isPage) {
        return com.youku.android.mws.provider.ut.TBSInfo.getUTFromMap(argsMap, tbsInfo, isPage);
    }

    /**
     * Defaults isPage to true.
     */
    public static Map<String, String> getUTFromMap(Map<String, String> argsMap, TBSInfo tbsInfo) {
        return getUTFromMap(argsMap, tbsInfo, true);
    }

    public static Map<String, String> getUTFromMap(TBSInfo tbsInfo) {
        return com.youku.android.mws.provider.ut.TBSInfo.getUTFromMap(tbsInfo);
    }

    /**
     * Returns this with the narrower type so chained calls keep this class's members.
     */
    @Override
    public TBSInfo skipProxy() {
        super.skipProxy();
        return this;
    }

    @Override
    public TBSInfo setSelfSpm(String spm) {
        super.setSelfSpm(spm);
        return this;
    }

    /**
     * A null argument fails the instanceof test and reaches new SpmNode(null).
     */
    @Override
    public void setSpm(com.youku.android.mws.provider.ut.SpmNode spmNode) {
        super.setSpm(spmNode);
        // A local SpmNode is stored by reference. Any other provider node is wrapped by the copy
        // constructor, so spmNode always holds this package's type.
        if (spmNode instanceof SpmNode) {
            this.spmNode = (SpmNode) spmNode;
        } else {
            this.spmNode = new SpmNode(spmNode);
        }
    }

    /**
     * Reads the local field, not the base class's state, so the result is whatever setSpm or a
     * direct write to spmNode last stored.
     */
    @Override
    public com.youku.android.mws.provider.ut.SpmNode getSpm() {
        return spmNode;
    }

}
