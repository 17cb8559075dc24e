package com.yunos.tv.def;

/**
 * 视频播放状态
 */
public class PlayAction {
    /** 停止*/
    public static final int PLAYACTION_STOP = (1 << 0);
    /** 暂停*/
    public static final int PLAYACTION_PAUSE = (1 << 1);
    /** 播放*/
    public static final int PLAYACTION_PLAY = (1 << 2);
    /** seek*/
    public static final int PLAYACTION_SEEK = (1 << 3);
    /**上一个*/
    public static final int PLAYACTION_PREV = (1 << 4);
    /** 下一个*/
    public static final int PLAYACTION_NEXT = (1 << 5);
}
