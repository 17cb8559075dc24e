/*
 * Request for the yaySearch API, carrying a mac string and an int type alongside the API name,
 * version and flags. Its validity check always passes.
 */
package com.yunos.tvhelper.interactivemarketing.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTvirsYaySearchReq extends MtopPublic.TvhMtopReq
{
    ////////////////////////////// DATA MEMBER //////////////////////
    public String API_NAME = "mtop.yunos.alitvvideo.tvirs.yaySearch";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    public String mac;
    public int type;
    ////////////////////////////// OVERRIDE, IMtopDo ////////////////
    @Override
    public boolean checkValidMtopDo()
    {
        return true;
    }
}
