package com.yunos.tvhelper.ui.hotmovie.data;

import java.util.ArrayList;

public class DetailShowDO {
    // showName
    public String showName;

    // showId
    public String showId;

    // from
    public String from;

    // showThumbUrl
    public String showThumbUrl;

    // showVthumbUrl
    public String showVthumbUrl;

    // programId
    public String programId;

    // showSubtitle
    public String showSubtitle;

    // paid
    public String paid;

    // showDesc
    public String showDesc;

    // score
    public String score;

    // area
    public ArrayList<String> area;

    // 扩展id: 乐视:lsplayer_vid 优酷:vid  搜狐:vid
    public String extShowId;

    /**
     * paid is a string, not a boolean; pay_type and vod_ticket keep snake_case field names.
     */
    public ArrayList<String> pay_type;

    public String vod_ticket;
}
