/*
 * Request for the message-box delete API, with name, version and ecode/session flags in public
 * fields; checkValidMtopDo always accepts it.
 */
package com.yunos.tvhelper.push.biz;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopPushMsgboxDataDeleteReq extends MtopPublic.MtopBaseReq {

    public String API_NAME = PushConstDefine.MTOPAPI_DELETEMESSAGE;
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public String messageTypeId;
    public String ids;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
