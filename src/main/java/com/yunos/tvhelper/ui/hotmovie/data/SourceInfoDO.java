/*
 * Holds one string per named resolution variant, five in all, for a video source.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class SourceInfoDO {

    public String v480;     // "sc_600_480_v2"
    public String v720;     // "sc_480_456_v2"
    public String v1080;    // "sc_540_256_v2"
    public String v720tv;   // "sc_568_540_v2"
    public String v1080tv;  // "sc_1824_864_v2"
}
