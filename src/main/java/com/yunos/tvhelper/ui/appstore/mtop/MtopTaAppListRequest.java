/*
 * Request for a TV-helper MTOP call carrying taid and packageList, with ecode and session flags
 * off; checkValidMtopDo always returns true.
 */
package com.yunos.tvhelper.ui.appstore.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaAppListRequest extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.ih.list";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String taid;
    public String packageList;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
