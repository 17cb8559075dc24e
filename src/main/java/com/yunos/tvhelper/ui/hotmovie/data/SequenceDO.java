/*
 * Plain data holder for one episode entry, with its list of SourceDO video sources.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

import java.util.List;

public class SequenceDO {
    // 第几集
    public String value;
    // 是否是简介视频
    public String intro;
    // 看点集数
    public String watchPoint;
    // 第几集名字
    public String fileName;

    public List<SourceDO> source;
}
