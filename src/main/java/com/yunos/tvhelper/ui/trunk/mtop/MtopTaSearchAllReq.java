/*
 * Request for the combined search; the only condition checked is that keyword is a valid string.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Searches programs, games and apps for one keyword.
 */
public class MtopTaSearchAllReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.searchAll";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    /**
     * Set by the caller before sending; a null, empty or unset keyword fails checkValidMtopDo.
     */
    public String keyword;

    @Override
    public boolean checkValidMtopDo() {
        return StrUtil.isValidStr(keyword);
    }
}
