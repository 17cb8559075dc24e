/*
 * Reply holding a list of simulator names; isValidResp always passes, so any parsed reply with
 * resultCode 1000 reaches the listener, even with an empty list.
 */
package com.yunos.tvhelper.appstore.http;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.ArrayList;
import java.util.List;

public class AsHttp_AppSupportSim_Resp extends AsHttpBaseResp {
    public List<String> simulatorNameList = new ArrayList<String>();

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean isValidResp() {
        return true;
    }

}
