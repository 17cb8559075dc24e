/*
 * Holds the channel, paging and day parameters for a daily program list request.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class EverydayProgramParamsDO {
    public int channelType; // 频道类型ID
    public int page; // 起始页
    public int pageSize; // 每页的片源数
    public String recommendDay; // 推荐的日期标志
}
