/*
 * Request for the message-list query API, carrying a message type id and page size, with name,
 * version and ecode/session flags in public fields.
 */
package com.yunos.tvhelper.push.biz;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopPushMsgboxDatasReq extends MtopPublic.MtopBaseReq {

    public String API_NAME = PushConstDefine.MTOPAPI_QUERYMESSAGELIST;
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public String messageTypeId;
    public int pageSize;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
