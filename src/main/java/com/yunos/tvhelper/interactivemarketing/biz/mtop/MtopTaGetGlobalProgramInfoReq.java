/*
 * Request for global program info keyed by gprogram_id and sequence, with API name, version and
 * session flags as public fields. Its validity check always passes.
 */
package com.yunos.tvhelper.interactivemarketing.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetGlobalProgramInfoReq extends MtopPublic.TvhMtopReq
{
    ////////////////////////////// DATA MEMBER //////////////////////
    public String API_NAME = "mtop.yunos.alitvvideo.ta.video.getGlobalProgramInfo";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    public String gprogram_id;
    public String sequence;
    ////////////////////////////// OVERRIDE, IMtopDo ////////////////
    @Override
    public boolean checkValidMtopDo()
    {
        return true;
    }
}
