package com.yunos.tvhelper.ui.hotmovie.data;

/**
 * hasProgram is a string "1" or "0" here, but an int in ChannelDO.
 */
public class SubNodeDO {
    /**
     * type
     */
    public String type;

    /**
     * forder id
     */
    public String id;

    /**
     * forder name
     */
    public String name;

    /**
     * forder  是否有节目 1 代表有节目 0代表没有节目
     */
    public String hasProgram;
}
