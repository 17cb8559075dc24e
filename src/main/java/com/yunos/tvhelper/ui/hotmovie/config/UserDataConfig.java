/*
 * Storage keys for play history, and a cap of 100 stored play-log entries, all kept as mutable
 * statics.
 */
package com.yunos.tvhelper.ui.hotmovie.config;

public class UserDataConfig {

    // 历史播放相关数据
    public static String LAST_PLAY_SEQUENCE = "last_sequence"; // 上次播放到的集数
    public static String PLAY_LOG = "play_log"; // 播放的播放记录

    public static int PLAY_LOG_MAX = 100; // 本地存储播放记录的最大个数

}
