/*
 * Describes the app-type query: its API name and version, with no ecode or session. Callers fill
 * the system map with client identity and the params map with query arguments.
 */
package com.yunos.tvhelper.ui.appstore.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.HashMap;
import java.util.Map;

public class MtopTaGetAppTypeReq extends MtopPublic.MtopBaseReq {
    public String API_NAME = "mtop.yunos.tvmaps.app.queryinfo";
    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public Map<String, String> callBackData = new HashMap<String, String>();
    public Map<String, String> system = new HashMap<String, String>();
    public Map<String, String> params = new HashMap<String, String>();

    @Override
    public boolean checkValidMtopDo() {
        return false;
    }
}
