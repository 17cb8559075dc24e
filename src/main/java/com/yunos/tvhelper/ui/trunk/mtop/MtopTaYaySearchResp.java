/*
 * Holds the shake-search result, a URL to open plus start and end time strings, which its validity
 * check accepts without conditions.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaYaySearchResp implements MtopPublic.IMtopDo {

    private String tag() {
        return LogEx.tag(this);
    }

    // property from mtop

    public String url;
    public String startTime;
    public String endTime;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
