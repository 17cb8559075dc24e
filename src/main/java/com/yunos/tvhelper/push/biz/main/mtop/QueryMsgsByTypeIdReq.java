/*
 * Request fields for querying a user's messages of one type, a page at a time, with the service
 * name, version and flags held as instance fields; its validity check always passes.
 */
package com.yunos.tvhelper.push.biz.main.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class QueryMsgsByTypeIdReq extends MtopPublic.MtopBaseReq {

    public String userNick; //必须 String

    public String messageTypeId; //必须 string 从列表messageType里面获取

    public int pageSize; //必须  Int

    public int unReadMessageCount; //必须 int “0” 默认值为0

    public String API_NAME = "mtop.wmc.use.queryMessageService.queryMessageListByMessageTypeId";

    public String VERSION = "1.1";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
