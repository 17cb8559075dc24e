/*
 * Request fields for marking messages read, by comma-separated pushed message ids within one
 * message type, plus service name, version and flags; its validity check always passes.
 */
package com.yunos.tvhelper.push.biz.main.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class ReadMsgByIdReq extends MtopPublic.MtopBaseReq {

    public String messageIds; //必须 string 每个id用逗号隔开的string 这里填写的是后台推送过来的messageId

    public String messageTypeId; //必须 string 从列表messageType里面获取

    public String target; //必须 string "focus" 如果是消息盒子列表的点击传此参数

    public String API_NAME = "mtop.wmc.messageservice.readmessagebyid";

    public String VERSION = "1.1";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
