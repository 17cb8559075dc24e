/*
 * Four int constants, 1 to 4, that name the resolution levels of a video.
 */
package com.yunos.tvhelper.ui.hotmovie.config;

public class MovieCfg {
    // 影片的分辨率
    public static final int RESOULTION_LIUCHANG = 1;
    public static final int RESOULTION_QINGXI = 2;
    public static final int RESOULTION_GAOQING = 3;
    public static final int RESOULTION_CHAOQING = 4;
}
