/*
 * Builds a request for the local play-log upload endpoint. The whole play log goes in one string,
 * playLogJson, instead of separate fields; NEED_ECODE is false, and the check passes any content.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaUploadLocalPlayLog extends MtopPublic.TvhMtopReq {

	public String API_NAME = "mtop.yunos.alitvvideo.ta.uploadLocalPlayLog";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    
    public String playLogJson;
    
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
