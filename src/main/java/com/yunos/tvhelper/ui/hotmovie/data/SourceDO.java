package com.yunos.tvhelper.ui.hotmovie.data;

/**
 * One file of an episode, listed in SequenceDO.source.
 */
public class SourceDO {
    //视频fid
    public String fileId;

    //视频长度
    public long length;
    //视频大小
    public long size;
    //视频清晰度
    public String rate;
    //视频tag
    public String tag;
}
