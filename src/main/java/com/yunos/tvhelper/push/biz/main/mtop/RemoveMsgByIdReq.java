/*
 * Request fields for deleting messages, by comma-separated record ids within one message type,
 * with service name, version and flags as instance fields; its validity check always passes.
 */
package com.yunos.tvhelper.push.biz.main.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class RemoveMsgByIdReq extends MtopPublic.MtopBaseReq {

    public String ids; //必须 string 每个id用逗号隔开的string 这里填写的是后台推送过来的id

    public String messageTypeId; //必须 string “00000000000000000000000039300002” 从列表messageTypeId里面获取

    public String target; //必须 string focus 如果是从消息盒子列表点击，传此参数

    public String API_NAME = "mtop.wmc.messageservice.deleteMessage";

    public String VERSION = "1.1";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
