/*
 * Extends the library SpmNode so older callers of this package's SpmNode keep working, and
 * forwards its static helpers to the library class. It adds a table of spm string constants for
 * app pages and buttons. Its constructors fill the inherited spm_from and spm_self fields.
 * FakeActivity builds one from a previous spm and the current spm to update page properties.
 */
package com.yunos.tv.ut;

/**
 * Deprecated; the library class offers the same static helpers, since each one here just forwards
 * to it.
 */
@Deprecated
public class SpmNode extends com.youku.android.mws.provider.ut.SpmNode {

    /**
     * Most page constants end in ".0.0". The search-button and detain entries carry other final
     * segments instead, and SPM_YINGSHI_LIST has only two segments.
     */
    public static final String SPM_YINGSHI_MacVip = "a2o4r.8527438.0.0";//会员区
    public static final String SPM_YINGSHI_Search = "a2o4r.8527554.0.0";//搜索页面
    public static final String SPM_YINGSHI_ZixunList = "a2o4r.8527593.0.0";//资讯列表
    public static final String SPM_YINGSHI_ZixunHome = "a2o4r.8527586.0.0";//资讯首页
    public static final String SPM_YINGSHI_UserFeedback = "a2o4r.8527570.0.0";//用户反馈
    public static final String SPM_YINGSHI_TboMemberCenter = "a2o4r.8527563.0.0";//我的淘宝
    public static final String SPM_YINGSHI_VTOPIC = "a2o4r.8524870.0.0";//VTOPIC，竖版专题
    public static final String SPM_YINGSHI_MyYingshi = "a2o4r.8527548.0.0";//我的影视
    public static final String SPM_YINGSHI_HOME = "a2o4r.8524885.0.0";
    public static final String SPM_YINGSHI_Order2Code = "a2o4r.8527551.0.0";
    public static final String SPM_YINGSHI_TOPIC = "a2o4r.8524859.0.0";
    public static final String SPM_YINGSHI_TOPICH = "a2o4r.8527630.0.0";
    public static final String SPM_YINGSHI_VIPEXCHANGE = "a2o4r.8527613.0.0";
    public static final String SPM_YINGSHI_PLAYER = "a2o4r.8527619.0.0";
    public static final String SPM_YINGSHI_PROGRAM_DETAIL = "a2o4r.8524800.0.0";
    public static final String SPM_YINSHI_BOUGHT = "a2o4r.8527602.0.0";//已购买界面
    public static final String SPM_YINGSHI_PLAYBACK = "a2o4r.8789470.0.0";//轮播界面
    public static final String SPM_YINGSHI_TBOPLAYBACK = "a2o4r.8789482.0.0";//tbo轮播界面
    public static final String SPM_YINGSHI_LiveAggregation = "a2o4r.8527543.0.0";//直播聚合界面
    public static final String SPM_YINGSHI_LIST = "a2o4r.12989165";//LIST
    public static final String SPM_YINGSHI_GUIDE = "a2o4r.8550192.0.0";//新手引导
    public static final String SPM_YINGSHI_ActiveVipRights = "a2o4r.8556338.0.0";
    public static final String SPM_YINGSHI_FavourOrder = "a2o4r.8556585.0.0";
    public static final String SPM_YINGSHI_FavourBoughtContent = "a2o4r.8556561.0.0";
    public static final String SPM_YINGSHI_ChargeDemand = "a2o4r.8556431.0.0";//购买点播
    public static final String SPM_YINGSHI_RecentUsed = "a2o4r.8556640.0.0";
    public static final String SPM_YINGSHI_HunanError = "a2o4r.8556605.0.0";//湖南播放错误
    public static final String SPM_YINGSHI_CarouselAggregation = "a2o4r.8527526.0.0";//轮播筛选聚合
    public static final String SPM_YINGSHI_DeleteHistory = "a2o4r.8556511.0.0";//删除历史
    public static final String SPM_YINGSHI_ACTOR_DETAIL = "a2o4r.8524894.0.0";//演员详情
    public static final String SPM_YINGSHI_LableAggregation = "a2o4r.8527538.0.0";//标签入口 新增的页面聚合页
    public static final String SPM_YINGSHI_Filter = "a2o4r.8527536.0.0";//全网搜筛选页
    public static final String SPM_YINGSHI_HOME_SEARCH_BUTTON = "a2o4r.8524885.3835072.7801";//普通版首页搜索button
    /**
     * The homeshell constants use a different first segment from the yingshi ones.
     */
    public static final String SPM_HOMESHELL_HOME = "a2o4x.8576912.0.0";//主页
    public static final String SPM_HOMESHELL_SEARCH_BUTTON = "a2o4x.8576912.3886723.7854";//家庭版首页搜索button
    public static final String SPM_HOMESHELL_MacVip = "a2o4x.8576898.0.0";//魔点会员
    public static final String SPM_YINGSHI_Downloading = "a2o4r.8556540.0.0";//正在下载
    public static final String SPM_YINGSHI_YingshiCoupon = "a2o4r.8527597.0.0";//兑换中心
    public static final String SPM_YINGSHI_TboDianbo = "a2o4r.8527560.0.0";//淘宝点播界面
    public static final String SPM_YINGSHI_WatchOnCellphone = "a2o4r.8527610.0.0";//手机观影
    /**
     * These two share their first two segments with SPM_YINGSHI_PROGRAM_DETAIL and differ only in
     * the last two.
     */
    public static final String SPM_SCREENPLAY_BACK_PAGE_EXP = "a2o4r.8524800.detain.exp";
    public static final String SPM_SCREENPLAY_BACK_PAGE_CLICK = "a2o4r.8524800.detain.click";

    /**
     * Package-private no-argument form; spm_from and spm_self keep whatever values the parent
     * class gives them.
     */
    SpmNode() {

    }

    /**
     * Public form used by FakeActivity.onFakePause, where from is the earlier spm and self is the
     * current one.
     */
    public SpmNode(String from, String self) {
        spm_from = from;
        spm_self = self;
    }

    SpmNode(SpmNode node) {
        // A null source leaves the new node with the parent's default fields instead of throwing.
        if (null == node) {
            return;
        }
        // Values are copied through the getters, so later reassignment of the source's fields does
        // not change this node.
        spm_self = node.getSpmSelf();
        spm_from = node.getSpmFrom();
    }

    /**
     * Takes the library type so a node from library code can be wrapped as this class. When the
     * argument's static type is this subclass, Java picks the more specific constructor above
     * instead.
     */
    SpmNode(com.youku.android.mws.provider.ut.SpmNode node) {
        if (null == node) {
            return;
        }
        spm_self = node.getSpmSelf();
        spm_from = node.getSpmFrom();
    }

    public static String replaceSpm(String oldModuleSpm, String index, String replaceString) {
        // This and each static helper below pass their arguments unchanged to the library method
        // of the same name, so all behavior, including null handling, is defined there.
        return com.youku.android.mws.provider.ut.SpmNode.replaceSpm(oldModuleSpm, index, replaceString);
    }

    public static String getTestSpm(int index) {
        return com.youku.android.mws.provider.ut.SpmNode.getTestSpm(index);
    }

    public static boolean isSpmTest() {
        // Static methods are hidden, not overridden, so a call through either class name reaches
        // the same library code.
        return com.youku.android.mws.provider.ut.SpmNode.isSpmTest();
    }

    public static String getModuleSpmc(int moduleId, int index) {
        return com.youku.android.mws.provider.ut.SpmNode.getModuleSpmc(moduleId, index);
    }

    public static String replaceSpmD(String moduleSpmcDAppID, String index) {
        // Like the other forwarders, this adds no checks of its own before calling the library.
        return com.youku.android.mws.provider.ut.SpmNode.replaceSpmD(moduleSpmcDAppID, index);
    }

    public static String getGroupSpm(String groupName) {
        // The last forwarder; it returns the library's result unchanged.
        return com.youku.android.mws.provider.ut.SpmNode.getGroupSpm(groupName);
    }
}
