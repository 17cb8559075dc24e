/*
 * Request body for the bullet comment send API. It carries the API name, version and flags, plus
 * content, properties, video id, play position and user id as strings. checkValidMtopDo accepts
 * every request.
 */
package com.yunos.tvhelper.ui.hotmovie.danmaku;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopSendDanmakuReq extends MtopPublic.MtopBaseReq {
    public String API_NAME = "mtop.yunos.tvpublic.danmu.send";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String content;
    public String propertis;
    public String iid;
    public String playat;
    public String uid;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
