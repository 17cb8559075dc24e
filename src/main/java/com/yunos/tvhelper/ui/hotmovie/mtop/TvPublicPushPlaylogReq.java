/*
 * Request pushing a play-log entry with yktk, showId, ext_video_str_id, point, file name, start
 * and end times, and program id, all as strings; unlike the other TvhUserMtopReq requests here, it
 * sets NEED_ECODE to false.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

public class TvPublicPushPlaylogReq extends TvhUserMtopReq {
    public String API_NAME = "mtop.yunos.tvpublic.user.youku.playlog.pushuserplaylog";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    public String yktk;

    public String showId;

    public String ext_video_str_id;

    public String point;

    public String file_name;

    public String end_time;

    public String start_time;

    public String program_id;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
