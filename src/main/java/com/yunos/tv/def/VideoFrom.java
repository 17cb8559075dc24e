package com.yunos.tv.def;

/**
 * 媒体来源
 */
public class VideoFrom {
    /**淘宝视频*/
    public static final int FROM_TAOTV = 0;
    /**华数视频*/
    public static final int FROM_HUASU = 1;
    /**淘宝 聚合版权视频*/
    public static final int FROM_TAOTVJUHE = 2;
    /**芒果 视频*/
    public static final int FROM_MANGO = 11;

    /** sohu视频来源*/
    public static final int FROM_SOHU = 4;
    /** qiyi视频来源*/
    public static final int FROM_QIYI = 5;
    /** 优酷视频来源*/
    public static final int FROM_YOUKU = 7;
    /** 优酷付费视频来源*/
    public static final int FROM_YOUKU_CHARGE = 9;

    /**
     * 实况视频来源
     */
    public static final int FROM_GOLIVE = 10;
    /** 网易教育视频来源*/
    public static final int FROM_NETEASE_EDU = 12;
}
