package com.yunos.tvhelper.ui.hotmovie.data;

/**
 * hasProgram is an int 1 or 0 here, but a string in SubNodeDO.
 */
public class ChannelDO {

    /**
     * 类型
     */
    public int type;

    /**
     * subNode's id
     * nodeType = 1 是Id
     * nodeType = 2 是chann
     */
    public String id;

    /**
     * forder name
     */
    public String name;

    /**
     * forder picUrl
     */
    public String picUrl;

    /**
     * forder  是否有节目 1 代表有节目 0代表没有节目
     */
    public int hasProgram;

}
