/*
 * Request body for the scan sync-login-info call, which sends back the token from the discern
 * response together with a state code.
 */
package com.yunos.tvhelper.account.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class ComTaobaoMtopLoginScanSyncLoginInfoReq extends MtopPublic.MtopBaseReq {
    public String API_NAME = "com.taobao.mtop.login.scan.syncLoginInfo";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public String token; // from discern response
    public int state = 1;

    @Override
    public boolean checkValidMtopDo() {
        // Always valid; a missing token is not caught here.
        return true;
    }
}
