/*
 * Request body for the scan discern call, carrying the scanned text in info together with a type
 * code.
 */
package com.yunos.tvhelper.account.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class ComTaobaoMtopLoginScanDiscernReq extends MtopPublic.MtopBaseReq {
    public String API_NAME = "com.taobao.mtop.login.scan.discern";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public int type = 0;
    public String info; // the scan result

    @Override
    public boolean checkValidMtopDo() {
        // No field is checked here, so a null info still passes.
        return true;
    }
}
