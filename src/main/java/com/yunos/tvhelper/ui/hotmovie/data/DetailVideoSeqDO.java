package com.yunos.tvhelper.ui.hotmovie.data;

import java.util.ArrayList;

public class DetailVideoSeqDO {

    // videoType
    public String videoType;

    // position
    public String position;

    // title
    public String title;

    // thumbUrl
    public String thumbUrl;

    // sequence
    public String sequence;

    // seconds
    public String seconds;

    // 是否免费
    public String paid;

    /**
     * sequence, seconds and paid are strings and need parsing before numeric use.
     */
    public ArrayList<String> streamTypes;

    // playInfo
    public PlayInfo playInfo;

    /**
     * Non-static inner class, so each instance needs an enclosing DetailVideoSeqDO.
     */
    public class PlayInfo {

        public String videoLongId; // "250022413"  => 大竹子  优酷  ：id
        public String extVideoStrId; // "XMjg1NjE3OTY1Ng" => 大竹子   优酷：vid
        public String extShowId;
    }
}
