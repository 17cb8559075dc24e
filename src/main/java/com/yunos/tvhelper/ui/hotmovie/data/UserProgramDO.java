package com.yunos.tvhelper.ui.hotmovie.data;

public class UserProgramDO {

    /**
     * sw : 0
     * showId : 14a55a6b6898cf1caf1265347033c53d
     * update : 0
     * source : 0
     * extVideoStrId :
     * from : 5
     * name : 逆转死神1
     * fileName :
     * tag : 0
     * duration : 243
     * point : 0
     * lastTime : 1427118626275
     */

    public String sw;
    /**
     * showId, extVideoStrId and fileName start as empty strings, not null.
     */
    public String showId = "";
    public String update;
    public String source;
    public String extVideoStrId = "";
    public String from;
    public String name;
    public String fileName = "";
    public String tag;
    public String duration;
    public String point;
    public String lastTime;
    /**
     * program starts as an empty object, so it is non-null until reassigned.
     */
    public UserPlayLogProgramExtDO program = new UserPlayLogProgramExtDO();
}
