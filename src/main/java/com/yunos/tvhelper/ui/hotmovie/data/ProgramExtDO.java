/*
 * Extended program info: type codes, file count, names, picture, ids, view tags, cost, prevue and
 * 4K flags. Every value is stored as a string, including numeric ones such as playType.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class ProgramExtDO {

    /**
     * playType : 9
     * showType : null
     * name : 探索地球方舟号 第1季
     * id : eaf4ef62e4e701641d29712022b0a392
     * promoType : 3
     */

    public String playType;
    public String showType;
    public String channelType;
    public String fileCount;
    public String name;
    public String picUrl;
    public String id;
    public String promoType;
    public String channel;
    public String mark;
    public String viewType;
    public String pice;

    public String lastSequece;
    public String isPrevue;

    /**
     * Here from is a string, while ProgramDO keeps it as an int.
     */
    public String from;
    public String isDynCount;

    public String viewTag; // 多少人看过
    public String viewPoint; // 超越多少人
    public String primeCost;
    public String is4k;

}
