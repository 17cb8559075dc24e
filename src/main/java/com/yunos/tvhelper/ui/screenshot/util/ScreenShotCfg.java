/*
 * Shared static settings: the preference key ShotGuide sets on dismissal, a screenshot count limit
 * and a version number.
 */
package com.yunos.tvhelper.ui.screenshot.util;

public class ScreenShotCfg {
    public static String SP_SHOT_GUIDE_SHOW = "sp_shot_guide_show";
    public static int SCREENSHOT_MAX_NUM = 18; //最大截图数量
    public static int SCREENSHOT_RCS_VER = 2100200800;
}
