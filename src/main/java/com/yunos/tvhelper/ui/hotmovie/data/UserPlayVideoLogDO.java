package com.yunos.tvhelper.ui.hotmovie.data;

/**
 * Every value is a string; duration 1274 and lastTime 1415455576000 need numeric parsing.
 */
public class UserPlayVideoLogDO {

    /**
     * sw : 0
     * update : 0
     * source : 0
     * from : 5
     * sequence : THBOO14
     * tag : 0
     * videoId : 6e093d7dae012d98572acc7b8c7b5035
     * duration : 1274
     * point : 0
     * lastTime : 1415455576000
     */

    public String sw;
    public String update;
    public String source;
    public String from;
    public String sequence;
    public String tag;
    public String videoId;
    public String duration;
    public String point;
    public String lastTime;
}
